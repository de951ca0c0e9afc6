package app.chart.marker;

/** The view shown over a highlighted value. */
public class MarkerView {
}
