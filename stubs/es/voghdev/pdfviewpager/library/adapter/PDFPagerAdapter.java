/*
 * Stand-in for the PdfViewPager library's PDFPagerAdapter, which is not served here: the pages
 * of the PDF at the given path (see BasePDFPagerAdapter).
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;

public class PDFPagerAdapter extends BasePDFPagerAdapter {
    public PDFPagerAdapter(Context context, String pdfPath) {
        super(context, pdfPath);
    }
}
