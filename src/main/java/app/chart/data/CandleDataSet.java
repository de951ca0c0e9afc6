/*
 * Adds circle size and radius accessors to ChartDataSet, used here without a type argument.
 */
package app.chart.data;

public interface CandleDataSet extends ChartDataSet {
    int getCircleSize();
    int getCircleRadius();
}
