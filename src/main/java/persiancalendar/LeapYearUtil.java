package persiancalendar;

public class LeapYearUtil
{
    public static long floorMod(double x, double y)
    {
        // modulo whose result takes the sign of the divisor
        return (long) (x - y * Math.floor(x / y));
    }

    /**
     * floorMod(-1, 2820.0) gives 2819, so years below 474 wrap into the cycle.
     */
    public static boolean isLeapYear(int year)
    {
        // leap-year rule on a 2820-year cycle
        return floorMod(((floorMod((year - 474L), 2820.0) + 474) + 38) * 682,
                        2816) < 682;
    }
}
