/*
 * Renders text as a QR code bitmap. zxing encodes it to a bit matrix at the requested size with
 * optional charset, error-correction and margin hints. Each set bit becomes the dark colour, the
 * rest the light colour, and the result is cropped to the code's on-bits. Returns null for empty
 * content, a non-positive size or an encoding failure.
 */
package com.renvivex.eclass.studentzone.common.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

    /**
     * 生成二维码Bitmap
     *
     * @param content         内容
     * @param widthPix        图片宽度
     * @param heightPix       图片高度
     * @param character_set   编码方式（一般使用UTF-8）
     * @param error_correction 容错级别
     * @param margin          空白边距（二维码与边框的空白区域）
     * @param color_black     黑色色块
     * @param color_white     白色色块
     * @return 二维码Bitmap，失败时为null
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String character_set, String error_correction, String margin, int color_black, int color_white) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 宽和高>0
        if (widthPix <= 0 || heightPix <= 0) {
            // A size of zero is also rejected, since a bitmap needs both sides above zero.
            return null;
        }
        try {
            /* 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();

            // Each hint is added only when given, leaving the library default otherwise.
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set); // 字符转码格式设置
            }

            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);// 容错级别设置
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin); // 空白边距设置
            }

            /* 2.设置二维码的QRCodeWriter */
            QRCodeWriter writer = new QRCodeWriter();
            // The requested width and height are the output size; the writer scales the code
            // modules to fill it.
            BitMatrix encode = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            /* 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthPix * heightPix];

            // Row-major fill: pixel (x, y) goes to index y * width + x, the layout setPixels reads
            // with stride widthPix.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    //bitMatrix.get(x,y)方法返回true的时候(即该位置是二维码的一部分的时候)需要染色
                    if (encode.get(x, y)) {
                        pixels[y * widthPix + x] = color_black;//黑色色块像素设置
                    } else {
                        pixels[y * widthPix + x] = color_white;// 白色色块像素设置
                    }
                }
            }

            /* 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            // 裁掉二维码四周的空白
            return createCenterBitmap(encode, bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Crops to a square starting at the top-left on-bit, its side the larger of the two on-bit
     * spans. Both top-left coordinates must be above zero and the spans non-empty, or the
     * uncropped bitmap is returned. Example: on-bits from (20, 20) to (179, 179) give a 159 px
     * square at (20, 20).
     */
    private static Bitmap createCenterBitmap(BitMatrix matrix, Bitmap oldBitmap) {
        try {
            int[] tl = matrix.getTopLeftOnBit();
            int[] br = matrix.getBottomRightOnBit();
            int tlX = tl[0], tlY = tl[1], brX = br[0], brY = br[1];
            if (tlX > 0 && tlY > 0 && tlX < brX && tlY < brY) {
                int l = Math.max(brX - tlX, brY - tlY);
                return Bitmap.createBitmap(oldBitmap, tlX, tlY, l, l);
            }
        } catch (Exception e) {
            // A crop that runs past the bitmap makes createBitmap throw, and the uncropped bitmap
            // is returned instead.
            e.printStackTrace();
        }
        return oldBitmap;
    }
}
