/*
 * Declares the contract that chart data sets share: label, axis, colour, text, legend and fill
 * styling; the y range; formatting; highlight and marker access; and lookups that turn an index,
 * an x/y value or pixel coordinates into entries of type T. Only setVisibleRange,
 * setValueFormatter and setTypeface take input to change state, and every other member is a query.
 */
package app.chart.data;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import java.util.List;

import app.chart.entry.ChartTransformer;
import app.chart.entry.ChartEntryBase;

import app.chart.component.Legend.LegendForm;
import app.chart.component.ChartAxis.AxisDependency;

import app.chart.format.ValueFormatter;

import app.chart.highlight.Highlight;

import app.chart.marker.MarkerView;

/**
 * T bounds each entry-returning lookup, so an implementation hands back its own entry subtype
 * without casts by callers.
 */
public interface DataSetBase<T extends ChartEntryBase> {

    String getLabel();

    AxisDependency getAxisDependency();

    int getEntryCount();

    List<Integer> getColors();

    float getLineWidth();

    float getYMin();

    float getYMax();

    float getTextSize();

    LegendForm getLegendForm();

    boolean isDrawEnabled();

    DashPathEffect getDashPathEffect();

    ValueFormatter getValueFormatter();

    float getFillAlpha();

    boolean isDrawIcons();

    float getYOffset();

    float getValueTextSize();

    Typeface getTypeface();

    int getColorCount();

    Highlight getHighlight();

    void setVisibleRange(float minX, float maxX);

    Highlight getEntryLabelFormat(int x);

    boolean isHighlightEnabled();

    MarkerView getMarkerView();

    T getEntryForIndex(int index);

    T getEntryForXY(float xValue, float closestNumber);

    /**
     * A ChartTransformer.RoundingMode is passed with the pixel coordinates, so the caller chooses
     * how a position is rounded onto an entry.
     */
    T getEntryForPixels(float x, float y, ChartTransformer.RoundingMode rounding);

    /**
     * Returns a list rather than one entry, so several entries can be reported for the same x
     * value.
     */
    List<T> getEntriesForX(float xVal);

    int getEntryIndex(T entry);

    int getVisibleIndex(int dataSetIndex);

    int indexOfEntryAt(int i);

    boolean isVisible();

    boolean isDrawHighlight();

    List<Highlight> getHighlights();

    void setValueFormatter(ValueFormatter formatter);

    void setTypeface(Typeface typeface);
}
