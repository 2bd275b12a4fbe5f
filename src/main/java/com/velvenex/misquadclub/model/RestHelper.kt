package com.velvenex.misquadclub.model

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log

import com.crashlytics.android.Crashlytics
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Image
import com.itextpdf.text.pdf.PdfWriter
import com.velvenex.misquadclub.Aplicacion
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.Ispot.ISpotAPIEndpointInterface
import com.velvenex.misquadclub.model.Ispot.IspotAddUserListener
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMAPIEndPointInterface
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMLoginListener
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMPlayersListener
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMSendAleApeListener
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMTeamListener
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMTeamMatchesListener
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMTeamPlayerListener
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMUniformListener
import com.velvenex.misquadclub.model.pojos.ClubsPlayerResponse
import com.velvenex.misquadclub.model.pojos.LoginResponse
import com.velvenex.misquadclub.model.pojos.MatchResponse
import com.velvenex.misquadclub.model.pojos.RestBaseObject
import com.velvenex.misquadclub.model.pojos.TeamPlayerResponse
import com.velvenex.misquadclub.model.pojos.TeamsResponse

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fachada para acceso a servicios REST del proyecto.
 */
class RestHelper constructor() {

    private val rfebmService: ClubRFEBMAPIEndPointInterface
    private val iSpotService: ISpotAPIEndpointInterface
    /**
     * Each endpoint keeps only its latest call, so a new request or the matching stop method can
     * cancel it.
     */
    private var callTeams: Call<TeamsResponse>? = null
    private var callAutenticate: Call<LoginResponse>? = null
    private var callSendUniforms: Call<RestBaseObject>? = null
    private var callGetTeamMatch: Call<MatchResponse>? = null
    private var callTeamMembers: Call<TeamPlayerResponse>? = null
    private var callClubPlayers: Call<ClubsPlayerResponse>? = null
    private var callSendActa: Call<RestBaseObject>? = null
    /**
     * These hold the current selection on the singleton, so every screen that uses RestHelper sees
     * the same values.
     */
    var matchSelected: MatchResponse.Match? = null
    var teamSelected: TeamsResponse.Team? = null
    var teams: List<TeamsResponse.Team>? = null
    var urlToLoad: String? = null


    /***
     * obtiene el trust manager por defecto del sistema
     */
    fun provideX509TrustManager(): X509TrustManager? {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // A null KeyStore initialises the factory with the system's default certificate store.
            trustManagerFactory.init(null as KeyStore?)
            // The first trust manager is cast to X509TrustManager. A different type would throw
            // ClassCastException, which is not caught here.
            return trustManagerFactory.getTrustManagers().get(0) as X509TrustManager
        } catch (e: NoSuchAlgorithmException) {
            Log.e(this.javaClass.simpleName, "not trust manager available",e)
        } catch (e: KeyStoreException) {
            Log.e(this.javaClass.simpleName, "not trust manager available",e)
        }

