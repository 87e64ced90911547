package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.view.LockView;
import com.renvivex.eclass.client.view.StudentMutualScoreView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.TeacherPc;

/** The mutual score, a classmate's picture scored and marked, the score back to the PC. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MutualScoreTest extends ClassroomScreenTest {

    @Test
    public void theStudentScoresAClassmatesPictureAndTheScoreReachesThePc() throws Exception {
        // The class the control service found (ACTION_CLASS_DISCOVERED): the upload's classId header.
        UserHelper.getInstance().setClassId("c1");
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        TeacherPc.serve("/ms/p1.png", png.toByteArray());
        TeacherPc.send(19, 501, "{\"taskId\":\"m1\",\"receiverId\":\"s2\",\"pictureUrl\":\"http://127.0.0.1:"
                + TeacherPc.httpPort + "/ms/p1.png\"}");
        assertTrue("picture shown", settle(() -> {
            StudentMutualScoreView view = find(screen(), StudentMutualScoreView.class);
            return view != null && view.findViewById(R.id.linearLayoutImageLoading).getVisibility() == View.GONE;
        }));
        StudentMutualScoreView view = find(screen(), StudentMutualScoreView.class);

        view.findViewById(R.id.frameLayoutScore).performClick();
        PopupWindow scores = shadowOf(app).getLatestPopupWindow();
        assertTrue("scores shown", scores != null && scores.isShowing());
        ((ViewGroup) scores.getContentView()).getChildAt(2).performClick();

        int uploads = TeacherPc.uploads().size();
        view.findViewById(R.id.checkableButtonUpload).performClick();
        assertTrue("score sent", settle(() -> !sent("19/1").isEmpty()));
        String score = sent("19/1").get(0);
        assertTrue(score, score.contains("\"star\":3") && score.contains("\"receiverId\":\"s2\"")
                && score.contains("\"studentId\":\"s1\""));
        assertTrue(TeacherPc.uploads().toString(), TeacherPc.uploads().size() > uploads);

        TeacherPc.send(19, 502, "{}");
        assertTrue("closed", settle(() -> find(screen(), StudentMutualScoreView.class) == null));
    }

    @Test
    public void theResultShowsTheScoreTheRemarkerAndTheMarkedPicture() throws Exception {
        Bitmap marked = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        marked.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        marked.compress(Bitmap.CompressFormat.PNG, 100, png);
        TeacherPc.serve("/ms/r1.png", png.toByteArray());
        TeacherPc.send(19, 503, "{\"star\":2,\"remarkName\":\"Tom\",\"pictureUrl\":\"/ms/p1.png\","
                + "\"remarkUrl\":\"http://127.0.0.1:" + TeacherPc.httpPort + "/ms/r1.png\"}");
        assertTrue("result shown", settle(() -> screen().findViewById(R.id.textViewRemark) != null));
        assertEquals(app.getString(R.string.mutual_score_2) + "，" + app.getString(R.string.remarker, "Tom"),
                ((TextView) screen().findViewById(R.id.textViewRemark)).getText().toString());
        ImageView picture = screen().findViewById(R.id.zoomImageView);
        assertTrue("marked picture shown", settle(() -> {
            if (!(picture.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        }));

        TeacherPc.send(19, 502, "{}");
        assertTrue("closed", settle(() -> screen().findViewById(R.id.textViewRemark) == null));
    }

    @Test
    public void whileClassmatesScoreTheScreenIsLockedOnTopUntilClassGoesOn() throws Exception {
        TeacherPc.send(19, 504, "{\"isEvaluating\":1}");
        assertTrue("locked on top", settle(() -> find(screen(), LockView.class) != null
                && find(screen(), LockView.class).isShown()));
        assertTrue(text(screen()), text(screen()).contains(app.getString(R.string.showing)));

        TeacherPc.send(19, 504, "{\"isEvaluating\":0}");
        assertTrue("released", settle(() -> find(screen(), LockView.class) == null));
    }
}
