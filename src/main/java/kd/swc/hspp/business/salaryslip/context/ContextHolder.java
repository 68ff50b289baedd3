/*
 * A per-thread cache for one salary slip request. init binds a fresh Context to the thread, the
 * getters fill the person info and status rows on first use and reuse them until destroy removes
 * the Context. Without init, context() returns a new throwaway Context on every call, so each call
 * queries again and every setter has no lasting effect. The person's status rows, sorted newest
 * first by the configured query date field, feed the slip date range, the rows inside the chosen
 * dates, the calendar models, the currency and view maps, the sum-view groupings and the summary
 * detail data. Encryption and tip settings are read and written per person in hspp_slipsetting.
 */
package kd.swc.hspp.business.salaryslip.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.swc.hspp.common.events.SalarySlipPersonVerifyEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.model.SalarySlipSumDetailModel;

/**
 * 工资条页面一次请求的上下文：init 与 destroy 之间查到的数据只查一次；不在其间时每次重新查询
 */
public class ContextHolder {

    /**
     * init and destroy must be called in pairs on the same thread; a pooled thread that skips
     * destroy keeps the previous request's cached data.
     */
    private static final ThreadLocal<Context> CONTEXT = new ThreadLocal<>();

    private static final String APP_ID = "hspp";

    /**
     * 人员的工资条设置：encrypttype 是否加密金额（1 加密，0 不加密），showtips 是否显示提示（0 不显示）
     */
    private static final String ENTITY_SETTING = "hspp_slipsetting";

    /**
     * A null field means not yet loaded or not set, and that is what triggers the lazy queries and
     * the fallbacks below.
     */
    private static class Context {
        private Tuple<Boolean, Map<String, Object>> personTuple;
        private Long personId;
        private String queryDate;
        private Date startDate;
        private Date endDate;
        private DynamicObject[] personStatus;
        private SalarySlipPersonVerifyEvent personVerifyEvent;
        private Set<Long> calendarSet;
    }

    public static void init() {
        CONTEXT.set(new Context());
    }

    public static void destroy() {
        CONTEXT.remove();
    }

    private static Context context() {
        Context context = CONTEXT.get();
        return context == null ? new Context() : context;
    }

    /**
     * 当前用户的人员信息
     */
    public static Tuple<Boolean, Map<String, Object>> getPersonTuple() {
        Context context = context();
        // The person info is stored only in a Context bound by init; otherwise it is fetched again
        // on each call.
        if (context.personTuple == null) {
            context.personTuple = IPersonService.getInstance().getPersonInfo();
        }
        return context.personTuple;
    }

    /**
     * 当前人员id，没有人员时为 0
     */
    public static Long getPersonId() {
        // A person set through setPersonId overrides the current user's person; context() is
        // called twice here, which returns the same object only when a Context is bound.
        if (context().personId != null) {
            return context().personId;
        }
        Tuple<Boolean, Map<String, Object>> tuple = getPersonTuple();
        // When item1 is false there is no person, so the result is 0. Otherwise the "person" entry
        // is cast to Long, with 0 if it is absent.
        return tuple.item1 ? (Long) tuple.item2.getOrDefault("person", 0L) : 0L;
    }

    /**
     * 指定本次请求的人员
     */
    public static void setPersonId(Long personId) {
        context().personId = personId;
    }

    /**
     * 工资条按哪个日期字段查询（参数 salaryslipquerydate，默认发放日期）
     */
    public static String getSalarySlipQueryParam() {
        String queryParam = SystemParamServiceHelper.loadAppParameter(APP_ID, "salaryslipquerydate");
        // An empty parameter falls back to "paydate", the calendar's pay date field.
        return SWCStringUtils.isEmpty(queryParam) ? "paydate" : queryParam;
    }

    public static void setQueryDate(String queryDate) {
        context().queryDate = queryDate;
    }

    private static String getQueryDate() {
        String queryDate = context().queryDate;
        // A query date set for this request takes precedence; otherwise the app parameter is
        // loaded again on every call.
        return queryDate == null ? getSalarySlipQueryParam() : queryDate;
    }

