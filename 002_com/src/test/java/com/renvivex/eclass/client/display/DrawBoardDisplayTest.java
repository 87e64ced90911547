package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.board.drawboard.BoardsManager;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.studentzone.vo.drawboard.BoardBackgroundVO;
import com.renvivex.eclass.client.view.board.DrawBoardActivityVO;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The class exam hands its answer photo to the drawing board (DrawBoardDisplay.start); the student draws on
 * it and saves: the page drawn on is written into a new image (the answer's photo stays), the board is kept for
 * the next visit, and the exam gets the pages back. On the classroom tablets' landscape screen, which sizes the board's bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class DrawBoardDisplayTest extends ClassroomScreenTest {

    /** The display that opens the board (the class exam), as far as start and the board's finish use it. */
    public static final class ExamDisplay extends BaseInteractModuleDisplay {
        static ExamDisplay shown;
        Bundle returned;
        private View view;

        @Override
        public View createView() {
            shown = this;
            view = new View(context);
            return view;
        }

        @Override
        public void handleIntent(Intent intent) {
        }

        @Override
        public void restoreState(Bundle savedInstanceState) {
            returned = savedInstanceState;
        }

        @Override
        public void release() {
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public View getView() {
            return view;
        }
    }

    private static void stroke(View v, float fromX, float toX, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (float x = fromX + 20; x < toX; x += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private TextureView openBoard(ExamDisplay exam, File photo) throws Exception {
        return openBoard(exam, new DrawBoardActivityVO(
                Collections.singletonList(new BoardBackgroundVO(photo.getPath(), "t7", false)), 0), null);
    }

    private TextureView openBoard(ExamDisplay exam, DrawBoardActivityVO pages, Bitmap topic) throws Exception {
        DrawBoardDisplay.Companion.start(exam, pages, topic, 7);
        assertTrue("board shown", settle(() -> find(screen(), TextureView.class) != null));
        TextureView image = find(screen(), TextureView.class);
        image.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        settle(() -> false);
        return image;
    }

    private File photo;
    private ExamDisplay exam;
    private ViewGroup screen;

    /**
     * Drops the service starts that were queued before this test's display (the touch-board dispatcher of a board
     * an earlier test left open keeps asking to bind its service), so that the display host is the next one.
     */
    private void dropStaleStarts() {
        while (org.robolectric.Shadows.shadowOf(app).getNextStartedService() != null) {
            // dropped
        }
    }

    /** A white answer photo, and the class exam on the screen. */
    private void startExam() throws Exception {
        photo = new File(app.getFilesDir(), "answer_" + System.nanoTime() + ".jpg");
        Bitmap white = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExamDisplay.shown = null;
        dropStaleStarts();
        DisplayContextHelper.getInstance().startDisplay(app, new Bundle(), ExamDisplay.class);
        screen = screen();
        assertTrue("exam shown", settle(() -> ExamDisplay.shown != null));
        exam = ExamDisplay.shown;
    }

    @After
    public void closeExam() throws Exception {
        if (exam != null) {
            exam.finish();
            settle(() -> false);
        }
    }

    private Bitmap saved() throws Exception {
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean drawn(int pixel) {
        return Color.blue(pixel) > 180 && Color.red(pixel) < 120;
    }

    @Test
    public void aDrawingOnTheAnswerPhotoIsSavedIntoItAndHandedBack() throws Exception {
        startExam();
        stroke(openBoard(exam, photo), 400, 1500, 540);
        screen.findViewById(R.id.screen_shot_save_tv).performClick();

        assertTrue("handed back", settle(() -> exam.returned != null));
        BoardBackgroundVO page = ((DrawBoardActivityVO) exam.returned.getSerializable("KEY_BACKGROUND")).getBoardBackgroundVOList().get(0);
        assertTrue("the answer photo stays", Color.red(saved().getPixel(320, 180)) > 230);
        assertEquals("t7", page.getTaskId());
        photo = new File(page.getBackgroundPath());
        assertTrue(page.getBackgroundPath(), photo.getName().startsWith("upload_photo_") && page.getReplace());
        assertNotNull("board kept", BoardsManager.Companion.getInstance().getBoard(photo.getPath()));
        assertEquals(1, BoardsManager.Companion.getInstance().getBoard(photo.getPath()).getShapeVO().getShapes().size());
        int mid = saved().getPixel(960, 540);
        assertTrue(Integer.toHexString(mid), drawn(mid));
        int corner = saved().getPixel(5, 5);
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 230);
    }

    /** The board is kept after a save; an edit of the kept board that is cancelled leaves the kept board and the photo as saved. */
    @Test
    public void aCancelledEditOfTheKeptBoardLeavesItAsSaved() throws Exception {
        startExam();
        stroke(openBoard(exam, photo), 400, 1500, 300);
        screen.findViewById(R.id.screen_shot_save_tv).performClick();
        assertTrue("handed back", settle(() -> exam.returned != null));
        photo = new File(((DrawBoardActivityVO) exam.returned.getSerializable("KEY_BACKGROUND")).getBoardBackgroundVOList().get(0).getBackgroundPath());

        stroke(openBoard(exam, photo), 400, 1500, 800);
        screen().findViewById(R.id.cancel_tv).performClick();
        assertTrue("closed", settle(() -> find(screen(), TextureView.class) == null));

        assertEquals(1, BoardsManager.Companion.getInstance().getBoard(photo.getPath()).getShapeVO().getShapes().size());
        assertTrue(drawn(saved().getPixel(960, 300)));
        assertTrue(Color.red(saved().getPixel(960, 800)) > 230);
    }

    /** The exam's add-photo button opens a blank board with the question's screenshot; taken onto the board, it is saved with the drawing as a new photo. */
    @Test
    public void aBlankBoardWithTheQuestionTakenOnIsSavedAsANewPhoto() throws Exception {
        startExam();
        Bitmap question = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        question.eraseColor(Color.RED);
        TextureView image = openBoard(exam, new DrawBoardActivityVO(Collections.emptyList(), 0), question);
        stroke(image, 400, 1500, 700);
        screen.findViewById(R.id.ic_palette_inspect_view).performClick();
        screen.findViewById(R.id.screen_shot_save_tv).performClick();

        assertTrue("handed back", settle(() -> exam.returned != null));
        BoardBackgroundVO page = ((DrawBoardActivityVO) exam.returned.getSerializable("KEY_BACKGROUND")).getBoardBackgroundVOList().get(0);
        photo = new File(page.getBackgroundPath());
        assertTrue(page.getBackgroundPath(), photo.getName().startsWith("upload_photo_") && page.getReplace());
        assertTrue(drawn(saved().getPixel(960, 700)));
        int q = saved().getPixel(128 + 200, 132 + 50);
        assertTrue(Integer.toHexString(q), Color.red(q) > 200 && Color.blue(q) < 80);
        assertTrue(Color.red(saved().getPixel(960, 1000)) > 230);
    }
}
