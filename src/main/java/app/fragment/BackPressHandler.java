/*
 * Single-method contract for pages that can intercept a back press.
 */
package app.fragment;

/**
 * Implemented by pages that may take the back press themselves; true means it was consumed.
 */
public interface BackPressHandler {
    public boolean handleBackPress();
}
