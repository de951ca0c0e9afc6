/*
 * Only a holder for the nested LegendForm enum, with no legend state.
 */
package app.chart.component;

public class Legend {
    /** The shape drawn for a data set in the legend. */
    public enum LegendForm { NONE, SQUARE, CIRCLE, LINE }
}
