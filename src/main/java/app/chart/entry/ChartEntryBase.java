package app.chart.entry;

/** Base of every chart entry; the data sets are generic over it. */
public class ChartEntryBase {
}