    /**
     * 人员的全部工资条状态，按查询日期倒序
     */
    private static DynamicObject[] getPersonStatus() {
        Context context = context();
        if (context.personStatus == null) {
            String queryDate = getQueryDate();
            // All of the person's status rows are loaded without a date filter; the date range is
            // applied later in getSalarySlipStatus.
            DynamicObject[] status = new SWCDataServiceHelper("hspp_salaryslipstatus").query(
                "id,isview,isconfirm,salarycalendar", new QFilter[]{new QFilter("person", "=", getPersonId())});
            // Rows without a calendar are removed before sorting because the sort key reads
            // through the calendar; the reversed order puts the latest slip at index 0 and the
            // earliest at the end.
            context.personStatus = Arrays.stream(status)
                .filter(row -> row.getDynamicObject("salarycalendar") != null)
                .sorted(Comparator.comparing((DynamicObject row) -> row.getDate("salarycalendar." + queryDate))
                    .reversed())
                .toArray(DynamicObject[]::new);
        }
        return context.personStatus;
    }

    /**
     * 人员是否有工资条
     */
    public static boolean salarySlipExist() {
        return getPersonStatus().length > 0;
    }

    /**
     * 最后一份工资条的日期，没有工资条时为 null
     */
    public static Date getSalarySlipEndDate() {
        DynamicObject[] status = getPersonStatus();
        // Index 0 is the latest slip because of the reversed sort in getPersonStatus.
        return status.length == 0 ? null : status[0].getDate("salarycalendar." + getQueryDate());
    }

    /**
     * 可查询的范围：第一份工资条所在月的第一天至最后一份工资条所在月的最后一天；没有工资条时都为 null
     */
    public static Tuple<Date, Date> getSalarySlipQueryDateParam() {
        DynamicObject[] status = getPersonStatus();
        if (status.length == 0) {
            return new Tuple<>(null, null);
        }
        // The last row is the earliest slip; slips in February and June give the first day of
        // February to the last day of June, both at 00:00:00.
        Date first = status[status.length - 1].getDate("salarycalendar." + getQueryDate());
        return new Tuple<>(SalarySlipHelper.getDateFirst(first), SalarySlipHelper.getDateLast(getSalarySlipEndDate()));
    }

    public static void setStartEndDate(Date startDate, Date endDate) {
        Context context = context();
        context.startDate = startDate;
        context.endDate = endDate;
    }

    /**
     * 选择的起止日期内人员的工资条状态
     */
    public static DynamicObject[] getSalarySlipStatus() {
        Context context = context();
        String queryDate = getQueryDate();
        // Both bounds are inclusive and a null bound is open: with a start on the 10th and an end
        // on the 20th, slips dated the 10th and the 20th are kept and one on the 21st is dropped.
        return Arrays.stream(getPersonStatus()).filter(row -> {
            Date date = row.getDate("salarycalendar." + queryDate);
            return (context.startDate == null || !date.before(context.startDate))
                && (context.endDate == null || !date.after(context.endDate));
        }).toArray(DynamicObject[]::new);
    }

    /**
     * 选择的起止日期内的工资条，按工资条日历id；指定了要汇总的工资条日历时只含这些
     */
    public static Map<Long, SalaryCalendarModel> getSalaryCalendarModelMap() {
        // A null calendar set means no restriction here, while an empty set excludes every
        // calendar.
        Set<Long> calendarSet = context().calendarSet;
        Map<Long, SalaryCalendarModel> modelMap = new LinkedHashMap<>(16);
        for (DynamicObject status : getSalarySlipStatus()) {
            DynamicObject calendar = status.getDynamicObject("salarycalendar");
            if (calendarSet != null && !calendarSet.contains(calendar.getLong("id"))) {
                continue;
            }
            SalaryCalendarModel model = new SalaryCalendarModel();
            model.setId(calendar.getLong("id"));
            model.setCaption(calendar.getString("caption"));
            // The date range is the two date strings joined by "~".
            model.setDateRange(calendar.getString("startdate") + "~" + calendar.getString("enddate"));
            model.setCalCurrencyId(calendar.getLong("calcurrency"));
            model.setTotalSalary(calendar.getBigDecimal("totalsalary"));
            model.setNetSalary(calendar.getBigDecimal("netsalary"));
            model.setEncryptKey(calendar.getString("encrykey"));
            model.setRemark(calendar.getString("remark"));
            model.setSalarySlipViewVersionId(calendar.getLong("salaryviewv"));
            model.setView(status.getBoolean("isview"));
            model.setConfirm(status.getBoolean("isconfirm"));
            // The month is the two-digit month of the configured query date field.
            model.setMonth(SWCDateTimeUtils.format(status.getDate("salarycalendar." + getQueryDate()), "MM"));
            // Entries keep the status order, newest first; a repeated calendar id overwrites the
            // model but keeps the key's first position.
            modelMap.put(model.getId(), model);
        }
        return modelMap;
    }

