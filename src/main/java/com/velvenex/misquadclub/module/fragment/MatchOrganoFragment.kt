/*
 * Shows one match's record as a five-step timeline: the acta or anexo, the ale deadline and the
 * document sent for it, the competition resolution, the ape deadline and its document, and the
 * appeal-stage resolution. onAttach stores the activity, onCreateView reads the match from the
 * arguments and loads the crests, and onViewCreated fills every step, colors the timeline through
 * pintarlineas and wires taps to overlays that live in the same layout. Existing PDFs are
 * downloaded by ParsePdf and shown in a PDFViewPager, always behind the WRITE_EXTERNAL_STORAGE
 * check that PermissionsDispatcher generates. New text is written to a PDF with iText and sent
 * through RestHelper.enviarActa, whose outcome comes back through sendAleApeOK or sendAleApeKO.
 * The fields file, isAlegacion and isLocal keep the last send so that a retry can repeat it.
 */
package com.velvenex.misquadclub.module.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.itextpdf.text.Document
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.PdfWriter
import com.mikepenz.iconics.view.IconicsTextView
import com.velvenex.misquadclub.GlideApp
import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMSendAleApeListener
import com.velvenex.misquadclub.model.pojos.MatchResponse
import com.velvenex.misquadclub.model.pojos.PdfClassParse
import com.velvenex.misquadclub.model.rest.ParsePdf
import com.wang.avi.AVLoadingIndicatorView

import es.dmoral.toasty.Toasty
import es.voghdev.pdfviewpager.library.PDFViewPager
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter

import java.io.File
import java.io.FileOutputStream

