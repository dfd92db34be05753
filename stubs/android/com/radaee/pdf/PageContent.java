// Stand-in for the Radaee PDF library: page content stream; writing content is a paid call, so nothing is kept.
package com.radaee.pdf;

public class PageContent {
    public void Create() {
    }

    public void GSSave() {
    }

    public void GSSetMatrix(Matrix mat) {
    }

    public void DrawImage(int img) {
    }

    public void GSRestore() {
    }

    public void Destroy() {
    }
}
