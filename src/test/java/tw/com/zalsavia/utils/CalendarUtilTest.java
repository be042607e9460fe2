/*
 * Checks that CalendarUtil gives the weekday for dates written with slashes or dashes, and that
 * February's last day is 29 in leap years and 28 otherwise.
 */
package tw.com.zalsavia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarUtilTest {

    @Test
    public void weekdayReadsBothDateForms() {
        assertEquals("星期四", CalendarUtil.getWeek("2026/12/17"));
        assertEquals("星期日", CalendarUtil.getWeek("2026-12-20"));
    }

    @Test
    public void monthEndFollowsLeapYears() {
        assertEquals(29, CalendarUtil.getYearMonthEndDay(2024, 2));
        assertEquals(28, CalendarUtil.getYearMonthEndDay(2023, 2));
    }
}
