package kd.swc.hspp.business.salaryslip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.ParseException;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Covers three date and number helpers: the overlap of two date ranges, the last day of a month,
 * and thousands grouping of a number string.
 */
class SalarySlipHelperTest {

    private static Date day(String text) throws ParseException {
        return SWCDateTimeUtils.parseDate(text);
    }

    @Test
    void dateIntervalIsTheOverlap() throws ParseException {
        // The first pair runs 2025-01-01 to 2026-11-30 and the second 2024-11-01 to 2025-02-28.
        // The result takes the later start and the earlier end: 2025-01-01 to 2025-02-28.
        Tuple<Date, Date> clipped = SalarySlipHelper.getDateInterval(day("2025-01-01"), day("2026-11-30"),
            day("2024-11-01"), day("2025-02-28"));
        assertEquals(day("2025-01-01"), clipped.item1);
        assertEquals(day("2025-02-28"), clipped.item2);
        // Ranges that do not overlap, or a null bound, give null rather than an empty tuple.
        assertNull(SalarySlipHelper.getDateInterval(day("2025-01-01"), day("2026-11-30"), day("2024-01-01"),
            day("2024-12-31")));
        assertNull(SalarySlipHelper.getDateInterval(null, day("2026-11-30"), day("2025-01-01"), day("2025-12-31")));
        // Any day maps to the last day of its month, including 29 February in a leap year.
        assertEquals(day("2024-02-29"), SalarySlipHelper.getDateLast(day("2024-02-10")));
    }

    @Test
    void micrometerGroupsTheIntegerPart() {
        // Only the integer part is grouped by threes. The fraction and a leading minus pass
        // through unchanged, a value under 1000 stays as it is, and null gives null.
        assertEquals("1,234,567.891", SalarySlipHelper.fmtMicrometer("1234567.891"));
        assertEquals("-123,456", SalarySlipHelper.fmtMicrometer("-123456"));
        assertEquals("999.5", SalarySlipHelper.fmtMicrometer("999.5"));
        assertNull(SalarySlipHelper.fmtMicrometer(null));
    }
}
