/*
 * Posts SOAP 1.1 envelopes over HTTP and turns the reply into a SoapResponse or an exception. A
 * caller runs buildSoapRequest to get an envelope with an empty Header and Body, then sets
 * request.method. getSoapResponse then appends that element to the Body, serializes the document
 * and POSTs it to baseUrl + url. The reply is parsed namespace-aware, whitespace-only text between
 * elements is stripped, and the envelope, its Body and any soap:Fault are checked. The hosts list
 * is read at each TLS hostname check, so hosts added later apply to every later call on the same
 * instance.
 */
package com.dalnedor.android.connection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A SOAP 1.1 client over HTTP: the service URL is the base URL followed by the service path.
 * Subclasses declare their namespaces and build one method per operation.
 */
public class SoapWebService {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Used for both the connect and the read timeout, so a call can wait up to 30 s to connect and
     * then up to 30 s between reads.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Both URL parts start as "" and the setters map null to "", so getServiceUrl never produces
     * the text "null"; the base must end where the service path begins, since the two are joined
     * without a separator.
     */
    private String baseUrl = "";

    private String url = "";

    /**
     * Extra names accepted during TLS hostname verification; while the list is empty the platform
     * verifier is left untouched.
     */
    private final List<String> hosts = new ArrayList<>();

    public SoapWebService() {
    }

    public void setUrl(String url) {
        this.url = url != null ? url : "";
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl != null ? baseUrl : "";
    }

    private String getServiceUrl() {
        return baseUrl + url;
    }

    public void clearHosts() {
        hosts.clear();
    }

    /**
     * Adds a host name the server's TLS certificate may be issued for, besides the host of the URL.
     */
    public void addHost(String host) {
        hosts.add(host);
    }

    /** Declares on the envelope the namespace prefixes the request elements use. */
    protected void appendNamespaces(Element root) {
        root.setAttribute("xmlns:soap", SOAP_ENV);
    }

    /**
     * The same declarations as {@link #appendNamespaces(Element)}, as attribute text spliced into
     * the envelope start tag.
     */
    protected String getNamespaces() {
        // The trailing whitespace stays inside the start tag because buildSoapRequest appends "/>"
        // right after it; an override must return text that keeps that tag well formed.
        return " xmlns:soap=\"" + SOAP_ENV + "\" \r\n";
    }

