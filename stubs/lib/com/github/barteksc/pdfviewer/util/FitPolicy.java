// Stand-in for the PDF viewer library's fit policy (stubs/lib; see README).
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
