/*
 * Builds a square QR code Bitmap from a string, optionally with a logo in the centre. The public
 * createQrCode overloads fill in defaults (200 pixels, level M, no logo) and all lead to the
 * four-argument version. That version scales the logo, works out where it sits, sets the ZXing
 * hints and hands off to renderBitmap. renderBitmap encodes the content into a bit matrix and
 * writes one ARGB pixel per cell, letting non-transparent logo pixels replace the code inside the
 * logo's square. An encoding failure is logged through RLog and turns into a null result.
 */
package com.renvivex.commons.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成工具类
 */
public class QRUtil {

    private static final String TAG = "QRUtil";
    /**
     * Passed as the ZXing MARGIN hint, so no quiet zone is requested around the code.
     */
    private static final int DEFAULT_MARGIN = 0;
    private static final String UTF_8 = "utf-8";
    public static final int DEFAULT_QR_SIZE = 200;
    /**
     * Used by the overloads that take no correction level.
     */
    private static final ErrorCorrectionLevel DEFAULT_ERROR_CORRECTION_LEVEL = ErrorCorrectionLevel.M;

    private QRUtil() {
    }

    /**
     * 创建默认尺寸的二维码
     *
     * @param content 需要编码的内容
     */
    public static Bitmap createQrCode(String content) {
        return createQrCode(content, DEFAULT_QR_SIZE);
    }

    /**
     * 创建定制尺寸的二维码
     *
     * @param content 需要编码的内容
     * @param size    图片尺寸
     */
    public static Bitmap createQrCode(String content, int size) {
        return createQrCode(content, size, DEFAULT_ERROR_CORRECTION_LEVEL);
    }

    /**
     * 创建定制尺寸和纠错级别的二维码
     *
     * @param content          需要编码的内容
     * @param size             二维码尺寸
     * @param correctionLevel  二维码纠错级别
     */
    public static Bitmap createQrCode(String content, int size, ErrorCorrectionLevel correctionLevel) {
        return createQrCode(content, size, null, correctionLevel);
    }

    /**
     * 创建默认纠错级别的带logo的二维码
     *
     * @param content 需要编码的内容
     * @param size    二维码尺寸
     * @param logo    logo Bitmap， 不传(NULL)时 生成纯二维码
     */
    public static Bitmap createQrCode(String content, int size, Bitmap logo) {
        return createQrCode(content, size, logo, DEFAULT_ERROR_CORRECTION_LEVEL);
    }

    /**
     * 创建定制尺寸和纠错级别的带logo的二维码
     *
     * @param content         需要编码的内容
     * @param size            二维码尺寸
     * @param logo            logo Bitmap， 不传(NULL)时 生成纯二维码
     * @param correctionLevel 二维码纠错级别
     */
    public static Bitmap createQrCode(String content, int size, Bitmap logo, ErrorCorrectionLevel correctionLevel) {
        // Null or empty content returns null before any encoding, so callers must handle a null
        // Bitmap.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {

            Bitmap scaleLogo = getScaleLogo(logo, size);

            // Without a logo, width and height stay 0, so the logo rectangle test in renderBitmap
            // never matches. With a 40x40 scaled logo on a size of 200, the offsets are (200-40)/2
            // = 80, and the logo covers x and y from 80 to 119.
            int offsetX = size / 2;
            int offsetY = size / 2;
            int scaleWidth = 0;
            int scaleHeight = 0;
            if (scaleLogo != null) {
                scaleWidth = scaleLogo.getWidth();
                scaleHeight = scaleLogo.getHeight();
                offsetX = (size - scaleWidth) / 2;
                offsetY = (size - scaleHeight) / 2;
            }

            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, UTF_8);
            hints.put(EncodeHintType.ERROR_CORRECTION, correctionLevel);
            hints.put(EncodeHintType.MARGIN, DEFAULT_MARGIN);
            return renderBitmap(content, size, scaleLogo, offsetX, offsetY, scaleWidth, scaleHeight, hints);
        } catch (WriterException e) {
            RLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Fills a size-by-size pixel array in row-major order (index y*size+x) from the QR matrix,
     * overlaying the logo rectangle given by the offsets and scaled dimensions.
     */
    private static Bitmap renderBitmap(String content, int size, Bitmap logo, int offsetX, int offsetY, int scaleWidth, int scaleHeight, Map<EncodeHintType, Object> hints) throws WriterException {
        QRCodeWriter writer = new QRCodeWriter();
        // Width and height are both size; the loops below read only cells 0 to size-1 in each
        // direction.
        BitMatrix qrBitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);

        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (x >= offsetX && x < offsetX + scaleWidth && y >= offsetY && y < offsetY + scaleHeight) {
                    // Logo coordinates are relative to the logo's top-left corner, so (offsetX,
                    // offsetY) maps to the logo's pixel (0, 0).
                    int logoPixel = logo == null ? 0 : logo.getPixel(x - offsetX, y - offsetY);
                    // Only fully transparent logo pixels (value 0) let the QR module show through;
                    // any other value, including partly transparent ones, is copied as is.
                    if (logoPixel == Color.TRANSPARENT) {
                        pixels[y * size + x] = qrBitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    } else {
                        pixels[y * size + x] = logoPixel;
                    }
                } else {
                    if (qrBitMatrix.get(x, y)) {
                        pixels[y * size + x] = Color.BLACK;
                    } else {
                        pixels[y * size + x] = Color.WHITE;
                    }
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A stride of size matches the row-major layout used when the array was filled.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    /**
     * Scales the logo to fit inside a square one fifth of the QR size while keeping its aspect
     * ratio. For example, size 200 and a 100x50 logo give a target of 40, ratios 0.4 and 0.8, and
     * a chosen 0.4, so the result is 40x20. Returns null when there is no logo.
     */
    private static Bitmap getScaleLogo(Bitmap logo, int size) {
        if (logo == null) {
            return null;
        }
        // 缩放logo到二维码尺寸的1／5
        Matrix matrix = new Matrix();
        float targetScaleSize = size * 1.0f / 5;
        float scaleWidthRatio = targetScaleSize / logo.getWidth();
        float scaleHeightRatio = targetScaleSize / logo.getHeight();
        // 设定按照宽或者高中较小的一个进行缩放
        float minScaleRatio = Math.min(scaleWidthRatio, scaleHeightRatio);
        matrix.postScale(minScaleRatio, minScaleRatio);
        // Filtering is enabled, so the downscaled logo is smoothed, and its edge pixels may come
        // out partly transparent.
        return Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
    }
}
