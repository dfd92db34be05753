/*
 * One icon button in the menu column. It keeps the page class and arguments used to build a new
 * page each time it is selected, sends clicks on its button to the owning container, and tints its
 * background from the icon while selected. setSlidingMenuContainer must be called before a click
 * is handled, and setImage before setSelected(true).
 */
package com.dalnedor.android.namirialfeagui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.palette.graphics.Palette;

import com.dalnedor.android.namirialfeagui.R;

import java.lang.reflect.InvocationTargetException;

public class SlidingMenuItem extends LinearLayout implements View.OnClickListener {
    private ImageButton mSmallImageButton;
    private SlidingMenuContainer mSlidingMenuContainer;

    /**
     * Must name a SlidingMenuPage subclass with a public no-argument constructor, because
     * getSlidingMenuPage builds it by reflection.
     */
    private Class<SlidingMenuPage> mSlidingMenuPageClass;

    /**
     * May be null. The same bundle goes to each new page's setArguments and to the page's refresh.
     */
    private Bundle mPageArgs;

    public SlidingMenuItem(Context context) {
        super(context);
        init(context);
    }

    public SlidingMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void setPageArgs(Bundle args)
    {
        mPageArgs = args;
    }

    Bundle getPageArgs()
    {
        return mPageArgs;
    }

    void setImage(int res_id)
    {
        mSmallImageButton.setImageResource(res_id);
    }

    private void init(Context context)
    {
        ViewGroup mContainer = (ViewGroup)inflate(context,R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenuitem,this);
        mSmallImageButton = (ImageButton) mContainer.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_smallimagebutton);
        // The listener is on the inner button, so only taps on the button report a click.
        mSmallImageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mSlidingMenuContainer.onSlidingMenuItemClick(this);
    }

    void setSlidingMenuContainer(SlidingMenuContainer slidingMenuContainer)
    {
        mSlidingMenuContainer = slidingMenuContainer;
    }

    void setSlidingMenuPage(Class<SlidingMenuPage> slidingMenuPage)
    {
        mSlidingMenuPageClass = slidingMenuPage;
    }

    Class<SlidingMenuPage> getSlidingMenuPageClass()
    {
        return mSlidingMenuPageClass;
    }

    public SlidingMenuPage getSlidingMenuPage() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // getConstructor finds only a public no-argument constructor; otherwise
        // NoSuchMethodException is thrown, and an abstract class gives InstantiationException.
        SlidingMenuPage returnValue = mSlidingMenuPageClass.getConstructor().newInstance();

        returnValue.setArguments(getPageArgs());
        return  returnValue;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if(selected)
        {
            // The icon set by setImage must be a BitmapDrawable for this cast. Palette picks the
            // vibrant color from its pixels.
            Bitmap bitmap = ((BitmapDrawable)mSmallImageButton.getDrawable()).getBitmap();
            Palette palette = new Palette.Builder(bitmap).generate();

            // When the palette has no vibrant swatch, the default of 0 (fully transparent) is
            // used.
            this.setBackgroundColor(palette.getVibrantColor(0));
        }
        else
        {
            // Color 0 is transparent, which removes the highlight.
            this.setBackgroundColor(0);
        }
    }
}
