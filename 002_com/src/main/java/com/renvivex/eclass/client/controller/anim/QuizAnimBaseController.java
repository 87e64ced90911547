/*
 * Drives a rising or falling sprite overlay on a view. A background HandlerThread spawns one piece
 * every getSpawnDelay milliseconds and asks the view to redraw every 30 ms, while drawPieces,
 * given the view's canvas, paints each piece and moves it for the next frame. Subclasses supply
 * the bitmaps, start row, alpha, speed, rotation step, fading and spawn delay. init must run
 * before start or reset, because both post to the handler it creates, and stop ends that thread.
 */
package com.renvivex.eclass.client.controller.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.renvivex.eclass.client.model.QuizAnimPieceInfo;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class QuizAnimBaseController {

    private static final String logTag = "QuizAnimBaseController";

    protected View view;
    private Handler handler;
    private HandlerThread thread;
    private int[] pieceResIds;
    private Bitmap[] pieces;
    /**
     * Only skips invalidation; spawning and the redraw timer keep running while paused.
     */
    private boolean paused;
    private List<QuizAnimPieceInfo> activePieces;
    /**
     * activePieces is written on the handler thread and read during drawing; pendingPieces holds a
     * per-frame copy so removals queued during a pass do not disturb it.
     */
    private List<QuizAnimPieceInfo> pendingPieces;
    protected Random random = new Random();
    private Paint paint = new Paint();

    public QuizAnimBaseController(View view) {
        this.view = view;
    }

    private static final int MSG_CREATE_PIECE = 0x123;
    private static final int MSG_DRAW_PIECE = 0x124;
    private static final int MSG_STOP_DRAW_INVISIBLE_PIECES = 0x125;
    private static final int MSG_CLEAR_PIECES = 0x126;

    protected abstract int[] getImageIds();

    protected abstract int getStartY();

    protected abstract int getRandomAlpha();

    protected abstract int getRandomSpeed();

    protected abstract int getRotationSpeed();

    protected abstract boolean isFading();

    protected abstract int getSpawnDelay();

    public void init(Context context) {
        pieceResIds = getImageIds();
        pieces = new Bitmap[pieceResIds.length];
        for (int index = 0; index < pieceResIds.length; index++) {
            pieces[index] = BitmapFactory.decodeResource(context.getResources(), pieceResIds[index]);
        }

        thread = new HandlerThread(logTag);
        thread.start();
        handler = new BubbleHandler(thread.getLooper());
        activePieces = new CopyOnWriteArrayList<>();
        pendingPieces = new CopyOnWriteArrayList<>();
    }

    public void start() {
        // Queues the clear before the first create message, so the looper empties old pieces
        // before spawning new ones.
        reset();
        Message message = createPieceMessage();
        handler.sendMessage(message);
    }

    public void reset() {
        handler.removeMessages(MSG_CREATE_PIECE);
        handler.removeMessages(MSG_DRAW_PIECE);
        handler.removeMessages(MSG_STOP_DRAW_INVISIBLE_PIECES);
        handler.sendEmptyMessage(MSG_CLEAR_PIECES);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void stop() {
        // After quit the handler drops new messages, so start spawns nothing until another init
        // builds a new thread.
        thread.quit();
        activePieces.clear();
    }

    private class BubbleHandler extends Handler {
        private BubbleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_PIECE:
                    // obj is null when the view had no width yet; the loop still continues, so
                    // spawning begins once the view is laid out.
                    if (msg.obj != null) {
                        activePieces.add((QuizAnimPieceInfo) msg.obj);
                    }
                    handler.sendEmptyMessage(MSG_DRAW_PIECE);
                    handler.sendMessageDelayed(createPieceMessage(), getSpawnDelay());
                    break;
                case MSG_DRAW_PIECE:
                    if (!paused) {
                        view.postInvalidate();
                    }
                    handler.sendEmptyMessageDelayed(MSG_DRAW_PIECE, 30);
                    break;
                case MSG_STOP_DRAW_INVISIBLE_PIECES:
                    if (activePieces.contains(msg.obj)) {
                        activePieces.remove(msg.obj);
                    }
                    break;
                case MSG_CLEAR_PIECES:
                    activePieces.clear();
                    handler.sendEmptyMessage(MSG_DRAW_PIECE);
                    break;
            }
        }
    }

    private Message createPieceMessage() {
        Message message = handler.obtainMessage(MSG_CREATE_PIECE);
        // random.nextInt needs a positive bound, so no piece is made while the width is 0.
        if (view.getWidth() != 0) {
            QuizAnimPieceInfo piece = new QuizAnimPieceInfo();
            piece.piece = pieces[random.nextInt(pieceResIds.length)];
            piece.x = random.nextInt(view.getWidth());
            piece.y = getStartY();
            piece.alpha = getRandomAlpha();
            piece.speed = getRandomSpeed();
            piece.rotationSpeed = getRotationSpeed();
            piece.matrix = new Matrix();
            piece.matrix.postTranslate(piece.x, piece.y);
            message.obj = piece;
        }
        return message;
    }

    public void drawPieces(Canvas canvas) {
        pendingPieces.addAll(activePieces);
        for (QuizAnimPieceInfo piece1 : pendingPieces) {
            // A piece leaves when its bottom is above the top edge, its alpha is 0, or its top is
            // below the bottom edge; it is skipped this frame and removed by message.
            if (piece1.y + piece1.piece.getHeight() < 0 || piece1.alpha <= 0 || piece1.y > view.getHeight()) {
                Message message = handler.obtainMessage(MSG_STOP_DRAW_INVISIBLE_PIECES);
                message.obj = piece1;
                handler.sendMessage(message);
                continue;
            }
            if (isFading()) {
                // Integer maths: with speed 6 and height 600, 6 * 255 / 600 = 2 per frame, so
                // alpha 200 reaches 0 in 100 frames; when the height exceeds speed * 255 the step
                // is 0 and nothing fades.
                piece1.alpha -= piece1.speed * 255 / view.getHeight();
                if (piece1.alpha < 0) {
                    piece1.alpha = 0;
                }
            }
            paint.setAlpha(piece1.alpha);
            canvas.drawBitmap(piece1.piece, piece1.matrix, paint);
            // The move happens after drawing, so the matrix built below is used next frame;
            // positive speed moves up, negative moves down.
            piece1.y -= piece1.speed;
            piece1.currentRotation = (piece1.currentRotation + piece1.rotationSpeed) % 360;
            piece1.matrix.reset();
            // Rotate about the bitmap centre first, then translate; the other order would swing
            // the piece around the view origin.
            piece1.matrix.postRotate(piece1.currentRotation, piece1.piece.getWidth() / 2, piece1.piece.getHeight() / 2);
            piece1.matrix.postTranslate(piece1.x, piece1.y);
        }
        pendingPieces.clear();
    }
}
