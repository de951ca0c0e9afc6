/*
 * Declares the one reload call that a holder of several tab pages can make on each of them.
 */
package app.send;

/**
 * A send-orders tab that reloads its list when another tab changed what it shows.
 */
public interface RefreshableFragment {
    void refresh();
}
