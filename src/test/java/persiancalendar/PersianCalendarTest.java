/*
 * Checks PersianCalendar conversion both ways at UTC midnight. Gregorian instants are formatted as
 * Persian year/month/day, and setPersianDate moves the Gregorian fields. Neither side may roll
 * over from a long month into the next one.
 */
package persiancalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

public class PersianCalendarTest {
  private static PersianCalendar at(String isoDate) {
    PersianCalendar c = new PersianCalendar();
    c.setTimeZone(TimeZone.getTimeZone("UTC"));
    // The zone is set to UTC before the millis, so the midnight instant falls on the parsed day
    // whatever the default zone is.
    c.setTimeInMillis(LocalDate.parse(isoDate).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
    return c;
  }

  private static String gregorian(Calendar c) {
    // Calendar.MONTH counts from 0, hence the +1 for the two-digit month.
    return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
  }

  @Test
  public void gregorianToPersian() {
    assertEquals("1403/12/30", at("2025-03-20").formatPersianDate());
    assertEquals("1404/01/01", at("2025-03-21").formatPersianDate());
    assertEquals("1357/11/22", at("1979-02-11").formatPersianDate());
    // getPersianMonth counts from 1: the eleventh Persian month returns 11, matching the month in
    // the formatted text.
    assertEquals(11, at("1979-02-11").getPersianMonth());
  }

  @Test
  public void persianToGregorian() {
    PersianCalendar c = at("2025-03-01");
    c.setPersianDate(1404, 1, 1);
    assertEquals("2025-03-21", gregorian(c));
    c.setPersianDate(1403, 12, 30);
    assertEquals("2025-03-20", gregorian(c));
    assertEquals("1403/12/30", c.formatPersianDate());
    // Month 0 is outside the 1-based range and is rejected.
    assertThrows(IllegalArgumentException.class, () -> c.setPersianDate(1404, 0, 10));
  }

  @Test
  public void setPersianDateDoesNotRollOverFromALongMonth() {
    PersianCalendar c = at("2024-01-31");
    // The calendar starts on day 31, and the target's Gregorian month is shorter. The result must
    // be the exact converted day, not one spilled into the following month.
    c.setPersianDate(1402, 12, 1);
    assertEquals("2024-02-20", gregorian(c));
    assertEquals("1402/12/01", c.formatPersianDate());
  }

  @Test
  public void gregorianChangesDoNotRollOverBetweenFieldsAndThePersianDateFollows() {
    PersianCalendar c = at("2024-01-31");
    c.set(2024, Calendar.FEBRUARY, 29);
    assertEquals("2024-02-29", gregorian(c));
    assertEquals("1402/12/10", c.formatPersianDate());
    PersianCalendar d = at("2024-01-31");
    // Adding one month to day 31 clamps to day 29 of the leap February instead of overflowing into
    // March.
    d.add(Calendar.MONTH, 1);
    assertEquals("2024-02-29", gregorian(d));
    // clear() resets the time to the epoch, and the Persian fields follow it instead of keeping
    // the old date.
    d.clear();
    assertEquals("1348/10/11", d.formatPersianDate());
  }
}
