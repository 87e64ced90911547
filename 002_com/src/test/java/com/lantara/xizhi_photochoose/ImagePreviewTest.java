package com.lantara.xizhi_photochoose;

import static com.lantara.xizhi_homework.HomeworkTest.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import cc.ibooker.zmalllib.zimageview.ScaleImageView;

import com.lantara.xizhi_photochoose.activity.ImageViewPreViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The preview shows the picture file it is given, and a tap on the picture closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    @Test
    public void showsTheFileAndATapCloses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF57CAC6);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewPreViewActivity.class)
                .putExtra("filePath", file.getPath());
        ImageViewPreViewActivity preview = Robolectric.buildActivity(ImageViewPreViewActivity.class, intent).setup().get();
        ScaleImageView image = preview.findViewById(R.id.scaleimageview);
        await(() -> image.getDrawable() != null);
        assertTrue(String.valueOf(image.getDrawable().getIntrinsicWidth()), image.getDrawable().getIntrinsicWidth() > 0);

        Thread.sleep(600); // a tap within 500 ms of the last one is dropped (ClickUtil)
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        await(preview::isFinishing);
    }
}
