/*
 * Builds a mobile salary calendar page. On load it checks that the person exists, holds a license
 * and has salary slips. It then groups the person's slip status records by release month and feeds
 * them as month cards to a custom control. The month-grouped models are kept as JSON in the page
 * cache. Each later action (showing or hiding amounts, confirming, viewing, recycling) reads that
 * JSON, changes it and calls setCustomerCtrlData, which caches the map again and redraws the
 * control. First-render data comes from ContextHolder, which beforeBindData fills and then
 * destroys.
 */
package kd.swc.hspp.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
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
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.model.SalarySlipInitModel;

/**
 * Builds on MobileSalaryBasePlugin, whose initData, countAmount, getSlipEndDate, getPageDate and
 * verifyCert are called here. The page cache entries unConfirmCount, cache_date and the month-map
 * key hold the state shared between separate events.
 */
public class MobileSalaryCalendarPlugin extends MobileSalaryBasePlugin {
    private static final Log logger = LogFactory.getLog(MobileSalaryCalendarPlugin.class);

    private static final String SALARYSLIP = "salaryslip";
    private static final String SLIPCONTENT = "slipcontent";
    private static final String ONLAB = "onlab";
    private static final String DOWNLAB = "downlab";

    private static final String MONTH_SYMBOL = "card";

    private static final String PX_1 = "1px";
    private static final String PX_0 = "0px";

    /**
     * Page cache key for the JSON of the month-to-models map. setCustomerCtrlData writes it and
     * getSalaryCalendarModelData reads it back, so it holds the models of the last calendar
     * redraw.
     */
    public static final String CACHE_KEY_CUSTOMER_DATA_MAP = "customer_data_map";
    /**
     * Used for blanked amounts, for cleared currency signs and as the id text of models that carry
     * no id.
     */
    public static final String EMPTY_STR = "";
    /**
     * Status field that updateViewStatus sets to "1" the first time a slip's detail is opened.
     */
    private static final String ISVIEW = "isview";

    private static final String REDCODE = "redcode";

    /**
     * Control whose metadata showInfoFlex updates before each failure redirect in
     * afterCreateNewData.
     */
    public static final String PERCHFLEX = "perchflex";

    /**
     * Action id attached to the detail form's close callback; closedCallBack acts only on this id.
     */
    public static final String DETAIL_FORM_CLOSED = "detailFormClosed";

    @Override
    public void beforeBindData(EventObject e) {
        // initContextHolder runs before any ContextHolder lookup below. ContextHolder.destroy runs
        // at the end whether or not afterCreateNewData let the data load.
        super.beforeBindData(e);
        initContextHolder();
        // 页面初始化，根据上下文重新查询和组装需要展示的数据
        if (afterCreateNewData()) {
            SalarySlipInitModel initModel = new SalarySlipInitModel();
            // 获取年月过滤参数
            Tuple<Date, Date> dateTuple = ContextHolder.getSalarySlipQueryDateParam();
            // 获取查询条件构建日历日期
            Date slipEndDate = getSlipEndDate();
            // If the slip end date falls before the start of the query range, the calendar anchors
            // on the range end instead, or on the current time when the range has no end. A null
            // range start keeps the slip end date as is.
            if (dateTuple.item1 != null && slipEndDate.before(dateTuple.item1)) {
                slipEndDate = dateTuple.item2 != null ? dateTuple.item2 : new Date();
            }
            initModel.setDateList(getPageDate(slipEndDate));
            initData(initModel);
        }
        ContextHolder.destroy();
    }

