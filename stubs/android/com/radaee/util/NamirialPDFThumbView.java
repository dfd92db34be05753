// Stand-in for the Radaee PDF library: the thumbnail list; one blank thumb per page, the current one framed, a tap picks a page.
package com.radaee.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.NamirialPDFViewThumb;

public class NamirialPDFThumbView extends View {
    private static final int GAP = 8;
    private Document m_doc;
    private int m_bkcolor;
    private int m_current;
    private NamirialPDFViewThumb.PDFThumbListener m_listener;
    private final Paint m_paint = new Paint();

    public NamirialPDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean thumbOpen(Document doc, int bkcolor, NamirialPDFViewThumb.PDFThumbListener listener) {
        m_doc = doc;
        m_bkcolor = bkcolor;
        m_listener = listener;
        invalidate();
        return doc != null && doc.IsOpened();
    }

    public void thumbGotoPage(int pageno) {
        m_current = pageno;
        invalidate();
    }

    public void thumbClose() {
        m_doc = null;
        m_listener = null;
    }

    /** Thumbs are stacked top to bottom, each as wide as the view less the gaps. */
    private int thumbAt(float y) {
        float top = 0;
        for (int i = 0; m_doc != null && i < m_doc.GetPageCount(); i++) {
            top += GAP + thumbHeight(i);
            if (y < top) return i;
        }
        return -1;
    }

    private float thumbHeight(int pageno) {
        return (getWidth() - 2 * GAP) * m_doc.GetPageHeight(pageno) / m_doc.GetPageWidth(pageno);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF000000 | m_bkcolor);
        float top = GAP;
        for (int i = 0; m_doc != null && i < m_doc.GetPageCount(); i++) {
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(Color.WHITE);
            canvas.drawRect(GAP, top, getWidth() - GAP, top + thumbHeight(i), m_paint);
            if (i == m_current) {
                m_paint.setStyle(Paint.Style.STROKE);
                m_paint.setColor(Color.BLUE);
                canvas.drawRect(GAP, top, getWidth() - GAP, top + thumbHeight(i), m_paint);
            }
            top += thumbHeight(i) + GAP;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub has no scrolling: it takes every touch and acts only on ACTION_UP, so thumbs
        // below the view's height can never be brought into sight, whereas the library's thumbnail
        // list scrolls.
        if (event.getAction() == MotionEvent.ACTION_UP && m_listener != null) {
            int page = thumbAt(event.getY());
            if (page >= 0) m_listener.OnPageClicked(page);
        }
        return true;
    }
}
