package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.photo.ImageUploadView;
import com.renvivex.eclass.client.view.photo.TakePhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** J8 (take photo): the teacher asks for a photo, the student takes it on the camera screen, the teacher ends it. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest extends ClassroomScreenTest {

    @Test
    public void theTeachersRequestOpensTheCameraAndThePhotoIsShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TeacherPc.send(5, 501, "{\"taskId\":\"t1\"}");
        assertTrue("camera shown", settle(() -> find(screen(), TakePhotoView.class) != null));
        TakePhotoView camera = find(screen(), TakePhotoView.class);
        camera.onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        camera.enableTakePhoto();
        camera.findViewById(R.id.take_picture_view).performClick();

        assertTrue("photo taken", settle(() -> find(screen(), ImageUploadView.class).getVisibility() == View.VISIBLE));

        TeacherPc.send(5, 504, "{\"taskId\":\"t1\"}");
        assertTrue("closed", settle(() -> find(screen(), TakePhotoView.class) == null));
    }
}