    @Override
    public void initData(SalarySlipInitModel initModel) {
        super.initData(initModel);
        // The cancel path writes straight to the control and never touches the page cache, so no
        // month map is cached for later actions.
        if (initModel.isCancel()) {
            setQueryDataFlex(Boolean.FALSE);
            Map<String, Object> customDataMap = new HashMap<>(16);
            customDataMap.put("msg", initModel.getCancelMessage());
            customDataMap.put("payrollList", new ArrayList<>(10));
            CustomControl ctrl = this.getView().getControl("customcontrolap");
            if (ctrl != null) {
                ctrl.setData(customDataMap);
            }
            return;
        }
        PermissionHelper.setPageVisible(this.getView(), Boolean.TRUE);
        // 查询所有的工资条状态，应用上下文
        DynamicObject[] dynamicObjects = ContextHolder.getSalarySlipStatus();
        // 是否存在有数据的list组装
        Boolean isHaveData = dynamicObjects.length != 0;
        // 设置是否展示“无数据”flex
        setQueryDataFlex(isHaveData);
        // 不存在有数据的list，直接结束初始化
        if (!isHaveData) {
            // An empty list makes setCustomCtrlData attach the "no data" message alongside an
            // empty payroll list.
            setCustomCtrlData(new ArrayList<>(10));
            return;
        }
        // 是否默认加密
        boolean isEncrypt = ContextHolder.getEncryptType();
        // 设置加密标签
        setEncryptLab(isEncrypt);
        // 查询工资条list，组装月份的dateMap
        createSalaryCalendarFlexPanelAp(isEncrypt);
    }

    /**
     * 显示信息flex
     */
    private void showInfoFlex() {
        // Sets the "vi" metadata property to true on the information flex. Each of the three
        // failure branches of afterCreateNewData calls this before redirecting.
        Map<String, Object> map = new HashMap<>(16);
        map.put("vi", Boolean.TRUE);
        this.getView().updateControlMetadata(PERCHFLEX, map);
    }

    /**
     * 封装wrap组件数据
     *
     * @param dataList
     */
    private void setCustomCtrlData(List<SalaryCalendarVO> dataList) {
        Map<String, Object> customDataMap = new HashMap<>(16);
        // The msg key is added only for an empty list, so a filled calendar carries no message.
        // When the control is not on the form, nothing is sent.
        if (dataList.isEmpty()) {
            customDataMap.put("msg", ResManager.loadKDString("暂无数据，可尝试修改筛选条件。",
                    "SalarySlipCalendarPlugin_1", "swc-hspp-formplugin"));
        }
        customDataMap.put("payrollList", dataList);
        CustomControl ctrl = this.getView().getControl("customcontrolap");
        if (ctrl != null) {
            ctrl.setData(customDataMap);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key picks the action. The eye operations redraw from the cache with
        // amounts shown or masked, updatedata lowers the pending-confirmation count,
        // updateconfirmdata marks one slip confirmed, and selecttime opens the time picker with
        // argument "1".
        FormOperate source = (FormOperate) args.getSource();
        String formOp = source.getOperateKey();
        switch (formOp) {
            case "openeye":
                encryptCustomerCtrlData(false);
                break;
            case "closeeye":
                encryptCustomerCtrlData(true);
                break;
            case "updatedata":
                // 此时会有一个标识说明这条数据是否需要确认
                OperateOption option = source.getOption();
                // Only options carrying a non-empty isConfirm value count as a confirmation; any
                // other updatedata leaves the counter alone.
                String isConfirm = option.getVariableValue("isConfirm", "");
                if (SWCStringUtils.isEmpty(isConfirm)) {
                    return;
                }
                // 取出缓存中的总个数，进行-1更新
                String unConfirmCount = this.getView().getPageCache().get("unConfirmCount");
                if (SWCStringUtils.isEmpty(unConfirmCount)) {
                    return;
                }
                // Example: a cached "3" becomes 2, which showStatFlexPanel writes to the label and
                // back to the cache. A cached "1" becomes 0, which hides the description panel
                // instead.
                long unConfirmCur = Long.parseLong(unConfirmCount) - 1;

                if (unConfirmCur <= 0) {
                    this.getView().setVisible(Boolean.FALSE, "flexpanelap_description");
                    return;
                }

                // 显示数量
                showStatFlexPanel(unConfirmCur);
                break;
            case "updateconfirmdata":
                updateConfirmStatus(args);
                break;
            case "selecttime":
                openSelectTimeControl("1");
                break;
            default:
                break;
        }
    }

    private void updateConfirmStatus(BeforeDoOperationEventArgs eventArgs) {
        // Marks every cached model whose id text equals the salaryCalendarId option as confirmed,
        // then redraws. Because setCustomerCtrlData caches the map again, the confirmed flag
        // survives later redraws from the cache.
        FormOperate source = (FormOperate) eventArgs.getSource();
        OperateOption option = source.getOption();
        String salaryCalendarId = option.getVariableValue("salaryCalendarId", "");

        Map<Integer, List<SalaryCalendarModel>> customerDataMap = this.getSalaryCalendarModelData();
        Iterator<Map.Entry<Integer, List<SalaryCalendarModel>>> iterator = customerDataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<SalaryCalendarModel>> next = iterator.next();
            if (next == null) {
                continue;
            }
            List<SalaryCalendarModel> salaryCalendarModelList = next.getValue();
            if (salaryCalendarModelList == null) {
                continue;
            }
            for (SalaryCalendarModel calendarModel : salaryCalendarModelList) {
                if (calendarModel == null) {
                    continue;
                }

                Long calendarModelId = calendarModel.getId();
                String calendarModelIdStr = EMPTY_STR;
                if (calendarModelId != null) {
                    calendarModelIdStr = calendarModelId.toString();
                }
                if (calendarModelIdStr.equals(salaryCalendarId)) {
                    calendarModel.setConfirm(true);
                }
            }
        }

        // 是否默认加密
        boolean isEncrypt = ContextHolder.getEncryptType();
        if (isEncrypt) {
            setCustomerCtrlData(customerDataMap, true);
        } else {
            setCustomerCtrlData(customerDataMap, false);
        }
    }

