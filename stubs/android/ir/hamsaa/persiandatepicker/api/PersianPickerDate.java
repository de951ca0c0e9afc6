/*
 * Only the three number getters; the library's date also offers more, such as getGregorianDate and
 * getTimestamp.
 */
package ir.hamsaa.persiandatepicker.api;

/**
 * Stand-in for the Persian date picker library's date (ir.hamsaa.persiandatepicker, not served by
 * any registry): the picked Persian year, month (1-12) and day.
 */
public interface PersianPickerDate
{
    int getPersianYear();

    int getPersianMonth();

    int getPersianDay();
}
