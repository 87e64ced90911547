package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.photo.ImageUploadView;
import com.renvivex.eclass.client.view.photo.TakePhotoView;
import com.renvivex.eclass.client.view.remotescreen.CheckableButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** Take photo: the teacher asks for a photo, the student takes it on the camera screen and uploads it to the PC, the teacher ends it. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest extends ClassroomScreenTest {

    @Test
    public void theTeachersRequestOpensTheCameraAndThePhotoTakenIsUploadedToThePc() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TeacherPc.send(5, 501, "{\"taskId\":\"t1\"}");
        assertTrue("camera shown", settle(() -> find(screen(), TakePhotoView.class) != null));
        TakePhotoView camera = find(screen(), TakePhotoView.class);
        camera.onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        camera.enableTakePhoto();
        camera.findViewById(R.id.take_picture_view).performClick();

        assertTrue("photo taken", settle(() -> find(screen(), ImageUploadView.class).getVisibility() == View.VISIBLE));
        int uploads = TeacherPc.uploads().size();
        find(screen(), ImageUploadView.class).findViewById(R.id.upload_image_view).performClick();
        assertTrue("uploaded to the PC", settle(() -> TeacherPc.uploads().size() > uploads));
        assertTrue(TeacherPc.uploads().toString(), TeacherPc.uploads().get(uploads).startsWith("s1 c1 "));
        CheckableButton upload = find(screen(), ImageUploadView.class).findViewById(R.id.upload_image_view);
        assertTrue("upload shown done", settle(upload::isChecked));

        // a retake brings the camera back for another photo (the shutter takes one tap a second)
        find(screen(), ImageUploadView.class).findViewById(R.id.re_take_photo_view).performClick();
        assertTrue("camera back", settle(() -> find(screen(), ImageUploadView.class).getVisibility() == View.GONE));
        Thread.sleep(1100);
        camera.findViewById(R.id.take_picture_view).performClick();
        assertTrue("second photo taken", settle(() -> find(screen(), ImageUploadView.class).getVisibility() == View.VISIBLE));

        TeacherPc.send(5, 504, "{\"taskId\":\"t1\"}");
        assertTrue("closed", settle(() -> find(screen(), TakePhotoView.class) == null));
    }
}
