// Stand-in for the Radaee PDF library: the reader view; shows the document's pages blank, turns pages on a fling and reports taps on fields.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;
import com.radaee.view.PDFViewDual;

public class PDFReader extends View implements PDFView.PDFViewListener {

    /**
     * This stub calls only OnPageDisplayed, OnPageChanged and OnAnnotClicked; the others, such as
     * OnOpenURI, OnSelectEnd or OnZoomStart, never fire here, whereas the Radaee reader reports
     * link taps, selections and zooms through them.
     */
    public interface PDFReaderListener {
        void OnPageModified(int pageno);

        void OnPageChanged(int pageno);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnSelectEnd(String text);

        void OnOpenURI(String uri);

        void OnOpenJS(String js);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);

        void OnPageDisplayed(Canvas canvas, PDFVPage vpage);

        void OnPageRendered(int pageno);

        void OnZoomStart();

        void OnZoomEnd();
    }

    protected PDFView m_view;
    protected Document m_doc;
    protected PDFReaderListener m_listener;
    protected boolean m_rtol;
    private int m_pageno;

    private final GestureDetector m_gesture;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return OnPDFSingleTapped(e.getX(), e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PDFGotoPage(m_pageno + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void PDFOpen(Document doc, boolean rtol, PDFReaderListener listener) {
        PDFClose();
        m_doc = doc;
        m_rtol = rtol;
        m_listener = listener;
        PDFViewDual view = new PDFViewDual(getContext());
        view.vSetLayoutPara(null, null, rtol, true);
        m_view = view;
        m_view.vOpen(doc, 4, Color.LTGRAY, this);
        m_view.vResize(getWidth(), getHeight());
    }

    public void PDFClose() {
        if (m_view != null) m_view.vClose();
        m_view = null;
        m_doc = null;
        m_listener = null;
    }

    /** Saving is a paid call of the engine. */
    public boolean PDFSave() {
        return m_doc != null && m_doc.Save();
    }

    public Document PDFGetDoc() {
        return m_doc;
    }

    public void PDFGotoPage(int pageno) {
        if (m_view == null) return;
        m_view.vGotoPage(pageno);
        invalidate();
    }

    /** Field actions (form filling, signing) are left to the listener. */
    public void PDFPerformAnnot() {
    }

    public void PDFEndAnnot() {
    }

    /** The annotation tools are paid features; they stay off. */
    public void PDFSetNote() {
    }

    public void PDFSetLine(int code) {
    }

    public void PDFSetRect(int code) {
    }

    public void PDFSetEllipse(int code) {
    }

    public void PDFSetInk(int code) {
    }

    public void PDFSetStamp(int code) {
    }

    public void PDFSetSelect() {
    }

    @Override
    public void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage) {
        if (m_listener != null) m_listener.OnPageDisplayed(canvas, vpage);
    }

    @Override
    public boolean OnPDFSingleTapped(float x, float y) {
        if (m_view == null || m_listener == null) return false;
        PDFView.PDFPos pos = m_view.vGetPos((int) x, (int) y);
        if (pos == null) return false;
        PDFVPage vpage = m_view.vGetPage(pos.pageno);
        Page.Annotation annot = vpage.GetPage().GetAnnotFromPoint(pos.x, pos.y);
        if (annot != null) m_listener.OnAnnotClicked(vpage, annot);
        return annot != null;
    }

    @Override
    public void OnPDFPageChanged(int pageno) {
        m_pageno = pageno;
        if (m_listener != null) m_listener.OnPageChanged(pageno);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (m_view != null) {
            m_view.vResize(w, h);
            m_view.vGotoPage(m_pageno);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_view != null) m_view.vDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_gesture.onTouchEvent(event);
    }
}
