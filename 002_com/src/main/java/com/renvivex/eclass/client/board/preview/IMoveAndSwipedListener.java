package com.renvivex.eclass.client.board.preview;

/**
 * Drag and swipe of the page thumbnails: onSwipe moves the page at from to to, onMove removes the
 * page at a position.
 */
public interface IMoveAndSwipedListener {

    boolean onSwipe(int from, int to);

    void onMove(int position);
}