    /**
     * 选择的起止日期内工资条的币种，按币种id
     */
    public static Map<Long, DynamicObject> getCurrencyMap() {
        return getCalendarRefMap("calcurrency");
    }

    /**
     * 选择的起止日期内工资条的视图版本，按视图版本id
     */
    public static Map<Long, DynamicObject> getSalarySlipViewMap() {
        return getCalendarRefMap("salaryviewv");
    }

    private static Map<Long, DynamicObject> getCalendarRefMap(String field) {
        Map<Long, DynamicObject> refMap = new LinkedHashMap<>(16);
        // Null references are skipped, and rows sharing an id keep one entry holding the last
        // row's object.
        Arrays.stream(getSalarySlipStatus()).map(status -> status.getDynamicObject("salarycalendar." + field))
            .filter(Objects::nonNull).forEach(ref -> refMap.put(ref.getLong("id"), ref));
        return refMap;
    }

    /**
     * 校验要查询的人员：0 为本人，不校验；本人有权查询，他人无权
     */
    public static void setPersonVerifyEvent(Long queryPersonId) {
        SalarySlipPersonVerifyEvent event = new SalarySlipPersonVerifyEvent();
        event.setQueryPersonId(queryPersonId);
        event.setPersonId(getPersonId());
        // A null or 0 query id means the person is querying their own data, so havePerm stays at
        // the event's default. Otherwise, querying own id 42 as 42 gives true, and querying 43
        // gives false with the error message.
        if (queryPersonId != null && queryPersonId != 0L) {
            event.setHavePerm(queryPersonId.equals(event.getPersonId()));
            if (!event.getHavePerm()) {
                event.setErrorMessage(ResManager.loadKDString("您没有权限查询该人员的薪资汇总。", "ContextHolder_0",
                    "swc-hspp-business"));
            }
        }
        context().personVerifyEvent = event;
    }

    public static SalarySlipPersonVerifyEvent getPersonVerifyEvent() {
        return context().personVerifyEvent;
    }

    /**
     * 选择的起止日期内，各汇总方案汇总的工资条：方案按 id，只含有工资条的方案
     */
    public static Map<Long, Set<Long>> getSumViewCalendarMap() {
        Map<Long, Set<Long>> sumViewCalendarMap = new LinkedHashMap<>(16);
        DynamicObject[] status = getSalarySlipStatus();
        // Every summary scheme is loaded with no filter. A scheme keeps the calendars in range
        // whose view version id appears in its salaryviews entries, so one calendar can be listed
        // under several schemes.
        for (DynamicObject sumView : new SWCDataServiceHelper("hsbs_salslipsumview").query("id,salaryviews", null)) {
            Set<Long> viewIds = sumView.getDynamicObjectCollection("salaryviews").stream()
                .map(view -> view.getLong("salaryslipview")).collect(Collectors.toSet());
            Set<Long> calendarIds = Arrays.stream(status)
                .filter(row -> viewIds.contains(row.getLong("salarycalendar.salaryviewv.id")))
                .map(row -> row.getLong("salarycalendar.id")).collect(Collectors.toCollection(LinkedHashSet::new));
            if (!calendarIds.isEmpty()) {
                sumViewCalendarMap.put(sumView.getLong("id"), calendarIds);
            }
        }
        return sumViewCalendarMap;
    }

    /**
     * 要汇总的工资条日历
     */
    public static void setCalendarSet(Set<Long> calendarSet) {
        context().calendarSet = calendarSet;
    }