    /**
     * 显示待确认工资条数量
     *
     * @param unConfirmCount
     */
    private void showStatFlexPanel(long unConfirmCount) {
        // 显示数量
        String statLabelApKey = "label_description";
        // Writes the count into the description label and mirrors it in the unConfirmCount cache
        // entry, which the updatedata operation reads and decrements.
        Label label = this.getView().getControl(statLabelApKey);
        // Locale.ROOT keeps the formatting independent of the user's locale; a count of 2 fills
        // the %s placeholder with "2".
        label.setText(String.format(Locale.ROOT, ResManager.loadKDString("您有%s份工资条待确认。", "MobileSalaryCalendarPlugIn_11",
                "swc-hspp-formplugin"), unConfirmCount));
        this.getView().getPageCache().put("unConfirmCount", String.valueOf(unConfirmCount));
    }

    /**
     * 工资条对象翻转，组装month的dateMap
     * 显示月份以及状态；显示計数
     *
     * @param isEncrypt
     */
    private void createSalaryCalendarFlexPanelAp(boolean isEncrypt) {
        // 查询所有的工资条状态，应用上下文
        DynamicObject[] dynamicObjects = ContextHolder.getSalarySlipStatus();
        // 核算以及其中的工资条数据，应用上下文
        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = ContextHolder.getSalaryCalendarModelMap();
        // 货币map
        Map<Long, DynamicObject> currencyMap = ContextHolder.getCurrencyMap();
        // 查询工资条视图版本映射表数据
        Map<Long, DynamicObject> salarySlipViewMap = ContextHolder.getSalarySlipViewMap();

        // 未确认的条数
        long unConfirmCount = 0L;

        // 月份-翻转后用于分组的数据
        // key是月份，value是对应的工资条
        Map<Integer, List<SalaryCalendarModel>> customerDataMap = new HashMap<>(16);

        // The query parameter names the date field read from each record, so a parameter value p
        // reads salarycalendar.p.
        String salarySlipQueryParam = ContextHolder.getSalarySlipQueryParam();
        // Each status record is joined to its model through salarycalendar.id and grouped under
        // its release month. The key holds only the month number, so the same month of different
        // years shares one group.
        for (DynamicObject dynamicObject : dynamicObjects) {
            Date time = dynamicObject.getDate("salarycalendar." + salarySlipQueryParam);

            // 获取月份
            int releaseMonth = SWCDateTimeUtils.getMonth(time);

            // 获取对应的工资条数据
            SalaryCalendarModel salaryCalendarModel = salaryCalendarModelMap.get(dynamicObject.getLong("salarycalendar" +
                    ".id"));

            // 设置确认状态
            DynamicObject salaryViewV = salarySlipViewMap.get(dynamicObject.getLong("salarycalendar.salaryviewv.id"));
            // Confirmation data applies only when the slip's view version is in the map. A slip
            // that needs confirmation and is not yet confirmed adds one to the pending count.
            if (salaryViewV != null) {
                boolean isNeedConfirm = salaryViewV.getBoolean("isneedconfirm");
                if (isNeedConfirm && !salaryCalendarModel.isConfirm()) {
                    unConfirmCount += 1;
                }

                salaryCalendarModel.setNeedConfirm(isNeedConfirm);
                salaryCalendarModel.setSalarySlipViewVersionId(salaryViewV.getLong("id"));
            }

            // 计算币别信息
            DynamicObject currency = currencyMap.get(salaryCalendarModel.getCalCurrencyId());
            // Currency sign and amount scale come from the calculation currency. Without a match
            // the model keeps its own values, and putDataInMonthDataMap later rounds to that
            // scale.
            if (currency != null) {
                salaryCalendarModel.setCalSign(currency.getString("sign"));
                salaryCalendarModel.setScale(currency.getInt("amtprecision"));
            }

            // 翻转数据，将工资条挂到月份的key上面
            List<SalaryCalendarModel> lists = customerDataMap.get(releaseMonth);
            // The first record of a month creates its list. Putting the list back on each pass
            // just stores the same list again.
            if (lists == null) {
                lists = new ArrayList<>(10);
            }
            lists.add(salaryCalendarModel);
            customerDataMap.put(releaseMonth, lists);
        }

        // 重新计算实发和应发信息
        countAmount(salaryCalendarModelMap, currencyMap, isEncrypt);

        // A zero count hides the description panel, so it only appears when at least one slip
        // awaits confirmation.
        if (unConfirmCount > 0) {
            showStatFlexPanel(unConfirmCount);
        } else {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap_description");
        }

        this.setCustomerCtrlData(customerDataMap, isEncrypt);
    }

