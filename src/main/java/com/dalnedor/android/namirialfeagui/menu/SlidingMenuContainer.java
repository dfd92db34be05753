/*
 * Holds the menu's column of item views and coordinates which item is selected. The layout creates
 * this view, and items are added to a child group found in the inflated layout. A click on an item
 * comes back here: the pane is opened or closed, and the page fragment in the fragment container
 * is swapped. mCurrentItem is the selection state shared by selection, position lookup and
 * refresh. addSlidingMenuItem must run before the other item methods, and setSlidingMenuLayout
 * before selecting, clicking or refreshing.
 */
package com.dalnedor.android.namirialfeagui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.dalnedor.android.namirialfeagui.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class SlidingMenuContainer extends LinearLayout {
    private ViewGroup mContainter;

    private SlidingMenuLayout mSlidingMenuLayout;
    /**
     * Assigned only in addSlidingMenuItem, so any method that reads it requires at least one item
     * to have been added first.
     */
    private ViewGroup mSmallItemContainter;

    /**
     * Null means nothing is selected. It is set only after selectItem has scheduled a page
     * replacement, and deselectAll clears it.
     */
    private SlidingMenuItem mCurrentItem = null;

    public SlidingMenuContainer(Context context) {
        super(context);
        init(context);
    }

    public SlidingMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingMenuContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Because the layout is attached to this view, the returned group is this container
        // itself, so later lookups search its inflated children.
        mContainter = (ViewGroup) inflate(context,R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenucontainer,this);
    }

    void addSlidingMenuItem(SlidingMenuItem item)
    {
        // Looked up again on every add; each call finds the same group.
        mSmallItemContainter = (ViewGroup) mContainter.findViewById(R.id.com_dalnedor_android_namirialfeagui_slidingcontainer_smallitemscontainer);
        item.setSlidingMenuContainer(this);
        mSmallItemContainter.addView(item);
    }

    ArrayList<SlidingMenuItem> getSlidingMenuItems()
    {
        ArrayList<SlidingMenuItem> result = new ArrayList<>();
        int numberItems = mSmallItemContainter.getChildCount();

        for(int i=0;i<numberItems;i++)
        {
            result.add((SlidingMenuItem)mSmallItemContainter.getChildAt(i));
        }
        return result;
    }

    void removeAllSlidingMenuItem()
    {
        int numberItems = mSmallItemContainter.getChildCount();

        // Walks from the last child to the first so that each removal does not shift the indexes
        // still to be visited.
        for(int i=numberItems-1;i>=0;i--)
        {
            SlidingMenuItem item = (SlidingMenuItem) mSmallItemContainter.getChildAt(i);
            mSmallItemContainter.removeView(item);
        }
    }

    void setSlidingMenuLayout(SlidingMenuLayout slidingMenuLayout)
    {
        mSlidingMenuLayout = slidingMenuLayout;
    }

    void deselectAll()
    {
        int numberItems = mSmallItemContainter.getChildCount();

        for(int i=0;i<numberItems;i++)
        {
           ((SlidingMenuItem) mSmallItemContainter.getChildAt(i)).setSelected(false);
        }

        mCurrentItem = null;
    }

    /**
     * Gives the child index of the current item, or -1 when nothing is selected. For example, with
     * items A, B, C and B selected, the result is 1. SlidingMenuItem does not override equals, so
     * the match is by identity.
     */
    int getCurrentMenuItemSelectedPosition() {
        int selectedPosition = -1;
        int length = mSmallItemContainter.getChildCount();
        for (int index = 0; index < length; index++) {
            if (((SlidingMenuItem)mSmallItemContainter.getChildAt(index)).equals(mCurrentItem))
                selectedPosition = index;
        }
        return selectedPosition;
    }

    void refreshCurrentItem()
    {
        // The layout's context is cast to FragmentActivity, so the menu must live in an activity of that type;
        // the page is found by the same tag used when it is placed.
        SlidingMenuPage fragment = (SlidingMenuPage)((FragmentActivity)mSlidingMenuLayout.getContext()).getSupportFragmentManager().findFragmentByTag(SlidingMenuContainer.TAGS.PAGE_FRAGMENT);

        if(fragment!= null && mCurrentItem != null) {

            // mCurrentItem is null until a selection succeeds, so a page found with that tag
            // before then is not refreshed.
            fragment.refresh(mCurrentItem.getPageArgs());
        }
    }

    /**
     * Returns early when the item is already current, so a repeat click does not rebuild its page.
     * deselectAll runs before the page is built, so if reflection fails the exception is printed
     * and no item is left selected.
     */
    void selectItem(SlidingMenuItem item)
    {
        if(mCurrentItem!=null && mCurrentItem.equals(item))
            return;

        deselectAll();
         try {
             // A fresh page is built on every selection. It is placed under the same tag that
             // refreshCurrentItem searches for. commitAllowingStateLoss lets the replace go
             // through even after the activity has saved its state.
             SlidingMenuPage fragment = item.getSlidingMenuPage();

             ((FragmentActivity)mSlidingMenuLayout.getContext()).getSupportFragmentManager().beginTransaction()
                     .replace(R.id.com_dalnedor_android_namirialfeagui_slidingcontainer_fragmentcontainer, fragment, TAGS.PAGE_FRAGMENT)
                     .commitAllowingStateLoss();

             // The commit is asynchronous, so the item is marked current before its page is
             // necessarily attached.
             item.setSelected(true);
             mCurrentItem = item;
         }
         catch(NoSuchMethodException e)
         {
             e.printStackTrace();
         }
         catch(IllegalAccessException e)
         {
             e.printStackTrace();
         }
         catch(InvocationTargetException e)
         {
             e.printStackTrace();
         }
         catch(InstantiationException e)
         {
             e.printStackTrace();
         }
    }

    /**
     * If the pane is closed, it opens. If the pane is open and the already-selected item is
     * clicked, it closes, and selectItem then returns early. A different item clicked while the
     * pane is open leaves the pane open and swaps the page.
     */
    void onSlidingMenuItemClick(SlidingMenuItem item)
    {
        if(!mSlidingMenuLayout.isOpen())
            mSlidingMenuLayout.openPane();
        else if(item.equals(mCurrentItem))
            mSlidingMenuLayout.closePane();

        selectItem(item);
    }

    private static class TAGS
    {
        private static final String PAGE_FRAGMENT = "PAGE_FRAGMENT";
    }
}
