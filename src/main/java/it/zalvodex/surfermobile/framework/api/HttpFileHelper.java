package it.zalvodex.surfermobile.framework.api;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams files to and from the TopMediaService without holding them in memory: uploads post a
 * prepared JSON body from a stream, downloads hand back the response to read from.
 */
public class HttpFileHelper {

    /**
     * POSTs len bytes of JSON read from body to url.
     */
    public static HttpResponse upload(InputStream body, String url, long len) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is streamed in one fixed-length request and never buffered whole. len must
        // equal the bytes body yields, or the connection fails.
        connection.setFixedLengthStreamingMode(len);
        // The output stream is closed before the response is read. The body stream stays open for
        // the caller to close.
        try (OutputStream out = connection.getOutputStream()) {
            IOUtils.copy(body, out);
        }
        return response(connection);
    }

    /**
     * GETs url; the caller reads the entity of the response.
     */
    public static HttpResponse fetch(String url) throws IOException {
        // No method is set, so the request is a GET.
        return response((HttpURLConnection) new URL(url).openConnection());
    }

    private static HttpResponse response(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status, connection.getResponseMessage()));
        // For a status of 400 or more, getInputStream throws, so the error stream is read instead.
        // That stream can be null when the server sent no body.
        InputStream content = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        BasicHttpEntity entity = new BasicHttpEntity();
        // An empty stream keeps the entity readable when there is no content.
        entity.setContent(content != null ? content : new ByteArrayInputStream(new byte[0]));
        response.setEntity(entity);
        return response;
    }

    /**
     * Copies a JSON string value whose opening quote has already been read: stops at its closing
     * quote, so the fields after it are not copied.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Bytes after the quote in the same chunk are consumed from in and dropped. A quote byte
        // never occurs inside a multi-byte UTF-8 character, so the search is byte by byte. For
        // example, abc","x writes abc.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            for (int i = 0; i < read; i++) {
                if (buffer[i] == '"') {
                    out.write(buffer, 0, i);
                    return;
                }
            }
            // A chunk without a quote is copied whole.
            out.write(buffer, 0, read);
        }
    }
}
