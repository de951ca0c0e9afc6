package app.fragment;

/**
 * Implemented by parts that report whether their current input is acceptable.
 */
public interface ValidityCheck {
    public boolean isValid();
}
