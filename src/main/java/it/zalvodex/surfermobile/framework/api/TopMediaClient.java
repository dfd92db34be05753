/*
 * Turns each app operation against a document-management web service into one HTTP request and
 * reports the outcome through a ResultCallback or a boolean. Most methods add the session id from
 * the stored login, send form parameters or a Gson JSON body through the shared ServiceClient, and
 * pass the reply to parseResponse, whose String result the callers treat as failure. Uploads and
 * downloads go through HttpFileHelper instead. Uploads splice a streamed Base64 copy of the file
 * into JSON inside a temporary file. Downloads cut a Base64 field out of a saved JSON reply and
 * decode it. Any method that reads login or serverUrl needs the Context constructor.
 */
package it.zalvodex.surfermobile.framework.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.turbomanage.httpclient.BasicHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.zalvodex.surfermobile.AppConfig;
import it.zalvodex.surfermobile.framework.api.model.DocumentData;
import it.zalvodex.surfermobile.framework.api.model.FileAttachment;
import it.zalvodex.surfermobile.framework.api.model.LoginRequest;
import it.zalvodex.surfermobile.framework.api.model.PasswordChangeRequest;
import it.zalvodex.surfermobile.framework.api.model.SearchCriteria;
import it.zalvodex.surfermobile.framework.api.model.SearchQuery;
import it.zalvodex.surfermobile.framework.storage.BillFormatStore;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.Archive;
import it.zalvodex.surfermobile.model.Attachment;
import it.zalvodex.surfermobile.model.AttachmentDossier;
import it.zalvodex.surfermobile.model.BlogPost;
import it.zalvodex.surfermobile.model.DataList;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.DossierDescriptor;
import it.zalvodex.surfermobile.model.DossierGroupBlogPost;
import it.zalvodex.surfermobile.model.DynamicDataListValues;
import it.zalvodex.surfermobile.model.Login;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.NotificationDescriptor;
import it.zalvodex.surfermobile.model.QueryDescriptorWrapper;
import it.zalvodex.surfermobile.model.SavedQuery;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.model.SecureOperDescriptor;
import it.zalvodex.surfermobile.model.SignCertDescriptor;
import it.zalvodex.surfermobile.model.SignerInfoDescriptor;
import it.zalvodex.surfermobile.model.Tag;
import it.zalvodex.surfermobile.model.TsaDescriptor;
import it.zalvodex.surfermobile.model.UserConnection;
import it.zalvodex.surfermobile.model.VerifySignResult;
import it.zalvodex.surfermobile.model.WorkingGroupBlogPost;
import it.zalvodex.surfermobile.model.WorkingGroupDescriptor;
import it.zalvodex.surfermobile.ui.App;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class TopMediaClient {
    /**
     * Base server address read from the user defaults. It stays empty when the String constructor
     * is used. The upload and download methods prefix it to the service path themselves because
     * they do not go through the ServiceClient base address.
     */
    private String serverUrl = "";

    /**
     * Static, so every construction replaces the one client shared by all instances, including the
     * cached singleton. Its read timeout is shared the same way, so the 60 second value set by
     * getDcmtTypes stays in force for every later call until a constructor sets 120 seconds again.
     */
    static ServiceClient client;
    Gson gson = new Gson();
    /**
     * Session taken from DocumentService when the Context constructor runs. Its sessionId goes on
     * nearly every request, and changePassword reads its archive id, user name and culture.
     * Nothing here reloads it, so an instance built earlier keeps the session it started with.
     */
    Login login;
    /**
     * Cached by getInstance and never replaced once set.
     */
    private static TopMediaClient instance;

    /**
     * Reads the server URL before building the client because the client's base address is derived
     * from it. The login is captured once here and not reloaded later.
     */
    public TopMediaClient(Context context) {
        serverUrl = SessionManager.getInstance(context).getUserDefaults().getServer().getUrl();
        DocumentService docService = DocumentService.getInstance(context);
        login = docService.getLogin();
        client = new ServiceClient(serverUrl + "/TopMediaService");
        client.setReadTimeout(120*1000); // 120 seconds timeout
    }

    // server senza login
    public TopMediaClient(String serverUrl) {
        // Only builds the client for the given address. serverUrl stays empty and login stays
        // null, so methods that add the session id or build full URLs fail. ping, getArchives,
        // login, canViewArchives, and changePassword with a non-null UserConnection use neither.
        client = new ServiceClient(serverUrl + "/TopMediaService");
        client.setReadTimeout(120 * 1000); // 120 seconds timeout
    }

    /**
     * Creates the instance on the first call only. Later calls ignore their context, so the server
     * URL and login captured then are kept while the instance lives.
     */
    public static TopMediaClient getInstance(Context context) {
        if (instance == null) {
            instance = new TopMediaClient(context);
        }
        return instance;
    }

    /* Parse responses after an invoke */
    private <T> Object parseResponse(HttpResponse response, Type classOfT) {

        // A null type means the caller only wants success or failure: 200 or 201 give
        // Boolean.TRUE, any other status gives Boolean.FALSE, and the body is never read on this
        // path.
        if (null == classOfT)
            return (response.getStatus() == 200 || response.getStatus() == 201);

        // Status 400 and 409 bodies are deserialized into the same type as a success, so a caller
        // getting an object cannot tell them from 200. Only 500 yields a String, the raw body. Any
        // other status yields null, which the callback methods here pass to onSuccess.
        switch (response.getStatus()) {
            case 200:
            case 201:
            case 400:
            case 409: {
                Log.d(App.packageName, "json " + response.getBodyAsString());
                // A malformed body makes Gson throw, and the exception goes up to the caller. With
                // String.class a quoted JSON string body such as "abc" arrives without its quotes.
                return gson.fromJson(response.getBodyAsString(), classOfT);
            }
            case 500:
                Log.e(App.packageName,
                        "response failure: " + response.getStatus());
                // The only branch that returns a String, so callers that ask for String.class must
                // also check the status to tell a failure from a successful string body.
                return response.getBodyAsString();
            default: {
                Log.e(App.packageName,
                        "response failure: " + response.getStatus());
                return null;
            }
        }
    }
    /* Parse responses after an invoke */
    private <T> Object parseHttpResponse(org.apache.http.HttpResponse response, Type classOfT) {

        // Same status mapping as parseResponse, applied to the Apache responses that the upload
        // helper returns. The body is read once into json up front so that every branch below uses
        // the same text. It stays empty when there is no entity or reading it throws.
        String json = "";

        HttpEntity entity =response.getEntity();

        if (entity != null) {
            try {
                json = new String(EntityUtils.toString(entity));
                SurferUtils.logDebug("Ritorno del json: "+json);
                SurferUtils.logDebug("Codice errore: "+response.getStatusLine().getStatusCode());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (null == classOfT)
            return (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201);

        // With an empty json, Gson returns null for 200, 201, 400 and 409. A 500 returns the empty
        // string, which callers still treat as a failure.
        switch (response.getStatusLine().getStatusCode()) {
            case 200:
            case 201:
            case 400:
            case 409: {
                Log.d(App.packageName, "json " + json);
                return gson.fromJson(json, classOfT);
            }
            case 500:
                Log.e(App.packageName,
                        "response failure: " + response.getStatusLine().getStatusCode());
                return json;
            default: {
                Log.e(App.packageName,
                        "response failure: " + response.getStatusLine().getStatusCode());
                return null;
            }
        }
    }

    /**
     * Makes no request. Returns SurferUtils.getMaxRowsReturned for the given context.
     */
    public int getStatus(Context context) {
        return SurferUtils.getMaxRowsReturned(context);
    }

    /**
     * True only when /ping answers 200 or 201. Any other status, or anything thrown while sending
     * the request or reading the reply, leaves the default false.
     */
    public boolean ping() {

        boolean value = false;
        FormParams params = new FormParams();

        try {
            HttpResponse response = client.get("/ping", params);

            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Sends no session id, so it also works on an instance built with the String constructor.
     * There is no try block, so anything thrown by the request or by Gson reaches the caller.
     */
    public void getArchives(final ResultCallback<List<Archive>> callback) {

        FormParams params = new FormParams();

        HttpResponse response = client.get("/Archive_RetrieveAll", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<Archive>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<Archive>) result);
        }
    }

    /**
     * Posts the LoginRequest as JSON. On 500 the callback gets the literal "500" instead of the
     * body, so the caller can recognise a server error by that code. Other statuses, 400 and 409
     * included, are deserialized into a Login and passed to onSuccess. If anything throws, the
     * error is only logged and neither callback method runs.
     */
    public void login(LoginRequest loginRequest, final ResultCallback<Login> callback) {
        try {
            FormParams params = new FormParams();

            String str = gson.toJson(loginRequest).toString();
            HttpResponse response = client.post("/LoginPost", "application/json", str.getBytes());

            Object result = parseResponse(response, Login.class);

            if (result instanceof String && response.getStatus()==500) {
                callback.onFailure("500");
            } else if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((Login) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "LoginActivity failed: " + e.getMessage());
        }
    }

    /**
     * Sends the current session id to /Logout and returns true only for 200 or 201. this.login is
     * left as it was, so the cached instance still holds the old session afterwards.
     */
    public boolean logout() {

        boolean value = false;
        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);

        HttpResponse response = client.get("/Logout", params);

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    public void getDcmtTypes(final ResultCallback<List<DcmtTypeLightDescriptor>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        // Lowers the read timeout of the shared static client to 60 seconds. Nothing restores it,
        // so later requests through any instance use it too.
        client.setReadTimeout(60*1000); // 60 seconds timeout

        HttpResponse response = client.get("/DcmtType_RetrieveAll", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<DcmtTypeLightDescriptor>>() {
        }.getType());

        SurferUtils.logPerformance("Download dei DcmntTypes termianto da qui inizia il mapping sui model");

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<DcmtTypeLightDescriptor>) result);
        }
    }

    public void getDataLists(final ResultCallback<List<DataList>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);

        HttpResponse response = client.get("/DataList_RetrieveAllLocalized", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<DataList>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<DataList>) result);
        }
    }

    /**
     * getMyTags below follows the same flow against /Tag_RetrieveMy and yields the same List of
     * Tag type; only the endpoint differs.
     */
    public void getTags(final ResultCallback<List<Tag>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);

        HttpResponse response = client.get("/Tag_RetrieveAll", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<Tag>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<Tag>) result);
        }
    }

    public void getMyTags(final ResultCallback<List<Tag>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);

        HttpResponse response = client.get("/Tag_RetrieveMy", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<Tag>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<Tag>) result);
        }
    }

    /**
     * Posts the document metadata as JSON, with the session id in the query string. onSuccess gets
     * the server's Integer reply, or null for an unexpected status.
     */
    public void createArchive(DocumentData doc, final ResultCallback<Integer> callback) {

        String str = gson.toJson(doc).toString();

        HttpResponse response = client.post("/ArchiveByID" + getSessionQuery(), "application/json", str.getBytes());

        Object result = parseResponse(response, Integer.class);

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((Integer) result);
        }
    }

    public void createArchiveWithFile(DocumentData doc, String filename, final ResultCallback<Integer> callback) {

        File attachFile = new File(filename);

        // content holds a marker instead of file data. postMultipart splits the JSON at this
        // marker and streams the Base64 file into its place, so the file is never held as one
        // string. The extension is upper-cased with a leading dot, so report.pdf gives .PDF. size
        // is the length reported by the file system, which is 0 for a missing file.
        doc.file = new FileAttachment();
        doc.file.ext = "." + FilenameUtils.getExtension(filename).toUpperCase();
        doc.file.size = attachFile.length();
        doc.file.content = "#place_holder#";

        String raw = gson.toJson(doc).toString();

        // Uses a full URL built from serverUrl because postMultipart hands it to HttpFileHelper
        // and does not use the ServiceClient base address.
        org.apache.http.HttpResponse response =postMultipart(filename, serverUrl + "/TopMediaService/ArchiveByID" + getSessionQuery(), raw);
        SurferUtils.logDebug("URL: " + serverUrl + "/TopMediaService/ArchiveByID" + getSessionQuery());
        SurferUtils.logDebug("raw: "+raw);
        // postMultipart returns null after any exception. That null becomes an empty String here,
        // so it reaches onFailure with an empty message.
        Object result = response == null ? "" : parseHttpResponse(response, Integer.class);

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((Integer) result);
        }
    }

    /**
     * Assembles the request body in a temporary file and uploads it. The file holds the JSON text
     * before the marker, then the file encoded as Base64, then the JSON text after the marker. raw
     * must contain the marker followed by more text; otherwise the split yields fewer than two
     * parts and the indexing throws. That happens before the try, so the exception reaches the
     * caller. If the marker occurs more than once, only the first two parts are used.
     */
    public org.apache.http.HttpResponse postMultipart(String filename, String url, String raw ) {

        Log.d("DEVTAG",raw);

        // If raw is {"ext":".PDF","content":"#place_holder#"}, part1 is {"ext":".PDF","content":"
        // and part2 is "}. The Base64 text therefore lands between the quotes of the content
        // value.
        String part1 = raw.split("#place_holder#")[0];
        String part2 = raw.split("#place_holder#")[1];
        org.apache.http.HttpResponse response = null;
        try {

            File tempDir = SurferUtils.getSurferTempDirectory();
            // The fixed name means each upload overwrites the previous temporary file. It is
            // deleted only when every step up to the upload returns without throwing.
            File tempFile1 = new File(tempDir, "tempfile.dat");

            FileOutputStream fos = new FileOutputStream(tempFile1);
            fos.write(part1.getBytes());

            fos.flush();
            fos.close();

            InputStream is = new FileInputStream(filename);

            // Reopened in append mode so the Base64 text follows part1. NO_WRAP keeps the encoded
            // text free of line breaks so it stays inside one JSON string. NO_CLOSE keeps base64os
            // from closing fos1, which is flushed and closed separately below.
            FileOutputStream fos1 = new FileOutputStream(tempFile1, true);
            OutputStream base64os = new Base64OutputStream(fos1, Base64.NO_WRAP | Base64.NO_CLOSE);
            IOUtils.copy(is, base64os);

            base64os.flush();
            fos1.flush();

            // Closing base64os writes the final Base64 group and its padding. It must come before
            // fos1 is closed and before part2 is appended, or the tail of the encoded file would
            // be missing or misplaced.
            base64os.close();
            fos1.close();
            is.close();

            FileOutputStream fos3 = new FileOutputStream(tempFile1, true);
            fos3.write(part2.getBytes());

            fos3.flush();
            fos3.close();

            InputStream fis = new FileInputStream(tempFile1);
            // The helper gets the assembled length. For example, part1 of 40 bytes, a 3,000 byte
            // file (4,000 Base64 characters) and part2 of 2 bytes give 4,042.
            response = HttpFileHelper.upload(fis, url, tempFile1.length());
            fis.close();

            tempFile1.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }


    /**
     * Starts with '?', so callers append further query parameters with '&'. this.login must be
     * set.
     */
    public String getSessionQuery() {
        return "?sessionID=" + this.login.sessionId;
    }

    /**
     * Posts the criteria as JSON to /FreeSearch with OutputType=1 added after the session query.
     * Unlike most callback methods here, an exception also reports onFailure, with an empty
     * message.
     */
    public void freeSearch(SearchCriteria crit, final ResultCallback<List<SearchResultDescriptor>> callback) {

        try {
            FormParams params = new FormParams();

            String str = gson.toJson(crit).toString();
            SurferUtils.logDebug("rawParameters: "+str);
            HttpResponse response = client.post("/FreeSearch" + getSessionQuery() + "&OutputType=1", "application/json", str.getBytes());

            Object result = parseResponse(response, new TypeToken<ArrayList<SearchResultDescriptor>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<SearchResultDescriptor>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "FreeSearch failed: " + e.getMessage());
            callback.onFailure("");
        }
    }

    /**
     * Fetches one document by query and returns a single descriptor. searchByIds repeats this same
     * request for each query in a list.
     */
    public void searchById(SearchQuery crit, final ResultCallback<SearchResultDescriptor> callback) {

        try {
            FormParams params = new FormParams();

            String str = gson.toJson(crit).toString();

            HttpResponse response = client.post("/SearchById" + getSessionQuery() + "&OutputType=1", "application/json", str.getBytes());

            Object result = parseResponse(response, SearchResultDescriptor.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((SearchResultDescriptor) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    /**
     * With String as the target type every returned value is a String, so only status 500 marks
     * failure. A 200 body must be a JSON string and reaches onSuccess parsed; an unexpected status
     * gives onSuccess a null. An exception is only logged.
     */
    public void createSavedQuery(QueryDescriptorWrapper crit, final ResultCallback<String> callback) {

        try {
            FormParams params = new FormParams();

            String str = gson.toJson(crit).toString();

            HttpResponse response = client.post("/SavedQuery_Create" + getSessionQuery(), "application/json", str.getBytes());

            Object result = parseResponse(response, String.class);

            if (result instanceof String && response.getStatus()==500) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((String) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "createSavedQuery failed: " + e.getMessage());
        }
    }

    /**
     * Same flow as createSavedQuery against /SavedQuery_Update, including the same log text when
     * something throws.
     */
    public void updateSavedQuery(QueryDescriptorWrapper crit, final ResultCallback<String> callback) {

        try {
            FormParams params = new FormParams();

            String str = gson.toJson(crit).toString();

            HttpResponse response = client.post("/SavedQuery_Update" + getSessionQuery(), "application/json", str.getBytes());

            Object result = parseResponse(response, String.class);

            if (result instanceof String && response.getStatus()==500) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((String) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "createSavedQuery failed: " + e.getMessage());
        }
    }

    /**
     * Returns the default saved query for a master type as the parsed String body. The 500 check
     * separates a failure from a string result, as in createSavedQuery.
     */
    public void getDefaultSavedQuery(int masterTid, final ResultCallback<String> callback) {
        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("masterTID", String.valueOf(masterTid));

            HttpResponse response = client.get("/SavedQuery_GetDefault", params);

            Object result = parseResponse(response, String.class);

            if (result instanceof String && response.getStatus()==500) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((String) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    /**
     * The reply body is ignored. A 500 gives onFailure with an empty message, and every other
     * status, 4xx included, gives onSuccess with an empty string.
     */
    public void setDefaultSavedQuery(int masterTid, int savedQueryID, final ResultCallback<String> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("masterTID", String.valueOf(masterTid));
            params.add("savedQueryID", String.valueOf(savedQueryID));

            HttpResponse response = client.get("/SavedQuery_SetDefault", params);

            if(response.getStatus()==500)
                callback.onFailure("");
            else
                callback.onSuccess("");

        } catch (Exception e) {
            Log.e(App.packageName, "setDefaultSavedQuery failed: " + e.getMessage());
        }
    }

    /**
     * Same status-only outcome as setDefaultSavedQuery: failure only on 500, with empty strings
     * either way.
     */
    public void deleteSavedQuery(int savedQueryID, final ResultCallback<String> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("savedQueryID", String.valueOf(savedQueryID));

            HttpResponse response = client.get("/SavedQuery_Delete", params);

            if(response.getStatus()==500)
                callback.onFailure("");
            else
                callback.onSuccess("");

        } catch (Exception e) {
            Log.e(App.packageName, "deleteSavedQuery failed: " + e.getMessage());
        }
    }

    public void getSavedQueries(int masterTid, final ResultCallback<List<SavedQuery>> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("masterTID", String.valueOf(masterTid));

            HttpResponse response = client.get("/SavedQuery_RetrieveAll", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<SavedQuery>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<SavedQuery>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "getSavedQueries failed: " + e.getMessage());
        }
    }

    /**
     * The id is passed as a String, unlike the int ids used elsewhere, and goes into the
     * parameters unchanged. A 500 body goes to onFailure; anything else is cast to
     * QueryDescriptorWrapper for onSuccess.
     */
    public void getSavedQueryById(String savedQueryID, final ResultCallback<QueryDescriptorWrapper> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("savedQueryID", savedQueryID);

            HttpResponse response = client.get("/SavedQuery_Retrieve", params);

            Object result = parseResponse(response, QueryDescriptorWrapper.class);

            if (result instanceof String && response.getStatus()==500) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((QueryDescriptorWrapper) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "getSavedQueryById failed: " + e.getMessage());
        }
    }

    /**
     * The server replies with all tags of the document as one JSON string, which is split on
     * semicolons into Tag objects. StringUtils.split merges adjacent separators and drops empty
     * tokens, so "red;;blue;" yields red and blue. A null or empty result, including the null from
     * an unexpected status, gives onSuccess an empty list. There is no try block.
     */
    public void getTagsForDocument(int did, final ResultCallback<List<Tag>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("DID", String.valueOf(did));

        HttpResponse response = client.get("/GetTag", params);

        Object result = parseResponse(response, String.class);

        if (result instanceof String && response.getStatus()==500) {
            callback.onFailure((String) result);
        } else {

            String tagsString = (String) result;
            List<Tag> tags = new ArrayList<>();

            if (tagsString != null && !tagsString.isEmpty()) {
                String[] tagsArray = StringUtils.split(tagsString, ";");

                for (String tagRaw : tagsArray) {
                    if (tagRaw != null && !tagRaw.isEmpty()) {

                        Tag tag = Tag.newInstance(tagRaw);
                        tags.add(tag);
                    }
                }
            }

            callback.onSuccess(tags);
        }


    }

    /**
     * Parses the same response twice. The first parse gives the returned Boolean, true for 200 or
     * 201. The second gives a String for the callback, where only 500 means failure. An exception
     * calls onFailure with an empty message and logs it.
     */
    public Boolean changePassword(String oldPassword, String newPassword, UserConnection userConnection, final ResultCallback<String> callback) {
        Boolean value = false;
        String userName = "";
        String archiveID = "";

        try {

            // Stays 1 on the UserConnection path, which takes only the archive id and user name.
            // The login path overwrites it with the session's culture.
            int cultureID = 1;
            if (userConnection != null) {
                archiveID = userConnection.archiveId;
                userName = userConnection.username;
            } else {
                archiveID = this.login.archiveId;
                userName = this.login.userName;
                cultureID = this.login.cultureID;
            }

            PasswordChangeRequest cp = new PasswordChangeRequest();
            cp.archiveId = archiveID;
            cp.userName = userName;
            cp.oldPassword = oldPassword;
            cp.newPassword = newPassword;
            cp.cultureId = cultureID;

            String str = gson.toJson(cp);

            HttpResponse response = client.post("/User_ChangePassword", "application/json", str.getBytes());

            value = (boolean) parseResponse(response, null);

            String result = (String) parseResponse(response, String.class);

            if (result instanceof String && response.getStatus()==500) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((String) result);
            }
        } catch (Exception e) {
            callback.onFailure("");
            Log.e("Exception", e.getLocalizedMessage());
        }

        return value;
    }

    /**
     * Posts new metadata for the document identified by TID and DID in the query string. The
     * result is the server's Integer reply, or null for an unexpected status.
     */
    public void updateArchive(DocumentData doc, int tid, int did, final ResultCallback<Integer> callback) {

        String str = gson.toJson(doc).toString();

        HttpResponse response = client.post("/UpdateByID" + getSessionQuery() + "&TID=" + tid + "&DID=" + did, "application/json", str.getBytes());

        Object result = parseResponse(response, Integer.class);

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((Integer) result);
        }
    }

    /**
     * Sends the whole tag value in the query string with no body. It is URL-encoded as UTF-8, so
     * "a b;c" becomes a+b%3Bc. Returns true only for 200 or 201, and false if anything throws.
     */
    public boolean updateTag(int tid, int did, String newTags) {

        boolean value = false;

        try {
            String str = "?sessionID=" + this.login.sessionId;
            str += "&TID=" + String.valueOf(tid);
            str += "&DID=" + String.valueOf(did);
            str += "&TagValue=" + URLEncoder.encode(newTags, "UTF-8");

            HttpResponse response = client.post("/UpdateTag" + str, null);

            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Writes the download into the Surfer temp directory by delegating to downloadFileTo.
     */
    public void downloadFile(Context context, int tid, int did, String documentExt, int archiveID, final ResultCallback<String> callback) {
        File tmpDir = SurferUtils.getSurferTempDirectory();
        downloadFileTo(context,tid,did,documentExt,archiveID,tmpDir,callback);
    }

    /**
     * Fetches the document as a JSON reply that holds an extension and Base64 content, saves it,
     * and cuts out the Base64 text. It then decodes that text into targetDir as TID_DID plus the
     * extension and gives the absolute path to onSuccess. A non-200 reply sends its body to
     * onFailure; any exception sends a fixed message instead.
     */
    public void downloadFileTo(Context context, int tid, int did, String documentExt, int archiveID, File targetDir, final ResultCallback<String> callback) {

        // The ordinal of the chosen bill format, sent as FEFormat. An ordinal of 0 always keeps
        // the plain RetrieveFile endpoint.
        int billFormat = (BillFormatStore.getBillFormat(context).ordinal());


        boolean useFE = false;

        // the FE endpoint is used only for FE extensions and archives, when a bill format is chosen
        if (tid != 6
                && AppConfig.feExtensions.contains(documentExt)
                && AppConfig.feArchiveIds.contains(archiveID))
            if(billFormat != 0)
                useFE = true;

        String url = "";

        // A full URL is built here because HttpFileHelper.fetch is used instead of the
        // ServiceClient.
        url += this.serverUrl + "/TopMediaService";

        if(useFE)
            url += "/FE_RetrieveFile" + getSessionQuery() + "&TID=" + tid + "&DID=" + did + "&FEFormat=" + billFormat;
        else
            url += "/RetrieveFile" + getSessionQuery() + "&TID=" + tid + "&DID=" + did;

        try {
            // Records the document as recently viewed before downloading. Any failure there is
            // swallowed so it cannot stop the download.
            addRecentView(tid, did);
        }catch (Exception e){

        }

        try {

            org.apache.http.HttpResponse response = null;
            SurferUtils.logDebug("il file non esiste lo scarico");

            response = HttpFileHelper.fetch(url);

            File tempDir = targetDir;
            // The raw reply is saved whole to this file so the Base64 part can later be copied as
            // a stream instead of parsed as one string. The fixed name is overwritten on each
            // download.
            File tempFile1 = new File(tempDir, "tempfile_get.dat");

            InputStream is = response.getEntity().getContent();

            if(response.getStatusLine().getStatusCode() != 200) {
                String errore = IOUtils.toString(is, "Utf-8");
                IOUtils.closeQuietly(is);

                callback.onFailure(errore);
                return;
            }

            FileOutputStream fos = new FileOutputStream(tempFile1, false);
            IOUtils.copy(is, fos);
            is.close();

            fos.flush();
            fos.close();

            BufferedReader reader = new BufferedReader(new FileReader(tempFile1));

            // Only the first 1,000 characters are inspected. Both the Ext value and the
            // base64Content key must appear within them, and Ext must come before base64Content
            // because its value is cut from part1.
            char[] cbuf = new char[1000];
            reader.read(cbuf);

            String strCheck = new String(cbuf);

            String strFrom = "base64Content";
            String strTo1 = "Ext";

            // For a reply beginning {"Ext":".PDF","base64Content":"AAAA, the key is found at 15,
            // its colon at 29 and the next quote at 30. part1 is therefore the 30 characters
            // before the opening quote of the Base64 value.
            int fromIndex = strCheck.indexOf(strFrom);
            fromIndex = strCheck.indexOf(":", fromIndex);
            int toIndex = strCheck.indexOf("\"", fromIndex);
            String part1 = strCheck.substring(0, toIndex);

            // In the same example Ext is found at 2, its colon at 6 and the following quote at 7,
            // so extStart is 8. The value ends at the quote at 12, giving .PDF, which is then
            // lowered to .pdf.
            int extStart = strCheck.indexOf("\"", strCheck.indexOf(":", strCheck.indexOf(strTo1))) + 1;
            String estensione = part1.substring(extStart, strCheck.indexOf("\"", extStart));
            estensione = estensione.toLowerCase();

            reader.close();

            File tempFile64 = new File(tempDir, "outfilename64");
            InputStream fis = new FileInputStream(tempFile1);
            FileOutputStream fos64 = new FileOutputStream(tempFile64, false);
            // Skips part1 plus the opening quote, 31 bytes in the example, so the copy into
            // tempFile64 starts at the first Base64 character.
            fis.skip(part1.getBytes().length + 1);

            HttpFileHelper.copy(fis, fos64);

            fis.close();

            fos64.flush();
            fos64.close();

            // With tid 12, did 5 and .pdf the file is 12_5.pdf. The extension comes from the
            // reply, so the canonical path is checked to lie inside targetDir before anything is
            // written; a name outside it throws and ends in onFailure.
            File outputFile = new File(targetDir, tid + "_" + did + estensione);

            String basePath = targetDir.getCanonicalPath();
            // The trailing separator keeps a sibling directory that shares the prefix, such as
            // /tmp/dirX beside /tmp/dir, from passing the startsWith test.
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;
            if (!outputFile.getCanonicalPath().startsWith(basePath))
                throw new IOException("Invalid file name: " + outputFile.getName());

            InputStream isx = new FileInputStream(tempFile64);

            FileOutputStream fosx = new FileOutputStream(outputFile, false);

            // Decodes the extracted Base64 text while copying it into outputFile. Its absolute
            // path is what onSuccess receives.
            InputStream base64isx = new Base64InputStream(isx, Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE);
            IOUtils.copy(base64isx, fosx);

            callback.onSuccess(outputFile.getAbsolutePath());
        } catch (Exception exception) {
            callback.onFailure("Error downloading file.");
            Log.d("DEVTAG", "step error: " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Asks the server to refresh the current session. The request is outside the try, so only
     * failures while reading the status turn into false; otherwise true means 200 or 201.
     */
    public boolean refreshSession() {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);

        HttpResponse response = client.get("/Session_Refresh", params);

        boolean value = false;

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Adds the document to favourites, with the same boolean convention as refreshSession.
     * removeFavorite below mirrors it against /Favorites_RemoveDcmt.
     */
    public boolean addFavorite(int tid, int did) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(tid));
        params.add("DID", String.valueOf(did));

        HttpResponse response = client.get("/Favorites_AddDcmt", params);

        boolean value = false;

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    public boolean removeFavorite(int tid, int did) {

        boolean value = false;

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(tid));
        params.add("DID", String.valueOf(did));

        HttpResponse response = client.get("/Favorites_RemoveDcmt", params);

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Sends OutputType 1, the value used by every call here that returns a List of
     * SearchResultDescriptor. An exception is only logged.
     */
    public void getFavorites(final ResultCallback<List<SearchResultDescriptor>> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("OutputType", "1");

            HttpResponse response = client.get("/Favorites_RetrieveAllDcmts", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<SearchResultDescriptor>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<SearchResultDescriptor>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "Favorites_RetrieveAllDcmts: " + e.getMessage());
        }
    }

    /**
     * Takes a detail document's TID and DID and lists the master documents linked to it.
     * getDetailDocuments below does the lookup from the master side.
     */
    public void getMasterDocuments(int tid, int did, final ResultCallback<List<SearchResultDescriptor>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("detailTID", String.valueOf(tid));
        params.add("detailDID", String.valueOf(did));
        params.add("outputType", "1");

        HttpResponse response = client.get("/GetAllMasterDcmts", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<SearchResultDescriptor>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<SearchResultDescriptor>) result);
        }
    }

    public void getDetailDocuments(int masterTid, int masterDid, final ResultCallback<List<SearchResultDescriptor>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("masterTID", String.valueOf(masterTid));
        params.add("masterDID", String.valueOf(masterDid));
        params.add("outputType", "1");

        HttpResponse response = client.get("/GetAllDetailDcmts", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<SearchResultDescriptor>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<SearchResultDescriptor>) result);
        }
    }

    /**
     * Only 500 is failure because the target type is String. logDeleteDocument and
     * undeleteDocument below follow the same convention against their own endpoints.
     */
    public void physDeleteDocument(int tid, int did, final ResultCallback<String> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(tid));
        params.add("DID", String.valueOf(did));

        HttpResponse response = client.get("/PhysDeleteByID", params);

        Object result = parseResponse(response, String.class);

        if (result instanceof String && response.getStatus()==500) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((String) result);
        }
    }

    public void logDeleteDocument(int tid, int did, final ResultCallback<String> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(tid));
        params.add("DID", String.valueOf(did));

        HttpResponse response = client.get("/LogDeleteByID", params);

        Object result = parseResponse(response, String.class);

        if (result instanceof String && response.getStatus()==500) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((String) result);
        }
    }

    public void undeleteDocument(int tid, int did, final ResultCallback<String> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(tid));
        params.add("DID", String.valueOf(did));

        HttpResponse response = client.get("/UndeleteByID", params);

        Object result = parseResponse(response, String.class);

        if (result instanceof String && response.getStatus()==500) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((String) result);
        }
    }

    /**
     * Uploads only the file, with no document metadata. It wraps the file in a FileAttachment JSON
     * holding the marker and sends it through postMultipart to the document's TID and DID.
     */
    public boolean addOrSubstituteFile(int tid, int did, String filename) {
        File attachFile = new File(filename);

        FileAttachment fattch = new FileAttachment();
        fattch.ext = "." + FilenameUtils.getExtension(filename).toUpperCase();
        fattch.size = attachFile.length();
        fattch.content = "#place_holder#";
        String raw = gson.toJson(fattch).toString();

        org.apache.http.HttpResponse response = postMultipart(filename,
                this.serverUrl + "/TopMediaService/AddOrSubstituteFileByID" + getSessionQuery() + "&TID=" + tid + "&DID=" + did, raw);
        SurferUtils.logDebug("URL: " +
                this.serverUrl + "/TopMediaService/AddOrSubstituteFileByID" + getSessionQuery() + "&TID=" + tid + "&DID=" + did);

        SurferUtils.logDebug("raw: "+raw);
        boolean value = false;

        try {
            // Returns true only for 200 or 201. A null response from a failed upload makes
            // parseHttpResponse throw inside this try, which leaves false.
            value = (boolean) parseHttpResponse(response, null);
        } catch (Exception e) {
        }

        return value;
    }

    public void getArchiveRecent(final ResultCallback<List<SearchResultDescriptor>> callback) {

        getRecent("Archive", callback);
    }

    public void getViewRecent(final ResultCallback<List<SearchResultDescriptor>> callback) {

        getRecent("View", callback);
    }

    /**
     * Shared by getArchiveRecent and getViewRecent. Category, "Archive" or "View", selects which
     * recent list the server returns.
     */
    private void getRecent(String category, final ResultCallback<List<SearchResultDescriptor>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("Category", category);
        params.add("OutputType", "1");

        HttpResponse response = client.get("/Recent_RetrieveAllDcmts", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<SearchResultDescriptor>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<SearchResultDescriptor>) result);
        }
    }

    public boolean removeRecentArchive(int tid, int did) {
        return removeRecent(tid, did, "Archive");
    }

    public boolean removeRecentView(int tid, int did) {
        return removeRecent(tid, did, "View");
    }

    /**
     * Uses the same Category values as getRecent and returns true only for 200 or 201.
     */
    private boolean removeRecent(int tid, int did, String category) {

        boolean value = false;

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(tid));
        params.add("DID", String.valueOf(did));
        params.add("Category", category);

        HttpResponse response = client.get("/Recent_RemoveDcmt", params);

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Always records in the View category. downloadFileTo calls it before each download.
     */
    public boolean addRecentView(int tid, int did) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(tid));
        params.add("DID", String.valueOf(did));
        params.add("Category", "View");

        HttpResponse response = client.get("/Recent_AddDcmt", params);

        boolean value = false;

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * tid and mid are boxed, so a null in either throws inside the try; the error is only logged
     * and no callback runs. queryParams and layoutMode are passed to the request parameters
     * unchanged.
     */
    public void getDynDataListValues(final Integer tid, final Integer mid, String layoutMode, String queryParams, final ResultCallback<DynamicDataListValues> callback) {
        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("TID", tid.toString());
            params.add("MID", mid.toString());
            params.add("layoutMode", layoutMode);
            params.add("outputType", "1");
            params.add("queryParams", queryParams);


            HttpResponse response = client.get("/GetDynDataListValues", params);

            Object result = parseResponse(response, DynamicDataListValues.class);

            if (result instanceof String && response.getStatus()==500) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((DynamicDataListValues) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "getDynDataListValues failed: " + e.getMessage());
        }
    }

    /**
     * Makes two requests. VerifySign sets isVerified: false only on 500, true for any other
     * status. GetSigners decides the callback, so a 500 from VerifySign still ends in onSuccess
     * with isVerified false, while a 500 from GetSigners ends in onFailure whatever the
     * verification gave.
     */
    public void verifySign(int tid, int did, final ResultCallback<VerifySignResult> callback) {

        VerifySignResult verifySignResult = new VerifySignResult();

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(tid));
        params.add("DID", String.valueOf(did));

        HttpResponse response = client.get("/VerifySign", params);

        Object result = parseResponse(response, String.class);

        if (result instanceof String && response.getStatus()==500) {
            verifySignResult.isVerified = false;
        } else {
            verifySignResult.isVerified = true;
        }

        FormParams paramsGet = new FormParams();
        paramsGet.add("sessionID", this.login.sessionId);
        paramsGet.add("TID", String.valueOf(tid));
        paramsGet.add("DID", String.valueOf(did));

        HttpResponse responseGet = client.get("/GetSigners", paramsGet);

        Object resultGet = parseResponse(responseGet, SignerInfoDescriptor.class);

        if (resultGet instanceof String) {
            verifySignResult.signerInfoDescriptor = null;
            callback.onFailure((String) resultGet);
        } else {
            verifySignResult.signerInfoDescriptor = (SignerInfoDescriptor) resultGet;
            callback.onSuccess(verifySignResult);
        }
    }

    public void getNotifications(final ResultCallback<List<NotificationDescriptor>> callback) {

        try {

            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);

            HttpResponse response = client.get("/Notification_RetrieveAll", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<NotificationDescriptor>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<NotificationDescriptor>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    public void getNotification(final Integer notificationID, final ResultCallback<NotificationDescriptor> callback) {

        try {

            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("notificationID", String.valueOf(notificationID));

            HttpResponse response = client.get("/Notification_Retrieve", params);

            Object result = parseResponse(response, NotificationDescriptor.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((NotificationDescriptor) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    /**
     * read is turned into text by String.valueOf, so true and false become "true" and "false", and
     * a null Boolean becomes "null".
     */
    public boolean setNotificationRead(final Integer notificationID, final Boolean read) {

        boolean value = false;

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("notificationID", String.valueOf(notificationID));
        params.add("read", String.valueOf(read));

        HttpResponse response = client.get("/Notification_SetRead", params);

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    public boolean deleteNotification(final Integer notificationID) {

        boolean value = false;

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("notificationID", String.valueOf(notificationID));

        HttpResponse response = client.get("/Notification_Delete", params);

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    public boolean deleteTag(String tagValue) {

        boolean value = false;

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("tag", tagValue);

        HttpResponse response = client.get("/Tag_Delete", params);

        try {
            value = (boolean) parseResponse(response, null);
        } catch (Exception e) {

        }

        return value;
    }

    public void getSignCerts(final ResultCallback<List<SignCertDescriptor>> callback) {

        try {

            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);

            HttpResponse response = client.get("/SignCert_RetrieveAll", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<SignCertDescriptor>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<SignCertDescriptor>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SignCert_RetrieveAll: " + e.getMessage());
        }
    }

    public void getTsaList(final ResultCallback<List<TsaDescriptor>> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);

            HttpResponse response = client.get("/TSA_RetrieveAll", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<TsaDescriptor>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<TsaDescriptor>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "TSA_RetrieveAll: " + e.getMessage());
        }
    }

    /**
     * Posts the signing settings as JSON for one document. onSuccess gets the server's Boolean
     * reply, or null for an unexpected status.
     */
    public void signFile(int tid, int did, SecureOperDescriptor desc, final ResultCallback<Boolean> callback) {

        try {

            FormParams params = new FormParams();

            String str = gson.toJson(desc).toString();

            HttpResponse response = client.post("/SignFile" + getSessionQuery() + "&TID=" + tid + "&DID=" + did, "application/json", str.getBytes());

            Object result = parseResponse(response, Boolean.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((Boolean) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SignFile failed: " + e.getMessage());
        }
    }

    /**
     * Sends no session id, so it also works on an instance built with the String constructor.
     */
    public void canViewArchives(final ResultCallback<Boolean> callback) {

        try {

            FormParams params = new FormParams();

            HttpResponse response = client.get("/ClientCanViewArchives", params);

            Object result = parseResponse(response, Boolean.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((Boolean) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "ClientCanViewArchives failed: " + e.getMessage());
        }
    }

    public void getWorkflowApprovals(final ResultCallback<List<SearchResultDescriptor>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("OutputType", "1");

        HttpResponse response = client.get("/Workflow_Appr", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<SearchResultDescriptor>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<SearchResultDescriptor>) result);
        }
    }

    /**
     * The parameter named response is the text sent to the server; the HTTP reply is held in rr.
     * rejectWorkItem below has the same shape against /Workflow_WIReject.
     */
    public void completeWorkItem(final int TID, final int DID, final String response, final ResultCallback<Boolean> callback) {
        try {

            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("TID", String.valueOf(TID));
            params.add("DID", String.valueOf(DID));
            params.add("response", response);

            HttpResponse rr = client.get("/Workflow_WIComplete", params);

            Object result = parseResponse(rr, Boolean.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((Boolean) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "Workflow_WIComplete failed: " + e.getMessage());
        }
    }

    public void rejectWorkItem(final int TID, final int DID, final String response, final ResultCallback<Boolean> callback) {
        try {

            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("TID", String.valueOf(TID));
            params.add("DID", String.valueOf(DID));
            params.add("response", response);

            HttpResponse rr = client.get("/Workflow_WIReject", params);

            Object result = parseResponse(rr, Boolean.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((Boolean) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "Workflow_WIReject failed: " + e.getMessage());
        }
    }

    /**
     * Builds the whole query string itself and passes null as the parameter map.
     */
    public void getBlogPosts(final int TID, final int DID, final ResultCallback<List<BlogPost>> callback) {

        try {
            String str = "/Blog_Retrieve" + getSessionQuery() + "&TID=" + TID + "&DID=" + DID;
            HttpResponse response = client.get(str, null);

            Object result = parseResponse(response, new TypeToken<ArrayList<BlogPost>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<BlogPost>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "Blog_Retrieve failed: " + e.getMessage());
        }
    }

    /**
     * Sends the device registration id together with the session. unregisterPushDevice below sends
     * the same pair to remove it.
     */
    public void registerPushDevice(String regId, final ResultCallback<Boolean> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("registrationID", regId);

            HttpResponse response = client.get("/PushNotif_RegisterAndroidDevice", params);

            Object result = parseResponse(response, Boolean.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((Boolean) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "PushNotif_RegisterAndroidDevice: " + e.getMessage());
        }
    }

    public void unregisterPushDevice(String regId, final ResultCallback<Boolean> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("registrationID", regId);

            HttpResponse response = client.get("/PushNotif_UnregisterAndroidDevice", params);

            Object result = parseResponse(response, Boolean.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((Boolean) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "PushNotif_UnregisterAndroidDevice: " + e.getMessage());
        }
    }

    /**
     * Runs one SearchById post per query, in order, and collects the descriptors in the same
     * order. The first String result stops the loop and calls onFailure once. onSuccess runs only
     * when every query succeeded, and an empty input list gives onSuccess with an empty list. An
     * exception midway is only logged and no callback runs.
     */
    public void searchByIds(List<SearchQuery> searches, final ResultCallback<List<SearchResultDescriptor>> callback) {

        try {
            List<SearchResultDescriptor> resultsGlobal = new ArrayList<>();
            boolean erroreEffettuato = false;

            for (SearchQuery elemento : searches) {
                FormParams params = new FormParams();

                String str = gson.toJson(elemento).toString();

                HttpResponse response = client.post("/SearchById" + getSessionQuery() + "&OutputType=1", "application/json", str.getBytes());

                Object result = parseResponse(response, SearchResultDescriptor.class);

                if (result instanceof String) {
                    erroreEffettuato = true;
                    callback.onFailure((String) result);
                    break;
                } else {
                    resultsGlobal.add((SearchResultDescriptor) result);
                }
            }

            if(!erroreEffettuato)
                callback.onSuccess(resultsGlobal);
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    public void getWorkingGroups(final ResultCallback<List<WorkingGroupDescriptor>> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);

            HttpResponse response = client.get("/WorkingGroup_RetrieveAll", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<WorkingGroupDescriptor>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<WorkingGroupDescriptor>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    public void getWorkingGroupBlog(int WGID, final ResultCallback<List<WorkingGroupBlogPost>> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("WGID", String.valueOf(WGID));

            HttpResponse response = client.get("/WorkingGroup_RetrieveBlog", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<WorkingGroupBlogPost>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<WorkingGroupBlogPost>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    /**
     * Returns the server's list of integers as parsed, with no further processing.
     */
    public void getNewPostsCount(final ResultCallback<List<Integer>> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);

            HttpResponse response = client.get("/Session_GetNewPostsCount", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<Integer>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<Integer>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    public void getWorkingGroupDocuments(final int WGID, final ResultCallback<List<SearchResultDescriptor>> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("WGID", String.valueOf(WGID));
        params.add("OutputType", String.valueOf(1));

        HttpResponse response = client.get("/WorkingGroup_RetrieveAllDcmts", params);

        Object result = parseResponse(response, new TypeToken<ArrayList<SearchResultDescriptor>>() {
        }.getType());

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((List<SearchResultDescriptor>) result);
        }
    }




    /**
     * The reply is parsed into a single SearchResultDescriptor, not a list. There is no try block.
     */
    public void getWorkingGroupDraft(final int WGID, final ResultCallback<SearchResultDescriptor> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("WGID", String.valueOf(WGID));
        params.add("OutputType", String.valueOf(1));

        HttpResponse response = client.get("/WorkingGroup_RetrieveAllDrafts", params);

        Object result = parseResponse(response, SearchResultDescriptor.class);

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((SearchResultDescriptor) result);
        }
    }

    /**
     * Fetches one document's metadata as a single descriptor with OutputType 1. Exceptions are not
     * caught here.
     */
    public void getMetadata(final int TID, final int DID, final ResultCallback<SearchResultDescriptor> callback) {

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("TID", String.valueOf(TID));
        params.add("DID", String.valueOf(DID));
        params.add("outputType", String.valueOf(1));

        HttpResponse response = client.get("/GetMetadata", params);

        Object result = parseResponse(response, SearchResultDescriptor.class);

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((SearchResultDescriptor) result);
        }
    }

    /**
     * Links attachments as TID|DID pairs joined by semicolons in refTo. Attachments that are null,
     * or that lack metadata or either value, are skipped. TID 12 with DID 5 and TID 3 with DID 40
     * give 12|5;3|40, and no usable attachments give an empty refTo.
     */
    public void addWorkingGroupPost(final int WGID, String postText, List<Attachment> attachments, final ResultCallback<Integer> callback) {

        List<String> tids = new ArrayList<>();

        if (attachments != null) {
            for (Attachment item : attachments) {
                if (item != null &&
                        item.metadatas != null) {

                    String itemTid = item.metadatas.get(MetadataType.TID);
                    String itemDid = item.metadatas.get(MetadataType.DID);

                    if (itemTid != null &&
                            itemDid != null)
                        tids.add(itemTid + "|" + itemDid);
                }
            }
        }

        String results = TextUtils.join(";", tids);

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("WGID", String.valueOf(WGID));
        params.add("text", postText);
        params.add("refTo", results);

        HttpResponse response = client.get("/WorkingGroup_AddPost", params);

        Object result = parseResponse(response, Integer.class);

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((Integer) result);
        }
    }

    public void getDossiers(final ResultCallback<List<DossierDescriptor>> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);

            HttpResponse response = client.get("/Dossier_RetrieveAll", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<DossierDescriptor>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<DossierDescriptor>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    /**
     * DSID selects the dossier. getDossierBlog sends the same parameter name for the blog of a
     * dossier.
     */
    public void getDossier(int DSID, final ResultCallback<DossierDescriptor> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("DSID", String.valueOf(DSID));

            HttpResponse response = client.get("/Dossier_Retrieve", params);

            Object result = parseResponse(response, DossierDescriptor.class);

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((DossierDescriptor) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    public void getDossierBlog(int DossierID, final ResultCallback<List<DossierGroupBlogPost>> callback) {

        try {
            FormParams params = new FormParams();
            params.add("sessionID", this.login.sessionId);
            params.add("DSID", String.valueOf(DossierID));

            HttpResponse response = client.get("/Dossier_RetrieveBlog", params);

            Object result = parseResponse(response, new TypeToken<ArrayList<DossierGroupBlogPost>>() {
            }.getType());

            if (result instanceof String) {
                callback.onFailure((String) result);
            } else {
                callback.onSuccess((List<DossierGroupBlogPost>) result);
            }
        } catch (Exception e) {
            Log.e(App.packageName, "SearchById failed: " + e.getMessage());
        }
    }

    /**
     * Same refTo format as addWorkingGroupPost, but the first value of each pair is read from
     * detail.ID and the second from detail.DID of each AttachmentDossier.
     */
    public void addDossierPost(int DossierID, String postText, List<AttachmentDossier> attachments, final ResultCallback<Integer> callback) {

        List<String> tids = new ArrayList<>();

        if (attachments != null) {
            for (AttachmentDossier item : attachments) {
                if (item != null &&
                        item.detail != null) {

                    Integer itemTid = item.detail.ID;
                    Integer itemDid = item.detail.DID;

                    if (itemTid != null &&
                            itemDid != null)
                        tids.add(itemTid + "|" + itemDid);
                }
            }
        }

        String results = TextUtils.join(";", tids);

        FormParams params = new FormParams();
        params.add("sessionID", this.login.sessionId);
        params.add("DSID", String.valueOf(DossierID));
        params.add("text", postText);
        params.add("refTo", results);

        HttpResponse response = client.get("/Dossier_AddPost", params);

        Object result = parseResponse(response, Integer.class);

        if (result instanceof String) {
            callback.onFailure((String) result);
        } else {
            callback.onSuccess((Integer) result);
        }
    }

    /**
     * BasicHttpClient whose base address ends in the service path, so request paths such as /ping
     * are appended to it.
     */
    class ServiceClient extends BasicHttpClient {
        ServiceClient(String baseAddress) {
            super(baseAddress);
        }
    }

    /**
     * ParameterMap used for the GET requests. Only toString changes: it renders pairs as key:value
     * joined by &, in keySet order. For example, sessionID abc and TID 7 give sessionID:abc&TID:7.
     */
    class FormParams extends ParameterMap {
        @Override
        public String toString() {

            StringBuilder parameters = new StringBuilder();

            // Returns early because deleteCharAt on an empty builder would be given index -1 and
            // throw.
            if (this.isEmpty()) {
                return "";
            }

            for (String key : this.keySet()) {
                parameters.append(key + ":" + this.get(key) + "&");
            }

            // Drops the trailing & that the loop leaves after the last pair.
            return new String(parameters.deleteCharAt(parameters.length() - 1));
        }
    }
}
