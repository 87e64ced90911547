package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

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
}
