/*
 * Extends GregorianCalendar with a Persian (Jalali) view of the same date, converting between the
 * two by counting days in both directions. Every read goes through syncFromCalendar, which takes
 * the Gregorian year, month and day, runs them through toPersianDate and caches the result in the
 * year, month and day fields. setPersianDate runs the other way through toGregorianDate and sets
 * the Gregorian date. Both converters count days from a fixed base, then strip whole multi-year
 * cycles, then whole years, then months from the tables, and return a 0-based month with a 1-based
 * day. Each converter overwrites the PersianDate it receives, so both callers pass a fresh
 * instance.
 */
package persiancalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * GregorianCalendar that also keeps the matching Persian (Jalali) year, month and day.
 */
@Deprecated
public class PersianCalendar extends GregorianCalendar
{

    /**
     * February is listed as 28 days; toPersianDate adds the leap day after February, and
     * toGregorianDate lengthens February through its leap flag.
     */
    private static int[] GREGORIAN_MONTH_DAYS = new int[]{
            31, 28, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31
    };
    /**
     * toPersianDate subtracts only the first 11 of these lengths, so the last month takes whatever
     * remains and can reach a 30th day.
     */
    private static int[] PERSIAN_MONTH_DAYS = new int[]{
            31, 31, 31, 31, 31, 31, // 1-6
            30, 30, 30, 30, 30, 29  // 7-12
    };

    /**
     * Persian date of the calendar's current time: month is 0-based and day is 1-based.
     * syncFromCalendar refreshes them before they are read.
     */
    private int
            year,
            month,
            day;
    /**
     * Placed between year, month and day by formatPersianDate; nothing in this class changes it.
     */
    private String dateSeparator = "/";

    public PersianCalendar()
    {
        super(TimeZone.getDefault(), Locale.getDefault());
    }

    /**
     * Pads only values below 10: 5 gives "05", 12 stays "12", and a four-digit year passes through
     * unchanged.
     */
    private String padTwoDigits(int i)
    {
        if (i < 10)
            return "0" + i;
        return String.valueOf(i);
    }

    private static PersianDate toPersianDate(PersianDate gregorianDate)
    {
        if (gregorianDate.getMonth() > 11 || gregorianDate.getMonth() < -11)
        {
            throw new IllegalArgumentException();
        }

        // Rebases the year and makes the day 0-based by writing into the argument itself, not into
        // a copy.
        gregorianDate.setYear(gregorianDate.getYear() - 1600);
        gregorianDate.setDay(gregorianDate.getDay() - 1);

        // Days from the base to the start of the given year: 365 per year, plus one per year
        // divisible by 4, minus those divisible by 100, plus those divisible by 400, all counted
        // with shifted integer quotients.
        int
                gregorianDayOfYear = gregorianDate.getYear() * 365 +
                (int) Math.floor((gregorianDate.getYear() + 3)/4) -
                (int) Math.floor((gregorianDate.getYear() + 99)/100) +
                (int) Math.floor((gregorianDate.getYear() + 399)/400),

                persianDayOfYear,
                persianYear,
                persianMonth = 0,
                persianDay;

        // Adds the full lengths of the months before the 0-based month; for example, month 2 adds
        // 31 + 28 = 59.
        for (int i = 0; i < gregorianDate.getMonth(); i++)
        {
            gregorianDayOfYear += GREGORIAN_MONTH_DAYS[i];
        }
        if (gregorianDate.getMonth() > 1 &&
                ((gregorianDate.getYear() % 4 == 0 && gregorianDate.getYear() % 100 != 0) ||
                         gregorianDate.getYear() % 400 == 0))
        {
            // leap and after Feb
            ++gregorianDayOfYear;
        }
        persianDayOfYear = gregorianDayOfYear + gregorianDate.getDay() - 79;

        // Each whole block of 12053 days adds 33 years, and each remaining block of 1461 days adds
        // 4 years to the base year.
        int persianCycles = (int) Math.floor(persianDayOfYear / 12053);
        persianDayOfYear %= 12053;

        persianYear = 979 + 33 * persianCycles + 4 * (persianDayOfYear / 1461);

        persianDayOfYear %= 1461;

        // Within a 4-year block the first year holds 366 days and the others 365 each; a remainder
        // of 400 gives (400 - 1) / 365 = one more year and day 34.
        if (persianDayOfYear >= 366)
        {
            persianYear += (int) Math.floor((persianDayOfYear - 1) / 365);
            persianDayOfYear = (persianDayOfYear - 1) % 365;
        }

        // Walks the months; for example, day-of-year 200 loses six 31-day months to leave 14 in
        // month 6 (0-based), which gives day 15.
        for (int i = 0; i < 11 && persianDayOfYear >= PERSIAN_MONTH_DAYS[i]; i++)
        {
            persianDayOfYear -= PERSIAN_MONTH_DAYS[i];
            persianMonth++;
        }
        persianDay = persianDayOfYear + 1;

        return new PersianDate(persianYear, persianMonth, persianDay);
    }

