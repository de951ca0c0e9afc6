/*
 * Unlike the library's listener, this one has no onDismissed.
 */
package ir.hamsaa.persiandatepicker.api;

/**
 * Stand-in for the Persian date picker library's listener (ir.hamsaa.persiandatepicker, not
 * served by any registry): told the date the user confirmed.
 */
public interface PersianPickerListener
{
    void onDateSelected(PersianPickerDate persianPickerDate);
}
