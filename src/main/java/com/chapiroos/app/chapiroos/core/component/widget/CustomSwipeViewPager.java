/*
 * Lets a ViewPager be turned by the finger in one direction only, or in none or both. Both touch
 * methods pass an event to the ViewPager only when isSwipeAllowed accepts it, and that check keeps
 * the x of the last finger-down to judge each move.
 */
package com.chapiroos.app.chapiroos.core.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import enums.SwipeDirection;

/**
 * A ViewPager whose pages the finger may turn only in the allowed direction. setCurrentItem is
 * not limited.
 */
public class CustomSwipeViewPager extends ViewPager {

    /**
     * Starts at all, so the pager behaves like a plain ViewPager until a direction is set.
     */
    private SwipeDirection allowedDirection = SwipeDirection.all;
    /**
     * Set only on ACTION_DOWN while a single direction is allowed; each move is measured from it.
     */
    private float downX;

    public CustomSwipeViewPager(Context context) {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        allowedDirection = direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A refused event never reaches ViewPager, so it neither starts a drag nor keeps one
        // going.
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (allowedDirection == SwipeDirection.all)
            return true;
        if (allowedDirection == SwipeDirection.none)
            return false;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down event always passes, so ViewPager can begin tracking the touch.
            downX = event.getX();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Example: down at x 300, move at x 250 gives -50, which is let through only when
            // right is allowed.
            float deltaX = event.getX() - downX;
            // A finger moving left brings in the page on the right (the next index).
            if (deltaX < 0)
                return allowedDirection == SwipeDirection.right;
            if (deltaX > 0)
                return allowedDirection == SwipeDirection.left;
        }
        // Up, cancel and other events pass, and so does a move with no horizontal change.
        return true;
    }
}
