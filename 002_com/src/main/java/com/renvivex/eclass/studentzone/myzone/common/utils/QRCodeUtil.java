/*
 * Renders text as a QR code bitmap. zxing encodes the text into a bit matrix at the requested
 * size, each bit is painted in one of two given colors, and the bitmap is then cut down to a
 * square around the set bits.
 */
package com.renvivex.eclass.studentzone.myzone.common.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 描述: 二维码工具类
 */
public class QRCodeUtil {


    /**
     * Returns null for empty text, a size of zero or less or an encoding failure. Otherwise it returns a
     * bitmap cropped to the code's bounds, which can be smaller than requested.
     */
    public static Bitmap createQRCode(String str, int widthPix, int heightPix,
                                      String characterSet, String correction, String margin, int finderColor, int whiteColor) {
        if (TextUtils.isEmpty(str)) {
            return null;

        }

        if (widthPix <= 0 || heightPix <= 0) {
            return null;
        }


        try {
            // 生成二维矩阵,编码时指定大小
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            // Each hint is added only when given, so an empty argument leaves zxing's default for
            // it.
            if (!TextUtils.isEmpty(characterSet)) {
                hashtable.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(correction)) {
                hashtable.put(EncodeHintType.ERROR_CORRECTION, correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hashtable.put(EncodeHintType.MARGIN, margin);
            }
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, widthPix, heightPix, hashtable);
            // 二维矩阵转为一维像素数组,也就是一直横着排了


            int[] pixels = new int[widthPix * heightPix];
            // Pixels are filled row by row: (x, y) goes to index y * widthPix + x, so with
            // widthPix 200 the pixel (3, 2) lands at 403; set bits get finderColor and clear bits
            // get whiteColor.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = finderColor;
                    } else {
                        pixels[y * widthPix + x] = whiteColor;
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            // cropQRCode hands back the uncropped bitmap whenever it cannot crop.
            bitmap = cropQRCode(matrix, bitmap);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Only WriterException is caught here; other runtime exceptions from encoding reach the
        // caller.
        return null;
    }


    /**
     * 对生成的二维码进行裁剪
     */
    private static Bitmap cropQRCode(BitMatrix matrix, Bitmap bitmap) {
        // The bounds are the top-left and bottom-right set bits of the matrix.
        try {
            //1. 求范围
            int[] left = matrix.getTopLeftOnBit();
            int[] right = matrix.getBottomRightOnBit();

            int startX = left[0];
            int startY = left[1];

            int endX = right[0];
            int endY = right[1];
            // Crops only when the first set bit is clear of the top and left edges and the bounds
            // have a positive width and height; a code that touches x = 0 or y = 0 is returned as
            // drawn.
            if (startX > 0 && startY > 0 && startX < endX && startY < endY) {
                //2. 获得二维码最小包含的范围
                int width2 = endX - startX;
                int height2 = endY - startY;

                // The square's side is the larger span: start (10, 12) and end (190, 186) give
                // spans of 180 and 174, so a 180 by 180 square is cut from (10, 12).
                int width1 = width2 > height2 ? width2 : height2;
                // 3. 截取包含该范围的最小正方形


                return Bitmap.createBitmap(bitmap, startX, startY, width1, width1);
            }
        } catch (Exception e) {
            // If the square runs past the bitmap's edge, createBitmap throws and the uncropped
            // bitmap is returned.
            e.printStackTrace();
        }
        return bitmap;
    }

}
