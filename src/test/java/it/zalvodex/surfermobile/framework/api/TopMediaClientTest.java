/*
 * Exercises TopMediaClient against a local TopMediaServer: how a response status becomes a
 * ServiceResult value or error, how FormParams renders fields, how tags with special characters
 * round-trip, and how a download lands as a decoded file. Clients built from the server URL need
 * no saved login, while clients built from the context use the login stored through
 * DocumentService. StandIn.logIn returns a client with a live session. The TemporaryFolder rule
 * gives each test an empty download directory that JUnit removes afterwards.
 */
package it.zalvodex.surfermobile.framework.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.model.Archive;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.Login;
import it.zalvodex.surfermobile.model.Tag;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import topmedia.TopMediaServer;

@RunWith(RobolectricTestRunner.class)
public class TopMediaClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    TopMediaServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        StandIn.pointAt(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void parseResponseBranches() {
        // 200: the JSON body becomes the value; no session needed here
        ServiceResult<List<Archive>> archives = new ServiceResult<>();
        new TopMediaClient(server.url()).getArchives(archives);
        assertEquals("Archivio documentale", archives.getValue().get(0).getDescription());
        assertEquals("ARCHIVIO", archives.getValue().get(0).getId());

        // 500: the plain text body is the error
        Login stale = new Login();
        stale.sessionId = "expired";
        // An expired session id is stored so that the next context-built client sends it and the
        // server rejects it with status 500.
        DocumentService.getInstance(context).saveLogin(stale);
        ServiceResult<List<DcmtTypeLightDescriptor>> types = new ServiceResult<>();
        new TopMediaClient(context).getDcmtTypes(types);
        assertTrue(types.isFailed());
        assertEquals("Session expired or not valid", types.getError());

        // no result type: only whether the status is 200/201
        assertFalse(new TopMediaClient(context).refreshSession());
        TopMediaClient client = StandIn.logIn(context);
        assertTrue(client.refreshSession());
        assertTrue(client.logout());
        assertFalse(client.refreshSession());
    }

    @Test
    public void formParamsRendering() {
        TopMediaClient.FormParams params = new TopMediaClient(server.url()).new FormParams();
        // With no fields the rendering is empty, and a single field appears as name:value with no
        // separator.
        assertEquals("", params.toString());
        params.add("sessionID", "x");
        assertEquals("sessionID:x", params.toString());
        params.add("TID", "3");
        // Two fields are joined by &, but their order is not fixed, so the parts are compared as a
        // set.
        assertEquals(new HashSet<>(Arrays.asList("sessionID:x", "TID:3")),
                new HashSet<>(Arrays.asList(params.toString().split("&"))));
    }

    @Test
    public void tagsTravelUrlEncoded() {
        TopMediaClient client = StandIn.logIn(context);
        // The text holds a semicolon and an ampersand; reading the tags back shows the semicolon
        // splits it into two tags while the & stays inside the second, so it must not be taken as
        // a parameter separator.
        assertTrue(client.updateTag(10, 1, "da pagare;a&b"));
        ServiceResult<List<Tag>> tags = new ServiceResult<>();
        client.getTagsForDocument(1, tags);
        assertEquals(Arrays.asList(Tag.newInstance("da pagare"), Tag.newInstance("a&b")), tags.getValue());
    }

    @Test
    public void downloadDecodesTheFileAfterItsExtension() throws Exception {
        ServiceResult<String> path = new ServiceResult<>();
        TopMediaClient client = StandIn.logIn(context);
        // The saved file name 11_3.pdf shows that the first two arguments form the name and the
        // extension argument follows them.
        client.downloadFileTo(context, 11, 3, "pdf", 11, folder.getRoot(), path);
        assertFalse(path.getError(), path.isFailed());
        File file = new File(path.getValue());
        assertEquals("11_3.pdf", file.getName());
        String pdf = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The bytes are read as UTF-8 and must be the decoded PDF: header, a known text object and
        // trailer.
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("(Contratto Alfa)") && pdf.endsWith("%%EOF\n"));

        ServiceResult<String> missing = new ServiceResult<>();
        client.downloadFileTo(context, 11, 99, "pdf", 11, folder.getRoot(), missing);
        // With 99 in place of 3 there is no file, and the server's error text reaches the result
        // unchanged.
        assertEquals("The document has no file", missing.getError());
    }
}
