// Stand-in for the TopMediaService REST server the app talks to: loopback only, state loaded from topmedia-data.json and kept in memory.
package topmedia;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Serves /TopMediaService/&lt;endpoint&gt; on 127.0.0.1. Form parameters come in the query or a
 * form body, JSON in the body. Errors are HTTP 500 with a plain text message, as the real service.
 * Start on its own: java topmedia.TopMediaServer [port] [data file] (defaults: 8090,
 * stubs/server/topmedia-data.json).
 */
public class TopMediaServer {
    static final int[] SYSTEM_MIDS = {1, 2, 5, 10, 13};
    /** The bill formats of /FE_RetrieveFile, by FEFormat (the app's BillFormat order). */
    static final String[] FE_FORMATS = {"Original", "SdiHtml", "SdiPdf", "AssoHtml", "AssoPdf", "AssoHtmlEx", "AssoPdfEx"};

    final Gson gson = new Gson();
    final JsonObject db;
    final Map<String, JsonObject> sessions = new HashMap<>();
    final HttpServer http;
    int lastId = 1000;

    public TopMediaServer(int port, File data) throws IOException {
        db = JsonParser.parseString(Files.readString(data.toPath())).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/TopMediaService/", this::handle);
    }

    public static TopMediaServer start(int port, File data) throws IOException {
        TopMediaServer server = new TopMediaServer(port, data);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("topmedia.port", 8090);
        File data = new File(args.length > 1 ? args[1] : "stubs/server/topmedia-data.json");
        System.out.println("TopMediaService stand-in on " + start(port, data).url() + "/TopMediaService");
    }

    /** Answer of a call: HTTP status and body. */
    record Reply(int status, String body) {}

    static Reply ok(JsonElement json) {
        return new Reply(200, json.toString());
    }

    static Reply ok() {
        return new Reply(200, "");
    }

    static Reply fail(String message) {
        return new Reply(500, message);
    }

