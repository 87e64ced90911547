/*
 * Caches annotation shapes in an off-screen ARGB_4444 bitmap and copies that cache onto the
 * display canvas. setBoardSize must run first: it creates the bitmap and its canvas and marks the
 * cache dirty, and draw does nothing until then. draw repaints every shape into the cache only
 * when dirty, then copies either the whole cache into bitmapRect or, after drawPreview set
 * cropped, the bitmapRect part into boardRect. rotate swaps the cache's width and height for
 * display-only quarter turns. saveToFile draws the shapes over a copy of the preview image, or
 * over white, and writes a JPEG.
 */
package com.renvivex.libpostil.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvivex.libpostil.ShapeUtils;
import com.renvivex.libpostil.interfaces.IShape;
import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.state.BaseBrushState;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapPostilBoardImpl extends BasePostilBoardImpl {
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * Area the cache covers: equal to originalRect, or with width and height swapped after a
     * display-only rotation of 90 or 270 degrees.
     */
    private RectF bitmapRect = new RectF();
    /**
     * Copy of the last accepted board size; null until setBoardSize succeeds, which draw and
     * createWhiteBitmap check.
     */
    private RectF originalRect;

    /**
     * Set when a new blank bitmap is created, so the next draw repaints every shape into it.
     */
    private boolean dirty;
    /**
     * Last value passed to drawPreview; it picks draw's copy mode.
     */
    private boolean cropped;

    /**
     * Reused on every cropped draw so no rectangles are allocated per frame.
     */
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    public BitmapPostilBoardImpl(IShapeDrawer shapeDrawer) {
        super(shapeDrawer);
    }

    @Override
    public void setBoardSize(RectF rect) {
        // Bitmap.createBitmap rejects non-positive sizes, so such a size is ignored and the
        // previous bitmap is kept.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        originalRect = new RectF(rect);
        // 每调整一次界面尺寸就要重新启用一个大尺寸的bitmap来缓存。
        bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);

        bitmapRect.set(originalRect);
        dirty = true;
    }

    @Override
    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    public synchronized void draw(Canvas displayCanvas) {
        if (originalRect == null) {
            return;
        }

        // The flag is cleared even when boardRect is empty, in which case the cache is not
        // repainted.
        if (dirty) {
            dirty = false;
            if (!boardRect.isEmpty()) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                for (IShape shape : shapes) {
                    shape.drawShape(canvas, boardRect);
                }
            }
        }
        if (cropped) {
            // Source is bitmapRect truncated to whole pixels, scaled into boardRect.
            srcRect.set((int) bitmapRect.left, (int) bitmapRect.top,
                    (int) bitmapRect.right, (int) bitmapRect.bottom);
            dstRect.set((int) boardRect.left, (int) boardRect.top,
                    (int) boardRect.right, (int) boardRect.bottom);
            displayCanvas.drawBitmap(bitmap, srcRect, dstRect, null);
        } else {
            // Whole cache stretched over bitmapRect.
            displayCanvas.drawBitmap(bitmap, null, bitmapRect, null);
        }
    }

    @Override
    public void drawPreview(Canvas previewCanvas, boolean cropped) {
        // previewCanvas is not drawn to; the cache itself is repainted, with shapes laid out in
        // boardRect or, when cropped, in bitmapRect.
        this.cropped = cropped;
        if (bitmap != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (!cropped) {
                for (IShape shape : shapes) {
                    shape.drawShape(canvas, boardRect);
                }
            } else {
                for (IShape shape : shapes) {
                    shape.drawShape(canvas, bitmapRect);
                }
            }
        }
        resetDirtyRect();
    }

    @Override
    protected synchronized void rotate(int rotation, boolean onlyDisplay) {
        // Example: originalRect 800x600, rotation 90 display-only gives bitmapRect 600x800; width
        // 600 differs from 800, so a new bitmap is made. Rotation 180 keeps 800x600 and the old
        // bitmap.
        if (rotation % 180 != 0 && onlyDisplay) {
            bitmapRect.set(0, 0, originalRect.height(), originalRect.width());
        } else {
            bitmapRect.set(originalRect);
        }
        if (bitmap.getWidth() != bitmapRect.width()) {
            bitmap = Bitmap.createBitmap((int) bitmapRect.width(), (int) bitmapRect.height(), Bitmap.Config.ARGB_4444);
            // Rebinding the existing Canvas keeps getCanvas callers drawing into the current
            // cache.
            canvas.setBitmap(bitmap);
        }
        super.rotate(rotation, onlyDisplay);
    }

    @Override
    public void clear() {
        // Before setBoardSize there is no cache to clear.
        if (canvas == null) {
            return;
        }
        if (bitmap != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        super.clear();
    }

    @Override
    public void saveToFile(String filePath, Bitmap previewImg) {
        Bitmap bitmap;
        Bitmap previewCopy;
        // Canvas needs a mutable bitmap, so the preview is copied as mutable ARGB_8888; without
        // one a white board-sized image is used.
        if (previewImg == null) {
            previewCopy = createWhiteBitmap();
        } else {
            previewCopy = Bitmap.createBitmap(previewImg);//保存原始图大小的图片
            previewCopy = previewCopy.copy(Bitmap.Config.ARGB_8888, true);//彩色可编辑
        }

        {
            bitmap = previewCopy;
        }

        //合并


        Canvas canvas = new Canvas(bitmap);
        // Shapes go into a transparent layer the size of the target, laid out across the whole
        // image, then composited on top.
        Bitmap simpleBit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);//获取缓存图片
        Canvas tempCanvas = new Canvas(simpleBit);
        tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);//清空

        ShapeUtils.drawShapes(shapes, tempCanvas, new RectF(0, 0, simpleBit.getWidth(), simpleBit.getHeight()));
        canvas.drawBitmap(simpleBit, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            // JPEG at quality 80; errors are printed, not passed to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);//压缩
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap createWhiteBitmap() {
        Bitmap bitmap;
        // Without a board size the white image is 1x1.
        if (originalRect == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap((int) originalRect.width(), (int) originalRect.height(), Bitmap.Config.ARGB_8888);
        }
        Canvas whiteCanvas = new Canvas(bitmap);
        whiteCanvas.drawColor(Color.WHITE);

        Bitmap whiteCopy = Bitmap.createBitmap(bitmap);//保存原始图大小的图片
        return whiteCopy.copy(Bitmap.Config.ARGB_8888, true);//彩色可编辑
    }

    @Override
    protected void drawBrushes() {
        // Brush states draw into the cache at scale 1.0 within boardRect.
        for (BaseBrushState brushState : brushStates) {
            brushState.draw(canvas, 1.0F, boardRect);
        }
    }

    @Override
    protected synchronized void redrawShapes() {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        for (IShape shape : shapes) {
            shape.drawShape(canvas, boardRect);
        }
    }

    @Override
    public void recycle() {
        // The canvas is dropped with its bitmap, so clear and redrawShapes then return early.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas = null;
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        super.recycle();
    }
}
