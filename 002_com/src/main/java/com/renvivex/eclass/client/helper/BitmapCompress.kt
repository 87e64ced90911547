/*
 * Shrinks an image file and saves it as a JPEG beside the requested target path. compressToFile
 * first decodes only the image bounds and hands them to calculateInSampleSize for a sampling
 * factor. It then decodes the reduced bitmap, encodes it to memory at JPEG quality 80 and writes
 * those bytes to the ".jpg" path derived from targetPath.
 */
package com.renvivex.eclass.client.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapCompress {

    fun compressToFile(file: File?, targetPath: String, maxWidth: Int, maxHeight: Int): File? {
        if (file == null || !file.exists()) {
            throw RuntimeException("图片文件不存在")
        } else if (TextUtils.isEmpty(targetPath)) {
            return null
        } else {
            val dir = File(targetPath)
            if (!dir.parentFile.exists()) {
                dir.parentFile.mkdirs()
            }
            dir.deleteOnExit()
            // Cuts the file name at its first "." and appends ".jpg", so "/a/b.png" becomes "/a/b.jpg".
            val nameDot = targetPath.indexOf(".", targetPath.lastIndexOf(File.separatorChar) + 1)
            val fileName =
                if (nameDot >= 0) targetPath.substring(
                    0, nameDot
                ) + ".jpg" else "$targetPath.jpg"
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, options)
            val width = options.outWidth
            val height = options.outHeight
            val inSampleSize =
                calculateInSampleSize(width, height, maxWidth, maxHeight)
            options.inSampleSize = inSampleSize
            options.inJustDecodeBounds = false
            val bitmapSource = BitmapFactory.decodeFile(file.absolutePath, options)
            val baos = ByteArrayOutputStream()
            bitmapSource.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            // Once recycled the bitmap must not be used, and only the encoded bytes in baos
            // remain.
            bitmapSource.recycle()
            val newFile = File(fileName)
            var fos: FileOutputStream? = null
            try {
                if (!newFile.exists()) {
                    newFile.createNewFile()
                }
                fos = FileOutputStream(newFile)
                fos.write(baos.toByteArray())
                fos.flush()
            } catch (e2: Exception) {
                e2.printStackTrace()
            } finally {
                try {
                    fos?.close()
                    baos.close()
                } catch (e3: IOException) {
                    e3.printStackTrace()
                }

            }
            return newFile
        }
    }

    /**
     * Halves each side until it is no larger than its limit, adding 2 to that side's rate per
     * halving, and returns the larger rate. For example, 4000x3000 against 1000x1000 gives 4000 to
     * 2000 to 1000 and 3000 to 1500 to 750, rate 4 each, so 4. When both sides already fit it
     * returns 0, which BitmapFactory treats like 1.
     */
    private fun calculateInSampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        var widthRate = 0
        var heightRate = 0
        var widthTemp = width
        var heightTemp = height
        while (widthTemp > reqWidth) {
            widthTemp /= 2
            widthRate += 2
        }
        while (heightTemp > reqHeight) {
            heightTemp /= 2
            heightRate += 2
        }
        return if (widthRate > heightRate) widthRate else heightRate
    }

}
