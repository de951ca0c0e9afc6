/*
 * Draws a row of round dots, one per page of a ViewPager, and colours the dot of the current page.
 * setViewPager builds the dots from the adapter's page count and registers a page listener, which
 * calls select on every page change to recolour them.
 */
package com.chapiroos.app.chapiroos.core.component.widget.pagerIndicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    /**
     * The dots of the other pages use the same white at about half opacity.
     */
    private static final int COLOR_NORMAL = 0x80FFFFFF;

    private ViewPager viewPager;

    /**
     * Kept as one instance so setViewPager can remove it from an earlier pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Draws one dot per page of the pager's current adapter and follows its page changes.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);

        // Clears old dots; the count is read once here, so a later change of the adapter needs
        // another call.
        removeAllViews();
        int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // Example: at density 2 each dot is 16 pixels across with 8 pixels of margin on each side.
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Each dot has its own drawable, so colouring one does not affect the others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // Highlights the pager's current page at once, without waiting for a page change.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // A position outside the dots leaves every dot in the normal colour.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) getChildAt(i).getBackground();
            shape.setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setSelected(i == position);
        }
    }
}