    /**
     * Builds an empty envelope (soap:Header and soap:Body) for the action.
     */
    protected SoapRequest buildSoapRequest(String soapAction) throws Exception {
        SoapRequest request = new SoapRequest();
        request.soapAction = soapAction;
        String envelope = "<soap:Envelope" + getNamespaces() + "/>";
        // The default factory is not namespace aware, so "soap:" names are handled as plain
        // qualified names, and appendNamespaces then sets xmlns:soap on the parsed root once more.
        request.document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)));
        request.root = request.document.getDocumentElement();
        appendNamespaces(request.root);
        // Header is appended before Body, the order a SOAP 1.1 envelope requires.
        request.header = request.document.createElement("soap:Header");
        request.root.appendChild(request.header);
        request.body = request.document.createElement("soap:Body");
        request.root.appendChild(request.body);
        return request;
    }

    /**
     * Puts the request's method into the Body, posts the envelope and parses the answer.
     * @throws Exception on an HTTP error or a SOAP Fault.
     */
    protected SoapResponse getSoapResponse(SoapRequest request) throws Exception {
        // A request whose method is still null is sent with an empty Body.
        if (request.method != null) {
            request.body.appendChild(request.method);
        }
        // The document is serialized before the connection opens so its exact byte length is known
        // for fixed-length streaming.
        byte[] payload = serialize(request.document);

        HttpURLConnection connection = (HttpURLConnection) new URL(getServiceUrl()).openConnection();
        try {
            // Wraps the platform verifier: the connection is accepted when the certificate matches
            // the URL host or, failing that, any listed host, each checked with the same verifier.
            // This happens only for HTTPS with at least one listed host.
            if (connection instanceof HttpsURLConnection && !hosts.isEmpty()) {
                final HostnameVerifier verifier = ((HttpsURLConnection) connection).getHostnameVerifier();
                ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) -> {
                    if (verifier.verify(hostname, session)) {
                        return true;
                    }
                    for (String host : hosts) {
                        if (verifier.verify(host, session)) {
                            return true;
                        }
                    }
                    return false;
                });
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The header value always ends up quoted: null or "" gives two empty quotes, urn:Op
            // becomes "urn:Op" in quotes, and a value already starting with a quote is sent
            // unchanged.
            String action = request.soapAction != null ? request.soapAction : "";
            connection.setRequestProperty("SOAPAction", action.startsWith("\"") ? action : "\"" + action + "\"");
            // Fixes Content-Length to the payload size and streams without buffering, so exactly
            // payload.length bytes must be written, as the next lines do in one write.
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }

            // A SOAP Fault comes with HTTP 500: its envelope is read so the fault is reported.
            int status = connection.getResponseCode();
            Document document;
            // From status 400 on, the body comes from the error stream, which can be null when the
            // server sent no body; that case is reported with the status alone.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (in == null) {
                    throw new IOException("HTTP " + status + " from " + getServiceUrl());
                }
                document = parse(in);
            }
            // read runs before the status check, so a soap:Fault in an error reply surfaces as
            // SoapFaultException rather than the generic IOException; an error reply with a valid
            // envelope and no fault still fails at the status check.
            SoapResponse response = read(document);
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + getServiceUrl());
            }
            return response;
        } finally {
            // Runs on every exit path, including faults and parse errors.
            connection.disconnect();
        }
    }

    /**
     * An identity transform of the whole document into UTF-8 bytes, matching the charset declared
     * in Content-Type.
     */
    private static byte[] serialize(Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets read compare local names and namespace URIs instead of
        // prefixes, so a reply that binds the SOAP namespace to another prefix is still accepted.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(in);
        dropWhitespace(document.getDocumentElement());
        return document;
    }

    /** Removes whitespace-only text nodes that sit beside elements. */
    private static void dropWhitespace(Element element) {
        // Children are cleaned first; whitespace is then removed only from elements that have an
        // element child, so a leaf such as a value element holding two spaces keeps its text.
        boolean hasElements = false;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                hasElements = true;
                dropWhitespace((Element) n);
            }
        }
        if (!hasElements) {
            return;
        }
        Node n = element.getFirstChild();
        while (n != null) {
            // The sibling is taken before removal because removeChild detaches n from the sibling
            // chain.
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty()) {
                element.removeChild(n);
            }
            n = next;
        }
    }

    /**
     * @throws SoapFaultException when the Body holds a soap:Fault.
     */
    private static SoapResponse read(Document document) throws Exception {
        Element envelope = document.getDocumentElement();
        // An envelope in any other namespace, such as SOAP 1.2, is rejected here.
        if (!"Envelope".equals(envelope.getLocalName()) || !SOAP_ENV.equals(envelope.getNamespaceURI())) {
            throw new IOException("Not a SOAP 1.1 envelope: " + envelope.getNodeName());
        }
        SoapResponse response = new SoapResponse();
        // Header is optional and stays null when absent; Body is required.
        response.header = WSHelper.getElement(envelope, "Header");
        response.body = WSHelper.getElement(envelope, "Body");
        if (response.body == null) {
            throw new IOException("SOAP envelope without Body");
        }
        Element fault = WSHelper.getElement(response.body, "Fault");
        // A Fault element in another namespace is left as ordinary body content. A missing or nil
        // faultcode or faultstring comes back null and shows as "null" in the message.
        if (fault != null && SOAP_ENV.equals(fault.getNamespaceURI())) {
            throw new SoapFaultException(WSHelper.getString(fault, "faultcode", false), WSHelper.getString(fault, "faultstring", false));
        }
        return response;
    }

    /** A SOAP Fault returned by the server. */
    public static class SoapFaultException extends Exception {

        public final String faultCode;

        public SoapFaultException(String faultCode, String faultString) {
            // The message joins code and string, e.g. "soap:Server: Bad input", while faultCode is
            // kept separately for callers to branch on.
            super(faultCode + ": " + faultString);
            this.faultCode = faultCode;
        }
    }
}