    /*
     * 将数据放到customerCtrl内
     *
     * @param customerDataMap
     * @param isEncrypt
     */
    private void setCustomerCtrlData(Map<Integer, List<SalaryCalendarModel>> customerDataMap, boolean isEncrypt) {
        // Every redraw passes through here. Each non-empty month list becomes one VO, the VOs are
        // sorted newest month first, the raw map is cached, and amounts are masked when encryption
        // is on.
        List<SalaryCalendarVO> salaryCalendarVOS = new ArrayList<>(10);
        Iterator<Map.Entry<Integer, List<SalaryCalendarModel>>> iterator = customerDataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<SalaryCalendarModel>> customMap = iterator.next();
            if (customMap == null) {
                continue;
            }
            Integer monthVal = customMap.getKey();
            if (monthVal == null) {
                continue;
            }
            List<SalaryCalendarModel> salaryCalendarModelList = customMap.getValue();
            // Months whose list is empty, e.g. after their last slip was recycled, produce no
            // card.
            if (salaryCalendarModelList == null || salaryCalendarModelList.isEmpty()) {
                continue;
            }
            SalaryCalendarVO salaryCalendarVO = putDataInMonthDataMap(monthVal, salaryCalendarModelList);
            if (salaryCalendarVO != null) {
                salaryCalendarVOS.add(salaryCalendarVO);
            }
        }
        // 按月份倒序排列
        Collections.sort(salaryCalendarVOS, (t1, t2) -> t2.getMonth() - t1.getMonth());
        // 缓存按月份分组的数据
        this.getView().getPageCache().put(CACHE_KEY_CUSTOMER_DATA_MAP, JSON.toJSONString(customerDataMap));

