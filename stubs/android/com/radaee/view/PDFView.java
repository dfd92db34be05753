// Stand-in for the Radaee PDF library: base of the page views; lays pages out, draws them blank and maps taps to page coordinates.
package com.radaee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Scroller;

import com.radaee.pdf.Document;

public abstract class PDFView {

    public interface PDFViewListener {
        void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage);

        boolean OnPDFSingleTapped(float x, float y);

        void OnPDFPageChanged(int pageno);
    }

    /** A point on a page, in PDF coordinates. */
    public static class PDFPos {
        public int pageno;
        public float x;
        public float y;
    }

    protected Document m_doc;
    protected PDFVPage[] m_pages;
    protected int m_w, m_h;
    protected int m_page_gap;
    protected int m_bkcolor;
    protected Scroller m_scroller;
    protected PDFViewListener m_listener;
    private final Paint m_paint = new Paint();

    public PDFView(Context context) {
        m_scroller = new Scroller(context);
    }

    public void vOpen(Document doc, int page_gap, int bkcolor, PDFViewListener listener) {
        m_doc = doc;
        m_page_gap = page_gap;
        m_bkcolor = bkcolor;
        m_listener = listener;
        m_pages = new PDFVPage[doc.GetPageCount()];
        for (int i = 0; i < m_pages.length; i++) m_pages[i] = new PDFVPage(doc, i);
        vLayout();
    }

    public void vClose() {
        m_pages = null;
        m_doc = null;
        m_listener = null;
    }

    public void vResize(int w, int h) {
        m_w = w;
        m_h = h;
        vLayout();
    }

    /** Places m_pages for the current size. */
    protected abstract void vLayout();

    public abstract void vCenterPage(int pageno);

    public int vGetX() {
        return m_scroller.getCurrX();
    }

    public int vGetY() {
        return m_scroller.getCurrY();
    }

    public void vGotoPage(int pageno) {
        if (m_pages == null || pageno < 0 || pageno >= m_pages.length) return;
        vCenterPage(pageno);
        m_scroller.abortAnimation();
        if (m_listener != null) m_listener.OnPDFPageChanged(pageno);
    }

    public void vDraw(Canvas canvas) {
        canvas.drawColor(m_bkcolor);
        if (m_pages == null) return;
        m_paint.setColor(Color.WHITE);
        for (PDFVPage vpage : m_pages) {
            int x = vpage.GetVX(vGetX());
            int y = vpage.GetVY(vGetY());
            if (x + vpage.GetWidth() < 0 || x > m_w) continue;
            canvas.drawRect(x, y, x + vpage.GetWidth(), y + vpage.GetHeight(), m_paint);
            if (m_listener != null) m_listener.OnPDFPageDisplayed(canvas, vpage);
        }
    }

    public PDFPos vGetPos(int vx, int vy) {
        if (m_pages == null) return null;
        for (PDFVPage vpage : m_pages) {
            int x = vx - vpage.GetVX(vGetX());
            int y = vy - vpage.GetVY(vGetY());
            if (x >= 0 && y >= 0 && x <= vpage.GetWidth() && y <= vpage.GetHeight()) {
                PDFPos pos = new PDFPos();
                pos.pageno = vpage.GetPageNo();
                pos.x = x / vpage.GetScale();
                pos.y = m_doc.GetPageHeight(pos.pageno) - y / vpage.GetScale();
                return pos;
            }
        }
        return null;
    }

    public PDFVPage vGetPage(int pageno) {
        return m_pages == null || pageno < 0 || pageno >= m_pages.length ? null : m_pages[pageno];
    }
}
