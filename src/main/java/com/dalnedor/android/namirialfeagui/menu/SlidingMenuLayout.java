/*
 * A sliding pane whose first child is a menu column, created lazily by the first addMenuItem. Its
 * public methods add, select, clear and refresh items by delegating to that container. On every
 * layout pass, if a toolbar was given and the pane can slide, the toolbar gets a navigation icon
 * that toggles the pane. On tablets or in landscape, the content child is also shifted right by
 * the small menu width. Touch interception always returns false, so the pane is moved by the
 * toolbar button and item clicks rather than by dragging.
 */
package com.dalnedor.android.namirialfeagui.menu;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Dimension;

import java.util.ArrayList;

public class SlidingMenuLayout extends SlidingPaneLayout implements View.OnClickListener,SlidingPaneLayout.PanelSlideListener {

    private SlidingMenuContainer mMenu;

    /**
     * Width of the menu column in dp, converted to pixels in init.
     */
    private final int MENU_WIDTH_DP = 340;
    /**
     * Left margin in dp given to the content child on tablets or in landscape.
     */
    private final int MENU_SMALL_WIDHT_DP = 62;

    private Toolbar mToolBar;

    public SlidingMenuLayout(Context context) {
        super(context);
    }

    public SlidingMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called only from addMenuItem, not from the constructors. selectItem(int) therefore needs at
     * least one item added first. Adding the menu at index 0 makes it the pane's first child, so
     * content declared in XML becomes child 1, as setUpToolbar expects.
     */
    private void init(Context context) {
        int menuWidthPixel = Dimension.getPixelFromDP(context, MENU_WIDTH_DP);
        mMenu = new SlidingMenuContainer(context);

        LinearLayout.LayoutParams menuLayout = new LinearLayout.LayoutParams(menuWidthPixel, LinearLayout.LayoutParams.MATCH_PARENT);

        mMenu.setOrientation(LinearLayout.VERTICAL);

        mMenu.setSlidingMenuLayout(this);

        this.addView(mMenu, 0, menuLayout);

        setPanelSlideListener(this);
    }

    public void addMenuItem(int idPictureDrawable, Class intentPage) {
        addMenuItem(idPictureDrawable,intentPage,null);
    }

    public void addMenuItem(int idPictureDrawable, Class intentPage, boolean selected) {
        addMenuItem(idPictureDrawable,intentPage,null,selected);
    }

    public void addMenuItem(int idPictureDrawable, Class intentPage, Bundle args) {
        addMenuItem(idPictureDrawable,intentPage,args,false);
    }

    /**
     * The raw Class is stored unchecked as a SlidingMenuPage class. With selected true, the item's
     * page is built and shown at once.
     */
    public void addMenuItem(int idPictureDrawable, Class intentPage,Bundle args, boolean selected) {
        if (mMenu == null)
            init(getContext());

        SlidingMenuItem item = new SlidingMenuItem(getContext());
        item.setSlidingMenuPage(intentPage);
        item.setImage(idPictureDrawable);
        item.setPageArgs(args);
        mMenu.addSlidingMenuItem(item);

        if (selected) {
            mMenu.selectItem(item);
        }

    }

    /**
     * The position is the index in add order; an out-of-range value throws from ArrayList.get.
     */
    public void selectItem(int position)
    {
        ArrayList<SlidingMenuItem> items = mMenu.getSlidingMenuItems();

        SlidingMenuItem selectedItem = items.get(position);
        mMenu.selectItem(selectedItem);
    }

    public void removeAllMenuItem()
    {
        if(mMenu!=null)
            mMenu.removeAllSlidingMenuItem();
    }

    public void refresh()
    {
        if(mMenu!=null)
            mMenu.refreshCurrentItem();
    }

    public void setToolbar(Toolbar toolBar) {
        mToolBar = toolBar;
    }

    /**
     * Runs on every layout pass. The margin is set only when it differs, because setLayoutParams
     * requests another layout, which would call this again.
     */
    private void setUpToolbar() {
        if (mToolBar != null)
            if (isSlideable()) {
                mToolBar.setNavigationIcon(R.drawable.ic_view_list_white_24dp);
                mToolBar.setNavigationOnClickListener(this);

                if (Dimension.isTablet(this.getContext()) || Dimension.isLandscape(this.getContext())) {
                    if (getChildCount() > 1) {
                        View v = getChildAt(1);

                        SlidingPaneLayout.LayoutParams layoutParams = (SlidingPaneLayout.LayoutParams) v.getLayoutParams();
                        int pixel = Dimension.getPixelFromDP(getContext(), MENU_SMALL_WIDHT_DP);

                        if (pixel != layoutParams.leftMargin) {
                            layoutParams.setMargins(pixel, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                            v.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        setUpToolbar();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Toolbar navigation click: toggles the pane, but only while it can slide.
     */
    @Override
    public void onClick(View v) {

        if (this.isSlideable()) {
            if (isOpen())
                closePane();
            else
                openPane();
        }
    }

    /**
     * Returns -1 both before any item exists and when nothing is selected.
     */
    public int getSelectedMenuPosition() {
        if (mMenu != null)
            return mMenu.getCurrentMenuItemSelectedPosition();
        else
            return -1;
    }

    /**
     * The slide callbacks are registered in init but do nothing.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {

    }

    @Override
    public void onPanelClosed(View panel) {

    }
}
