/*
 * Dual-page PDF view that overrides page centring to scroll horizontally so the cell holding a
 * page sits in the middle of the view.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.content.Context;

import com.radaee.view.PDFViewDual;

public class DalnedorPDFViewDual extends PDFViewDual {


    public DalnedorPDFViewDual(Context context) {
        super(context);
    }

    @Override
    public void vCenterPage(int page_no)
    {
        if( m_pages == null || m_doc == null ||
                m_w <= 0 || m_h <= 0 ) return;
        for( int i = 0; i < m_cells.length; i ++ )
        {
            PDFCell cell = m_cells[i];
            if( page_no == cell.page_left || page_no == cell.page_right )
            {
                int w = m_cells[i].right - m_cells[i].left;
                // Centres the cell horizontally, e.g. cell left 1000, right 1600 (w 600), view
                // width 400 gives x = 1000 + 100 = 1100.
                int x = m_cells[i].left + (w - m_w)/2;
                m_scroller.setFinalX(x);
                return;
            }
        }
    }
}
