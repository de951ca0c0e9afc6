/*
 * Only a holder for the nested AxisDependency enum, with no axis state.
 */
package app.chart.component;

public class ChartAxis {
    /** The y axis a data set is plotted against. */
    public enum AxisDependency { LEFT, RIGHT }
}
