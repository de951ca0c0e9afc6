/*
 * Next validates a page implementing this, then submits it, before moving on.
 */
package app.product;

public interface StepFragment {
    boolean isStepValid();

    void submitStep();
}
