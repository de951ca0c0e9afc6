/*
 * Lists the page-turn directions a pager may allow; the type holds only these constants.
 */
package enums;

/**
 * The way a CustomSwipeViewPager lets the finger turn its pages. left and right name the side of
 * the page that may be brought in: right is the next index (the finger moves from right to left),
 * left the previous one.
 */
public enum SwipeDirection {
    all, left, right, none
}
