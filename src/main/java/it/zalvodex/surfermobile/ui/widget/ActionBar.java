package it.zalvodex.surfermobile.ui.widget;

import java.io.Serializable;

/**
 * Toolbar settings of a screen: the (HTML) title and the menu state BaseActivity inflates for it
 * (0 = no menu, -1 = keep the current menu). Saved with the fragment's state.
 */
public class ActionBar implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title = "";
    private int menuState = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMenuState() {
        return menuState;
    }

    public void setMenuState(int menuState) {
        this.menuState = menuState;
    }

    /**
     * Returns this same instance, not a copy. setConfig copies both fields, so later changes to
     * the source do not reach this one.
     */
    public ActionBar getConfig() {
        return this;
    }

    public void setConfig(ActionBar config) {
        this.title = config.title;
        this.menuState = config.menuState;
    }
}
