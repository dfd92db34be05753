package it.zalvodex.surfermobile.ui;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.storage.SessionManager;

/**
 * Robolectric keeps the app's static singletons between tests, while each test gets fresh
 * databases: this drops them (databases, REST client, event bus) so every test starts clean.
 */
public final class AppState {
    private AppState() {}

    public static void reset() throws ReflectiveOperationException {
        clear(SessionManager.class, "instance");
        clear(DocumentService.class, "instance");
        clear(TopMediaClient.class, "instance");
        clear(EventBus.class, "defaultInstance");
    }

    static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
