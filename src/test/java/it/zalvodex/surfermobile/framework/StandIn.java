package it.zalvodex.surfermobile.framework;

import android.content.Context;

import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.io.File;
import java.lang.reflect.Field;

import topmedia.TopMediaServer;

/**
 * Test support: the TopMediaService stand-in on a free loopback port, and the app's storage
 * singletons dropped so each test opens its own databases.
 */
public class StandIn {

    public static TopMediaServer startServer() throws Exception {
        return TopMediaServer.start(0, new File("stubs/server/topmedia-data.json"));
    }

    public static void resetSingletons() throws Exception {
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
        SessionManager.getInstance(context).saveUserDefaults(defaults);
        return defaults;
    }
}
