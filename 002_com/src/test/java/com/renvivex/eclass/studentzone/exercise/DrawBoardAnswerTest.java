package com.renvivex.eclass.studentzone.exercise;

import static com.renvivex.eclass.studentzone.TestStudentApplication.find;
import static com.renvivex.eclass.studentzone.TestStudentApplication.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory;
import com.renvivex.eclass.studentzone.exercise.ui.helper.CacheHelp;
import com.renvivex.eclass.studentzone.exercise.viewmodel.DrawBoardViewModel;
import com.renvivex.eclass.studentzone.exercise.viewmodel.ImagePickerViewModel;
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO;
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.ui.activity.DrawBoardActivity;
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.BoardService;

/**
 * A drawing answer: the paper's subjective panel opens the drawing board (DrawBoardActivity.start) for a question;
 * the student draws and saves: each page is written to an image file, handed to the picker view model that the
 * paper screen uploads from, and the board is cached for the question. On the tablets' landscape screen, which
 * sizes the board's bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class DrawBoardAnswerTest {

    @Before
    public void openDatabase() {
        StudentDBHelper.INSTANCE.openDatabase("u1");
    }

    @After
    public void closeDatabase() {
        // a finished board is destroyed as Android does, which ends its touch-board binding
        boards.forEach(ActivityController::destroy);
        TestStudentApplication.signOut();
    }

    /** A finger on the screen, a touch screen's device (the writing board's touches come with device id 0). */
    static void stroke(View v, float fromX, float toX, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 1, 1, 0, 1, 1, 1, 0));
        for (float x = fromX + 20; x < toX; x += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 1, 1, 0, 1, 1, 1, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 1, 1, 0, 1, 1, 1, 0));
    }

    private final List<ActivityController<DrawBoardActivity>> boards = new ArrayList<>();

    private final ImagePickerViewModel picker = ViewModelFactory.Companion.getInstance().create(ImagePickerViewModel.class);

    /** The board as a paper's subjective panel opens it. */
    private DrawBoardActivity open(DrawBoardActivityVO pages) {
        Application app = RuntimeEnvironment.getApplication();
        DrawBoardActivity.Companion.start(app, pages, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<DrawBoardActivity> controller = Robolectric.buildActivity(DrawBoardActivity.class, intent).setup();
        boards.add(controller);
        DrawBoardActivity board = controller.get();
        TextureView image = find(board.getWindow().getDecorView(), TextureView.class);
        image.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        return board;
    }

    /** A line drawn across the board's current page. */
    private static DrawBoardActivity draw(DrawBoardActivity board, float y) {
        stroke(find(board.getWindow().getDecorView(), TextureView.class), 400, 1500, y);
        return board;
    }

    /** Saves the board and returns the pages' thumbnails as the picker view model gets them. */
    private List<BoardThumbVO> save(DrawBoardActivity board) {
        picker.reset();
        board.findViewById(R.id.save_tv).performClick();
        TestStudentApplication.waitFor(() -> picker.getThumbs().getValue() != null && board.isFinishing());
        return picker.getThumbs().getValue();
    }

    static boolean drawn(Bitmap saved, int y) {
        int pixel = saved.getPixel(960, y);
        return Color.blue(pixel) > 180 && Color.red(pixel) < 120;
    }

    @Test
    public void aDrawingIsSavedAsTheAnswersImageAndHandedToThePaper() throws Exception {
        DrawBoardActivity board = draw(open(new DrawBoardActivityVO(Collections.emptyList(), "t1", "q1", 0, 0)), 540);
        List<BoardThumbVO> thumbs = save(board);

        List<String> paths = picker.getPickedPaths().getValue();
        assertEquals(1, paths.size());
        assertEquals(paths.get(0), thumbs.get(0).getBackgroundPath());
        assertTrue(thumbs.get(0).getReplace());
        Bitmap saved = BitmapFactory.decodeFile(paths.get(0));
        assertTrue(drawn(saved, 540));
        assertTrue(Color.red(saved.getPixel(960, 900)) > 230);
        // the board is cached for the question under the saved file, so the next visit restores it
        Map<String, BoardVO> cached = CacheHelp.Companion.getInstance().loadByTaskAndQuestion("t1", "q1");
        assertNotNull(cached.get(paths.get(0)));
        assertEquals(1, cached.get(paths.get(0)).getShapeVO().getShapes().size());
    }

    /**
     * The panel opens the board again on the answer's saved page (its thumbnail, current index past it): the page
     * comes back from the cache with its drawing and keeps its file, and a new page is added after it.
     */
    @Test
    public void aSavedDrawingComesBackWhenTheBoardIsOpenedAgain() throws Exception {
        String first = save(draw(open(new DrawBoardActivityVO(Collections.emptyList(), "t1", "q2", 0, 0)), 300))
                .get(0).getBackgroundPath();

        DrawBoardActivityVO again = new DrawBoardActivityVO(
                Collections.singletonList(new BoardThumbVO(first, "", false, 1)), "t1", "q2", 1, 1);
        DrawBoardActivity board = open(again);
        TextView pages = board.findViewById(R.id.pages_number_tv);
        TestStudentApplication.waitFor(() -> "2 / 2".equals(pages.getText().toString()));
        draw(board, 800);
        List<BoardThumbVO> thumbs = save(board);

        assertEquals(2, thumbs.size());
        assertEquals(first, thumbs.get(0).getBackgroundPath());
        assertFalse(thumbs.get(0).getReplace());
        assertTrue(thumbs.get(1).getReplace());
        assertTrue(drawn(BitmapFactory.decodeFile(first), 300));
        assertTrue(drawn(BitmapFactory.decodeFile(thumbs.get(1).getBackgroundPath()), 800));
        assertEquals(1, CacheHelp.Companion.getInstance().loadByTaskAndQuestion("t1", "q2")
                .get(first).getShapeVO().getShapes().size());
    }

    /**
     * The board opened on a page whose background is a photo of another shape than the screen (a wide one, which
     * the board shows fitted across its middle): the line drawn across the board's middle is saved across the
     * middle of the photo.
     */
    @Test
    public void aDrawingOnAPhotoIsSavedWhereItLiesOnThePhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide_photo.png");
        Bitmap white = Bitmap.createBitmap(1920, 540, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DrawBoardActivity board = open(new DrawBoardActivityVO(
                Collections.singletonList(new BoardThumbVO(photo.getPath(), "p1", false, 1)), "t1", "q5", 0, 1));
        // the page has its photo once the board shows it
        DrawBoardViewModel pages = ReflectionHelpers.callInstanceMethod(board, "getDrawBoardViewModel");
        TestStudentApplication.waitFor(() -> pages.getContentLiveData().getValue() != null
                && photo.getPath().equals(pages.getContentLiveData().getValue().getBackgroundPath()));

        Bitmap saved = BitmapFactory.decodeFile(save(draw(board, 540)).get(0).getBackgroundPath());
        assertEquals(540, saved.getHeight());
        assertTrue(drawn(saved, 270));
    }

    /** Undo takes back the last stroke only: the one drawn before it is still saved. */
    @Test
    public void undoTakesBackOnlyTheLastStroke() throws Exception {
        DrawBoardActivity board = draw(draw(open(new DrawBoardActivityVO(Collections.emptyList(), "t1", "q4", 0, 0)), 300), 800);
        board.findViewById(R.id.board_tool_bar_undo).performClick();
        Bitmap saved = BitmapFactory.decodeFile(save(board).get(0).getBackgroundPath());
        assertTrue(drawn(saved, 300));
        assertFalse(drawn(saved, 800));
    }

    /**
     * The tablet's writing board: connected, the screen no longer draws and the board's stroke is drawn on the page
     * and saved with it; disconnected, the screen draws again. Each shows its toast.
     */
    @Test
    public void aWritingBoardDrawsInPlaceOfTheScreenWhileConnected() throws Exception {
        BoardService.start();
        DrawBoardActivity board = open(new DrawBoardActivityVO(Collections.emptyList(), "t1", "q3", 0, 0));
        TestStudentApplication.waitFor(() -> BoardService.serves(find(board.getWindow().getDecorView(), TextureView.class)));
        BoardService.connect(1920, 1080);
        assertEquals(board.getString(R.string.board_connected), toast());
        draw(board, 300);
        BoardService.stroke(16384, 32768, 22000, 32768, 27000, 32768, 32768, 32768, 38000, 32768, 44000, 32768, 49152, 32768);
        BoardService.disconnect();
        assertEquals(board.getString(R.string.board_disconnected), toast());
        Bitmap saved = BitmapFactory.decodeFile(save(draw(board, 800)).get(0).getBackgroundPath());
        assertFalse(drawn(saved, 300));
        assertTrue(drawn(saved, 540) && drawn(saved, 800));
    }

    /**
     * A writing board of another shape than the screen (twice as wide for its height): its whole surface is fitted
     * across the screen's middle, so a stroke a quarter down the board lies a quarter down that band, not a quarter
     * down the screen.
     */
    @Test
    public void aWiderWritingBoardsStrokeIsFittedAcrossTheMiddle() throws Exception {
        BoardService.start();
        DrawBoardActivity board = open(new DrawBoardActivityVO(Collections.emptyList(), "t1", "q6", 0, 0));
        TestStudentApplication.waitFor(() -> BoardService.serves(find(board.getWindow().getDecorView(), TextureView.class)));
        BoardService.connect(1920, 540);
        BoardService.stroke(16384, 16384, 22000, 16384, 27000, 16384, 32768, 16384, 38000, 16384, 44000, 16384, 49152, 16384);
        shadowOf(board.getMainLooper()).idle();
        Bitmap saved = BitmapFactory.decodeFile(save(board).get(0).getBackgroundPath());
        assertTrue(drawn(saved, 405));
        assertFalse(drawn(saved, 270));
    }
}
