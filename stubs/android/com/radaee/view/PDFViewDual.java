// Stand-in for the Radaee PDF library: pages side by side, one page per cell, each scaled to fit the view.
package com.radaee.view;

import android.content.Context;

public class PDFViewDual extends PDFView {

    protected class PDFCell {
        public int page_left = -1;
        public int page_right = -1;
        public int left;
        public int right;
    }

    protected PDFCell[] m_cells;

    public PDFViewDual(Context context) {
        super(context);
    }

    /** This stand-in lays out one page per cell, left to right, whatever the parameters ask. */
    public void vSetLayoutPara(boolean[] verts, boolean[] horzs, boolean rtol, boolean firstPageSingle) {
    }

    @Override
    protected void vLayout() {
        if (m_pages == null || m_w <= 0 || m_h <= 0) return;
        m_cells = new PDFCell[m_pages.length];
        for (int i = 0; i < m_pages.length; i++) {
            float pw = m_doc.GetPageWidth(i), ph = m_doc.GetPageHeight(i);
            float scale = Math.min((m_w - m_page_gap) / pw, (m_h - m_page_gap) / ph);
            PDFCell cell = new PDFCell();
            cell.page_left = i;
            cell.left = i * m_w;
            cell.right = cell.left + m_w;
            m_pages[i].vLayout(cell.left + (m_w - (int) (pw * scale)) / 2, (m_h - (int) (ph * scale)) / 2, scale);
            m_cells[i] = cell;
        }
    }

    @Override
    public void vCenterPage(int pageno) {
        if (m_cells == null) return;
        for (PDFCell cell : m_cells) {
            if (cell.page_left == pageno || cell.page_right == pageno) m_scroller.setFinalX(cell.left);
        }
    }
}