        // Returned only when the trust manager factory could not be set up.
        return null
    }


    companion object {
        private var mInstance: RestHelper? = null

        //obtencion del singleton
        public fun getInstance(): RestHelper {
            if (mInstance == null) {
                mInstance = RestHelper()
            }
            return mInstance as RestHelper
        }
    }

    /***
     * iniciacion de la conexion segun la version del sdk del dispositivo
     */
    init {
        var sslSocketFactory:SSLSocketFactory
        // Only devices below API 22 get an explicit SSL socket factory. On that path the client is
        // built without the 15-second timeouts the other branches set, so OkHttp's defaults apply.
        val client = if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                val sc = SSLContext.getInstance("TLS")
                // Null key managers, trust managers and random source make the context use the
                // platform defaults.
                sc.init(null, null, null)
                // API 19 and lower wrap the context's factory in TLSSocketFactory. API 20 and 21
                // use it unwrapped.
                sslSocketFactory = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    TLSSocketFactory(sc.socketFactory)
                } else {
                    sc.socketFactory
                }
                // OkHttp takes the trust manager together with the factory.
                // provideX509TrustManager returns null if the default algorithm or key store
                // fails.
                OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, provideX509TrustManager())
                    .build()
            } catch (exc: NoSuchAlgorithmException) {
                // If the TLS context cannot be created, this falls back to a plain client with
                // 15-second read, write and connect timeouts.
                OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).connectTimeout(15,
                    TimeUnit.SECONDS).build()
            } catch (exc: KeyManagementException) {
                OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).connectTimeout(15,
                    TimeUnit.SECONDS).build()
            }
        } else {
            OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).connectTimeout(15,
                TimeUnit.SECONDS).build()
        }

        // Both services share the one OkHttp client. Retrofit requires each base URL to end in "/"
        // so endpoint paths resolve relative to it.
        rfebmService = Retrofit.Builder().baseUrl("https://handball.club-service.example/wsClub/").client(client).addConverterFactory(
            GsonConverterFactory.create()).build().create(ClubRFEBMAPIEndPointInterface::class.java)
        iSpotService = Retrofit.Builder().baseUrl("https://www.push-register.example/ws/").client(client).addConverterFactory(
            GsonConverterFactory.create()).build().create(ISpotAPIEndpointInterface::class.java)
    }


    /***
     * añade un usuario a registro ispot
     * @param listener es el objeto a quien se le llamara cuando se obtenga la respuesta del servicio rest
     */
    fun addUser(listener: IspotAddUserListener, token:String) {
        // This call is not stored in a field, so a second addUser does not cancel the first.
        val call = iSpotService.addUser("ISPOT_APP_ID", "android", token)
        Crashlytics.log("llamada addUser")
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                // Retrofit leaves body null for non-2xx responses, so those take the error branch.
                if (response?.body() != null) {
                    listener.addUserOK(response.body()!!.string())
                } else {
                    try {
                        // Reading errorBody can throw IOException. Any exception here reports
                        // null.
                        listener.addUserKO(response?.errorBody()?.string())
                    } catch (e: Exception) {
                        listener.addUserKO(null)
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener.addUserKO(t.localizedMessage)
            }
        })
    }

    /***
     * inicia sesion de usuario en el servicio rfebm, LLAMA AL METODO DE LA INTERFACE QUE REALIZA LA CONEXXION
     * @param listener es el objeto a quien se le llamara cuando se obtenga la respuesta del servicio rest
     * @param user: nombre de usuario
     * @param pass: contraseña del usuario
     */
    fun autenticate(listener: ClubRFEBMLoginListener,user:String, pass:String) {
        Crashlytics.log("Llamada ClubRFEBMTeamListener autenticate user:$user")
        // Cancelling the previous call keeps at most one login in flight. The cancelled call's
        // onFailure still runs and reaches loginKO with its message.
        callAutenticate?.cancel()
        callAutenticate = rfebmService.autenticate(user, pass)
        callAutenticate?.enqueue(object: Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // A null body or isOK false goes to the error branch. With a null body the !!
                // below throws, and the catch reports a null error.
                if (response.body() != null && response.body()!!.isOK()) {
                    listener.loginOK(response.body()!!.response)
                } else {
                    try {
                        listener.loginKO(response.body()!!.error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listener.loginKO(null)
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                listener.loginKO(t.localizedMessage)
            }
        })
    }


    /***
     * obtener los equipos relacionados a un usuario logueado, LLAMA AL METODO DE LA INTERFACE QUE REALIZA LA CONEXION
     * @param listener es el objeto a quien se le llamara cuando se obtenga la respuesta del servicio rest
     * @param token: es el token generado para identificar el usuario
     * @param isClub: indicador de club que se envia al servicio
     */
    fun getTeamsByClub(listener: ClubRFEBMTeamListener, token: String, isClub: Int) {
        Crashlytics.log("Llamada ClubRFEBMTeamListener getTeamByClub isClub: $isClub")
        callTeams?.cancel()
        callTeams = rfebmService.getTeamByClub(token, isClub)
        callTeams?.enqueue(object : Callback<TeamsResponse> {
            override fun onResponse(call: Call<TeamsResponse>?, response: Response<TeamsResponse>?) {
                // Same pattern as login: a null body makes the !! below throw, and teamKO then
                // gets null.
                if (response?.body() != null && response.body()!!.isOK()) {
                    listener.teamOK(response.body()!!.teams)
                } else {
                    try {
                        listener.teamKO(response?.body()!!.error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listener.teamKO(null)
                    }

                }
            }

            override fun onFailure(call: Call<TeamsResponse>?, t: Throwable?) {
                listener.teamKO(t?.localizedMessage)
            }
        })
    }

    /***
     * Detener la llamada para obtener equipos
     */
    fun stopGetTeamByClub() {
        // Cancelling is skipped when the call was already cancelled. A null field means no request
        // was started.
        callTeams?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }


    /***
     * envio de los uniformes de un equipo, LLAMA AL METODO DE LA INTERFACE QUE REALIZA LA CONEXION
     * @param listener es el objeto a quien se le llamara cuando se obtenga la respuesta del servicio rest
     * @param team: es el equipo al cual se seleccionaron los uniformes
     * @param token: es el token generado para identificar el usuario
     */
    fun sendUniforms(listener: ClubRFEBMUniformListener,token: String, team:TeamsResponse.Team){
        Crashlytics.log("Llamada sendUniforms idTeam: ${team.idEquipo}")
        callSendUniforms?.cancel()

        // Each value joins the first and second colour with a comma, e.g. "red" and "white" give
        // "red,white". A null or empty second colour leaves the first colour alone.
        var firstGoalkeeperShirt :String? = null
        var firstGoalkeeperShorts :String? = null
        var firstPlayerShirt :String? = null
        var firstPlayerShorts :String? = null
        var secondGoalkeeperShirt :String? = null
        var secondGoalkeeperShorts :String? = null
        var secondPlayerShirt :String? = null
        var secondPlayerShorts :String? = null


        // uniforms[0] fills the first kit and uniforms[1] the second. Entries past index 1 are
        // ignored, and missing ones are sent as null.
        if(team.uniforms.size>0) {
            firstGoalkeeperShirt = team.uniforms[0].goalkeeper_shirt_1
            if(team.uniforms[0].goalkeeper_shirt_2 != null && team.uniforms[0].goalkeeper_shirt_2 != "")
                firstGoalkeeperShirt += "," + team.uniforms[0].goalkeeper_shirt_2
            firstGoalkeeperShorts = team.uniforms[0].goalkeeper_shorts_1
            if(team.uniforms[0].goalkeeper_shorts_2 != null && team.uniforms[0].goalkeeper_shorts_2 != "")
                firstGoalkeeperShorts += "," + team.uniforms[0].goalkeeper_shorts_2
            firstPlayerShirt = team.uniforms[0].shirt_1
            if(team.uniforms[0].shirt_2 != null && team.uniforms[0].shirt_2 != "")
                firstPlayerShirt += "," + team.uniforms[0].shirt_2
            firstPlayerShorts = team.uniforms[0].shorts_1
            if(team.uniforms[0].shorts_2 != null && team.uniforms[0].shorts_2 != "")
                firstPlayerShorts += "," + team.uniforms[0].shorts_2
        }

        if(team.uniforms.size>1) {
            secondGoalkeeperShirt = team.uniforms[1].goalkeeper_shirt_1
            if(team.uniforms[1].goalkeeper_shirt_2 != null && team.uniforms[1].goalkeeper_shirt_2 != "")
                secondGoalkeeperShirt += "," + team.uniforms[1].goalkeeper_shirt_2
            secondGoalkeeperShorts = team.uniforms[1].goalkeeper_shorts_1
            if(team.uniforms[1].goalkeeper_shorts_2 != null && team.uniforms[1].goalkeeper_shorts_2 != "")
                secondGoalkeeperShorts += "," + team.uniforms[1].goalkeeper_shorts_2
            secondPlayerShirt = team.uniforms[1].shirt_1
            if(team.uniforms[1].shirt_2 != null && team.uniforms[1].shirt_2 != "")
                secondPlayerShirt += "," + team.uniforms[1].shirt_2
            secondPlayerShorts = team.uniforms[1].shorts_1
            if(team.uniforms[1].shorts_2 != null && team.uniforms[1].shorts_2 != "")
                secondPlayerShorts += "," + team.uniforms[1].shorts_2
        }

        callSendUniforms = rfebmService.sendUniforms(token,
            team.idEquipo,
            firstGoalkeeperShirt,
            firstGoalkeeperShorts,
            firstPlayerShirt,
            firstPlayerShorts,
            secondGoalkeeperShirt,
            secondGoalkeeperShorts,
            secondPlayerShirt,
            secondPlayerShorts,
            Aplicacion.instance.prefs.getInt("isClub", 1))
        callSendUniforms?.enqueue(object : Callback<RestBaseObject> {
            override fun onResponse(call: Call<RestBaseObject>?, response: Response<RestBaseObject>?) {
                if (response?.body() != null && response.body()!!.isOK()) {
                    listener.uniformsSendOK(response.body()!!.isOK());
                } else {
                    try {
                        listener.uniformsSendKO(response?.body()!!.error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listener.uniformsSendKO(null)
                    }
                }
            }

            override fun onFailure(call: Call<RestBaseObject>?, t: Throwable?) {
                listener.uniformsSendKO(t?.localizedMessage);
            }
        } )

    }

    /***
     * Detener la llamada para enviar Uniformes
     */
    fun stopSendUniforms() {
        callSendUniforms?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }


    /***
     * Obtener los partidos de un equipo en una competicion, LLAMA AL METODO DE LA INTERFACE QUE REALIZA LA CONEXION
     * @param listener es el objeto a quien se le llamara cuando se obtenga la respuesta del servicio rest
     * @param competitionID: es la competicion de la cual se obtendran los partidos
     * @param teamID: es el id del equipo al que se quieren los partidos
     * @param token: es el token generado para identificar al usuario logeado
     */
    fun getTeamMatches(listener: ClubRFEBMTeamMatchesListener, token: String, competitionID: Long, teamID: Long) {
        Crashlytics.log("Llamada getTeamMatches competitionID: $competitionID , teamID: $teamID")
        callGetTeamMatch?.cancel()
        callGetTeamMatch = rfebmService.getTeamMatches(token, competitionID, teamID,  Aplicacion.instance.prefs.getInt("isClub", 1))
        callGetTeamMatch?.enqueue(object : Callback<MatchResponse> {
            override fun onResponse(call: Call<MatchResponse>?, response: Response<MatchResponse>?) {
                if (response?.body() != null && response.body()!!.isOK()) {
                    listener.teamMatchesOK(response.body()!!.matches);
                } else {
                    try {
                        listener.teamMatchesKO(response?.body()!!.error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listener.teamMatchesKO(null)
                    }
                }
            }
            override fun onFailure(call: Call<MatchResponse>?, t: Throwable?) {
                // Failures of a cancelled call are not reported, so stopGetTeamMatches or a new
                // getTeamMatches produces no teamMatchesKO. The text check also drops any failure
                // whose message is exactly "canceled".
                if (!call!!.isCanceled && t?.localizedMessage!="canceled"){
                listener.teamMatchesKO(t?.localizedMessage);}
            }
        } )

    }

    /***
     * Detener la llamada para obtener partidos relacionados a un equipo
     */
    fun stopGetTeamMatches() {
        callGetTeamMatch?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }


    /***
     * Obtener los Componentes de un equipo, LLAMA AL METODO DE LA INTERFACE QUE REALIZA LA CONEXION
     * @param listener es el objeto a quien se le llamara cuando se obtenga la respuesta del servicio rest
     * @param teamID: es el id del equipo al que se le quieren conocer los miembros
     * @param token: es el token generado para identificar al usuario logeado
     */
    fun getTeamMembers(listener:ClubRFEBMTeamPlayerListener, token: String, teamID: Long) {
        Crashlytics.log("Llamada getTeamMatches teamID: $teamID")
        callTeamMembers?.cancel()
        callTeamMembers = rfebmService.getTeamMembers(token, teamID,  Aplicacion.instance.prefs.getInt("isClub", 1))
        callTeamMembers?.enqueue(object : Callback<TeamPlayerResponse> {
            override fun onResponse(call: Call<TeamPlayerResponse>?, response: Response<TeamPlayerResponse>?) {
                if (response?.body() != null && response.body()!!.isOK()) {
                    listener.teamPlayerOK( response.body()!!.members);
                } else {
                    try {
                        listener.teamPlayersKO(response?.body()!!.error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listener.teamPlayersKO(null)
                    }
                }
            }

            override fun onFailure(call: Call<TeamPlayerResponse>?, t: Throwable?) {
                listener.teamPlayersKO(t?.localizedMessage);
            }
        } )
    }

    /***
     * Detener la llamada para obtener miembros de un equipo logueado
     */
    fun stopGetTeamMembers() {
        callTeamMembers?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }


    /***
     * Obtener los jugadores del club, LLAMA AL METODO DE LA INTERFACE QUE REALIZA LA CONEXION
     * @param listener es el objeto a quien se le llamara cuando se obtenga la respuesta del servicio rest
     * @param token: es el token generado para identificar al usuario logeado
     */
    fun getClubPlayers(listener: ClubRFEBMPlayersListener,token: String) {
        Crashlytics.log("Llamada clubplayer")
        callClubPlayers?.cancel()
        callClubPlayers = rfebmService.clubPlayer(token, Aplicacion.instance.prefs.getInt("isClub", 1))
        callClubPlayers?.enqueue(object : Callback<ClubsPlayerResponse> {
            override fun onResponse(call: Call<ClubsPlayerResponse>?, response: Response<ClubsPlayerResponse>?) {
                if (response?.body() != null && response.body()!!.isOK()) {
                    listener.playersOK(response.body()!!.players)
                } else {
                    try {
                        listener.playersKO(response?.body()!!.error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listener.playersKO(null)
                    }
                }
            }

            override fun onFailure(call: Call<ClubsPlayerResponse>?, t: Throwable?) {
                listener.playersKO(t?.localizedMessage)
            }

        })
    }

    /***
     * Detener la llamada para obtener jugadores del club
     */
    fun stopClubPlayer() {
        callClubPlayers?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }


    /***
     * enviar el acta de un partido, LLAMA AL METODO DE LA INTERFACE QUE REALIZA LA CONEXION
     */
    fun enviarActa(listener: ClubRFEBMSendAleApeListener, token:String, idPartido:Long, isAlegacion:Boolean, isLocal:Boolean, file: File, ctx: Context) {
        callSendActa?.cancel()
        var filePart:MultipartBody.Part?= null
        try {
            // If building the part throws, filePart stays null and is still passed to
            // enviarAleApe.
            filePart = prepareFilePart("filete", file, ctx)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: DocumentException) {
            e.printStackTrace()
        }
        val partUserToken = createPartFromString(token)
        // Values are sent as text parts, e.g. idPartido 42 becomes "42" and a Boolean becomes
        // "true" or "false".
        val partIdPartido = createPartFromString(idPartido.toString())
        val partIsAleApe = createPartFromString(isAlegacion.toString())
        val partIsLocal = createPartFromString(isLocal.toString())

        callSendActa = rfebmService.enviarAleApe(filePart, partUserToken, partIdPartido, partIsAleApe, partIsLocal, Aplicacion.instance.prefs.getInt("isClub", 1))
        callSendActa?.enqueue(object : Callback<RestBaseObject> {
            override fun onResponse(call: Call<RestBaseObject>?, response: Response<RestBaseObject>?) {
                // A null body or a call cancelled after the response arrived both report "-" as
                // the error.
                if (response?.body() != null && !call!!.isCanceled) {
                    if (response.body()!!.isOK()) {
                        listener.sendAleApeOK(response.body()!!.isOK())
                    } else {
                        try {
                            // As on the other endpoints, the body's error goes to the listener.
                            listener.sendAleApeKO(response.body()!!.error)
                        } catch (e: Exception) {
                            listener.sendAleApeKO("-")
                        }
                    }
                } else {
                    listener.sendAleApeKO("-")
                }
            }

            override fun onFailure(call: Call<RestBaseObject>?, t: Throwable?) {
                // Failures after cancelSendNotice or a new enviarActa are not reported. The other
                // endpoints do pass cancellation failures to their listeners.
                if (!call!!.isCanceled){
                    listener.sendAleApeKO(t?.localizedMessage)
                }
            }
        })
    }

    /***
     * Detener la llamada para enviar el acta de un partido
     */
    fun cancelSendNotice() {
        callSendActa?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }

    //metodos de apyuda para enviar el acta
    private fun createPartFromString(descriptionString: String): RequestBody {
        // MultipartBody.FORM gives the text part the multipart/form-data media type.
        return RequestBody.create(
            MultipartBody.FORM, descriptionString
        )
    }
    @Throws(IOException::class)
    private fun prepareFilePart(partName: String, file: File, ctx: Context): MultipartBody.Part {

        // The part is always labelled application/pdf whatever the file holds. The uploaded file
        // name is file.name.
        val fileType = "application/pdf"
        val requestFile = RequestBody.create(
            MediaType.parse(fileType),
            file
        )

        return MultipartBody.Part.createFormData(
            partName, file.name, requestFile
        )
    }
    @Throws(IOException::class, DocumentException::class)
    fun obtenerPdf(uriList: List<Uri>, act: Context): File {
        val doc =  Document()
        // Writes result.pdf inside a folder named by app_name under external storage, replacing
        // any earlier file. If the folder does not exist, FileOutputStream throws
        // FileNotFoundException, an IOException.
        var outStream = FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/"+act.resources.getString(R.string.app_name)+"/result.pdf")
        var img:Image? = null;
        PdfWriter.getInstance(doc,outStream)
        doc.open();
        // Each Uri becomes its own page in list order. An empty list still opens and closes the
        // document with no images added.
        try {
            uriList.forEach {
                    // it.path is read as a file-system path.
                    img = Image.getInstance(it.path)
                    // The page size has to be set before newPage for it to apply to the page being
                    // started. Sizing the page to the image makes each page match its picture.
                    doc.setPageSize(img)
                    doc.newPage()
                    // Placing the image at 0,0 with the page sized to it fills the page with no
                    // margin.
                    img?.setAbsolutePosition(0f,0f)
                    doc.add(img)
            }
        } catch (e: Exception) {
            // An image that fails leaves the document unfinished, so its file is closed here.
            outStream.close()
            throw e
        }
        // Closing the document finishes the PDF. The returned File is built from the same path the
        // stream wrote to.
        doc.close()
        return File(Environment.getExternalStorageDirectory().toString() + "/"+act.resources.getString(R.string.app_name)+"/result.pdf")
    }


}
