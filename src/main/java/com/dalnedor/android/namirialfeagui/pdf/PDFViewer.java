/*
 * A PDF reader view that opens documents in a DalnedorPDFViewDual and passes page-draw, save and
 * tap events to an optional PDFViewerListener. It limits taps: a tap on a read-only field, or on
 * any non-signature annotation while field editing is off, returns false without reaching the base
 * reader. The annotation-creation hooks do nothing.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;

public class PDFViewer extends PDFReader {

	/**
	 * When false, taps on any annotation other than a signature field are kept from the base
	 * reader.
	 */
	private boolean mIsFieldEditingEnabled = true;
	/**
	 * Set only by the four-argument PDFOpen, and every callback checks it for null.
	 */
	private PDFViewerListener mListener;

	public final void setFieldEditingEnabled(boolean isFieldEditingEnabled) {
		mIsFieldEditingEnabled = isFieldEditingEnabled;
	}

	public final boolean getFieldEditingEnabled() {
		return mIsFieldEditingEnabled;
	}

	public PDFViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected PDFView getPDFView() { return m_view; }

	@Override
	public void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage) {
		// After the base drawing, reports the page's on-screen rectangle {left, top, right,
		// bottom} in view pixels, with its page number and scale. A page at (10, 20) sized 300x400
		// gives {10, 20, 310, 420}.
		super.OnPDFPageDisplayed(canvas, vpage);

		int x = vpage.GetVX(m_view.vGetX());
		int y = vpage.GetVY(m_view.vGetY());
		int width = vpage.GetWidth();
		int height = vpage.GetHeight();
		float scale = vpage.GetScale();
		int pageno = vpage.GetPageNo();
		int[] rect = {x, y, x+width, y+height};
		if(mListener != null) {
			mListener.OnPageDisplayed(canvas, pageno, rect, scale);
		}
	}

	@Override
	public boolean PDFSave() {
		// The listener is told of every save attempt, even a failed one.
		boolean result = super.PDFSave();
		if(mListener != null) {
			mListener.OnPDFSaved();
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (isInEditMode()) return;
		if (m_view == null) return;
		m_view.vDraw(canvas);
	}

	@Override
	public void PDFOpen(Document doc, boolean rtol, PDFReaderListener listener) {
		// Closes any open document, then builds a DalnedorPDFViewDual with one false layout flag
		// per page.
		PDFClose();
		m_listener = listener;
		m_doc = doc;
		m_rtol = rtol;
		DalnedorPDFViewDual view = new DalnedorPDFViewDual(getContext());
		boolean[] layout = new boolean[m_doc.GetPageCount()];
		for( int i = 0; i < layout.length; i++){
			layout[i] = false;
		}
		view.vSetLayoutPara(null, layout, m_rtol, true);
		m_view = view;
		m_view.vOpen(m_doc, 4, Color.LTGRAY, this);
		m_view.vResize(getWidth(), getHeight());
	}

	public void PDFOpen(Document doc, boolean rtol, PDFReaderListener listener, PDFViewerListener _listener) {
		// The listener is assigned after opening, so callbacks during the open still see the
		// previous listener.
		PDFOpen(doc, rtol, listener);
		mListener = _listener;
	}

	@Override
	public boolean OnPDFSingleTapped(float x, float y) {
		// The listener hears every tap, including taps this method then blocks.
		if (mListener != null) {
			mListener.OnPDFSingleTapped(x, y);
		}
		boolean isOtherEditableObject = false;
		PDFView.PDFPos pos = m_view.vGetPos((int) x, (int) y);
		if (pos != null) {
			PDFVPage vPage = m_view.vGetPage(pos.pageno);
			if (vPage != null) {
				Page page = vPage.GetPage();
				if (page != null) {
					Page.Annotation annot = page.GetAnnotFromPoint(pos.x, pos.y);
					if (annot != null) {
						// Field flag bit 1: read-only
						if (annot.GetFieldType() == PDFUtils.TAG_SIGNATURE_FIELD) {
							// Signature fields always reach the base handler. Taps on empty space
							// also do.
							isOtherEditableObject = false;
						} else if ((annot.GetFieldFlag() & 1) != 0 || !mIsFieldEditingEnabled) {
							isOtherEditableObject = true;
						}
					}
				}
			}
		}

		// Returning false here skips the base reader's tap handling entirely.
		if (isOtherEditableObject) {
			return false;
		}
		return super.OnPDFSingleTapped(x, y);
	}

	/**
	 * These overrides do nothing, so the base reader's annotation tools can't be started from this
	 * view.
	 */
	@Override
	public void PDFSetNote() {}

	@Override
	public void PDFSetLine(int line) {}

	@Override
	public void PDFSetRect(int rect) {}

	@Override
	public void PDFSetEllipse(int elp) {}

	@Override
	public void PDFSetInk(int ink) {}

	@Override
	public void PDFSetStamp(int stamp) {}

	@Override
	public void PDFSetSelect() {}

	public interface PDFViewerListener {
        void OnPageDisplayed(Canvas canvas, int pageno, int[] rect, float scale);
        void OnPDFSaved();
        void OnPDFSingleTapped(float x, float y);
    }
}
