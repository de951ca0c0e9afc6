/*
 * A DataSetBase, still generic over its entry type, that also reports a label count.
 */
package app.chart.data;

import app.chart.entry.ChartEntryBase;

public interface ChartDataSet<T extends ChartEntryBase> extends DataSetBase<T> {
    int getLabelCount();
}
