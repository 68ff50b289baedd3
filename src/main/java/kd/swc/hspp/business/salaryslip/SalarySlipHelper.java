/*
 * Static helpers for salary slip pages: month and year boundary dates, overlap of two date ranges,
 * thousands separators, loading slip data by its encryption key, summary scheme names, month
 * lists, style models, bank logos and refreshing a calendar view. The date helpers share
 * startOfDay, which clears the time fields on a Calendar before the day or month is moved, so
 * results fall at 00:00:00. getSalarySlipData distinguishes a missing row, which gives (true,
 * null), from unparsable JSON, which gives (false, null), so callers can tell the two apart. The
 * only shared state is the static bank logo map, filled once at class load.
 */
package kd.swc.hspp.business.salaryslip;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.model.SalarySlipDataStyleModel;
import kd.swc.hspp.common.utils.ShowPageUtils;

/**
 * 工资条辅助方法
 */
public class SalarySlipHelper {

    /**
     * 银行名称中的关键字-银行图标
     */
    private static final Map<String, String> BANK_LOGO_MAP = new LinkedHashMap<>(8);

    static {
        // Insertion order is kept, and the PC card builder applies every keyword found in a bank
        // name, so if a name contains two keywords the logo of the one added later here wins.
        BANK_LOGO_MAP.put("工商银行", "images/pc/other/bank_icbc.png");
        BANK_LOGO_MAP.put("建设银行", "images/pc/other/bank_ccb.png");
        BANK_LOGO_MAP.put("农业银行", "images/pc/other/bank_abc.png");
        BANK_LOGO_MAP.put("中国银行", "images/pc/other/bank_boc.png");
        BANK_LOGO_MAP.put("招商银行", "images/pc/other/bank_cmb.png");
    }

