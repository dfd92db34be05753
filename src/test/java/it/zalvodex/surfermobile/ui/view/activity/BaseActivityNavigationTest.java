package it.zalvodex.surfermobile.ui.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.AppState;
import it.zalvodex.surfermobile.ui.view.attachments.OfflineSignFragment;
import it.zalvodex.surfermobile.ui.widget.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BaseActivity's navigation rules (root, push, reshow, pops) and its toolbar menu state. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityNavigationTest {
    public static class Screen extends OfflineSignFragment {
        int returns;

        @Override
        public void onSigned() {
            returns++;
        }
    }

    ConnectionsActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
    }

    Screen screen(String title, int menuState) {
        Screen s = new Screen();
        s.getActionBar().setTitle(title);
        s.getActionBar().setMenuState(menuState);
        return s;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesAreTaggedByDepthAndRootClearsTheStack() {
        Screen root = screen("Root", 0), first = screen("First", 1), second = screen("Second", 2);
        activity.setRootFragment(root);
        idle();
        assertSame(root, activity.getSupportFragmentManager().findFragmentByTag("0"));

        Bundle pickerArgs = new Bundle();
        activity.pushFragment(first, pickerArgs);
        idle();
        activity.reshowFragment(second);
        idle();
        assertSame(second, activity.getSupportFragmentManager().findFragmentByTag("2"));
        assertSame(pickerArgs, second.getArguments());
        assertTrue(activity.isTopFragment(second));
        assertFalse(activity.isTopFragment(first));
        assertTrue(activity.hasFragmentOfType(second, Screen.class));
        assertFalse(activity.hasFragmentOfType(first, Screen.class));

        activity.popFragmentsUntil(first);
        idle();
        assertTrue(activity.isTopFragment(first));
        assertEquals(1, first.returns);

        activity.setRootFragment(screen("New root", 0));
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("1"));
    }

    @Test
    public void backRestoresTheRevealedScreensToolbar() {
        Screen first = screen("First", 7), second = screen("Second", 12);
        activity.pushFragment(first, null);
        idle();
        activity.pushFragment(second, null);
        idle();
        assertEquals(12, BaseActivity.menuState);

        activity.onBackPressed();
        idle();
        assertEquals("First", ((android.widget.TextView) activity.findViewById(R.id.toolbar_title_tv)).getText().toString());
        assertEquals(7, BaseActivity.menuState);
        assertEquals(1, first.returns);

        activity.popTwoFragments();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void menuStateSelectsTheToolbarMenu() {
        ActionBar config = new ActionBar();
        config.setMenuState(1);
        activity.applyToolbarConfig(config);
        Menu menu = new MenuBuilder(activity);
        activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_server_add));
        assertNotNull(menu.findItem(R.id.menu_server_delete));

        config.setTitle("Title only");
        config.setMenuState(-1);
        activity.applyToolbarConfig(config);
        assertEquals(1, BaseActivity.menuState);

        activity.setMenuState(0);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(0, menu.size());
    }
}