import kotlin.jvm.JvmStatic

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class MatchOrganoFragment : Fragment(), ClubRFEBMSendAleApeListener {
    /**
     * Selects which document pair the overlays act on: PARAM_ALE (0) uses recurso_comp and
     * PARAM_APE (1) uses recurso_apel. With any other value, titulo stays empty and no button
     * handler is replaced.
     */
    private val PARAM_ALE = 0
    private val PARAM_APE = 1


    /**
     * Set in onCreateView from the "match" argument. onViewCreated and every overlay read it, so
     * the arguments must carry it, or the first access to this lateinit property throws.
     */
    private lateinit var match: MatchResponse.Match
    /**
     * Assigned in onAttach and cast to MainActivity throughout, so the host is expected to be a
     * MainActivity.
     */
    private lateinit var act: Activity
    /**
     * Read from MainActivity in onViewCreated. It only supplies CLUB_TOKEN for the first send and
     * for any retry.
     */
    private var preferencias: SharedPreferences? = null
    /**
     * The last PDF written by generarPdf. It is kept so that the retry in sendAleApeKO resends the
     * same file without rebuilding it.
     */
    var file: File? = null
    /**
     * Together with isLocal, this copies the last generarPdf arguments so that the retry sends the
     * same flags.
     */
    var isAlegacion = false
    var isLocal = false
    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.fragment_match_organo, container, false)

        if (arguments != null) {
            // The transition names come from the caller so that the crests match the
            // shared-element transition that opened this screen. View.transitionName only exists
            // from Lollipop on, so it is set only under the version check.
            val transLocal = arguments!!.getString("transLocal")
            val transVis = arguments!!.getString("transVis")

            // Without arguments, match is never assigned, and onViewCreated fails on its first
            // read.
            match = arguments!!.getSerializable("match") as MatchResponse.Match
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val imgEscudoLocal = view.findViewById<ImageView>(R.id.imgEscudoLocal)
                imgEscudoLocal.transitionName = transLocal

                val imgEscudoVis = view.findViewById<ImageView>(R.id.imgEscudoVis)
                imgEscudoVis.transitionName = transVis
            }
            // Loads the crest URL with a circular crop. If the load fails, the default_team
            // drawable is shown, also cropped, so both outcomes look alike.
            GlideApp.with(act).load(match.escudo_local).circleCrop()
                    .error(GlideApp.with(act).load(R.drawable.default_team).circleCrop())
                    .into(view.findViewById<ImageView>(R.id.imgEscudoLocal))

            GlideApp.with(act).load(match.escudo_visitante).circleCrop()
                    .error(GlideApp.with(act).load(R.drawable.default_team).circleCrop())
                    .into(view.findViewById<ImageView>(R.id.imgEscudoVis))
        }

        return view
    }

    /**
     * Only defers to the superclass. It is kept so that a state restore can be added here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs on each resume so that MainActivity marks this section as current, including after
     * returning from another screen.
     */
    override fun onResume() {
        (act as MainActivity).setCurrentSection(ConstantHelper.FRAGMENT_MATCH_ORGANO)
        super.onResume()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // act is assigned only when the context is an Activity. Otherwise the lateinit field stays
        // unset and the first use of act throws.
        if (context is Activity) {
            act = context
        }
    }

    /**
     * The view is still there while it is destroyed, and the lookup stays guarded. Closing the
     * adapter releases the document the PDF pager has open.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (getView()?.findViewById<View>(R.id.pdfViewPager) != null) {
            // The adapter is null until a PDF has been shown, and the safe call then skips the
            // close.
            val adapter = getView()!!.findViewById<PDFViewPager>(R.id.pdfViewPager).adapter as BasePDFPagerAdapter?
            adapter?.close()
        }
    }

    /**
     * The WRITE_EXTERNAL_STORAGE result goes to the generated dispatcher, which opens the pending
     * document or reports the refusal.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before any send, because generarPdf and the retry dereference it with !!.
        preferencias = (act as MainActivity).getSquadPref()

        val txtResultado = getView()!!.findViewById<TextView>(R.id.txtResultado)
        // From here on, each step is filled in timeline order. Each block that has data calls
        // pintarlineas with its own step number, and each later call colors at least as much as
        // the one before it. The last step present therefore decides how far the timeline is
        // colored.
        txtResultado.text = match.getResultadoTotal()

        val txtNombreLocal = getView()!!.findViewById<TextView>(R.id.txtNombreLocal)
        txtNombreLocal.text = ConstantHelper.capitalize(match.nombre_local)

        val txtNombreVis = getView()!!.findViewById<TextView>(R.id.txtNombreVis)
        txtNombreVis.text = ConstantHelper.capitalize(match.nombre_visitante)

        val txtFehcaPartido = getView()!!.findViewById<TextView>(R.id.txtFehcaPartido)
        txtFehcaPartido.text = match.fechaFormat()

        // For a match where isPlaya() is true, step 1 is the anexo text. Only a non-empty anexo
        // colors step 1, while null and "" both show anexo_vacio. No tap handler is set in this
        // branch.
        if (match.isPlaya()) {
            val txtTituActa = getView()!!.findViewById<TextView>(R.id.txtTituActa)
            txtTituActa.text = getString(R.string.anexo_acta)

            if (match.anexo != null) {
                if (!match.anexo.equals("")) {
                    val txtDescActa = getView()!!.findViewById<TextView>(R.id.txtDescActa)
                    txtDescActa.text = match.anexo
                    pintarlineas(1)
                } else {
                    val txtDescActa = getView()!!.findViewById<TextView>(R.id.txtDescActa)
                    txtDescActa.text = getString(R.string.anexo_vacio)
                }
            } else {
                val txtDescActa = getView()!!.findViewById<TextView>(R.id.txtDescActa)
                txtDescActa.text = getString(R.string.anexo_vacio)
            }

        } else {
            val txtTituActa = getView()!!.findViewById<TextView>(R.id.txtTituActa)
            txtTituActa.text = getString(R.string.acta)

            // An acta counts as uploaded when acta_subida is present and its numeric value is not
            // 0. For example, "1" colors step 1, shows the upload date and makes the row tappable,
            // while "0" shows acta_not_found.
            if (match.acta_subida != null) {
                if (match.acta_subida == null || match.acta_subida!!.toInt() != 0) {
                    pintarlineas(1)

                    val txtDescActa = getView()!!.findViewById<TextView>(R.id.txtDescActa)
                    txtDescActa.text = getString(R.string.txt_gen_documento, match.formatFechaSimple(match.fecha_acta_subida))

                    val iconDocActa = getView()!!.findViewById<IconicsTextView>(R.id.iconDocActa)
                    iconDocActa.visibility = View.VISIBLE

                    val iconActActa = getView()!!.findViewById<IconicsTextView>(R.id.iconActActa)
                    iconActActa.visibility = View.VISIBLE

                    // A tap opens the contentWeb overlay and loads the page for this match.id in
                    // the embedded WebView. Setting a WebViewClient keeps navigation inside that
                    // WebView instead of handing it to another app.
                    getView()!!.findViewById<RelativeLayout>(R.id.contentActa).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val url = "https://rfebm.com/competiciones/acta_formal_playa.php?id_partido=" + match.id

                            getView()!!.findViewById<View>(R.id.contentWeb).visibility = View.VISIBLE
                            getView()!!.findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
                            val webSettings = getView()!!.findViewById<WebView>(R.id.webView).settings
                            webSettings.javaScriptEnabled = true


                            getView()!!.findViewById<WebView>(R.id.webView).loadUrl(url)
                        }
                    })

                } else {
                    val txtDescActa = getView()!!.findViewById<TextView>(R.id.txtDescActa)
                    txtDescActa.text = getString(R.string.acta_not_found)
                }
            } else {
                val txtDescActa = getView()!!.findViewById<TextView>(R.id.txtDescActa)
                txtDescActa.text = getString(R.string.acta_not_found)
            }
        }

        // The ale step exists only when a deadline date is known, and it colors step 2.
        // isAlegarValid and recurso_comp choose one of four cases. Valid with a document shows
        // icon_pendil and offers to view or replace it. Valid without a document shows icon_upload
        // and opens the insert overlay. Not valid with a document shows icon_eye and opens it
        // read-only. Not valid without a document hides the icon and shows limite_alegacion.
        if (match.fecha_fin_alegaciones != null) {
            pintarlineas(2)
            val txtTituAlegacion = getView()!!.findViewById<TextView>(R.id.txtTituAlegacion)
            txtTituAlegacion.text = getString(R.string.alegacion_hasta, match.formatFechaSimple(match.fecha_fin_alegaciones))

            val iconActAle = getView()!!.findViewById<IconicsTextView>(R.id.iconActAle)
            iconActAle.visibility = View.VISIBLE

            if (match.isAlegarValid()) {
                val txtDescAlegacion = getView()!!.findViewById<TextView>(R.id.txtDescAlegacion)
                // This text is a default. It is overwritten right below when a document was
                // already sent.
                txtDescAlegacion.text = getString(R.string.pulse_alegacion)

                if (match.recurso_comp != null) {
                    txtDescAlegacion.text = getString(R.string.txt_gen_documento, match.formatFechaHora(match.fecha_recurso_comp))
                    iconActAle.text = getString(R.string.icon_pendil)
                    getView()!!.findViewById<RelativeLayout>(R.id.contentAlegaciones).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            mostrarModalValidarApeAle(PARAM_ALE)
                        }
                    })
                } else {
                    iconActAle.text = getString(R.string.icon_upload)
                    getView()!!.findViewById<RelativeLayout>(R.id.contentAlegaciones).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            mostrarModalInsertarApeAle(PARAM_ALE)
                        }
                    })
                }
            } else {
                if (match.recurso_comp != null) {
                    val txtDescAlegacion = getView()!!.findViewById<TextView>(R.id.txtDescAlegacion)
                    txtDescAlegacion.text = getString(R.string.txt_gen_documento, match.formatFechaHora(match.fecha_recurso_comp))

                    iconActAle.text = getString(R.string.icon_eye)

                    getView()!!.findViewById<RelativeLayout>(R.id.contentAlegaciones).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The generated WithPermissionCheck call runs showModalPdf at once if
                            // the permission is held. Otherwise it requests the permission and
                            // resumes through onRequestPermissionsResult.
                            this@MatchOrganoFragment.showModalPdfWithPermissionCheck(
                                    getString(R.string.aleagcion),
                                    match.recurso_comp!!)
                        }
                    })

                } else {
                    iconActAle.visibility = View.GONE

                    val txtDescAlegacion = getView()!!.findViewById<TextView>(R.id.txtDescAlegacion)
                    txtDescAlegacion.text = getString(R.string.limite_alegacion)
                }

            }
        }

        // A competition resolution colors step 3 and hides the txtNotApe notice. Its row opens the
        // resolution PDF. Without one, only res_vacio is shown and the row has no tap handler.
        if (match.resolucion_comp != null) {
            pintarlineas(3)
            visibleApelacion(true)

            val txtDescRes = getView()!!.findViewById<TextView>(R.id.txtDescRes)
            txtDescRes.text = getString(R.string.txt_gen_documento, match.formatFechaHora(match.fecha_resolucion_comp))

            val iconActRes = getView()!!.findViewById<IconicsTextView>(R.id.iconActRes)
            iconActRes.visibility = View.VISIBLE

            val iconDocRes = getView()!!.findViewById<IconicsTextView>(R.id.iconDocRes)
            iconDocRes.visibility = View.VISIBLE

            getView()!!.findViewById<RelativeLayout>(R.id.contentRes).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@MatchOrganoFragment.showModalPdfWithPermissionCheck(
                            getString(R.string.res_competicion),
                            match.resolucion_comp!!)
                }
            })
        } else {
            val txtDescRes = getView()!!.findViewById<TextView>(R.id.txtDescRes)
            txtDescRes.text = getString(R.string.res_vacio)

        }


        // Same four-way choice as the ale step, driven by isApelarValid and recurso_apel, and it
        // colors step 4. The valid cases open mostrarModalValidarApeAle or
        // mostrarModalInsertarApeAle with PARAM_APE.
        if (match.fecha_fin_apelaciones != null) {
            pintarlineas(4)
            val txtTituApelacion = getView()!!.findViewById<TextView>(R.id.txtTituApelacion)
            txtTituApelacion.text = getString(R.string.apelacion_hasta, match.formatFechaSimple(match.fecha_fin_apelaciones))

            val iconActApe = getView()!!.findViewById<IconicsTextView>(R.id.iconActApe)
            iconActApe.visibility = View.VISIBLE


            if (match.isApelarValid()) {
                val txtDescApelacion = getView()!!.findViewById<TextView>(R.id.txtDescApelacion)
                txtDescApelacion.text = getString(R.string.pulse_apelacion)

                if (match.recurso_apel != null) {
                    txtDescApelacion.text = getString(R.string.txt_gen_documento, match.formatFechaHora(match.fecha_recurso_apel))
                    iconActApe.text = getString(R.string.icon_pendil)


                    getView()!!.findViewById<RelativeLayout>(R.id.contentApelaciones).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            mostrarModalValidarApeAle(PARAM_APE)
                        }
                    })
                } else {
                    iconActApe.text = getString(R.string.icon_upload)

                    getView()!!.findViewById<RelativeLayout>(R.id.contentApelaciones).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            mostrarModalInsertarApeAle(PARAM_APE)
                        }
                    })
                }

            } else {
                if (match.recurso_apel != null) {
                    val txtDescApelacion = getView()!!.findViewById<TextView>(R.id.txtDescApelacion)
                    txtDescApelacion.text = getString(R.string.txt_gen_documento, match.formatFechaHora(match.fecha_recurso_apel))

                    iconActApe.text = getString(R.string.icon_pendil)

                    getView()!!.findViewById<RelativeLayout>(R.id.contentApelaciones).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            this@MatchOrganoFragment.showModalPdfWithPermissionCheck(
                                    getString(R.string.apelacion),
                                    match.recurso_apel!!)
                        }
                    })

                } else {
                    iconActApe.visibility = View.GONE

                    val txtDescApelacion = getView()!!.findViewById<TextView>(R.id.txtDescApelacion)
                    txtDescApelacion.text = getString(R.string.limite_apelacion)

                }
            }
        }

        // The appeal-stage resolution colors step 5, the last one, and its row opens that PDF.
        if (match.resolucion_apel != null) {
            pintarlineas(5)

            val txtDescResApe = getView()!!.findViewById<TextView>(R.id.txtDescResApe)
            txtDescResApe.text = getString(R.string.txt_gen_documento, match.formatFechaHora(match.fecha_resolucion_apel))

            val iconActResApe = getView()!!.findViewById<IconicsTextView>(R.id.iconActResApe)
            iconActResApe.visibility = View.VISIBLE

            val iconDocResApe = getView()!!.findViewById<IconicsTextView>(R.id.iconDocResApe)
            iconDocResApe.visibility = View.VISIBLE

            getView()!!.findViewById<RelativeLayout>(R.id.contentResApe).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@MatchOrganoFragment.showModalPdfWithPermissionCheck(
                            getString(R.string.res_apelacióm),
                            match.resolucion_apel!!)
                }
            })
        } else {
            val txtDescResApe = getView()!!.findViewById<TextView>(R.id.txtDescResApe)
            txtDescResApe.text = getString(R.string.res_ape_vacio)
        }

        // The three close buttons only hide their overlay. The PDF adapter stays open until a new
        // document replaces it or the view is destroyed.
        getView()!!.findViewById<TextView>(R.id.btnCerrarPdf).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getView()!!.findViewById<View>(R.id.contentPdf).visibility = View.GONE
            }
        })

        getView()!!.findViewById<TextView>(R.id.btnCerrarWeb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getView()!!.findViewById<View>(R.id.contentWeb).visibility = View.GONE
            }
        })
        getView()!!.findViewById<TextView>(R.id.btnCerrarInsert).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getView()!!.findViewById<View>(R.id.contentInsert).visibility = View.GONE
            }
        })

    }

    /**
     * Sets the title, shows the spinner and starts the download of url. The pager is filled only
     * later, in onPostExecute, while the download button is wired at once, so it works even while
     * the file is still loading.
     */
    private fun mostrarModalVerPdf(titulo: String, url: String) {
        val txtTituPdf = getView()!!.findViewById<TextView>(R.id.txtTituPdf)
        txtTituPdf.text = titulo

        if (getView()!!.findViewById<View>(R.id.pdfLoadingIndicatorView) != null) {
            getView()!!.findViewById<AVLoadingIndicatorView>(R.id.pdfLoadingIndicatorView).visibility = View.VISIBLE
            getView()!!.findViewById<AVLoadingIndicatorView>(R.id.pdfLoadingIndicatorView).show()
        }


        // Añadir el protocolo si la URL no lo trae
        var pdfUrl = url
        if (!pdfUrl.startsWith("http")) {
            pdfUrl = "https:$url"
        }


        // Bundles the final URL with the activity as the single input that execute passes to
        // ParsePdf.
        val parse = PdfClassParse(pdfUrl, act)
        object : ParsePdf() {
            // If ParsePdf returns no file, nothing is shown and the loading indicator stays
            // visible. Nothing is shown either when the user has left the screen by then.
            override fun onPostExecute(result: Pair<File?, String?>) {
                super.onPostExecute(result)

                // Only the file in result.first is used here, and the string in result.second is
                // ignored.
                if (getView()?.findViewById<View>(R.id.pdfViewPager) != null && getView()!!.findViewById<View>(R.id.contentPdf) != null
                        && result.first != null) {
                    // The document shown before is closed once the new one has taken its place.
                    val shown = getView()!!.findViewById<PDFViewPager>(R.id.pdfViewPager).adapter as BasePDFPagerAdapter?
                    getView()!!.findViewById<PDFViewPager>(R.id.pdfViewPager).adapter = PDFPagerAdapter(act, result.first!!.absolutePath)
                    shown?.close()
                    getView()!!.findViewById<View>(R.id.contentPdf).visibility = View.VISIBLE
                    if (getView()!!.findViewById<View>(R.id.pdfLoadingIndicatorView) != null) {
                        getView()!!.findViewById<AVLoadingIndicatorView>(R.id.pdfLoadingIndicatorView).hide()
                        getView()!!.findViewById<AVLoadingIndicatorView>(R.id.pdfLoadingIndicatorView).visibility = View.GONE
                    }

                }
            }
        }.execute(parse)

        // Hands the normalized URL to whatever app handles ACTION_VIEW for it, outside this
        // fragment.
        getView()!!.findViewById<TextView>(R.id.btnDescargarPdf).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(pdfUrl)
                act.startActivity(intent)
            }
        })
    }

    /**
     * Shown when a document already exists and the deadline is still open. One button views the
     * existing PDF. The other hides this overlay and opens the insert overlay for the same type so
     * that a new text can be written. Both handlers are replaced on every call, so only the latest
     * type is active.
     */
    private fun mostrarModalValidarApeAle(type: Int) {
        getView()!!.findViewById<View>(R.id.contentAleApe).visibility = View.VISIBLE
        var titulo = ""

        if (type == PARAM_ALE) {
            titulo = getString(R.string.aleagcion).toLowerCase()
            getView()!!.findViewById<TextView>(R.id.btnVerAleApe).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getView()!!.findViewById<View>(R.id.contentAleApe).visibility = View.GONE
                    // recurso_comp is non-null here, because this overlay is opened for PARAM_ALE
                    // only from the branch that checked it.
                    this@MatchOrganoFragment.showModalPdfWithPermissionCheck(
                            titulo,
                            match.recurso_comp!!)
                }
            })
        } else if (type == PARAM_APE) {
            titulo = getString(R.string.apelacion).toLowerCase()
            getView()!!.findViewById<TextView>(R.id.btnVerAleApe).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getView()!!.findViewById<View>(R.id.contentAleApe).visibility = View.GONE
                    this@MatchOrganoFragment.showModalPdfWithPermissionCheck(
                            titulo,
                            match.recurso_apel!!)
                }
            })
        }

        getView()!!.findViewById<TextView>(R.id.btnDescartarAleApe).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getView()!!.findViewById<View>(R.id.contentAleApe).visibility = View.GONE
                mostrarModalInsertarApeAle(type)
            }
        })

        // titulo is already lowercase, so this second lowercasing changes nothing.
        val desc = getString(R.string.validacion_ape_ale,
                titulo.toLowerCase())

        val txtTituVal = getView()!!.findViewById<TextView>(R.id.txtTituVal)
        txtTituVal.text = titulo

        val txtDescVal = getView()!!.findViewById<TextView>(R.id.txtDescVal)
        txtDescVal.text = desc
    }

    /**
     * Shows the text-entry overlay and decides whether the selected team is the home side by
     * comparing its idEquipo with match.id_local. teamSelected must be set, or the !! throws. The
     * send button passes true for PARAM_ALE and false for PARAM_APE to generarPdf.
     */
    private fun mostrarModalInsertarApeAle(type: Int) {
        getView()!!.findViewById<View>(R.id.contentInsert).visibility = View.VISIBLE
        var titulo = ""
        // This local shadows the isLocal field. The field is only updated inside generarPdf.
        var isLocal = false
        // Mirar si es local o visitante
        val squadSelected = RestHelper.getInstance().teamSelected
        if (squadSelected!!.idEquipo == match.id_local) {
            isLocal = true
        }
        if (type == PARAM_ALE) {
            titulo = getString(R.string.aleagcion)
            getView()!!.findViewById<TextView>(R.id.btnEnviarInsert).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getView()!!.findViewById<View>(R.id.contentInsert).visibility = View.GONE
                    generarPdf(true, isLocal)
                }
            })
        } else if (type == PARAM_APE) {
            titulo = getString(R.string.apelacion)
            getView()!!.findViewById<TextView>(R.id.btnEnviarInsert).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getView()!!.findViewById<View>(R.id.contentInsert).visibility = View.GONE
                    generarPdf(false, isLocal)
                }
            })
        }
        // The insertar, desc_insertar and tint_ale_ape strings all take titulo as their format
        // argument, so the whole overlay names the same document type.
        val title = getString(R.string.insertar, titulo)
        getView()!!.findViewById<TextView>(R.id.txtTituInsert).text = title

        val desc = getString(R.string.desc_insertar, titulo)
        getView()!!.findViewById<TextView>(R.id.txtDescInsert).text = desc

        getView()!!.findViewById<EditText>(R.id.editInsert).hint = getString(R.string.tint_ale_ape, titulo)
    }

    /**
     * Writes the text typed into editInsert as one paragraph in envio.pdf, inside an app_name
     * folder under external storage, and replaces any earlier file of that name. It then shows the
     * loading state and uploads the file. Any exception while writing, or while starting the send,
     * ends in the error_write toast instead of a send.
     */
    fun generarPdf(isAlegacion: Boolean, isLocal: Boolean) {
        val path = Environment.getExternalStorageDirectory()
        val dir = File(path, act.resources.getString(R.string.app_name))
        // The result of mkdir is not checked. An existing folder is fine, and only this one level
        // is created.
        dir.mkdir()
        file = File(dir, "envio.pdf")

        // Stored before the write so that a later retry in sendAleApeKO sends with the same flags.
        this.isAlegacion = isAlegacion
        this.isLocal = isLocal
        try {
            val document = Document()
            // PdfWriter ties the document to the file stream. The document must be opened before
            // add, and closing it finishes the file before the upload reads it.
            PdfWriter.getInstance(document, FileOutputStream(file))

            document.open()
            val textoQueQuieroIncluirEnElPdf = getView()!!.findViewById<EditText>(R.id.editInsert).text.toString()

            val paragraph = Paragraph(textoQueQuieroIncluirEnElPdf)
            document.add(paragraph)
            document.close()

            (act as MainActivity).mostrarCargando()
            // The token defaults to "" when none is stored. This fragment is passed as the
            // listener, so the outcome arrives in sendAleApeOK or sendAleApeKO.
            RestHelper.getInstance().enviarActa(this,
                    preferencias!!.getString(ConstantHelper.CLUB_TOKEN, ""),
                    match.id,
                    isAlegacion,
                    isLocal,
                    file!!,
                    act)

        } catch (e: Exception) {
            Toasty.error(act, getString(R.string.error_write), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The isOk flag is not consulted. Any call shows insert_doc and leaves the screen through
     * onBackPressed.
     */
    override fun sendAleApeOK(isOk: Boolean) {
        Toasty.success(act, act.resources.getString(R.string.insert_doc)).show()
        (act as MainActivity).onBackPressed()
    }

    /**
     * The loading state is hidden first so that the warning or the dialog is not covered.
     */
    override fun sendAleApeKO(error: String?) {
        (act as MainActivity).ocultarCargando()
        if (act != null) {
            (act as MainActivity).ocultarCargando()

            // Error code "20" shows the session warning and switches to the login section. Any
            // other code, null included, shows a dialog that offers a retry.
            if (error == "20") {
                Toasty.warning(act, act.resources.getString(R.string.error_sesion)).show()
                (act as MainActivity).loadFragment(ConstantHelper.FRAGMENT_LOGIN)
            } else {
                SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(getResources().getString(R.string.error_conectividad))
                        .setConfirmText("Recargar")
                        .setCancelText("Cancelar")
                        .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sDialog: SweetAlertDialog) {

                                // The dialog is dismissed before the loading state returns. The
                                // retry reuses file, isAlegacion and isLocal as stored by
                                // generarPdf, and it reports back to this same fragment, so a new
                                // failure shows the dialog again.
                                sDialog.dismissWithAnimation()
                                (act as MainActivity).mostrarCargando()
                                RestHelper.getInstance().enviarActa(
                                        this@MatchOrganoFragment,
                                        preferencias!!.getString(ConstantHelper.CLUB_TOKEN, ""),
                                        match.id,
                                        isAlegacion,
                                        isLocal,
                                        file!!,
                                        act)


                            }
                        })
                        .show()


            }
        }
    }

    /**
     * true hides the txtNotApe notice and false shows it. This fragment calls it only with true,
     * when a competition resolution exists.
     */
    fun visibleApelacion(visible: Boolean) {
        if (visible) {
            getView()!!.findViewById<View>(R.id.txtNotApe).visibility = View.GONE
        } else {
            getView()!!.findViewById<View>(R.id.txtNotApe).visibility = View.VISIBLE
        }
    }

    /**
     * Colors steps cumulatively with colorPrimary. For num 2 to 4, it colors circles 1 to num and
     * the num − 1 lines between them, so pintarlineas(3) colors iconCircle1–3, line1 and line2. A
     * value of 1 colors only the first circle, and 5 colors all five circles and line1 to line5.
     * Any other value changes nothing. Nothing is ever uncolored.
     */
    fun pintarlineas(num: Int) {
        when (num) {
            1 -> {
                val icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle1)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
            }
            2 -> {
                getView()!!.findViewById<View>(R.id.line1).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                var icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle1)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle2)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
            }
            3 -> {
                getView()!!.findViewById<View>(R.id.line1).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                getView()!!.findViewById<View>(R.id.line2).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                var icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle1)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle2)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle3)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
            }
            4 -> {
                getView()!!.findViewById<View>(R.id.line1).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                getView()!!.findViewById<View>(R.id.line2).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                getView()!!.findViewById<View>(R.id.line3).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                var icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle1)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle2)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle3)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle4)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
            }
            5 -> {
                getView()!!.findViewById<View>(R.id.line1).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                getView()!!.findViewById<View>(R.id.line2).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                getView()!!.findViewById<View>(R.id.line3).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                getView()!!.findViewById<View>(R.id.line4).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                getView()!!.findViewById<View>(R.id.line5).setBackgroundColor(act.resources.getColor(R.color.colorPrimary))
                var icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle1)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle2)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle3)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle4)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
                icon = getView()!!.findViewById<IconicsTextView>(R.id.iconCircle5)
                icon.setTextColor(act.resources.getColor(R.color.colorPrimary))
            }
        }
    }

    /**
     * Target of the generated showModalPdfWithPermissionCheck. It runs only once
     * WRITE_EXTERNAL_STORAGE is granted, and then opens the PDF overlay.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    internal fun showModalPdf(titulo: String, url: String) {
        mostrarModalVerPdf(titulo, url)
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    internal fun showRationaleForWriteCall(request: PermissionRequest) {
        request.proceed()
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    internal fun showDeniedForWriteCall() {
        Toasty.error(act, getString(R.string.error_write), Toast.LENGTH_SHORT).show()
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    internal fun showNeverAskForWriteCall() {
        Toast.makeText(act, "no volver a preguntar", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Creates the fragment with no arguments. The caller must still set "match" and, for the
         * transitions, "transLocal" and "transVis" before it is shown.
         */
        @JvmStatic
        fun newInstance(): MatchOrganoFragment {
            return MatchOrganoFragment()
        }
    }
}
