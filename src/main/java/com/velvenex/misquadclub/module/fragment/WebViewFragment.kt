/*
 * Downloads the PDF at RestHelper's urlToLoad into the app's external files and shows it page by
 * page. onViewCreated starts the download with this fragment as its listener. onSuccess builds a
 * PDFPagerAdapter over the saved file and puts it on the view pager. onFailure warns the user and
 * navigates back.
 */
package com.velvenex.misquadclub.module.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper

import es.dmoral.toasty.Toasty
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl

import kotlinx.android.synthetic.main.fragment_web_view.view.*

import java.io.File

class WebViewFragment : Fragment(), DownloadFile.Listener  {

    private var act: Activity? = null
    /**
     * Assigned only in onSuccess, so it stays null when the download fails or the view is gone
     * first.
     */
    var adapter: PDFPagerAdapter? = null
    /**
     * Built in onViewCreated with a Handler created on the thread running that method, which is
     * where the listener calls are delivered.
     */
    var downloadFile: DownloadFile? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onResume() {
        (act as MainActivity).setCurrentSection(ConstantHelper.FRAGMENT_WEBVIEW)
        super.onResume()
    }

    override fun onAttach(ctx: Context?) {
        super.onAttach(ctx)

        if (ctx is Activity) {
            act = ctx
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        downloadFile = DownloadFileUrlConnectionImpl(act!!, Handler(), this)

        val urlToLoad = RestHelper.getInstance().urlToLoad
        val pdfDir: File? = act!!.getExternalFilesDir("pdf")

        // Every download targets the same pdf/download.pdf path, and onSuccess reopens that fixed
        // path rather than reading destinationPath.
        downloadFile!!.download(urlToLoad, File(pdfDir, "download.pdf").absolutePath)

    }



    /**
     * The shown document stays open in the adapter until the view goes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.close()
    }

    companion object{
        @JvmStatic
        fun newInstance (): WebViewFragment = WebViewFragment()
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        // The user may have left before the download finished; then there is no pager to fill.
        if (view == null) return
        // The path is rebuilt from the same directory and file name given to download, so it
        // points at the file just written.
        adapter = PDFPagerAdapter(act, File(act!!.getExternalFilesDir("pdf"), "download.pdf").absolutePath)
        requireView().pdfViewPager!!.adapter = adapter
    }

    override fun onFailure(e: java.lang.Exception?) {
        // After this warning the fragment navigates back, since there is no PDF to show. A user
        // who has already left is not sent back again.
        if (view == null) return
        Toasty.warning(act!!, "No se pudo descargar el Triptico para este equipo.").show()
        (act as MainActivity).onBackPressed()
    }

    /**
     * Progress is not shown. The body is empty, and the method exists only because
     * DownloadFile.Listener requires it.
     */
    override fun onProgressUpdate(progress: Int, total: Int) {
    }
}
