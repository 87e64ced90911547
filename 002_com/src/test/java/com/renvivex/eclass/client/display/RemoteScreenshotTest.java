package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.remotescreen.DisplayView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** Remote screenshot: the teacher's screen shot is shown, and the student uploads it to the PC. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenshotTest extends ClassroomScreenTest {

    @Test
    public void theTeachersScreenshotIsShownAndUploadedToThePc() throws Exception {
        Bitmap shot = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        TeacherPc.serve("/shot.png", png.toByteArray());
        int uploads = TeacherPc.uploads().size();

        TeacherPc.send(6, 501, "{\"taskId\":\"t1\",\"port\":" + TeacherPc.httpPort
                + ",\"imgUrl\":\"" + TeacherPc.httpPort + "/shot.png\"}");
        assertTrue("screenshot shown", settle(() -> find(screen(), DisplayView.class) != null));
        assertTrue("loaded", settle(() -> !sent("6/2").isEmpty()));

        find(screen(), DisplayView.class).findViewById(R.id.remote_screen_upload_button).performClick();
        assertTrue("uploaded to the PC", settle(() -> TeacherPc.uploads().size() == uploads + 1));
    }

    /** Undo on the tool bar takes back the last of two strokes only, so the first is left to undo. */
    @Test
    public void undoTakesBackOnlyTheLastStroke() throws Exception {
        Bitmap shot = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        TeacherPc.serve("/shot2.png", png.toByteArray());
        int loads = sent("6/2").size();
        TeacherPc.send(6, 501, "{\"taskId\":\"t2\",\"port\":" + TeacherPc.httpPort
                + ",\"imgUrl\":\"" + TeacherPc.httpPort + "/shot2.png\"}");
        assertTrue("loaded", settle(() -> find(screen(), DisplayView.class) != null && sent("6/2").size() > loads));
        DisplayView shown = find(screen(), DisplayView.class);
        TextureView image = find(shown, TextureView.class);
        image.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        for (float y : new float[]{500, 580}) {
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800, y, 0));
            for (float x = 820; x < 1100; x += 20) {
                image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 1100, y, 0));
        }
        View undo = shown.findViewById(R.id.board_tool_bar_undo);
        assertTrue("undo offered", settle(undo::isEnabled));

        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the first stroke is left to undo", undo.isEnabled());
    }
}