        // The cache write above comes before masking, and masking touches only the VOs. The cached
        // models therefore keep real amounts, so showing amounts again needs no reload. The sort
        // subtracts months, so months 3, 12 and 7 come out as 12, 7, 3.
        if (isEncrypt) {
            for (SalaryCalendarVO salaryCalendarVO : salaryCalendarVOS) {
                if (salaryCalendarVO == null) {
                    continue;
                }

                String showAmountType = ContextHolder.getShowAmountType();
                List<SalaryCalendarDTO> data = salaryCalendarVO.getData();
                if (data != null) {
                    for (SalaryCalendarDTO calendarDTO : data) {
                        // With amount type "2" the pay stays empty, as in putDataInMonthDataMap;
                        // any other type shows six asterisks. The currency sign is cleared in both
                        // cases.
                        calendarDTO.setPay(SWCStringUtils.equals("2", showAmountType)
                                ? EMPTY_STR : "******");
                        calendarDTO.setCurrencySign(EMPTY_STR);
                    }
                }
            }
        }
        this.setCustomCtrlData(salaryCalendarVOS);
    }

    /*
     * 将数据放置到月份的dateMap内
     *
     * @param monthVal
     * @param salaryCalendarModelList
     * @return
     */
    private SalaryCalendarVO putDataInMonthDataMap(Integer monthVal, List<SalaryCalendarModel> salaryCalendarModelList) {
        // Turns one month's models into display DTOs, skipping null models. It wraps them with the
        // month number and that month's display text from MonthEnum.
        if (monthVal == null) {
            return null;
        }
        List<SalaryCalendarDTO> calendarDTOList = new ArrayList<>(10);
        for (SalaryCalendarModel salaryCalendarModel : salaryCalendarModelList) {
            if (salaryCalendarModel == null) {
                continue;
            }
            SalaryCalendarDTO salaryCalendarDTO = new SalaryCalendarDTO();
            salaryCalendarDTO.setCaption(salaryCalendarModel.getCaption());
            Long calendarModelId = salaryCalendarModel.getId();
            if (calendarModelId != null) {
                salaryCalendarDTO.setId(calendarModelId.toString());
            }
            // 获取日期信息 增加空格，防止换行
            String dateRange = salaryCalendarModel.getDateRange();
            // Example: "a~b" becomes "a ~ b".
            dateRange = dateRange.replace("~", " ~ ");
            salaryCalendarDTO.setDateRange(dateRange);
            // 设置是否需要确认
            boolean needConfirm = salaryCalendarModel.isNeedConfirm();
            salaryCalendarDTO.setNeedConfirm(needConfirm);
            // 设置是否被确认
            boolean confirm = salaryCalendarModel.isConfirm();
            salaryCalendarDTO.setConfirm(confirm);
            // 设置需要确认、待确认、已确认展示字段
            String showConfirm = EMPTY_STR;
            // The status text stays empty for slips that need no confirmation, whatever their
            // confirm flag says.
            if (needConfirm) {
                showConfirm = confirm ? ResManager.loadKDString("已确认", "MobileSalaryCalendarDetailPlugin_2",
                        "swc-hspp-formplugin") :
                        ResManager.loadKDString("待确认", "MobileSalaryCalendarDetailPlugin_1",
                                "swc-hspp-formplugin");
            }
            salaryCalendarDTO.setShowConfirm(showConfirm);

            // 设置是否已查看
            salaryCalendarDTO.setView(salaryCalendarModel.isView());

            // 设置货币符号
            salaryCalendarDTO.setCurrencySign(salaryCalendarModel.getCalSign());
            // 设置展示金额
            String showAmountType = ContextHolder.getShowAmountType();
            BigDecimal paySalary = null;
            // Amount type "0" shows net salary and "1" shows total salary. Any other value leaves
            // paySalary null, giving "-" with no currency sign, and "2" also blanks the pay
            // further down.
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
                amount = "-";
                // 无金额时不显示货币符号
                salaryCalendarDTO.setCurrencySign(EMPTY_STR);
            } else {
                // Rounds half up to the currency scale: 1234.565 at scale 2 becomes 1234.57.
                // toPlainString then keeps exponent notation out of the text passed to the
                // thousands formatter.
                BigDecimal decimal = paySalary.setScale(salaryCalendarModel.getScale(), RoundingMode.HALF_UP);
                // 格式化千分位
                amount = SalarySlipHelper.fmtMicrometer(decimal.toPlainString());
            }
            salaryCalendarDTO.setPay(SWCStringUtils.equals("2", showAmountType) ?
                    EMPTY_STR : amount);
            calendarDTOList.add(salaryCalendarDTO);
        }
        // 设置到data里
        SalaryCalendarVO monthSalaryCalendarVO = new SalaryCalendarVO();
        monthSalaryCalendarVO.setMonth(monthVal);
        monthSalaryCalendarVO.setShowMonth(MonthEnum.getShowByMonth(monthVal));
        monthSalaryCalendarVO.setData(calendarDTOList);
        return monthSalaryCalendarVO;
    }

    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        super.customEvent(customEventArgs);
        String eventName = customEventArgs.getEventName();
        // showForm events carry JSON with the month and the slip id. The month may arrive as a
        // number or a numeric string and selects which cached month list is searched.
        if ("showForm".equals(eventName)) {
            // 根据参数查询需要查询的工资条
            String eventArgs = customEventArgs.getEventArgs();
            if (SWCStringUtils.isEmpty(eventArgs)) {
                return;
            }
            JSONObject jsonObject = (JSONObject) JSON.parse(eventArgs);
            Object monthObj = jsonObject.get("month");
            String id = (String) jsonObject.get("id");
            Integer month = null;
            if (monthObj instanceof Number) {
                month = ((Number) monthObj).intValue();
            } else if (monthObj instanceof String) {
                month = Integer.parseInt((String) monthObj);
            }

            // 校验工资条是否还存在
            SWCDataServiceHelper salaryCalendarHelper = new SWCDataServiceHelper("hspp_salarycalendar");
            // The slip is looked up in hspp_salarycalendar first. A missing record shows a message
            // and drops the slip from the cached map and the calendar instead of opening anything.
            DynamicObject salaryCalendar = salaryCalendarHelper.queryOne(id);
            if (salaryCalendar == null) {
                // 给个提示，告诉用户不存在了
                this.getView().showMessage(ResManager.loadKDString("工资条已回收，无法查看明细。", "MobileSalaryCalendarPlugIn_15",
                        "swc-hspp-formplugin"));
                doRemoveRecycleDataAndUpdateCache(id);
                return;
            }

            // 获取缓存的map，取出当月list，根据id找到对应工资条，打开明细信息页面
            Map<Integer, List<SalaryCalendarModel>> customerDataMapOfSorted = getSalaryCalendarModelData();
            // Ids are matched as text against the cached models of that month, and only the first
            // match is opened.
            List<SalaryCalendarModel> salaryCalendarModelList = customerDataMapOfSorted.get(month);
            for (SalaryCalendarModel salaryCalendarModel : salaryCalendarModelList) {
                Long calendarModelId = salaryCalendarModel.getId();
                String calendarModelStrId = null;
                if (calendarModelId != null) {
                    calendarModelStrId = calendarModelId.toString();
                }
                if (!Objects.equals(id, calendarModelStrId)) {
                    continue;
                }

                this.openSalarySlipDetail(month, salaryCalendarModel);
                break;
            }
        }
    }

    /**
     * 根据id打开需要看的详情信息
     *
     * @param month               查看明细的月份，作为因子
     * @param salaryCalendarModel 核算人员核算对象
     */
    private void openSalarySlipDetail(Integer month, SalaryCalendarModel salaryCalendarModel) {
        if (salaryCalendarModel == null) {
            return;
        }

        // 校验工资条详情是否还被引用
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipdetail");
        // The detail opens only when exactly one hspp_salaryslipdetail row carries the model's
        // encryption key. Zero or several rows end the call with no message and no view update.
        QFilter qFilter = new QFilter("encrykey", "=", salaryCalendarModel.getEncryptKey());
        int count = helper.count("hspp_salaryslipdetail", new QFilter[]{qFilter});
        if (count != 1) {
            return;
        }
        // The view flag is saved before the form opens, so the calendar shows the slip as viewed
        // even if the detail form is closed at once.
        updateViewStatus(salaryCalendarModel);
        Long id = salaryCalendarModel.getId();
        String idStr = EMPTY_STR;
        if (id != null) {
            idStr = id.toString();
        }
        // The model passed in is a separate copy deserialized in customEvent. The view flag is
        // therefore set again on a fresh copy from the cache, which the redraw below shows and
        // caches.
        Map<Integer, List<SalaryCalendarModel>> customerDataMap = getSalaryCalendarModelData();
        List<SalaryCalendarModel> salaryCalendarModelList = customerDataMap.get(month);
        for (SalaryCalendarModel calendarModel : salaryCalendarModelList) {
            Long calendarModelId = calendarModel.getId();
            if (calendarModelId == null) {
                continue;
            }
            String calendarModelStrId = calendarModelId.toString();
            if (Objects.equals(idStr, calendarModelStrId)) {
                calendarModel.setView(true);
            }
        }

        // 是否默认加密
        boolean isEncrypt = ContextHolder.getEncryptType();
        if (isEncrypt) {
            setCustomerCtrlData(customerDataMap, true);
        } else {
            setCustomerCtrlData(customerDataMap, false);
        }

        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_mobilesaldetail");
        // The whole model travels to the detail form as a Base64 serialized parameter. The close
        // callback lets that form report a recycled slip back to this page.
        parameter.setCustomParam("calendarInfo", SerializationUtils.serializeToBase64(salaryCalendarModel));
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCloseCallBack(new CloseCallBack(this, DETAIL_FORM_CLOSED));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the detail form's close is handled here, and its return data decides whether a slip
        // is removed.
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        switch (actionId) {
            case DETAIL_FORM_CLOSED:
                removeRecycleDataAndUpdateCache(returnData);
                break;
            default:
                break;
        }
    }

    private void removeRecycleDataAndUpdateCache(Object returnData) {
        // Return data must be a map whose isRecycle is true. The slip id comes back as a Long and
        // is turned into text to match the cached ids.
        if (returnData instanceof Map) {
            Map<String, Object> returnMap = (Map<String, Object>) returnData;
            Boolean isRecycle = returnMap.get("isRecycle") == null ? Boolean.FALSE : (Boolean) returnMap.get("isRecycle");
            if (isRecycle) {
                Long salaryCalendarIdLong = (Long) returnMap.get("salaryCalendarId");
                String salaryCalendarId = EMPTY_STR;
                if (salaryCalendarIdLong != null) {
                    salaryCalendarId = salaryCalendarIdLong.toString();
                }
                doRemoveRecycleDataAndUpdateCache(salaryCalendarId);
            }
        }
    }

    private void updateViewStatus(SalaryCalendarModel salaryCalendarModel) {
        // 更新查看状态
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        // Reads only the isview field of this slip's status record. A record already marked viewed
        // causes no save.
        QFilter filter = new QFilter("salarycalendar.id", "=", salaryCalendarModel.getId());
        DynamicObject dobj = helper.queryOne("isview", new QFilter[]{filter});
        if (dobj != null && !dobj.getBoolean(ISVIEW)) {
            // Marks the record viewed and saves it, then mirrors the flag on the model so the
            // caller sees it at once.
            dobj.set(ISVIEW, "1");
            helper.saveOne(dobj);
            salaryCalendarModel.setView(true);
        }
    }

    private void doRemoveRecycleDataAndUpdateCache(String salaryCalendarId) {
        // 从缓存数据中移除已回收的工资条
        Map<Integer, List<SalaryCalendarModel>> customerDataMapOfSorted = getSalaryCalendarModelData();
        // Removal goes through the list iterator, so deleting while looping does not throw
        // ConcurrentModificationException. Every model with matching id text is removed from every
        // month, then the calendar is redrawn and the map cached again.
        Iterator<Map.Entry<Integer, List<SalaryCalendarModel>>> iterator = customerDataMapOfSorted.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<SalaryCalendarModel>> next = iterator.next();
            if (next == null) {
                continue;
            }
            List<SalaryCalendarModel> salaryCalendarModelList = next.getValue();
            if (salaryCalendarModelList == null) {
                continue;
            }
            Iterator<SalaryCalendarModel> modelIterator = salaryCalendarModelList.iterator();
            while (modelIterator.hasNext()) {
                SalaryCalendarModel salaryCalendarModel = modelIterator.next();
                if (salaryCalendarModel == null) {
                    continue;
                }

                Long calendarModelId = salaryCalendarModel.getId();
                String calendarModelIdStr = EMPTY_STR;
                if (calendarModelId != null) {
                    calendarModelIdStr = calendarModelId.toString();
                }
                if (calendarModelIdStr.equals(salaryCalendarId)) {
                    // 移除当前数据
                    modelIterator.remove();
                }
            }
        }

        // 是否默认加密
        boolean isEncrypt = ContextHolder.getEncryptType();
        if (isEncrypt) {
            setCustomerCtrlData(customerDataMapOfSorted, true);
        } else {
            setCustomerCtrlData(customerDataMapOfSorted, false);
        }
    }

    public void encryptCustomerCtrlData(boolean isEncrypt) {
        // Redraws from the cached models with amounts shown or masked. The choice is then stored
        // through ContextHolder, as 1 for masked and 0 for shown.
        Map<Integer, List<SalaryCalendarModel>> customerDataMapOfSorted = getSalaryCalendarModelData();
        setCustomerCtrlData(customerDataMapOfSorted, isEncrypt);
        // 解密加密的设置放到应用上下文中
        ContextHolder.updateSaveEncryptType(isEncrypt ? 1 : 0);
    }

    private Map<Integer, List<SalaryCalendarModel>> getSalaryCalendarModelData() {
        String customerDataMapStr = this.getView().getPageCache().get(CACHE_KEY_CUSTOMER_DATA_MAP);
        // The TypeReference keeps the generic types, so keys come back as Integer and list items
        // as SalaryCalendarModel, matching the month lookups in customEvent and
        // openSalarySlipDetail.
        return JSON.parseObject(customerDataMapStr, new TypeReference<Map<Integer, List<SalaryCalendarModel>>>() {
        });
    }

    /**
     * 页面创建数据
     */
    private boolean afterCreateNewData() {
        // 获取人员信息，设置到上下文中
        Tuple<Boolean, Map<String, Object>> tuple = ContextHolder.getPersonTuple();
        // 根据查看权限控制明细汇总入口的可见性
        boolean hasViewPermission = PermissionHelper.isHaveSalarySlipPermission("1", null,
                "47150e89000000ac");
        // The summary entry's visibility is set before any check, so it applies even when a check
        // below redirects.
        this.getView().setVisible(hasViewPermission, "showsalaryslipdetailsum");
        // Three checks run in order: the person exists, verifyCert passes, and a slip exists. The
        // first one that fails shows the information flex, redirects with its message and returns
        // false, so beforeBindData builds no calendar data.
        if (!tuple.item1) {
            // 显示信息面板
            showInfoFlex();
            String msg = ResManager.loadKDString("您的账号在系统中不存在。", "MobileSalaryCalendarPlugIn_14", "swc-hspp-formplugin");
            redirectPageOnReplace(msg);
            return false;
        }
        if (!verifyCert()) {
            // 显示信息面板
            showInfoFlex();
            String msg = ResManager.loadKDString("您没有使用许可，无法访问，请联系管理员。", "SalaryPwdInitPlugin_0",
                    "swc-hspp-formplugin");
            redirectPageOnReplace(msg);
            return false;
        }
        // 查询该人是否有工资条，有的话添加到上下文中

        if (!ContextHolder.salarySlipExist()) {
            // 显示信息面板
            showInfoFlex();
            String msg = ResManager.loadKDString("暂无可查询工资条。", "MobileSalaryCalendarPlugIn_16", "swc-hspp-formplugin");
            redirectPageOnReplace(msg);
            return false;
        }
        // 设置当前日期的默认展示
        Date slipEndDate = ContextHolder.getSalarySlipEndDate();
        // The end date is cached as year-month text under cache_date for the page's default date
        // display.
        this.getView().getPageCache().put("cache_date", SWCDateTimeUtils.format(slipEndDate, "yyyy-MM"));
        return true;
    }
}