    /**
     * 要汇总的工资条在选择的起止日期内的项目数据；已回收或无法读取的工资条不计
     */
    public static List<SalarySlipSumDetailModel> getSalarySlipSumDetailModelList() {
        Set<Long> calendarSet = context().calendarSet;
        List<SalarySlipSumDetailModel> detailModelList = new ArrayList<>(16);
        String queryDate = getQueryDate();
        for (DynamicObject status : getSalarySlipStatus()) {
            DynamicObject calendar = status.getDynamicObject("salarycalendar");
            // Unlike getSalaryCalendarModelMap, a null calendar set here includes nothing, so
            // setCalendarSet must be called before this yields any data.
            if (calendarSet == null || !calendarSet.contains(calendar.getLong("id"))) {
                continue;
            }
            SalaryCalendarModel model = new SalaryCalendarModel();
            model.setEncryptKey(calendar.getString("encrykey"));
            // Recalled and unreadable slips both return a null item2 and are skipped in the same
            // way; each calendar makes its own detail query.
            StructureSalaryDTO slipData = SalarySlipHelper.getSalarySlipData(model).item2;
            if (slipData == null || slipData.getSalaryItemInfoList() == null) {
                continue;
            }
            SalarySlipSumDetailModel detailModel = new SalarySlipSumDetailModel();
            detailModel.setCalendarId(calendar.getString("id"));
            // The release time is read from the calendar itself using the bare query date field
            // name, while status rows are read through the "salarycalendar." path.
            detailModel.setReleaseTime(calendar.getDate(queryDate));
            detailModel.setCalCurrencyId(calendar.getLong("calcurrency"));
            // Items without a currency inherit the calendar's currency; this changes the parsed
            // item objects that are then put into the model.
            slipData.getSalaryItemInfoList().forEach(itemInfo -> {
                if (itemInfo.getCalCurrencyId() == null) {
                    itemInfo.setCalCurrencyId(detailModel.getCalCurrencyId());
                }
            });
            detailModel.setSalaryItemInfoList(slipData.getSalaryItemInfoList());
            detailModelList.add(detailModel);
        }
        return detailModelList;
    }

    /**
     * 人员保存的是否加密金额，没有保存时不加密
     */
    public static boolean getEncryptType() {
        DynamicObject setting = querySetting();
        // Only a stored value of 1 means encrypt; a missing settings row or any other value means
        // no encryption.
        return setting != null && setting.getInt("encrypttype") == 1;
    }

    /**
     * 保存人员的加密方式
     *
     * @param encryptType 1 加密，0 不加密
     */
    public static void updateSaveEncryptType(int encryptType) {
        saveSetting("encrypttype", encryptType);
    }

    /**
     * 人员保存的是否显示提示，没有保存时显示（1）
     */
    public static int getShowTips() {
        DynamicObject setting = querySetting();
        // A row that exists but has no showtips value still gives 1, the same as having no row.
        return setting == null || setting.get("showtips") == null ? 1 : setting.getInt("showtips");
    }

    /**
     * 保存人员的是否显示提示
     *
     * @param showTips 0 不显示
     */
    public static void updateSaveShowTips(int showTips) {
        saveSetting("showtips", showTips);
    }

    private static void saveSetting(String field, int value) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_SETTING);
        // This is read-modify-write: an existing row is updated in place so the other setting
        // keeps its value, and a new row is tied to the current person id.
        DynamicObject setting = querySetting();
        if (setting == null) {
            setting = helper.generateEmptyDynamicObject();
            setting.set("person", getPersonId());
        }
        // The value is widened to long before it is stored in the setting field.
        setting.set(field, (long) value);
        helper.saveOne(setting);
    }

    private static DynamicObject querySetting() {
        // The filter uses getPersonId, so a person set with setPersonId changes whose settings are
        // read and saved.
        return new SWCDataServiceHelper(ENTITY_SETTING).queryOne("id,encrypttype,showtips",
            new QFilter[]{new QFilter("person", "=", getPersonId())});
    }

    /**
     * 展示的金额（参数 showamounttype）："0" 实发，"1" 应发，"2" 不展示
     */
    public static String getShowAmountType() {
        String showAmountType = SystemParamServiceHelper.loadAppParameter(APP_ID, "showamounttype");
        // An empty parameter falls back to "0", which shows the net amount.
        return SWCStringUtils.isEmpty(showAmountType) ? "0" : showAmountType;
    }
}
