/*
 * Drives a PC salary slip calendar page. On binding it fills ContextHolder for the current person,
 * checks that the person exists and has issued slips, and sets the query date. It then pushes the
 * slips of the chosen year, grouped by month, to the custom control customcontrolap. The enriched
 * SalaryCalendarModel map is serialized into the page cache under cache_key_car_map. Later events
 * (eye toggles, confirm updates, opening a slip through the showForm custom event) rebuild from
 * that cached copy and re-render with an updateType of all, encrypt or part. The querydata
 * operation repeats the load for a newly picked date.
 */
package kd.swc.hspp.formplugin.web.mobile.pc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryCalendarDTO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCalendarVO;
import kd.swc.hspp.common.constants.MonthEnum;
import kd.swc.hspp.common.constants.SalarySlipPcConstants;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.utils.ShowPageUtils;
import kd.swc.hspp.formplugin.web.login.pc.AbstractSalarySlipPlugin;

/**
 * 工资条—日历视图
 */
public class SalarySlipCalendarPlugin extends AbstractSalarySlipPlugin implements SalarySlipPcConstants {

    public final Log logger = LogFactory.getLog(SalarySlipCalendarPlugin.class);

    private static final String QUERYDATE = "querydate";
    private static final String QUERYDATA = "querydata";
    private static final String PERCHFLEX = "perchflex";
    private static final String CALFLEX = "calflex";
    /**
     * CLOSE and OPEN serve both as operation keys checked in beforeDoOperation and as control keys
     * toggled in setCalendarFlexVisible.
     */
    private static final String CLOSE = "close";
    private static final String OPEN = "open";
    /**
     * 整体刷新
     */
    private static final String UPDATE_ALL = "all";
    /**
     * 加解密刷新
     */
    private static final String UPDATE_ENCRYPT = "encrypt";
    /**
     * 局部刷新
     */
    private static final String UPDATE_PART = "part";
    /**
     * 缓存key
     */
    private static final String CACHE_KEY_CAR_MAP = "cache_key_car_map";

    /**
     * Operation key of the acknowledge action that hides the tips area.
     */
    private static final String KNOW = "know";



    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Shows the calendar area and close button and hides the open button before any data is
        // loaded.
        setCalendarFlexVisible(Boolean.TRUE);
        // The ContextHolder getters used by afterCreateNewData and initData read the context
        // filled here, so init must come first. It is destroyed after binding, and the querydata
        // operation wraps initData in the same init/destroy pair.
        initContextHolder();
        // False when the person is unknown or has no issued slips; afterCreateNewData has then
        // already shown the placeholder message, so initData is skipped.
        boolean result = afterCreateNewData();
        if (result) {
            initData();
        }
        ContextHolder.destroy();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The branches below are separate ifs, but each compares against a distinct key, so at
        // most one runs per operation.
        FormOperate source = (FormOperate)args.getSource();
        String formOp = source.getOperateKey();
        if (CLOSE.equals(formOp)) {
            setCalendarFlexVisible(Boolean.FALSE);
        }
        if (OPEN.equals(formOp)) {
            setCalendarFlexVisible(Boolean.TRUE);
        }
        if ("closeeye".equals(formOp)) {
            // Masking first records the flag in the page cache and the saved setting, then
            // re-renders the cached calendar with amounts hidden.
            setEncryptLab(Boolean.TRUE);
            // 加密
            setEncryptData(Boolean.TRUE);
        }
        if ("openeye".equals(formOp)) {
            setEncryptLab(Boolean.FALSE);
            // 不加密
            setEncryptData(Boolean.FALSE);

        }
        if ("updatecar".equals(formOp)) {
            // The id arrives as the option variable calendarModelId; that calendar is marked
            // confirmed in the page cache and only its card is re-rendered.
            OperateOption option = source.getOption();
            String calendarModelId = option.getVariableValue("calendarModelId");
            updateCarDataByCarId(calendarModelId, "updatecar");
        }
        if (QUERYDATA.equals(formOp)) {
            // initData clears the cached model map before rebuilding it, so a new date replaces
            // the previous calendar completely.
            initContextHolder();
            initData();
            ContextHolder.destroy();
        }

