/*
 * Builds the picker from a platform AlertDialog holding three NumberPicker wheels instead of the
 * library's own layout. Unlike the library, cancelling or dismissing tells the listener nothing,
 * since this listener has only onDateSelected.
 */
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import persiancalendar.LeapYearUtil;
import persiancalendar.PersianCalendar;

/**
 * Stand-in for the Persian date picker library's dialog (ir.hamsaa.persiandatepicker, not served
 * by any registry): a real dialog with year, month and day wheels, starting at today's Persian
 * date (from the project's PersianCalendar). The confirm button hands the chosen date to the
 * listener; the today button, when visible, moves the wheels to today.
 */
public class PersianDatePickerDialog
{
    public static final int THIS_YEAR = -1;

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    private final Context context;
    private String positiveButtonString = "تایید";
    private String negativeButtonString = "انصراف";
    private String todayButtonString = "امروز";
    private boolean todayButtonVisible;
    private int maxYear = THIS_YEAR;
    private int minYear = 1300;
    private Integer actionTextColor;
    private PersianPickerListener listener;

    public PersianDatePickerDialog(Context context)
    {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString)
    {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButton)
    {
        this.negativeButtonString = negativeButton;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButton)
    {
        this.todayButtonString = todayButton;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible)
    {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int maxYear)
    {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear)
    {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor)
    {
        this.actionTextColor = actionTextColor;
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void show()
    {
        final int[] today = today();
        int lastYear = maxYear == THIS_YEAR ? today[0] : maxYear;
        int firstYear = Math.min(minYear, lastYear);

        final NumberPicker yearPicker = picker(firstYear, lastYear);
        final NumberPicker monthPicker = picker(1, 12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        final NumberPicker dayPicker = picker(1, 31);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue)
            {
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);
        select(yearPicker, monthPicker, dayPicker, today);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        wheels.addView(yearPicker);
        wheels.addView(monthPicker);
        wheels.addView(dayPicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (listener != null)
                            listener.onDateSelected(date(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()));
                    }
                })
                .setNegativeButton(negativeButtonString, null);
        if (todayButtonVisible)
            builder.setNeutralButton(todayButtonString, null);
        AlertDialog dialog = builder.show();

        Button todayButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (todayButtonVisible && todayButton != null)
        {
            todayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    select(yearPicker, monthPicker, dayPicker, today());
                }
            });
        }
        if (actionTextColor != null)
        {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
            {
                Button button = dialog.getButton(which);
                if (button != null)
                    button.setTextColor(actionTextColor);
            }
        }
    }

    private NumberPicker picker(int min, int max)
    {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private static void select(NumberPicker yearPicker, NumberPicker monthPicker, NumberPicker dayPicker, int[] date)
    {
        yearPicker.setValue(Math.max(yearPicker.getMinValue(), Math.min(yearPicker.getMaxValue(), date[0])));
        monthPicker.setValue(date[1]);
        dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
        dayPicker.setValue(Math.min(date[2], dayPicker.getMaxValue()));
    }

    static int daysInMonth(int year, int month)
    {
        if (month <= 6)
            return 31;
        if (month <= 11)
            return 30;
        return LeapYearUtil.isLeapYear(year) ? 30 : 29;
    }

    /**
     * Today's Persian year, month (1-12) and day, read from PersianCalendar's year/month/day text.
     */
    private static int[] today()
    {
        String[] parts = new PersianCalendar().formatPersianDate().split("/");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    private static PersianPickerDate date(final int year, final int month, final int day)
    {
        return new PersianPickerDate()
        {
            @Override
            public int getPersianYear()
            {
                return year;
            }

            @Override
            public int getPersianMonth()
            {
                return month;
            }

            @Override
            public int getPersianDay()
            {
                return day;
            }
        };
    }
}
