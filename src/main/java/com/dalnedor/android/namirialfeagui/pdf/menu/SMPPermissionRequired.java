/*
 * Menu page that only inflates a fixed layout. It wires no views, does nothing on refresh, and
 * returns a null title where the other pages return a string.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.os.Bundle;
import android.view.View;

import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.menu.SlidingMenuPage;

public class SMPPermissionRequired extends SlidingMenuPage {

    @Override
    protected int getLayoutID() {
        return R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_permission_required;
    }

    @Override
    protected void setUpView(View rootView) {

    }

    @Override
    protected void refresh(Bundle savedInstanceState) {

    }

    @Override
    protected String getTitle() {
        return null;
    }
}