    synchronized Reply call(String name, Map<String, String> p, String body) {
        JsonObject user = sessions.get(p.getOrDefault("sessionID", ""));
        Set<String> open = Set.of("ping", "Archive_RetrieveAll", "ClientCanViewArchives", "LoginPost", "User_ChangePassword");
        if (user == null && !open.contains(name))
            return fail("Session expired or not valid");
        JsonObject in = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        int tid = num(p.get("TID")), did = num(p.get("DID"));
        JsonObject doc = findDoc(tid, did);
        switch (name) {
            case "ping": return ok();
            case "Archive_RetrieveAll": return ok(db.get("archives"));
            case "ClientCanViewArchives": return ok(db.get("clientCanViewArchives"));
            case "LoginPost": return login(in);
            case "Logout": sessions.remove(p.get("sessionID")); return ok();
            case "Session_Refresh": return ok();
            case "User_ChangePassword": {
                JsonObject u = findUser(in, "OldPassword");
                if (u == null) return fail("Wrong user name or password");
                u.addProperty("Password", str(in, "NewPassword"));
                return ok();
            }
            case "DcmtType_RetrieveAll": return ok(db.get("dcmtTypes"));
            case "DataList_RetrieveAllLocalized": return ok(db.get("dataLists"));
            case "Tag_RetrieveAll": {
                Set<String> tags = new java.util.TreeSet<>();
                for (JsonElement d : arr(db, "documents")) for (JsonElement t : arr(d.getAsJsonObject(), "Tags")) tags.add(t.getAsString());
                return ok(tagList(tags));
            }
            case "Tag_RetrieveMy": return ok(tagList(strings(arr(user, "Tags"))));
            case "Tag_Delete": arr(user, "Tags").remove(new JsonPrimitive(p.get("tag"))); return ok();
            case "GetTag": {
                JsonObject d = findDocByDid(did);
                return d == null ? fail("Document not found") : ok(new JsonPrimitive(String.join(";", strings(arr(d, "Tags")))));
            }
            case "UpdateTag": {
                if (doc == null) return fail("Document not found");
                JsonArray tags = new JsonArray();
                for (String t : p.getOrDefault("TagValue", "").split(";")) if (!t.isEmpty()) {
                    tags.add(t);
                    if (!arr(user, "Tags").contains(new JsonPrimitive(t))) arr(user, "Tags").add(t);
                }
                doc.add("Tags", tags);
                return ok();
            }
            case "ArchiveByID": return archive(user, in, null);
            case "UpdateByID": return doc == null ? fail("Document not found") : archive(user, in, doc);
            case "AddOrSubstituteFileByID":
                if (doc == null) return fail("Document not found");
                setFile(doc, in);
                return ok();
            case "RetrieveFile": case "FE_RetrieveFile": return retrieveFile(doc, name.startsWith("FE") ? num(p.get("FEFormat")) : 0);
            case "FreeSearch": return freeSearch(in);
            case "SearchById": return search(gson.fromJson(in, Query.class));
            case "GetMetadata": return doc == null ? fail("Document not found") : ok(srd(tid, List.of(doc), visibleMids(tid), 0, 1));
            case "SavedQuery_Create": case "SavedQuery_Update": {
                JsonObject q = in.deepCopy();
                if (name.endsWith("Create")) q.addProperty("ID", ++lastId);
                else if (!arr(db, "savedQueries").remove(findBy(arr(db, "savedQueries"), "ID", str(in, "ID")))) return fail("Saved query not found");
                q.addProperty("LastUpdateTime", jsonDate());
                arr(db, "savedQueries").add(q);
                return ok(new JsonPrimitive(str(q, "ID")));
            }
            case "SavedQuery_GetDefault": {
                JsonElement id = obj(user, "DefaultQueries").get(p.get("masterTID"));
                return ok(new JsonPrimitive(id == null ? "1" : id.getAsString()));
            }
            case "SavedQuery_SetDefault":
                if (findBy(arr(db, "savedQueries"), "ID", p.get("savedQueryID")) == null) return fail("Saved query not found");
                obj(user, "DefaultQueries").addProperty(p.get("masterTID"), p.get("savedQueryID"));
                return ok();
            case "SavedQuery_Delete":
                return arr(db, "savedQueries").remove(findBy(arr(db, "savedQueries"), "ID", p.get("savedQueryID"))) ? ok() : fail("Saved query not found");
            case "SavedQuery_RetrieveAll": {
                JsonArray out = new JsonArray();
                for (JsonElement q : arr(db, "savedQueries"))
                    if (num(str(obj(obj(q.getAsJsonObject(), "qd"), "From"), "TID")) == num(p.get("masterTID"))) {
                        JsonObject s = new JsonObject();
                        for (String k : new String[]{"ID", "IsEasyWhere", "Name", "LastUpdateTime"}) s.add(k, q.getAsJsonObject().get(k));
                        out.add(s);
                    }
                return ok(out);
            }
            case "SavedQuery_Retrieve": {
                JsonObject q = findBy(arr(db, "savedQueries"), "ID", p.get("savedQueryID"));
                return q == null ? fail("Saved query not found") : ok(q);
            }
            case "Favorites_AddDcmt": return mark(doc, arr(user, "Favorites"), true);
            case "Favorites_RemoveDcmt": return mark(doc, arr(user, "Favorites"), false);
            case "Favorites_RetrieveAllDcmts": return ok(srdsByType(refs(arr(user, "Favorites"))));
            case "Recent_AddDcmt": return mark(doc, arr(obj(user, "Recent"), p.get("Category")), true);
            case "Recent_RemoveDcmt": return mark(doc, arr(obj(user, "Recent"), p.get("Category")), false);
            case "Recent_RetrieveAllDcmts": return ok(srdsByType(refs(arr(obj(user, "Recent"), p.get("Category")))));
            case "GetAllDetailDcmts": {
                JsonObject master = findDoc(num(p.get("masterTID")), num(p.get("masterDID")));
                return master == null ? fail("Document not found") : ok(srdsByType(refs(arr(master, "Details"))));
            }
            case "GetAllMasterDcmts": {
                List<JsonObject> masters = new ArrayList<>();
                JsonArray ref = ref(num(p.get("detailTID")), num(p.get("detailDID")));
                for (JsonElement d : arr(db, "documents")) if (arr(d.getAsJsonObject(), "Details").contains(ref)) masters.add(d.getAsJsonObject());
                return ok(srdsByType(masters));
            }
            case "PhysDeleteByID": return doc == null ? fail("Document not found") : arr(db, "documents").remove(doc) ? ok() : fail("");
            case "LogDeleteByID": case "UndeleteByID":
                if (doc == null) return fail("Document not found");
                doc.addProperty("Deleted", name.startsWith("Log"));
                return ok();
            case "GetDynDataListValues": return dynDataList(tid, num(p.get("MID")), p.get("layoutMode"), p.getOrDefault("queryParams", ""));
            case "VerifySign":
                if (doc == null) return fail("Document not found");
                // Only the Signed flag set by SignFile is checked here. No signature in the stored
                // file is validated, because the file never carries one in this stub, unlike a
                // real verification, which reads the signature from the file.
                return bool(doc, "Signed") ? ok() : fail("The document is not signed");
            case "GetSigners": {
                if (doc == null) return fail("Document not found");
                JsonObject out = new JsonObject();
                out.addProperty("SHA256", sha256(str(doc, "Content")));
                out.add("Signers", arr(doc, "Signers"));
                return ok(out);
            }
            case "SignCert_RetrieveAll": return ok(publicView(arr(db, "signCerts")));
            case "TSA_RetrieveAll": return ok(publicView(arr(db, "tsas")));
            case "SignFile": return sign(user, doc, in);
            case "Workflow_Appr": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement d : arr(db, "documents")) {
                    JsonObject wi = obj(d.getAsJsonObject(), "WorkItem");
                    if (str(user, "UserName").equalsIgnoreCase(str(wi, "To")) && "Pending".equals(str(wi, "State"))) items.add(d.getAsJsonObject());
                }
                JsonArray out = new JsonArray();
                out.add(srd(tidOfWorkflow(), items, visibleMids(tidOfWorkflow()), 0, count(tidOfWorkflow())));
                return ok(out);
            }
            case "Workflow_WIComplete": case "Workflow_WIReject": {
                JsonObject wi = doc == null ? null : obj(doc, "WorkItem");
                if (wi == null || !"Pending".equals(str(wi, "State"))) return fail("No pending work item on this document");
                wi.addProperty("State", name.endsWith("Complete") ? "Completed" : "Rejected");
                wi.addProperty("Response", p.get("response"));
                return ok(new JsonPrimitive(true));
            }
            case "Blog_Retrieve": return doc == null ? fail("Document not found") : ok(arr(doc, "Blog"));
            case "PushNotif_RegisterAndroidDevice": case "PushNotif_UnregisterAndroidDevice": {
                JsonPrimitive reg = new JsonPrimitive(p.getOrDefault("registrationID", ""));
                arr(user, "Devices").remove(reg);
                if (name.contains("_Register")) arr(user, "Devices").add(reg);
                return ok(new JsonPrimitive(true));
            }
            case "Notification_RetrieveAll": return ok(arr(user, "Notifications"));
            case "Notification_Retrieve": case "Notification_SetRead": case "Notification_Delete": {
                JsonObject n = findBy(arr(user, "Notifications"), "ID", p.get("notificationID"));
                if (n == null) return fail("Notification not found");
                if (name.endsWith("Retrieve")) return ok(n);
                if (name.endsWith("SetRead")) n.addProperty("IsRead", Boolean.parseBoolean(p.get("read")));
                else arr(user, "Notifications").remove(n);
                return ok();
            }
            case "WorkingGroup_RetrieveAll": case "Dossier_RetrieveAll": {
                JsonArray out = new JsonArray();
                for (JsonElement g : arr(db, name.startsWith("Working") ? "workingGroups" : "dossiers")) out.add(seenBy(user, g.getAsJsonObject()));
                return ok(out);
            }
            case "Session_GetNewPostsCount": {
                JsonArray counts = new JsonArray();
                for (String groups : new String[]{"workingGroups", "dossiers"}) {
                    int n = 0;
                    for (JsonElement g : arr(db, groups)) n += newPosts(user, g.getAsJsonObject());
                    counts.add(n);
                }
                return ok(counts);
            }
            case "WorkingGroup_RetrieveBlog": case "WorkingGroup_RetrieveAllDcmts": case "WorkingGroup_RetrieveAllDrafts": case "WorkingGroup_AddPost":
            case "Dossier_Retrieve": case "Dossier_RetrieveBlog": case "Dossier_AddPost": {
                boolean wg = name.startsWith("Working");
                JsonObject group = findBy(arr(db, wg ? "workingGroups" : "dossiers"), "ID", p.get(wg ? "WGID" : "DSID"));
                if (group == null) return fail(wg ? "Working group not found" : "Dossier not found");
                if (name.endsWith("Blog")) {
                    obj(group, "NewPosts").remove(str(user, "ID"));
                    return ok(arr(group, "Blog"));
                }
                if (name.endsWith("AllDcmts")) return ok(srdsByType(refs(arr(group, "Documents"))));
                if (name.endsWith("AllDrafts")) return ok(srd(tidOfDrafts(), refs(arr(group, "Drafts")), List.of(6002, 6007), 0, 1));
                if (name.equals("Dossier_Retrieve")) return ok(seenBy(user, group));
                JsonObject post = new JsonObject();
                post.addProperty("ID", ++lastId);
                post.add("OwnerID", user.get("ID"));
                post.add("OwnerName", user.get("UserName"));
                post.addProperty("Name", withDraftIds(p.getOrDefault("refTo", "")));
                post.addProperty("Description", p.getOrDefault("text", ""));
                post.addProperty("CreationTime", jsonDate());
                arr(group, "Blog").add(post);
                for (JsonElement u : arr(db, "users"))
                    if (!u.equals(user)) obj(group, "NewPosts").addProperty(str(u.getAsJsonObject(), "ID"), newPosts(u.getAsJsonObject(), group) + 1);
                return ok(post.get("ID"));
            }
            default: return fail("Unknown operation " + name);
        }
    }

    Reply login(JsonObject in) {
        JsonObject user = findUser(in, "Password");
        if (user == null)
            return fail("Invalid user name or password");
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        JsonObject login = new JsonObject();
        login.addProperty("SessionID", session);
        login.add("ArchiveID", user.get("ArchiveID"));
        login.add("UserName", user.get("UserName"));
        login.add("CultureID", in.get("CultureID"));
        login.add("ServerName", db.get("serverName"));
        return ok(login);
    }

    JsonObject findUser(JsonObject in, String passwordKey) {
        for (JsonElement e : arr(db, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "ArchiveID").equalsIgnoreCase(str(in, "ArchiveID")) && str(u, "UserName").equalsIgnoreCase(str(in, "UserName"))
                    && str(u, "Password").equals(str(in, passwordKey)))
                return u;
        }
        return null;
    }

    Reply archive(JsonObject user, JsonObject in, JsonObject doc) {
        int tid = doc == null ? num(str(in, "TID")) : num(str(doc, "TID"));
        JsonObject type = type(tid);
        if (type == null) return fail("Document type not found");
        if (num(str(obj(type, "Permissions"), "CanArchive")) == 1) return fail("Permission denied");
        if (doc == null) {
            doc = new JsonObject();
            doc.addProperty("TID", tid);
            doc.addProperty("DID", ++lastId);
            doc.add("OwnerID", user.get("ID"));
            doc.addProperty("CreationTime", jsonDate());
            arr(db, "documents").add(doc);
            mark(doc, arr(obj(user, "Recent"), "Archive"), true);
        }
        for (JsonElement v : arr(in, "metaDataValues"))
            obj(doc, "Meta").add(str(v.getAsJsonObject(), "MID"), v.getAsJsonObject().get("Value"));
        if (!str(in, "tagValue").isEmpty()) {
            JsonArray tags = new JsonArray();
            for (String t : str(in, "tagValue").split(";")) if (!t.isEmpty()) tags.add(t);
            doc.add("Tags", tags);
        }
        if (in.has("fd") && !in.get("fd").isJsonNull()) setFile(doc, in.getAsJsonObject("fd"));
        return ok(doc.get("DID"));
    }

    void setFile(JsonObject doc, JsonObject file) {
        doc.addProperty("Ext", str(file, "Ext").replace(".", "").toLowerCase());
        doc.addProperty("Content", str(file, "base64Content"));
    }

    Reply retrieveFile(JsonObject doc, int feFormat) {
        if (doc == null || str(doc, "Content").isEmpty()) return fail("The document has no file");
        // Ext before base64Content, which comes last: the app reads the extension from the start
        String ext = "." + str(doc, "Ext"), content = str(doc, "Content");
        if (feFormat > 0 && feFormat < FE_FORMATS.length) {
            // readable copy of an electronic invoice in the chosen style: its XML under the style's
            // name, as an HTML page (odd formats) or a PDF (even ones)
            String xml = new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8);
            byte[] bytes;
            if (feFormat % 2 == 1) {
                ext = ".html";
                bytes = ("<html><head><title>" + FE_FORMATS[feFormat] + "</title></head><body><pre>"
                        + xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pre></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                ext = ".pdf";
                bytes = pdf(FE_FORMATS[feFormat], xml);
            }
            content = Base64.getEncoder().encodeToString(bytes);
        }
        JsonObject out = new JsonObject();
        out.addProperty("Ext", ext);
        out.addProperty("base64Content", content);
        return ok(out);
    }

    static byte[] pdf(String title, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        com.itextpdf.text.Document pdf = new com.itextpdf.text.Document();
        try {
            com.itextpdf.text.pdf.PdfWriter.getInstance(pdf, out);
            pdf.open();
            pdf.add(new com.itextpdf.text.Paragraph(title));
            pdf.add(new com.itextpdf.text.Paragraph(text));
            pdf.close();
        } catch (com.itextpdf.text.DocumentException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    Reply mark(JsonObject doc, JsonArray list, boolean add) {
        if (doc == null) return fail("Document not found");
        JsonArray ref = ref(num(str(doc, "TID")), num(str(doc, "DID")));
        list.remove(ref);
        if (add) list.add(ref);
        return ok();
    }

    /** The JSON of /SearchById. */
    static class Query {
        Integer ID;
        Tid From;
        List<Select> Select = new ArrayList<>();
        List<Where> Where = new ArrayList<>();
        List<Order> OrderBy = new ArrayList<>();
        int MaxDcmtsToBeReturned;
    }
    static class Tid { int TID; }
    static class Select { int MID; }
    static class Where { int MID; int Operator; String Value1; String Value2; boolean Or; }
    static class Order { int MID; boolean Asc; }

    Reply search(Query q) {
        JsonObject type = q.From == null ? null : type(q.From.TID);
        if (type == null) return fail("Document type not found");
        if (num(str(obj(type, "Permissions"), "CanSearch")) == 1) return fail("Permission denied");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr(db, "documents")) {
            JsonObject d = e.getAsJsonObject();
            if (!inType(d, q.From.TID)) continue;
            Boolean match = null;
            for (Where w : q.Where) {
                boolean m = matches(value(d, w.MID), w.Operator, w.Value1, w.Value2);
                match = match == null ? m : w.Or ? match || m : match && m;
            }
            if (match == null || match) found.add(d);
        }
        Comparator<JsonObject> order = (a, b) -> 0;
        for (Order o : q.OrderBy) {
            Comparator<JsonObject> c = (a, b) -> compare(value(a, o.MID), value(b, o.MID));
            order = order.thenComparing(o.Asc ? c : c.reversed());
        }
        found.sort(order);
        List<Integer> mids = new ArrayList<>();
        for (Select s : q.Select) mids.add(s.MID);
        return ok(srd(q.From.TID, found, mids, q.MaxDcmtsToBeReturned, count(q.From.TID)));
    }

    Reply freeSearch(JsonObject in) {
        // tags come ";"-joined, words space-separated
        String[] words = str(in, "SearchString").toLowerCase().trim().split("[\\s;]+");
        boolean all = in.has("And") && in.get("And").getAsBoolean(), inTags = in.has("SearchInTag") && in.get("SearchInTag").getAsBoolean();
        JsonArray out = new JsonArray();
        for (JsonElement t : arr(db, "dcmtTypes")) {
            JsonObject type = t.getAsJsonObject();
            int tid = num(str(type, "TID"));
            if (!bool(type, "IsFreeSearchable") || num(str(obj(type, "Permissions"), "CanSearch")) == 1) continue;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : arr(db, "documents")) {
                JsonObject d = e.getAsJsonObject();
                if (num(str(d, "TID")) != tid) continue;
                StringBuilder text = new StringBuilder();
                obj(d, "Meta").entrySet().forEach(m -> text.append(m.getValue().getAsString().toLowerCase()).append(' '));
                Set<String> tags = new java.util.HashSet<>();
                strings(arr(d, "Tags")).forEach(tag -> tags.add(tag.toLowerCase()));
                // a tag search matches the document's tags only
                Predicate<String> has = inTags ? tags::contains : w -> text.indexOf(w) >= 0;
                boolean m = all ? java.util.Arrays.stream(words).allMatch(has) : java.util.Arrays.stream(words).anyMatch(has);
                if (m) found.add(d);
            }
            if (!found.isEmpty()) out.add(srd(tid, found, visibleMids(tid), num(str(in, "MaxDcmtsToBeReturned")), count(tid)));
        }
        return ok(out);
    }

    Reply dynDataList(int tid, int mid, String layoutMode, String queryParams) {
        JsonObject md = findBy(arr(type(tid), "Metadata"), "MID", String.valueOf(mid));
        if (md == null || arr(md, "DynDL_Cfgs").size() == 0) return fail("No dynamic data list for this field");
        JsonArray cfgs = arr(md, "DynDL_Cfgs");
        JsonObject cfg = cfgs.get(!"Update".equals(layoutMode) && bool(md, "DynDL_IsMultiCfg") && cfgs.size() > 1 ? 1 : 0).getAsJsonObject();
        Query q = gson.fromJson(obj(cfg, "QueryDescriptor"), Query.class);
        // the values of the fields the list depends on fill, in order, the conditions left empty
        String[] values = queryParams.split(";");
        int next = 0;
        for (Where w : q.Where)
            if ((w.Value1 == null || w.Value1.isEmpty()) && next < values.length) w.Value1 = values[next++];
        Reply r = search(q);
        if (r.status != 200) return r;
        JsonObject srd = JsonParser.parseString(r.body).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.add("SelectMIDs", srd.get("SelectMIDs"));
        out.add("Results", srd.get("jsonResult"));
        return ok(out);
    }

    Reply sign(JsonObject user, JsonObject doc, JsonObject in) {
        if (doc == null) return fail("Document not found");
        JsonObject remote = obj(in, "RemoteSignEx"), stamp = obj(in, "TimeStampEx");
        boolean signs = bool(remote, "Add") && !bool(remote, "DontSign"), stamps = bool(stamp, "Add");
        JsonObject cert = findBy(arr(db, "signCerts"), "ID", str(remote, "SCID")), tsa = findBy(arr(db, "tsas"), "ID", str(stamp, "TSAID"));
        // Any non-empty Otp is accepted here, and the PIN is only compared with the certificate's
        // stored Password. In a real remote signature, a one-time password is checked against the
        // code issued for it.
        if (signs && (cert == null || !str(cert, "Password").equals(str(remote, "Psw")) || str(remote, "Otp").isEmpty())) return fail("Wrong certificate, PIN or OTP");
        if (stamps && tsa == null) return fail("Time stamp server not found");
        // Nothing is signed or time-stamped here. Content keeps its bytes, and only a signer entry
        // is appended and Signed is set. A real PAdES or CAdES signature, or a time stamp from a
        // TSA, changes the file's bytes. So in this stub, the SHA256 that GetSigners returns is
        // the same before and after SignFile.
        if (signs || stamps) {
            JsonObject signer = new JsonObject();
            int index = arr(doc, "Signers").size() + 1;
            signer.addProperty("Level", 1);
            signer.addProperty("Index", index);
            signer.addProperty("IsTimeStamp", stamps);
            signer.add("Info1", (signs ? cert : tsa).get("Name"));
            signer.add("Info2", user.get("UserName"));
            signer.addProperty("Info3", isoDate(jsonDate()).replace('T', ' '));
            signer.addProperty("LevelAndIndex", "1." + index);
            if (signs) signer.addProperty("Format", num(str(remote, "Format")) == 1 ? "PAdES" : "CAdES");
            if (stamps) signer.add("TSA", tsa.get("Name"));
            arr(doc, "Signers").add(signer);
            doc.addProperty("Signed", true);
        }
        return ok(new JsonPrimitive(true));
    }

    /** A SearchResultDescriptor of docs (all of type tid): the selected columns plus the system ones. */
    JsonObject srd(int tid, List<JsonObject> docs, List<Integer> selected, int max, int searched) {
        List<Integer> mids = new ArrayList<>(selected);
        for (int m : SYSTEM_MIDS) if (!mids.contains(m)) mids.add(m);
        JsonArray rows = new JsonArray();
        for (JsonObject d : docs) {
            if (max > 0 && rows.size() >= max) break;
            JsonArray row = new JsonArray();
            for (int m : mids) row.add(value(d, m));
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("DcmtsFound", docs.size());
        out.addProperty("DcmtsReturned", rows.size());
        out.addProperty("DcmtsSearched", searched);
        out.addProperty("FromTID", tid);
        out.add("SelectMIDs", gson.toJsonTree(mids));
        out.add("jsonResult", rows);
        return out;
    }

    JsonArray srdsByType(List<JsonObject> docs) {
        Map<Integer, List<JsonObject>> byType = new LinkedHashMap<>();
        for (JsonObject d : docs) byType.computeIfAbsent(num(str(d, "TID")), k -> new ArrayList<>()).add(d);
        JsonArray out = new JsonArray();
        byType.forEach((tid, list) -> out.add(srd(tid, list, visibleMids(tid), 0, count(tid))));
        return out;
    }

    /** The type's fields the user may view, in the type's order: the columns of answers that carry no select list. */
    List<Integer> visibleMids(int tid) {
        List<Integer> mids = new ArrayList<>();
        for (JsonElement m : arr(type(tid), "Metadata"))
            if (num(str(obj(m.getAsJsonObject(), "Permissions"), "CanView")) != 1) mids.add(m.getAsJsonObject().get("MID").getAsInt());
        return mids;
    }

    /** The posts of a group that the user has not read: its NewPosts holds them by user ID. */
    static int newPosts(JsonObject user, JsonObject group) {
        return num(str(obj(group, "NewPosts"), str(user, "ID")));
    }

    /** A copy of a group (or dossier) as the user sees it: NewPosts is that user's count. */
    static JsonObject seenBy(JsonObject user, JsonObject group) {
        JsonObject g = group.deepCopy();
        g.addProperty("NewPosts", newPosts(user, group));
        return g;
    }

    String value(JsonObject d, int mid) {
        switch (mid) {
            case 1: return str(d, "DID");
            case 2: return str(d, "TID");
            case 3: return str(d, "OwnerID");
            case 5: return str(d, "Ext");
            case 6: return isoDate(str(d, "CreationTime"));
            case 10: return bool(d, "Signed") ? "1" : "0";
            case 13: return bool(d, "Deleted") ? "1" : "0";
            // the fields of the workflow view: WI_DID, the work item's name and sender
            case 201: return str(d.getAsJsonObject("WorkItem"), "ID");
            case 202: return str(d.getAsJsonObject("WorkItem"), "Name");
            case 203: return str(d.getAsJsonObject("WorkItem"), "From");
            default: return str(obj(d, "Meta"), String.valueOf(mid));
        }
    }

    static boolean matches(String v, int op, String v1, String v2) {
        String low = v.toLowerCase(), l1 = v1 == null ? "" : v1.toLowerCase();
        switch (op) {
            case 1: return compare(v, v1) == 0;
            case 2: return compare(v, v1) != 0;
            case 3: return compare(v, v1) > 0;
            case 4: return compare(v, v1) >= 0;
            case 5: return compare(v, v1) < 0;
            case 6: return compare(v, v1) <= 0;
            case 7: return low.contains(l1);
            case 8: return low.startsWith(l1);
            case 9: return low.endsWith(l1);
            case 10: return compare(v, v1) >= 0 && compare(v, v2) <= 0;
            case 11: return v.isEmpty();
            case 12: return !v.isEmpty();
            case 19: case 20: {
                boolean in = false;
                for (String item : l1.split(",")) in |= item.trim().replaceAll("^'|'$", "").equals(low);
                return in == (op == 19);
            }
            default: return true;
        }
    }

    /** Numbers compare as numbers, other values (dates are yyyy-MM-ddTHH:mm:ss) as text. */
    static int compare(String a, String b) {
        a = a == null ? "" : a;
        b = b == null ? "" : b;
        try {
            return Double.compare(Double.parseDouble(a.replace(',', '.')), Double.parseDouble(b.replace(',', '.')));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    JsonObject type(int tid) {
        return findBy(arr(db, "dcmtTypes"), "TID", String.valueOf(tid));
    }

    int count(int tid) {
        int n = 0;
        for (JsonElement d : arr(db, "documents")) if (inType(d.getAsJsonObject(), tid)) n++;
        return n;
    }

    /** A document is a row of its own type and, while it has a work item, of the workflow view. */
    boolean inType(JsonObject d, int tid) {
        return num(str(d, "TID")) == tid || tid == tidOfWorkflow() && !str(d.getAsJsonObject("WorkItem"), "ID").isEmpty();
    }

    /** "tid|did" references joined by ';', a draft's with its DraftID (MID 6007) appended, as the app reads them back. */
    String withDraftIds(String refTo) {
        StringBuilder refs = new StringBuilder();
        for (String ref : refTo.split(";")) {
            String[] td = ref.split("\\|");
            JsonObject draft = td.length == 2 && num(td[0]) == tidOfDrafts() ? findDoc(num(td[0]), num(td[1])) : null;
            refs.append(refs.length() > 0 ? ";" : "").append(ref).append(draft == null ? "" : "|" + str(draft.getAsJsonObject("Meta"), "6007"));
        }
        return refs.toString();
    }

    int tidOfDrafts() {
        return num(str(db, "draftsTID"));
    }

    int tidOfWorkflow() {
        return num(str(db, "workflowTID"));
    }

    JsonObject findDoc(int tid, int did) {
        JsonObject d = findDocByDid(did);
        return d != null && inType(d, tid) ? d : null;
    }

    JsonObject findDocByDid(int did) {
        return findBy(arr(db, "documents"), "DID", String.valueOf(did));
    }

    List<JsonObject> refs(JsonArray refs) {
        List<JsonObject> docs = new ArrayList<>();
        for (JsonElement r : refs) {
            JsonObject d = findDoc(r.getAsJsonArray().get(0).getAsInt(), r.getAsJsonArray().get(1).getAsInt());
            if (d != null) docs.add(d);
        }
        return docs;
    }

    static JsonArray ref(int tid, int did) {
        JsonArray ref = new JsonArray();
        ref.add(tid);
        ref.add(did);
        return ref;
    }

    static JsonArray tagList(Set<String> tags) {
        JsonArray out = new JsonArray();
        for (String t : tags) {
            JsonObject o = new JsonObject();
            o.addProperty("Tag", t);
            out.add(o);
        }
        return out;
    }

    /** The entries without their secrets ("Password"). */
    static JsonArray publicView(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("Password");
            out.add(o);
        }
        return out;
    }

    static JsonObject findBy(JsonArray list, String key, String value) {
        for (JsonElement e : list)
            if (e.isJsonObject() && str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static Set<String> strings(JsonArray a) {
        Set<String> out = new java.util.LinkedHashSet<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    /** The array under key, created empty when missing. */
    static JsonArray arr(JsonObject o, String key) {
        if (o == null) return new JsonArray();
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** The object under key, created empty when missing. */
    static JsonObject obj(JsonObject o, String key) {
        if (o == null) return new JsonObject();
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e instanceof JsonNull ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String jsonDate() {
        return "/Date(" + System.currentTimeMillis() + "+0000)/";
    }

    /** A "/Date(ms+zzzz)/" text as the yyyy-MM-ddTHH:mm:ss that the app reads in field values; other texts as they are. */
    static String isoDate(String json) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/").matcher(json);
        if (!m.matches()) return json;
        return java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(Long.parseLong(m.group(1))), java.time.ZoneId.systemDefault()).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    static String sha256(String base64) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(base64))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String name = ex.getRequestURI().getPath().substring("/TopMediaService/".length());
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
                body = "";
            }
            reply = call(name, params, body.trim());
        } catch (RuntimeException e) {
            reply = fail("Bad request: " + e);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
