// Stand-in for the Radaee PDF library: one page placed in a view (position and scale in view pixels).
package com.radaee.view;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

public class PDFVPage {
    final Document m_doc;
    final int m_pageno;
    int m_x, m_y, m_w, m_h;
    float m_scale;
    private Page m_page;

    PDFVPage(Document doc, int pageno) {
        m_doc = doc;
        m_pageno = pageno;
    }

    void vLayout(int x, int y, float scale) {
        m_x = x;
        m_y = y;
        m_scale = scale;
        m_w = (int) (m_doc.GetPageWidth(m_pageno) * scale);
        m_h = (int) (m_doc.GetPageHeight(m_pageno) * scale);
    }

    /** Left edge on screen for the given horizontal scroll position. */
    public int GetVX(int scrollx) {
        return m_x - scrollx;
    }

    public int GetVY(int scrolly) {
        return m_y - scrolly;
    }

    public int GetWidth() {
        return m_w;
    }

    public int GetHeight() {
        return m_h;
    }

    public float GetScale() {
        return m_scale;
    }

    public int GetPageNo() {
        return m_pageno;
    }

    public Page GetPage() {
        if (m_page == null) m_page = m_doc.GetPage(m_pageno);
        return m_page;
    }
}
