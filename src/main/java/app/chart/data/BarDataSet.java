/*
 * A bar-chart data set holding ChartEntry values, which adds accessors for highlight and shadow
 * colours, bar count, width and spacing, and stack labels.
 */
package app.chart.data;

import app.chart.entry.ChartEntry;

public interface BarDataSet extends ChartDataSet<ChartEntry> {

    int getHighlightColor();

    int getBarShadowColor();

    int getBarCount();

    int getBarWidth();

    boolean isShadowEnabled();

    float getBarSpace();

    String[] getStackLabels();

}
