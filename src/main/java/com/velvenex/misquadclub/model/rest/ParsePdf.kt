/*
 * Downloads the given URL on a background thread into pdfRes.pdf in an app-named folder of
 * internal storage. It returns the file (null if absent) paired with an error text: the response
 * code on a non-200 reply, the exception message on failure, or null on success.
 */
package com.velvenex.misquadclub.model.rest

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.util.Log
import com.velvenex.misquadclub.Aplicacion
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.pojos.PdfClassParse
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

open class ParsePdf : AsyncTask<PdfClassParse, Void, Pair<File?, String?>>() {

  @SuppressLint("DefaultLocale", "PrivateResource")
  override fun doInBackground(vararg params: PdfClassParse): Pair<File?, String?> {
    val fileDir = Aplicacion.instance.filesDir
    val dirName = params[0].act.resources.getString(R.string.app_name)
    val dir = File(fileDir, dirName)
    dir.mkdir()
    val targetFileName = "pdfRes.pdf"
    val targetFile = File(dir, targetFileName)

    // Removes the previous download, so a non-200 reply returns no file.
    if (targetFile.exists()) {
      targetFile.delete()
    }

    var bytesRead: Int
    var input: InputStream? = null
    var connection: HttpURLConnection? = null
    return try {
      val url = URL(params[0].url)
      connection = url.openConnection() as HttpURLConnection
      val responseCode = connection.responseCode
      if (responseCode != 200) {
        return Pair(if (targetFile.exists()) targetFile else null, "RC: " + connection.responseCode)
      }
      // download the file
      input = connection.inputStream
      FileOutputStream(targetFile).use { output ->
        val mBuffer = ByteArray(4096)
        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        bytesRead = input.read(mBuffer)
        while (bytesRead != -1) {
          output.write(mBuffer, 0, bytesRead)
          bytesRead = input.read(mBuffer)
        }
        output.flush()
      }
      Pair(if (targetFile.exists()) targetFile else null, null)
    } catch (e: Exception) {
      Log.e("error", e.localizedMessage)
      e.printStackTrace()
      // A failure midway can leave a partly written file, which is returned with the message.
      Pair(if (targetFile.exists()) targetFile else null, e.localizedMessage)
    } finally {
      input?.close()
      connection?.disconnect()
    }
  }

}