    /**
     * 所在月的第一天 00:00:00
     */
    public static Date getDateFirst(Date date) {
        // The time is cleared first, so a date on the 17th at 15:30 becomes the 1st at 00:00:00 of
        // the same month.
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 所在月的最后一天 00:00:00
     */
    public static Date getDateLast(Date date) {
        Calendar calendar = startOfDay(date);
        // getActualMaximum follows the real month length, giving 28, 29, 30 or 31, so leap-year
        // February ends on the 29th.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 当年1月1日
     */
    public static Date getYearFirst(int year) {
        // Today is used only to obtain a Calendar with cleared time; set(year, month, day) then
        // replaces the whole date part.
        Calendar calendar = startOfDay(new Date());
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    /**
     * 当年12月31日
     */
    public static Date getYearLast(int year) {
        Calendar calendar = startOfDay(new Date());
        calendar.set(year, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    /**
     * 所在年1月1日，日期为空时为 null
     */
    public static Date getYearFirst(Date date) {
        // A null date returns null here instead of being passed to getYear.
        return date == null ? null : getYearFirst(SWCDateTimeUtils.getYear(date));
    }

    /**
     * 所在年12月31日，日期为空时为 null
     */
    public static Date getYearLast(Date date) {
        return date == null ? null : getYearLast(SWCDateTimeUtils.getYear(date));
    }

    /**
     * Calendar.getInstance uses the JVM's default time zone, so the boundaries are midnight in
     * that zone.
     */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 两个日期区间的重叠部分，不重叠或缺少边界时为 null
     */
    public static Tuple<Date, Date> getDateInterval(Date minDate, Date maxDate, Date startDate, Date endDate) {
        if (minDate == null || maxDate == null || startDate == null || endDate == null) {
            return null;
        }
        // Takes the later of the two starts and the earlier of the two ends; for example, a range
        // of day 1 to 31 and a selection of day 10 to 40 give day 10 to 31.
        Date start = startDate.before(minDate) ? minDate : startDate;
        Date end = endDate.after(maxDate) ? maxDate : endDate;
        // Equal start and end still give a one-instant interval; only a start strictly after the
        // end gives null.
        return start.after(end) ? null : new Tuple<>(start, end);
    }

    /**
     * 金额加千分位，如 -1234567.891 为 -1,234,567.891；空值原样返回
     */
    public static String fmtMicrometer(String amount) {
        if (SWCStringUtils.isEmpty(amount)) {
            return amount;
        }
        // Trace for "-1234567.891": the point is at index 8, integer is "-1234567", decimal is
        // ".891", sign is "-" and digits is "1234567", which yields "1,234,567". Input without a
        // point gets no decimal part.
        int point = amount.indexOf('.');
        String integer = point < 0 ? amount : amount.substring(0, point);
        String decimal = point < 0 ? "" : amount.substring(point);
        // Only a leading minus is split off; every other character in the integer part is grouped
        // as if it were a digit.
        String sign = integer.startsWith("-") ? "-" : "";
        String digits = integer.substring(sign.length());
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before a character when the number of characters left from it is a
            // multiple of three, and never before the first; with 7 digits this happens at i = 1
            // and i = 4.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                formatted.append(',');
            }
            formatted.append(digits.charAt(i));
        }
        return sign + formatted + decimal;
    }

    /**
     * 按密钥取工资条明细数据
     *
     * @return 工资条已回收时为 (true, null)，数据无法读取时为 (false, null)
     */
    public static Tuple<Boolean, StructureSalaryDTO> getSalarySlipData(SalaryCalendarModel salaryCalendarModel) {
        // The detail row is found by the calendar model's encryption key, and only id and data are
        // loaded.
        DynamicObject detail = new SWCDataServiceHelper("hspp_salaryslipdetail").queryOne("id,data",
            new QFilter[]{new QFilter("encrykey", "=", salaryCalendarModel.getEncryptKey())});
        // A missing row or empty data is reported as (TRUE, null), the recalled case, before any
        // parsing is tried.
        if (detail == null || SWCStringUtils.isEmpty(detail.getString("data"))) {
            return new Tuple<>(Boolean.TRUE, null);
        }
        try {
            return new Tuple<>(Boolean.TRUE, JSON.parseObject(detail.getString("data"), StructureSalaryDTO.class));
        } catch (JSONException e) {
            return new Tuple<>(Boolean.FALSE, null);
        }
    }

    /**
     * 头部汇总：每行写到标签 labelap_【标识】
     */
    public static void setHeadSummaryData(IFormView view, List<SalaryDetailVO> summaryDetailList) {
        for (SalaryDetailVO summary : summaryDetailList) {
            // Each summary row's key picks the label, so a key with no matching labelap_ control
            // on the page has nothing to write to.
            ShowPageUtils.setLabelValue(view, "labelap_" + summary.getKey(), summary.getValue());
        }
    }

    /**
     * 汇总方案 id-名称，按 id
     */
    public static Map<String, String> getSumViewIdNameMap(Set<?> sumViewIds) {
        // Ids are keyed as strings in the order the query returns them; ids with no matching
        // scheme are simply absent, and empty or null input skips the query.
        Map<String, String> idNameMap = new LinkedHashMap<>(16);
        if (sumViewIds == null || sumViewIds.isEmpty()) {
            return idNameMap;
        }
        DynamicObject[] sumViews = new SWCDataServiceHelper("hsbs_salslipsumview").query("id,name",
            new QFilter[]{new QFilter("id", "in", sumViewIds)});
        for (DynamicObject sumView : sumViews) {
            idNameMap.put(sumView.getString("id"), sumView.getString("name"));
        }
        return idNameMap;
    }

    /**
     * 日期所跨的每个月 yyyy.MM，从最晚的月到最早的月，值都为 false
     */
    public static Map<String, Boolean> getMonthBetween(Set<Date> dateSet) {
        Map<String, Boolean> monthMap = new LinkedHashMap<>(16);
        if (dateSet == null || dateSet.isEmpty()) {
            return monthMap;
        }
        // Both ends are moved to the first of their month so the loop compares month starts; slips
        // in March, April and May give the keys for May, April and March, in that order.
        Date first = getDateFirst(Collections.min(dateSet));
        Calendar month = Calendar.getInstance();
        month.setTime(getDateFirst(Collections.max(dateSet)));
        // The loop steps back one month at a time and stops once it is before the earliest month,
        // so that month is still included.
        while (!month.getTime().before(first)) {
            monthMap.put(SWCDateTimeUtils.format(month.getTime(), "yyyy.MM"), Boolean.FALSE);
            month.add(Calendar.MONTH, -1);
        }
        return monthMap;
    }

    /**
     * Fills a style model from the three values exactly as given, with no defaults.
     */
    public static SalarySlipDataStyleModel getStyle(int fontSize, String fontWeight, String color) {
        SalarySlipDataStyleModel style = new SalarySlipDataStyleModel();
        style.setFontSize(fontSize);
        style.setFontWeight(fontWeight);
        style.setColor(color);
        return style;
    }

    /**
     * Returns the shared static map itself rather than a copy, so callers must not modify it or
     * every later caller sees the change.
     */
    public static Map<String, String> getBankLogoMapOfRelativePath() {
        return BANK_LOGO_MAP;
    }

    /**
     * 通知工资条日历（updatedata 操作）有工资条已确认
     *
     * @param view 当前页面
     * @param monthView 工资条日历
     * @param salaryCalendarId 工资条日历id，可为空
     * @param isConfirm 是否已确认
     */
    public static void updateView(IFormView view, IFormView monthView, String salaryCalendarId, Boolean isConfirm) {
        if (monthView == null) {
            return;
        }
        // isConfirm is added only when TRUE, so false and null both leave the variable unset for
        // the updatedata operation.
        OperateOption option = OperateOption.create();
        if (Boolean.TRUE.equals(isConfirm)) {
            option.setVariableValue("isConfirm", "1");
        }
        // A null calendar id leaves the variable out instead of passing null.
        if (salaryCalendarId != null) {
            option.setVariableValue("salaryCalendarId", salaryCalendarId);
        }
        // The operation runs on the calendar view first, and the current view then sends that
        // view's actions, so the refresh that reaches the client includes the operation's result.
        monthView.invokeOperation("updatedata", option);
        view.sendFormAction(monthView);
    }
}
