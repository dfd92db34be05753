/*
 * Checks BaseActivity's fragment stack on a ConnectionsActivity built by Robolectric. Pushed
 * screens are tagged with their stack depth. A pop restores the revealed screen's toolbar title
 * and menu state and calls its onReturnedTo, and a new root empties the back stack. The menu state
 * applied through an ActionBar config decides what onPrepareOptionsMenu puts in the menu. Each
 * test first runs ConnectionsJobsTest.resetAppState, and reads BaseActivity.menuState as a static
 * field, so state left by earlier tests must be cleared first.
 */
package it.zalvodex.surfermobile.ui.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.view.attachments.OfflineSignFragment;
import it.zalvodex.surfermobile.ui.widget.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BaseActivity's navigation rules (root, push, reshow, pops, back) and its toolbar menu state. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityNavigationTest {
    /**
     * Replaces onReturnedTo with a counter so a test can prove the activity notifies the screen
     * that a pop reveals; the toolbar config still comes from the inherited getActionBar().
     */
    public static class Screen extends OfflineSignFragment {
        int returns;

        @Override
        public void onReturnedTo() {
            returns++;
        }
    }

    ConnectionsActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built so the activity starts from freshly reset static
        // storage and event bus.
        ConnectionsJobsTest.resetAppState();
        activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
    }

    /**
     * The title and menu state stored on the screen's ActionBar config are what the activity
     * applies when this screen is shown or revealed again.
     */
    Screen screen(String title, int menuState) {
        Screen s = new Screen();
        s.getActionBar().setTitle(title);
        s.getActionBar().setMenuState(menuState);
        return s;
    }

    @Test
    public void pushesAreTaggedByDepthAndRootClearsTheStack() {
        Screen root = screen("Root", 0), first = screen("First", 7), second = screen("Second", 12);
        Bundle pickerArgs = new Bundle();
        activity.setRootFragment(root);
        activity.pushFragment(first, pickerArgs);
        // Fragment transactions commit on the main looper; idling it runs them so the fragment
        // manager can be queried afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        activity.reshowFragment(second);
        shadowOf(Looper.getMainLooper()).idle();
        // Tags follow depth: the root is "0", the first push "1", and reshowFragment adds the next
        // screen on top as "2" rather than replacing the top.
        assertSame(root, activity.getSupportFragmentManager().findFragmentByTag("0"));
        assertSame(second, activity.getSupportFragmentManager().findFragmentByTag("2"));
        // The same Bundle instance passed with the covered screen is given to the reshown one, not
        // a copy.
        assertSame(pickerArgs, second.getArguments());
        assertTrue(activity.isTopFragment(second) && !activity.isTopFragment(first));
        assertFalse(activity.hasFragmentOfType(first, Screen.class));
        // The static menu state follows the top screen, here second's 12.
        assertEquals(12, BaseActivity.menuState);

        activity.onBackPressed(); // the revealed screen gets its toolbar back and is told it returned
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First", ConnectionsJobsTest.title(activity));
        assertEquals(7, BaseActivity.menuState);
        assertEquals(1, first.returns);

        // Setting a root pops every pushed entry, so the back-stack count drops to 0.
        activity.setRootFragment(screen("New root", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void menuStateSelectsTheToolbarMenu() {
        // An ActionBar made directly, with no fragment, is enough to drive applyToolbarConfig.
        ActionBar config = new ActionBar();
        config.setMenuState(1);
        activity.applyToolbarConfig(config);
        // A fresh MenuBuilder shows what onPrepareOptionsMenu adds for state 1, which includes the
        // add-server item.
        Menu menu = new MenuBuilder(activity);
        activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_server_add));

        config.setMenuState(-1); // title only: the menu stays
        activity.applyToolbarConfig(config);
        assertEquals(1, BaseActivity.menuState);
        // State 0 clears the menu that state 1 had filled, leaving zero items.
        activity.setMenuState(0);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(0, menu.size());
    }
}
