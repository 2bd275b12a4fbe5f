/*
 * Stand-in for the PdfViewPager library's PDFViewPager, which is not served here: a ViewPager
 * that shows a PDFPagerAdapter's pages.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PDFViewPager extends ViewPager {
    public PDFViewPager(Context context) {
        super(context);
    }

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
