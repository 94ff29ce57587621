// Stand-in for the PDF viewer library's page listener (stubs/lib; see README).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
