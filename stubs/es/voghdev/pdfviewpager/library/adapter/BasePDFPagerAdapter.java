/*
 * Stand-in for the PdfViewPager library's BasePDFPagerAdapter, which is not served here. The
 * platform's PdfRenderer does not run under Robolectric, so the file is read with itextg: one
 * page view for each page of the PDF, holding that page's text.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;

public class BasePDFPagerAdapter extends PagerAdapter {
    protected final Context context;
    private PdfReader reader;

    public BasePDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        try {
            reader = new PdfReader(pdfPath);
        } catch (IOException e) {
            reader = null;
        }
    }

    @Override
    public int getCount() {
        return reader == null ? 0 : reader.getNumberOfPages();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setPadding(32, 32, 32, 32);
        try {
            page.setText(PdfTextExtractor.getTextFromPage(reader, position + 1));
        } catch (IOException e) {
            page.setText("");
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(page);
        container.addView(scroll);
        return scroll;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void close() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
