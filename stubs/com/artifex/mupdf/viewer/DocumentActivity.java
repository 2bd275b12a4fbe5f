/*
 * Stand-in for MuPDF's DocumentActivity, a PDF renderer that is not served here: it shows the
 * PDF named by the intent's data in the PdfViewPager stand-in.
 */
package com.artifex.mupdf.viewer;

import android.app.Activity;
import android.os.Bundle;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class DocumentActivity extends Activity {
    private PDFViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new PDFViewPager(this);
        setContentView(pager);
        if (getIntent().getData() != null) {
            pager.setAdapter(new PDFPagerAdapter(this, getIntent().getData().getPath()));
        }
    }

    @Override
    protected void onDestroy() {
        if (pager.getAdapter() != null) {
            ((BasePDFPagerAdapter) pager.getAdapter()).close();
        }
        super.onDestroy();
    }
}
