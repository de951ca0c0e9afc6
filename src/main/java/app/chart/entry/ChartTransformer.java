/*
 * Declares only the nested RoundingMode enum, with no fields or methods.
 */
package app.chart.entry;

/** Maps between values and pixels; RoundingMode says how a pixel lookup picks an entry. */
public class ChartTransformer {
    public enum RoundingMode { UP, DOWN, CLOSEST }
}
