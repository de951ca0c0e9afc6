package app.chart.highlight;

/** A highlighted value of a data set. */
public class Highlight {
}
