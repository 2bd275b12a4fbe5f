/*
 * Tests that RestHelper.obtenerPdf writes one PDF page per image into result.pdf in the app-named
 * folder on external storage. Each page takes the size of its image, and the call throws
 * IOException when that folder is missing.
 */
package com.velvenex.misquadclub

import android.net.Uri
import android.os.Environment
import com.itextpdf.text.pdf.PdfReader
import com.velvenex.misquadclub.model.RestHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO

class ImagesToPdfTest : AppTest() {

    private val folder get() = File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name))

    private fun image(width: Int, height: Int): Uri {
        val file = File.createTempFile("foto", ".png")
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
        return Uri.fromFile(file)
    }

    @Test
    fun eachImageBecomesAPageOfItsOwnSize() {
        // The folder must exist first, since the second test shows obtenerPdf throws rather than
        // creating it.
        folder.mkdirs()
        val pdf = RestHelper.getInstance().obtenerPdf(listOf(image(200, 100), image(50, 80)), app)
        assertEquals(File(folder, "result.pdf"), pdf)
        val reader = PdfReader(pdf.path)
        assertEquals(2, reader.numberOfPages)
        // Page sizes are read in page order, so 200x100 followed by 50x80 also shows that the
        // image order was kept.
        assertEquals(listOf(200f, 100f, 50f, 80f),
            (1..2).flatMap { listOf(reader.getPageSize(it).width, reader.getPageSize(it).height) })
    }

    @Test
    fun withoutTheFolderItThrows() {
        folder.deleteRecursively()
        assertThrows(IOException::class.java) { RestHelper.getInstance().obtenerPdf(listOf(image(10, 10)), app) }
    }
}
