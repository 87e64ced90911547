package com.renvivex.eclass.client.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.renvivex.eclass.client.view.board.IImageDisplayView;
import com.renvivex.eclass.client.view.board.ImageDisplayViewBuilder;
import com.renvivex.libpostil.drawer.SimpleShapeDrawer;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.ToolType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The drawing-board engine as the board screens join it: the image view from ImageDisplayViewBuilder, the
 * SimpleShapeDrawer on it, strokes from the view's touches, the postil saved into the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingBoardTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Boolean> canUndo = new ArrayList<>();
    private IImageDisplayView view;
    private SimpleShapeDrawer drawer;

    private void openBoard() {
        view = ImageDisplayViewBuilder.create(context);
        view.getView().layout(0, 0, 400, 300);
        ((TextureView) view.getView()).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        Bitmap white = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        view.setBitmap(white);
        drawer = new SimpleShapeDrawer(view);
        drawer.setUndoRedoListener(new IUndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean undo) {
                canUndo.add(undo);
            }

            @Override
            public void onRedoStateChanged(boolean redo) {
            }
        });
    }

    private void stroke(float fromX, float toX, float y) {
        View v = view.getView();
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (float x = fromX + 10; x < toX; x += 10) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap save() throws Exception {
        File file = new File(context.getCacheDir(), "postil_" + System.nanoTime() + ".jpg");
        drawer.setPath(file.getPath());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean blue(int pixel) {
        return Color.blue(pixel) > 180 && Color.red(pixel) < 90 && Color.green(pixel) < 90;
    }

    private static boolean white(int pixel) {
        return Color.red(pixel) > 230 && Color.green(pixel) > 230 && Color.blue(pixel) > 230;
    }

    @Test
    public void aBrushStrokeIsSavedIntoTheImage() throws Exception {
        openBoard();
        drawer.setToolType(ToolType.BRUSH);
        drawer.setColor(Color.BLUE);
        drawer.setScale(12);
        stroke(50, 350, 150);

        assertEquals(Boolean.TRUE, canUndo.get(canUndo.size() - 1));
        Bitmap saved = save();
        assertEquals(400, saved.getWidth());
        assertTrue(blue(saved.getPixel(200, 150)));
        assertTrue(white(saved.getPixel(200, 100)));
    }

    /** The selector moves the image and draws nothing; the eraser takes out what it crosses; clear empties the board. */
    @Test
    public void selectorDrawsNothingEraserRubsOutClearEmpties() throws Exception {
        openBoard();
        stroke(50, 350, 100); // the drawer starts with the selector
        assertTrue(white(save().getPixel(200, 100)));

        drawer.setToolType(ToolType.BRUSH);
        drawer.setColor(Color.BLUE);
        drawer.setScale(12);
        stroke(50, 350, 150);
        drawer.setToolType(ToolType.ERASER);
        drawer.setScale(40);
        stroke(180, 220, 150);
        Bitmap erased = save();
        assertTrue(blue(erased.getPixel(100, 150)));
        assertTrue(white(erased.getPixel(200, 150)));

        drawer.clearShapes();
        assertTrue(white(save().getPixel(100, 150)));
    }
}
