/*
 * Menu page that shows thumbnails of the open PDF. setUpView finds the thumbnail view, refresh
 * hands it to the viewer activity's fragment to be filled, and onDestroy closes it before the page
 * itself is destroyed.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.os.Bundle;
import android.view.View;

import com.dalnedor.android.namirialfeagui.R;
import com.radaee.util.NamirialPDFThumbView;

public class SMPThumbs extends SMPPDFViewerActivity
{
    private NamirialPDFThumbView mPDFThumbView;

    @Override
    protected int getLayoutID()
    {
        return R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_thumbs;
    }

    @Override
    protected void setUpView(View v)
    {
        mPDFThumbView = (NamirialPDFThumbView)v.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_preview_pdfthumbview);
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.pdfvieweractivity_menu_thumbs);
    }

    @Override
    public void onDestroy()
    {
        // Covers destruction before setUpView has run.
        if(mPDFThumbView != null)
        {
            mPDFThumbView.thumbClose();
        }

        super.onDestroy();
    }

    @Override
    protected void refresh(Bundle bundle)
    {
        if(mPDFThumbView != null)
        {
            getPDFViewerActivity().getFragment().setUpThumb(mPDFThumbView);
        }
    }
}