    private static PersianDate toGregorianDate(PersianDate persianDate)
    {
        if (persianDate.getMonth() > 11 || persianDate.getMonth() < 0)
        {
            throw new IllegalArgumentException();
        }

        // Rebases the year and makes the day 0-based in the argument. It then counts 365 days a
        // year, plus 8 leap days for each 33-year cycle, plus the leap days of the partial cycle.
        persianDate.setYear(persianDate.getYear() - 979);
        persianDate.setDay(persianDate.getDay() - 1);

        int
                persianDayOfYear = persianDate.getYear() * 365 + (persianDate.getYear() / 33) * 8 + (int) Math.floor(((persianDate.getYear() % 33) + 3)/4),

                gregorianDayOfYear,
                gregorianYear,
                gregorianMonth = 0,
                gregorianDay;

        for (int i = 0; i < persianDate.getMonth(); i++)
        {
            persianDayOfYear += PERSIAN_MONTH_DAYS[i];
        }
        persianDayOfYear += persianDate.getDay();

        gregorianDayOfYear = persianDayOfYear + 79;

        int gregorianCycles = (int) Math.floor(gregorianDayOfYear / 146097); // 146097 = 365*400 + 400/4 - 400/100 + 400/400
        gregorianDayOfYear = gregorianDayOfYear % 146097;

        // Starts true because the cycle's base year is a multiple of 400 and so a leap year; the
        // branches below clear it when the date lands in a common year.
        boolean leap = true;
        // Past the first century of the cycle, one day is dropped so that each later century
        // counts 36524 days. Within such a century, the first 365 days fall in its common
        // hundredth year; later days get the day back so the 4-year blocks line up again.
        if (gregorianDayOfYear >= 36525)
        {
            // 36525 = 365*100 + 100/4
            gregorianDayOfYear--;
            gregorianYear = 1600 + 400 * gregorianCycles + 100 * ((int) Math.floor(gregorianDayOfYear / 36524));
            // 36524 = 365*100 + 100/4 - 100/100
            gregorianDayOfYear = gregorianDayOfYear % 36524;
            if (gregorianDayOfYear >= 365)
            {
                gregorianDayOfYear++;
            }
            else
            {
                leap = false;
            }
        }
        else
        {
            gregorianYear = 1600 + 400 * gregorianCycles;
        }
        // 1461 = 365*4 + 4/4
        gregorianYear += 4 * (gregorianDayOfYear / 1461);
        // 1461 = 365*4 + 4/4
        gregorianDayOfYear = gregorianDayOfYear % 1461;

        // Past the first 366 days of a 4-year block the year is common: dropping the leap day lets
        // division by 365 find the year. For example, 400 gives one more year and day 34.
        if (gregorianDayOfYear >= 366)
        {
            leap = false;

            gregorianDayOfYear--;
            gregorianYear += (int) Math.floor(gregorianDayOfYear / 365);

            gregorianDayOfYear = gregorianDayOfYear % 365;
        }

        // The added term equals i only when i is 1, so February gains exactly one day in a leap
        // year. Day-of-year 59 leaves 28 after January, which is below 29, so the result is month
        // 1, day 29.
        for (int i = 0; gregorianDayOfYear >= (GREGORIAN_MONTH_DAYS[i] + ((i == 1 && leap) ? i : 0)); i++)
        {
            gregorianDayOfYear -= (GREGORIAN_MONTH_DAYS[i] + ((i == 1 && leap) ? i : 0));
            gregorianMonth++;
        }
        gregorianDay = gregorianDayOfYear + 1;

        return new PersianDate(gregorianYear, gregorianMonth, gregorianDay);
    }

    /**
     * Every reader of the Persian fields calls this first, so they follow the Gregorian date
     * however it was changed.
     */
    protected void syncFromCalendar()
    {
        // Calendar.MONTH is already 0-based, which toPersianDate expects, and Calendar.DATE is
        // 1-based.
        PersianDate
                gregorianDate = new PersianDate(
                        get(Calendar.YEAR),
                        get(Calendar.MONTH),
                        get(Calendar.DATE)
                ),
                persianDate = toPersianDate(gregorianDate);
        year = persianDate.getYear();
        month = persianDate.getMonth();
        day = persianDate.getDay();
    }

    /**
     * Equality and hashing use only GregorianCalendar state; the Persian fields are recomputed
     * from that state on every read.
     */
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }

    /**
     * @return the Persian month, counted from 1
     */
    public int getPersianMonth()
    {
        syncFromCalendar();
        return month + 1;
    }

    /**
     * @return the Persian date as year/month/day
     */
    public String formatPersianDate()
    {
        syncFromCalendar();
        // getPersianMonth syncs again, which gives the same values because the calendar does not
        // change in between.
        return padTwoDigits(year) +
                dateSeparator +
                padTwoDigits(getPersianMonth()) +
                dateSeparator +
                padTwoDigits(day);
    }

    public int hashCode()
    {
        return super.hashCode();
    }

    /**
     * Takes a 1-based month and passes the 0-based one to toGregorianDate; Calendar.set with year,
     * month and date leaves the time of day as it was.
     */
    public void setPersianDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;

        PersianDate gregorianDate = toGregorianDate(new PersianDate(year, month - 1, day));
        set(
                gregorianDate.getYear(),
                gregorianDate.getMonth(),
                gregorianDate.getDay()
        );
    }

    public String toString()
    {
        String text = super.toString();
        // Drops the closing bracket of GregorianCalendar's text so that the Persian date sits
        // inside the same brackets.
        return text.substring(0, text.length() - 1) +
                ",PersianDate=" +
                formatPersianDate() +
                "]";
    }

    /**
     * Plain year, month and day holder used for both calendars; it has no month setter, so the
     * converters rebase only the year and day in place.
     */
    static class PersianDate
    {
        private int
                year,
                month,
                day;

        PersianDate(int year, int month, int day)
        {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getDay()
        {
            return day;
        }

        public int getMonth()
        {
            return month;
        }

        public int getYear()
        {
            return year;
        }

        public void setDay(int day)
        {
            this.day = day;
        }

        public void setYear(int year)
        {
            this.year = year;
        }

        public String toString()
        {
            // Prints the month exactly as stored, which is 0-based in the converters' results.
            return getYear() + "/" + getMonth() + "/" + getDay();
        }
    }
}
