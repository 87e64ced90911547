/*
 * Carries one drawing board's shapes, background and merged image paths, task id and flags, and
 * turns it to and from a Base64 text string using Java serialization. converterClassInfo writes
 * the object with ObjectOutputStream and encodes the bytes, and revertClassInfo reverses those
 * steps. copy gives a new board with its own ShapeVO, while the path strings are shared as-is.
 */
package com.renvivex.eclass.studentzone.vo.drawboard

import android.util.Base64
import com.renvivex.libpostil.shape.ShapeVO
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class BoardVO(
        var shapeVO: ShapeVO,
        var backgroundBitmapPath: String = DEFAULT_BACKGROUND_PATH,
        var replace: Boolean = true,
        var taskId: String,
        // 原始背景图
        var originBackgroundBitmapPath:String = DEFAULT_BACKGROUND_PATH,
        // 背景与笔迹的合并图
        var bgWithShapesPath:String = DEFAULT_BACKGROUND_PATH,
        // 原始背景与笔迹的合并图
        var oriBgWithShapesPath:String = DEFAULT_BACKGROUND_PATH,
        var enhanced:Boolean = true
):Serializable {

    /**
     * 复制时同时复制shapeVO，避免与原对象共享引用
     */
    fun copy():BoardVO {
        return BoardVO(
                shapeVO = this.shapeVO.copy(),
                backgroundBitmapPath = this.backgroundBitmapPath,
                replace = this.replace,
                taskId = this.taskId,
                originBackgroundBitmapPath = this.originBackgroundBitmapPath,
                bgWithShapesPath = this.bgWithShapesPath,
                oriBgWithShapesPath = this.oriBgWithShapesPath,
                enhanced = this.enhanced
        )
    }

    companion object {

        /**
         * Marker value that all four image paths default to when no real file path is set.
         */
        const val DEFAULT_BACKGROUND_PATH:String = "default_background_path"
        @Throws(IOException::class)
        fun revertClassInfo(data: String): BoardVO {
            // Removes CRLF pairs from the text before it is Base64-decoded.
            val dataBytes = data.replace("\r\n", "").toByteArray()
            val bytes = Base64.decode(dataBytes, Base64.DEFAULT)
            val objectInputStream = ObjectInputStream(ByteArrayInputStream(bytes))
            // If reading the object fails, an empty board with a blank taskId is returned in its
            // place. A bad stream header is not caught here, because ObjectInputStream's
            // constructor throws IOException before this point.
            val readObject = try {
                objectInputStream.readObject()
            } catch (e: Exception) {
                BoardVO(ShapeVO(), taskId = "")
            }
            objectInputStream.close()
            // The cast throws ClassCastException if the stream held some other type.
            return readObject as BoardVO
        }

        fun converterClassInfo(data: BoardVO): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(data)
            // The stream must be closed, which flushes it, before the byte array is taken, or the
            // serialized data could be cut short.
            objectOutputStream.close()
            // Base64.DEFAULT wraps the output into lines, which revertClassInfo accepts.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        }
    }
}
