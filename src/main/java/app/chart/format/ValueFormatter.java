package app.chart.format;

/** Formats the values a data set draws; a caller implements it. */
public interface ValueFormatter {
}
