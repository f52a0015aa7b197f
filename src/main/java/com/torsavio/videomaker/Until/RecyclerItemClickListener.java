package com.torsavio.videomaker.Until;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports single taps on RecyclerView items with the tapped view and its adapter position.
 * Touches are never consumed, so scrolling and the items' own listeners keep working.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only the up event of a tap returns true, since the other callbacks keep their
                // false defaults, so a scroll or fling never counts as a click.
                return true;
            }
        });
        // Without double-tap detection every tap counts, also two quick ones in a row.
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event so it can tell a tap from a scroll.
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            // NO_POSITION is returned while the item is being removed or the adapter changed and
            // layout is still pending; such taps are dropped.
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Returning false leaves the gesture with the RecyclerView, so onTouchEvent below is never
        // called for this listener.
        return false;
    }

    /**
     * Left empty because interception is never claimed.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    /**
     * There is no gesture state here to reset when a child stops interception.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
