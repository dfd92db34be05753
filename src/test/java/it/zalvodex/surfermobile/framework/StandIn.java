package it.zalvodex.surfermobile.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.model.LoginRequest;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.DataList;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.Login;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import topmedia.TopMediaServer;

/**
 * Test support: the TopMediaService stand-in on a free loopback port, the app's storage
 * singletons dropped so each test opens its own databases, a logged-in session, and waiting on
 * the main looper.
 */
public class StandIn {

    public static TopMediaServer startServer() throws Exception {
        // Port 0 lets the system pick a free port; server.url() then carries the port actually
        // bound.
        return TopMediaServer.start(0, new File("stubs/server/topmedia-data.json"));
    }

    public static void resetSingletons() throws Exception {
        // Clearing each static "instance" field makes the next getInstance build a new object. A
        // renamed field makes getDeclaredField throw.
        for (Class<?> c : new Class<?>[]{SessionManager.class, DocumentService.class, TopMediaClient.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Saves user defaults pointing at the server, as ConnectionsFragment's LoginTask does. */
    public static UserDefaults pointAt(Context context, TopMediaServer server) {
        Server s = new Server();
        s.setName("stand-in");
        s.setUrl(server.url());
        UserDefaults defaults = new UserDefaults();
        defaults.setLanguage(SurferUtils.getDefaultLanguage(context));
        defaults.setServer(s);
        // Saved through SessionManager so clients built from a Context reach this server.
        SessionManager.getInstance(context).saveUserDefaults(defaults);
        return defaults;
    }

    /** Logs in as mario.rossi and caches the document types and data lists, as the login screen does. */
    public static TopMediaClient logIn(Context context) {
        LoginRequest request = new LoginRequest();
        request.setUserName("mario.rossi");
        request.setPassword("tm2024");
        request.setArchiveId("ARCHIVIO");
        ServiceResult<Login> login = new ServiceResult<>();
        // The result is read right after the call, so login fills it before returning.
        new TopMediaClient(context).login(request, login);
        DocumentService documents = DocumentService.getInstance(context);
        documents.saveLogin(login.getValue());
        // Created after the login is saved so it works with the new session.
        TopMediaClient client = new TopMediaClient(context);
        ServiceResult<List<DcmtTypeLightDescriptor>> types = new ServiceResult<>();
        client.getDcmtTypes(types);
        documents.saveDcmtTypes(types.getValue());
        ServiceResult<List<DataList>> lists = new ServiceResult<>();
        client.getDataLists(lists);
        documents.saveDataLists(lists.getValue());
        return client;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 20 ms, about 10 seconds plus the time spent idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check, so a condition that became true during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
