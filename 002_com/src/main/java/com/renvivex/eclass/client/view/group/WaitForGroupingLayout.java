/*
 * A waiting screen with a blurred background. setBackGround decodes the image resource at one
 * fifth of the screen size on a background thread and blurs it with RenderScript. It then sets the
 * result on the UI thread. When decoding yields no bitmap, it sets the plain resource instead.
 */
package com.renvivex.eclass.client.view.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvivex.commons.utils.BitmapUtils;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.utils.SystemUtil;

public class WaitForGroupingLayout extends FrameLayout {
    public WaitForGroupingLayout(Context context) {
        this(context, null);
    }

    public WaitForGroupingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaitForGroupingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.wait_for_grouping_layout, this);
    }

    /**
     * 设置带有毛玻璃效果的背景
     */
    public void setBackGround(final int backgroundResId) {

        // params[0] and params[1] are the target width and height passed to execute. A 1080x1920
        // screen gives 216x384, which cuts the decode and blur work.
        new AsyncTask<Integer, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Integer... params) {
                Bitmap originBitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), backgroundResId, params[0], params[1]);
                return blurBitmap(originBitmap);
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                // blurBitmap returns null only when decoding gave null, and then the unblurred
                // resource is used.
                if (bitmap != null) {
                    setBackground(new BitmapDrawable(getResources(), bitmap));
                } else {
                    setBackgroundResource(backgroundResId);
                }
            }

        }.execute(SystemUtil.getScreenWidth() / 5, SystemUtil.getScreenHeight() / 5);
    }

    /**
     * 对图片进行毛玻璃处理
     *
     * @param originBitmap 原始的图片
     */
    private Bitmap blurBitmap(Bitmap originBitmap) {
        if (originBitmap == null) {
            return null;
        }
        // The output bitmap matches the source size in ARGB_8888, the format of the four 8-bit
        // channels Element.U8_4 works on.
        Bitmap blurredBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(getContext().getApplicationContext());
        if (renderScript != null) {
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation allIn = Allocation.createFromBitmap(renderScript, originBitmap);
            Allocation allOut = Allocation.createFromBitmap(renderScript, blurredBitmap);
            // The radius must lie in the range (0, 25] that ScriptIntrinsicBlur accepts. On an
            // image at one fifth of screen size, 20 pixels spread to about 100 screen pixels once
            // stretched.
            scriptIntrinsicBlur.setRadius(20f);
            scriptIntrinsicBlur.setInput(allIn);
            scriptIntrinsicBlur.forEach(allOut);
            // Copies the blurred pixels from the allocation back into the bitmap that is returned.
            allOut.copyTo(blurredBitmap);
            // The source bitmap is no longer needed once the blurred copy exists, so its pixel
            // memory is freed, and the RenderScript context is destroyed.
            originBitmap.recycle();
            renderScript.destroy();
        }
        return blurredBitmap;
    }
}
