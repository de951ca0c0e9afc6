package app.chart.entry;

/** The entry type of bar data sets. */
public class ChartEntry extends ChartEntryBase {
}