        if (KNOW.equals(formOp)) {
            // Zero is written both to the saved setting and to cache_tips. initData prefers
            // cache_tips over ContextHolder.getShowTips, so the tips stay hidden on later reloads
            // of this page.
            int hidenTips = 0;
            ContextHolder.updateSaveShowTips(hidenTips);
            getView().getPageCache().put("cache_tips", String.valueOf(hidenTips));
            hiddenTips(hidenTips);
        }
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String eventName = args.getEventName();
        if ("showForm".equals(eventName)) {
            String eventArgs = args.getEventArgs();
            if (!SWCStringUtils.isEmpty(eventArgs)) {
                // The event arguments are JSON carrying an id. Long.parseLong below throws if id
                // is absent or not numeric.
                JSONObject jsonObject = (JSONObject)JSON.parse(eventArgs);
                jsonObject.getInteger("month");
                String id = jsonObject.getString("id");
                // Rebuilt from the page cache; when the cache is absent this is an empty map, get
                // returns null and the whole view is refreshed.
                Map<Long, SalaryCalendarModel> calendarModelMap = getCacheSalaryCalendarModelMap();
                SalaryCalendarModel salaryCalendarModel = calendarModelMap.get(Long.parseLong(id));
                if (salaryCalendarModel != null) {
                    // On the first open, updateCarDataByCarId marks the card viewed in the cache
                    // and on screen, and updateViewStatus stores the flag in
                    // hspp_salaryslipstatus.
                    if (!salaryCalendarModel.isView()) {
                        updateCarDataByCarId(id, "showdetail");
                        // 更新 isView
                        updateViewStatus(Long.parseLong(id));
                    }
                    OperateOption option = OperateOption.create();
                    // This is the instance parsed at the start of the handler.
                    // updateCarDataByCarId works on its own parsed copy, so the serialized model
                    // still carries the view flag it had before this event.
                    option.setVariableValue("calendarModel", JSON.toJSONString(salaryCalendarModel));
                    getView().invokeOperation("showdetail", option);
                } else {
                    // 未查到，整体刷新
                    getView().updateView();
                }
            }
        }
    }

    /**
     * 初始化上下文 contextHolder
     */
    private void initContextHolder() {
        // ContextHolder.init must precede the setters, and every caller pairs this method with
        // ContextHolder.destroy.
        ContextHolder.init();
        ContextHolder.setPersonId(getPersonId());
        ContextHolder.setQueryDate(ContextHolder.getSalarySlipQueryParam());
    }

    /**
     * 创建初始化数据
     */
    private boolean afterCreateNewData() {
        // 校验人员
        Tuple<Boolean, Map<String, Object>> tuple = ContextHolder.getPersonTuple();
        // item1 false means no person record was found; the date picker is hidden as well as the
        // content so only the message remains.
        if (!tuple.item1) {
            String msg = ResManager.loadKDString("您的账号在系统中不存在。", "MobileSalaryCalendarPlugIn_14", "swc-hspp-formplugin");
            getView().setVisible(Boolean.FALSE, CALFLEX);
            showPerchFlex(msg);
            return Boolean.FALSE;
        }
        // 已发放工资条
        if (!ContextHolder.salarySlipExist()) {
            String msg = ResManager.loadKDString("暂无可查询工资条。", "MobileSalaryCalendarPlugIn_16", "swc-hspp-formplugin");
            // An empty list also makes setCustomCtrlData clear the detail and bank card controls.
            setCustomCtrlData(Collections.EMPTY_LIST, UPDATE_ALL);
            // 设置日期选择不可见，否则设置组件不显示抖动
            getView().setVisible(Boolean.FALSE, CALFLEX);
            showPerchFlex(msg);
            return Boolean.FALSE;
        }

        Date slipEndDate = ContextHolder.getSalarySlipEndDate();
        // Stored as yyyy-MM text because the page cache holds strings; initData parses it back to
        // extend the upper query bound.
        getView().getPageCache().put("cache_date", SWCDateTimeUtils.format(slipEndDate, "yyyy-MM"));

        Tuple<Date, Date> dateTuple = ContextHolder.getSalarySlipQueryDateParam();
        // If the latest issued slip lies before the allowed start, the picker falls back to the
        // allowed end or, when none is set, today. Example: allowed start March of a year, latest
        // slip June of the previous year, so the latest slip is not used.
        if (dateTuple.item1 != null && slipEndDate.before(dateTuple.item1)) {
            slipEndDate = dateTuple.item2 != null ? dateTuple.item2 : new Date();
        }
        // Only the year of this date matters later, because getQueryDate widens it to a whole
        // year.
        getModel().setValue(QUERYDATE, slipEndDate);
        getView().updateView(QUERYDATE);
        return Boolean.TRUE;
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        // 清空缓存数据
        getView().getPageCache().remove(CACHE_KEY_CAR_MAP);

        Date slipEndDate = null;
        // With no cached month the date comes from the context; if parsing fails it stays null and
        // maxDate is not extended below.
        String slipEndDateString = getView().getPageCache().get("cache_date");
        if (SWCStringUtils.isNotEmpty(slipEndDateString)) {
            try {
                slipEndDate = SWCDateTimeUtils.parseDate(slipEndDateString, "yyyy-MM");
            } catch (ParseException ex) {
                logger.info("slipEndDate parseDate error : {}", ex.getMessage());
            }
        } else {
            slipEndDate = ContextHolder.getSalarySlipEndDate();
        }

        // 参数限制区间
        Tuple<Date, Date> personQueryDate = ContextHolder.getSalarySlipQueryDateParam();
        // Either bound may be null, which the checks below allow for.
        Date minDate = personQueryDate.item1;
        Date maxDate = personQueryDate.item2;

        // 已发放月份末尾晚于maxDate时，取已发放月份末尾
        if (maxDate != null && slipEndDate != null) {
            Date dateLast = SalarySlipHelper.getDateLast(slipEndDate);
            // Keeps whichever is later, so an issued month past the configured end stays
            // reachable.
            maxDate = dateLast.after(maxDate) ? dateLast : maxDate;
        }

        DateEdit dateEdit = getView().getControl(QUERYDATE);
        // 查询区间取整年
        Date yearFirst = SalarySlipHelper.getYearFirst(minDate);
        Date yearLast = SalarySlipHelper.getYearLast(maxDate);

        // 设置日期控件显示边界
        if (yearFirst != null && yearLast != null) {
            dateEdit.setMinDate(yearFirst);
            dateEdit.setMaxDate(yearLast);
        } else {
            // When either year bound is null, both picker limits are cleared through control
            // metadata instead.
            updateControlMetadata("min");
            updateControlMetadata("max");
        }
        // 刷新界面组件
        getView().updateView(QUERYDATE);
        // 日期选择数据
        Tuple<Date, Date> queryDate = getQueryDate();
        // Null only when the querydate field is empty; the current screen is then left as it is.
        if (queryDate == null) {
            logger.info("queryDate is null");
            return;
        }
        // 实际查询的日期 : 比较参数限制区间
        Tuple<Date, Date> dateInterval =
            SalarySlipHelper.getDateInterval(minDate, maxDate, queryDate.item1, queryDate.item2);
        // A null interval is treated as a selection outside the allowed range; the calendar is
        // emptied and the placeholder shown.
        if (dateInterval == null) {
            String msg = ResManager.loadKDString("选择的日期不在可查询范围内，请重新选择。", "SalarySlipCalendarPlugin_3",
                "swc-hspp-formplugin");
            setCustomCtrlData(Collections.EMPTY_LIST, UPDATE_ALL);
            showPerchFlex(msg);
            return;
        }
        // queryDate 不等于 实际查询的日期，提示用户
        boolean isContain = !queryDate.item1.equals(dateInterval.item1) || !queryDate.item2.equals(dateInterval.item2);
        if (isContain) {
            getView().showTipNotification(MessageFormat.format(
                ResManager.loadKDString("仅支持查询{0}～{1}的工资条。", "SalarySlipCalendarPlugin_2", "swc-hspp-formplugin"),
                SWCDateTimeUtils.format(dateInterval.item1, "yyyy-MM"),
                SWCDateTimeUtils.format(dateInterval.item2, "yyyy-MM")));
        }
        // 上下文携带查询日期
        ContextHolder.setStartEndDate(dateInterval.item1, dateInterval.item2);
        boolean isHaveData;
        DynamicObject[] dynamicObjects = ContextHolder.getSalarySlipStatus();
        // No status rows for the interval means an empty calendar and the no-records placeholder.
        isHaveData = dynamicObjects.length != 0;
        if (!isHaveData) {
            String msg =
                ResManager.loadKDString("当前年份暂无工资条记录。", "SalarySlipCalendarPlugin_0", "swc-hspp-formplugin");
            setCustomCtrlData(Collections.EMPTY_LIST, UPDATE_ALL);
            showPerchFlex(msg);
            return;
        }
        // 日历
        // 加密按钮同步
        boolean isEncrypt = ContextHolder.getEncryptType();
        // Syncs the eye buttons with the saved masking setting; setEncryptLab also writes the same
        // value back.
        setEncryptLab(isEncrypt);
        PermissionHelper.setPageVisible(getView(), Boolean.TRUE);
        // 初始化已发放数据
        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = getSalaryCalendarModelMap();
        // 初始化 整个日历 (包括加/解密)
        setSalaryCalendarData(salaryCalendarModelMap);
        // cache_tips exists only after the know operation on this page; otherwise the saved
        // default decides.
        String hidenTips = getView().getPageCache().get("cache_tips");
        int showtips ;
        if (null == hidenTips) {
            // 提示默认状态
            showtips = ContextHolder.getShowTips();
        } else {
            showtips = Integer.parseInt(hidenTips);
        }
        hiddenTips(showtips );
    }

    /**
     * 获取界面选择的查询日期
     * 
     * @return
     */
    private Tuple<Date, Date> getQueryDate() {
        // Example: a picked date in July of some year yields the first and last dates of that year
        // as computed by getYearFirst and getYearLast; the month is ignored.
        Date date = getModel().getDataEntity().getDate(QUERYDATE);
        if (date != null) {
            int year = SWCDateTimeUtils.getYear(date);
            return new Tuple<>(SalarySlipHelper.getYearFirst(year), SalarySlipHelper.getYearLast(year));
        }
        return null;
    }

    /**
     * 显示提示界面
     * 
     * @param msg
     */
    private void showPerchFlex(String msg) {
        Map<String, Object> map = new HashMap<>(16);
        // The placeholder gets its vi metadata and is set visible, while contentflex is hidden and
        // the message goes to laberror.
        map.put("vi", Boolean.TRUE);
        getView().updateControlMetadata(PERCHFLEX, map);
        getView().setVisible(Boolean.TRUE, PERCHFLEX);

        // 显示提示，隐藏内容FLEX
        getView().setVisible(Boolean.FALSE, "contentflex");
        ShowPageUtils.setLabelValue(getView(), "laberror", msg);
    }

    /**
     * 绑定自定义控件数据
     * 
     * @param dataList
     */
    private void setCustomCtrlData(List<SalaryCalendarVO> dataList, String updateType) {
        Map<String, Object> customDataMap = new HashMap<>(16);
        // An empty list adds a msg entry and resets the detail and bank card controls with empty
        // lists.
        if (dataList.isEmpty()) {
            customDataMap.put("msg",
                ResManager.loadKDString("暂无数据，可尝试修改筛选条件。", "SalarySlipCalendarPlugin_1", "swc-hspp-formplugin"));
            // 清空 明细和工资卡数据
            setCustomData("detaillistap", "payDetailList", new ArrayList<>(10));
            setCustomData("cardlistap", "bankCardList", new ArrayList<>(10));
        }

        customDataMap.put("payrollList", dataList);
        // updateType tells the front end whether this is a full redraw (all), a masking change
        // (encrypt) or a single card update (part).
        customDataMap.put("updateType", updateType);
        CustomControl ctrl = getView().getControl("customcontrolap");
        if (ctrl != null) {
            ctrl.setData(customDataMap);
        }
    }

    /**
     * 绑定自定义控件数据 - 细节数据 明细，工资卡
     *
     * @param key
     * @param jsonKey
     */
    private void setCustomData(String key, String jsonKey, Object data) {
        CustomControl ctrl = getView().getControl(key);
        if (ctrl != null) {
            JSONObject json = new JSONObject();
            json.put(jsonKey, data);
            // The current time is added so two pushes of the same list still carry different
            // payloads.
            json.put("times", System.currentTimeMillis());
            ctrl.setData(json);

        }
    }

    /**
     * 日历视图大小
     *
     * @param isVisible
     */
    @SuppressWarnings("deprecation")
    private void setCalendarFlexVisible(Boolean isVisible) {
        // The open button is visible exactly when the calendar area and close button are hidden.
        getView().setVisible(!isVisible, OPEN);
        getView().setVisible(isVisible, CALFLEX, CLOSE);
    }

    /***
     * 设置加解密标签 -- 数据列表刷新过程最后才操作 --日历创建不会刷新模板
     * 
     * @param isEncrypt
     */
    @SuppressWarnings("deprecation")
    private void setEncryptLab(Boolean isEncrypt) {
        // Stored as the text true or false; the saved setting below uses 1 for masked and 0 for
        // plain.
        getView().getPageCache().put("customer_encrypt", String.valueOf(isEncrypt));

        // 设置加解密按钮状态
        getView().setVisible(isEncrypt, "closeeye");
        getView().setVisible(!isEncrypt, "openeye");
        // 保存加解密状态
        ContextHolder.updateSaveEncryptType(isEncrypt ? 1 : 0);
    }

    /***
     * 设置日历数据加解密
     * 
     * @param isEncrypt
     */
    @SuppressWarnings("deprecation")
    private void setEncryptData(Boolean isEncrypt) {
        // Works only from the page cache; with no cached map the list is empty and the whole view
        // is refreshed instead.
        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = getCacheSalaryCalendarModelMap();
        List<SalaryCalendarVO> salaryCalendarList = getSalaryCalendarData(salaryCalendarModelMap);
        if (salaryCalendarList.isEmpty()) {
            getView().updateView();
            return;
        }
        // 加密操作需要后台设置
        if (isEncrypt) {
            encryptedData(salaryCalendarList);
        }
        setCustomCtrlData(salaryCalendarList, UPDATE_ENCRYPT);
        // 设置加解密按钮状态
        getView().setVisible(isEncrypt, "closeeye");
        getView().setVisible(!isEncrypt, "openeye");
    }

    /**
     * 通过SalaryCalendarModelMap 获取SalaryCalendarVO
     *
     * @param salaryCalendarModelMap
     * @return
     */
    private List<SalaryCalendarVO> getSalaryCalendarData(Map<Long, SalaryCalendarModel> salaryCalendarModelMap) {
        // Groups DTOs by month string in first-seen order of the input map. Example: models with
        // months 3, 3 and 4 give two VOs, month 3 holding two DTOs and month 4 holding one.
        Map<String, SalaryCalendarVO> monthMap = new LinkedHashMap<>(salaryCalendarModelMap.size());
        // SalaryCalendarVO -- SalaryCalendarModel
        salaryCalendarModelMap.forEach((id, calendarModel) -> {
            String month = calendarModel.getMonth();
            // The month must be numeric text; parseInt throws otherwise.
            Integer monthInt = Integer.parseInt(month);
            SalaryCalendarVO salaryCalendarVO =
                monthMap.getOrDefault(month, new SalaryCalendarVO(monthInt, MonthEnum.getShowByMonth(monthInt), new ArrayList(10)));
            // SalaryCalendar.data存list
            SalaryCalendarDTO salaryCalendar = createSalaryCalendar(calendarModel);
            salaryCalendarVO.getData().add(salaryCalendar);
            monthMap.put(month, salaryCalendarVO);
        });
        List<SalaryCalendarVO> salaryCalendarList =
            new ArrayList<>(monthMap.values());
        return salaryCalendarList;
    }

    /**
     * 加密 SalaryCalendarDTO中 pay ---- ******
     */
    private void encryptedData(List<SalaryCalendarVO> salaryCalendarList) {
        String showAmountType = ContextHolder.getShowAmountType();

        salaryCalendarList.forEach(data -> {
            List<SalaryCalendarDTO> calendarDTOList = data.getData();
            if (calendarDTOList != null) {
                for (SalaryCalendarDTO calendarDTO : calendarDTOList) {
                    // Amount type 2 shows no amount at all, so masking leaves it empty; every
                    // other type shows six asterisks. The currency sign is always cleared.
                    calendarDTO.setPay(SWCStringUtils.equals("2", showAmountType) ? "" : "******");
                    calendarDTO.setCurrencySign("");
                }
            }
        });
    }

    /**
     * 获取后台保存map数据
     *
     * @return
     */
    private Map<Long, SalaryCalendarModel> getCacheSalaryCalendarModelMap() {
        String dataString = getView().getPageCache().get(CACHE_KEY_CAR_MAP);
        if (SWCStringUtils.isNotEmpty(dataString)) {
            // The TypeReference keeps Long keys and insertion order, so month groups are rebuilt
            // in the order they were cached.
            return JSON.parseObject(dataString, new TypeReference<LinkedHashMap<Long, SalaryCalendarModel>>() {},
                new Feature[0]);
        }
        // Returns an immutable empty map; callers here only call get on it.
        return Collections.EMPTY_MAP;
    }

    /**
     * 获取已发放日历信息组装Model
     * 
     * @return
     */
    private Map<Long, SalaryCalendarModel> getSalaryCalendarModelMap() {
        DynamicObject[] dynamicObjects = ContextHolder.getSalarySlipStatus();
        // 计薪方案数据--货币精度、货币符号
        Map<Long, DynamicObject> currencyMap = ContextHolder.getCurrencyMap();
        // 处理工资条已发放版本信息
        Map<Long, DynamicObject> salarySlipViewMap = ContextHolder.getSalarySlipViewMap();
        // 工资条数据
        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = ContextHolder.getSalaryCalendarModelMap();
        // Each status row looks up its model by salarycalendar.id and enriches it in place with
        // confirm and pay flow flags from the issued view version.
        for (DynamicObject dynamicObject : dynamicObjects) {
            SalaryCalendarModel salaryCalendarModel =
                salaryCalendarModelMap.get(dynamicObject.getLong("salarycalendar.id"));
            DynamicObject salaryViewV = salarySlipViewMap.get(dynamicObject.getLong("salarycalendar.salaryviewv.id"));
            if (null != salaryViewV) {
                // 是否需要确认
                boolean isNeedConfirm = salaryViewV.getBoolean("isneedconfirm");
                salaryCalendarModel.setNeedConfirm(isNeedConfirm);
                // 工资条确认版本Id--实体Id
                salaryCalendarModel.setSalarySlipViewVersionId(salaryViewV.getLong("id"));
                salaryCalendarModel.setShowPayFlow(salaryViewV.getBoolean("isshowpayflow"));
            }

            // Currency sign and decimal scale come from the model's calculation currency when that
            // currency is in the map.
            DynamicObject currency = currencyMap.get(salaryCalendarModel.getCalCurrencyId());
            // 工资条币种信息 -- 币种符号 -- 精度
            if (null != currency) {
                salaryCalendarModel.setCalSign(currency.getString("sign"));
                salaryCalendarModel.setScale(currency.getInt("amtprecision"));
            }
        }
        // 保存缓存数据
        getView().getPageCache().put(CACHE_KEY_CAR_MAP, JSON.toJSONString(salaryCalendarModelMap));
        return salaryCalendarModelMap;
    }

    /**
     * 设置日历内容
     *
     * @param salaryCalendarModelMap
     */
    @SuppressWarnings("deprecation")
    private void setSalaryCalendarData(Map<Long, SalaryCalendarModel> salaryCalendarModelMap) {
        List<SalaryCalendarVO> salaryCalendarList = getSalaryCalendarData(salaryCalendarModelMap);
        // 加解密处理
        boolean isEncrypt = ContextHolder.getEncryptType();
        if (isEncrypt) {
            encryptedData(salaryCalendarList);
        }
        setCustomCtrlData(salaryCalendarList, UPDATE_ALL);
    }

    /**
     * 创建日历展示数据
     *
     * @param salaryCalendarModel
     * @return
     */
    private SalaryCalendarDTO createSalaryCalendar(SalaryCalendarModel salaryCalendarModel) {
        SalaryCalendarDTO salaryCalendarDTO = new SalaryCalendarDTO();
        salaryCalendarDTO.setCaption(salaryCalendarModel.getCaption());
        Long calendarModelId = salaryCalendarModel.getId();
        if (calendarModelId != null) {
            salaryCalendarDTO.setId(calendarModelId.toString());
        }
        String dateRange = salaryCalendarModel.getDateRange();
        // Example: 2024-01-01~2024-01-31 becomes 2024-01-01 ~ 2024-01-31.
        dateRange = dateRange.replace("~", " ~ ");
        salaryCalendarDTO.setDateRange(dateRange);

        boolean needConfirm = salaryCalendarModel.isNeedConfirm();
        salaryCalendarDTO.setNeedConfirm(needConfirm);

        boolean confirm = salaryCalendarModel.isConfirm();
        salaryCalendarDTO.setConfirm(confirm);
        String showConfirm = "";
        // The confirm label is set only for slips that need confirmation; others get an empty
        // string.
        if (needConfirm) {
            showConfirm = confirm
                ? ResManager.loadKDString("已确认", "MobileSalaryCalendarDetailPlugin_2", "swc-hspp-formplugin")
                : ResManager.loadKDString("待确认", "MobileSalaryCalendarDetailPlugin_1", "swc-hspp-formplugin");
        }
        salaryCalendarDTO.setShowConfirm(showConfirm);
        // 查看状态
        salaryCalendarDTO.setView(salaryCalendarModel.isView());
        // 显示以哪个币种为准
        salaryCalendarDTO.setCurrencySign(salaryCalendarModel.getCalSign());

        String showAmountType = ContextHolder.getShowAmountType();

        BigDecimal paySalary = null;
        // Type 0 shows net salary and type 1 total salary; any other type leaves the amount null.
        switch (showAmountType) {
            case "0":
                paySalary = salaryCalendarModel.getNetSalary();
                break;
            case "1":
                paySalary = salaryCalendarModel.getTotalSalary();
                break;
            default:
                break;
        }

        String amount;
        if (paySalary == null) {
            // A missing amount shows a dash with no currency sign.
            amount = "-";
            salaryCalendarDTO.setCurrencySign("");
        } else {
            // Example: 12345.675 at scale 2 rounds HALF_UP to 12345.68; toPlainString avoids
            // exponent form, so 1E+3 becomes 1000 before formatting.
            BigDecimal decimal = paySalary.setScale(salaryCalendarModel.getScale(), RoundingMode.HALF_UP);
            amount = SalarySlipHelper.fmtMicrometer(decimal.toPlainString());

        }
        // Type 2 hides the amount even when one was computed.
        salaryCalendarDTO.setPay(SWCStringUtils.equals("2", showAmountType) ? "" : amount);

        return salaryCalendarDTO;
    }

    /**
     * 更新当前月信息
     *
     * @param calendarModelId
     */
    private void updateCarDataByCarId(String calendarModelId, String opName) {
        // 更新缓存数据
        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = getCacheSalaryCalendarModelMap();
        // Throws if the id is not numeric; an id absent from the cache triggers a full view
        // refresh.
        Long calendarId = Long.parseLong(calendarModelId);
        SalaryCalendarModel salaryCalendarModel = salaryCalendarModelMap.get(calendarId);
        if (null == salaryCalendarModel) {
            // 未查到，整体刷新
            getView().updateView();
            return;
        }
        // updatecar marks the slip confirmed and showdetail marks it viewed; any other name
        // changes nothing but still re-renders the card.
        if ("updatecar".equals(opName)) {
            salaryCalendarModel.setConfirm(Boolean.TRUE);
        } else if ("showdetail".equals(opName)) {
            salaryCalendarModel.setView(Boolean.TRUE);
        }

        // The flag is written back to the cache before rendering so later toggles and events see
        // it.
        getView().getPageCache().put(CACHE_KEY_CAR_MAP, JSON.toJSONString(salaryCalendarModelMap));
        // 更新界面数据
        Map<Long, SalaryCalendarModel> salaryCalendarPartModelMap = new HashMap<>(16);
        // A single-entry map yields one month VO with one DTO, sent as a part update.
        salaryCalendarPartModelMap.put(calendarId, salaryCalendarModel);
        List<SalaryCalendarVO> salaryCalendarList = getSalaryCalendarData(salaryCalendarPartModelMap);
        if (salaryCalendarList.isEmpty()) {
            // 未查到，整体刷新
            getView().updateView();
            return;
        }
        boolean encryptType = ContextHolder.getEncryptType();

        // Masking follows the saved setting so the updated card matches the rest of the calendar.
        if (encryptType) {
            encryptedData(salaryCalendarList);
        }
        setCustomCtrlData(salaryCalendarList, UPDATE_PART);
    }

    /**
     * 更新为已查看状态
     */
    private void updateViewStatus(Long id) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        QFilter filter = new QFilter("salarycalendar.id", "=", id);
        // Loads only the isview field of one status row matching the calendar id.
        DynamicObject dobj = helper.queryOne("isview", new QFilter[] {filter});
        // Saves only when the row exists and is not yet viewed.
        if (dobj != null && !dobj.getBoolean("isview")) {
            dobj.set("isview", "1");
            helper.saveOne(dobj);
        }
    }

    /**
     * 控制提示是否显示
     * @param showtips
     */
    private void hiddenTips(int showtips) {
        // Zero hides the tips; any other value shows them.
        if (showtips == 0) {
            getView().setVisible(Boolean.FALSE, "tips");
        } else {
            getView().setVisible(Boolean.TRUE, "tips");
        }
    }

    private void updateControlMetadata(String dateKey) {
        Map<String, Object> editor = new HashMap<>(16);
        Map<String, Object> item = new HashMap<>(16);
        // Example: min yields {item: {min: ""}}, pushed to the querydate control to clear that
        // bound.
        editor.put(dateKey, "");
        item.put("item", editor);
        getView().updateControlMetadata(QUERYDATE, item);
    }

}
