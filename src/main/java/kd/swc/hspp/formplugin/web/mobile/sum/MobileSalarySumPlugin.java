/*
 * Builds a mobile salary-slip summary: for the selected sum view it totals each configured salary
 * item per month and per currency, then passes the result to a custom list control. beforeBindData
 * prepares the shared ContextHolder state and runs the person, permission and licence checks. Only
 * when those pass does it call initData, which picks the sum view, merges slip details by item,
 * month and currency, fills missing months, sorts the rows and builds group and item models that
 * become SalarySumVO lists. The unmasked list data is serialized into the page cache, so the eye
 * operations can show it masked or unmasked without rebuilding it.
 */
package kd.swc.hspp.formplugin.web.mobile.sum;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hspp.common.events.SalarySlipPersonVerifyEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.SalaryItemInfoDTO;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;
import kd.swc.hspp.business.salaryslip.detaildata.builddata.BuildDataEnum;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryItemSumDTO;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalarySumItemMonthDTO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalarySumVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.model.SalarySlipDataGroupModel;
import kd.swc.hspp.common.model.SalarySlipDataItemModel;
import kd.swc.hspp.common.model.SalarySlipDataItemSumModel;
import kd.swc.hspp.common.model.SalarySlipDataStyleModel;
import kd.swc.hspp.common.model.SalarySlipInitModel;
import kd.swc.hspp.common.model.SalarySlipSumDetailModel;
import kd.swc.hspp.formplugin.web.mobile.MobileSalaryBasePlugin;

/**
 * Mobile page plugin whose state between requests lives in page-cache keys ("sumViewIdSelect",
 * "sumViewIds", the serialized control data and the mask flag), while per-request data comes from
 * ContextHolder.
 */
public class MobileSalarySumPlugin extends MobileSalaryBasePlugin {

    /**
     * Operation key of the sum-view picker; the operation handler compares the operate key against
     * it.
     */
    private static final String SELECTSUMVIEW = "selectsumview";
    private static final String SUMVIEWFLEX = "sumviewflex";
    private static final String SUMVIEWVECTORAP = "sumviewvectorap";
    private static final String SUMVIEWLABEL = "sumviewlabel";
    /**
     * Action id of the picker's close callback; closedCallBack matches on it to read the chosen
     * view.
     */
    private static final String SUMVIEWCALLBACK = "sumviewcallback";

    /**
     * Page-cache key for the Base64-serialized, unmasked control data that createGroupDetail
     * writes and openEyeOfCustomerData reads back.
     */
    private static final String CACHEKEY_SUM_CUSTOMER_CTRL = "SUM_CUSTOMER_CTRL_DATA";

    private static final String SUMLISTAP = "sumlistap";
    /**
     * The only key of the map sent to the sum list control; getCustomerCtrlData always puts a list
     * under it, even when there are no groups.
     */
    private static final String PAYROLL_SUM_LIST = "payrollSumList";

    private static final String PANEL_DETAIL = "panel_detail";

    /**
     * Page-cache key holding the last mask choice as the text "true" or "false".
     */
    private static final String CACHE_KEY_IS_ENCRYPT_DATA = "isEncryptData";

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The context must be initialized before afterCreateNewData, because that method reads the
        // person tuple, verify event and slip end date from ContextHolder.
        this.initContextHolder();
        // Boolean.TRUE.equals keeps the call null-tolerant; when any check fails, the page has
        // already been redirected and no data is built.
        if (Boolean.TRUE.equals(afterCreateNewData())) {
            SalarySlipInitModel initModel = new SalarySlipInitModel();
            Tuple<Date, Date> dateTuple = ContextHolder.getSalarySlipQueryDateParam();
            Date slipEndDate = this.getSlipEndDate();
            // fall back to the query end date (or now) when the slip end date lies before the query start
            if (null != dateTuple.item1 && slipEndDate.before(dateTuple.item1)) {
                slipEndDate = (null != dateTuple.item2) ? dateTuple.item2 : new Date();
            }
            // The page date list is derived from the possibly adjusted end date, so the query
            // range and the listed dates stay consistent.
            initModel.setDateList(this.getPageDate(slipEndDate));
            this.initData(initModel);
        }
        // The context is cleared after every bind, whether or not the checks passed, so
        // per-request state does not outlive this event.
        ContextHolder.destroy();
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        // The per-item expand and collapse icons have generated keys, so containers are created on
        // demand and given a click listener; otherwise their clicks would not reach click().
        if (key.startsWith("openitem") || key.startsWith("closeitem")) {
            Container vectorSelectAp = new Container();
            vectorSelectAp.setKey(key);
            vectorSelectAp.setView(this.getView());
            vectorSelectAp.addClickListener(this);
            args.setControl(vectorSelectAp);
        }
        // Item detail containers only need to exist so their visibility can be toggled, so no
        // listener is added.
        if (key.startsWith("itemflex")) {
            Container control = new Container();
            control.setKey(key);
            control.setView(this.getView());
            args.setControl(control);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // The prefix is stripped to recover the shared suffix; for example, "openitem12" becomes
        // "12", and setItemVisible then shows itemflex12 and closeitem12 and hides openitem12.
        if (key.startsWith("openitem")) {
            key = key.replace("openitem", "");
            setItemVisible(Boolean.TRUE, key);
        }
        // After an openitem key has been stripped it no longer starts with closeitem, so only one
        // branch runs per click.
        if (key.startsWith("closeitem")) {
            key = key.replace("closeitem", "");
            setItemVisible(Boolean.FALSE, key);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String formOp = formOperate.getOperateKey();
        switch (formOp) {
            case "selecttime":
                // The argument "2" is passed unchanged to the inherited time selector.
                openSelectTimeControl("2");
                break;
            case SELECTSUMVIEW:
                IPageCache pageCache = getView().getPageCache();
                // "sumViewIds" was stored as a JSON array by initData; the helper resolves those
                // ids to an id-to-name map for the picker.
                Map<String, String> sumViewIdNameMap = SalarySlipHelper
                        .getSumViewIdNameMap(JSON.parseObject(pageCache.get("sumViewIds"), Set.class));
                int size = sumViewIdNameMap.size();
                String selectId = pageCache.get("sumViewIdSelect");
                // With no views left to choose from, the view is simply refreshed.
                if (sumViewIdNameMap.isEmpty()) {
                    getView().updateView();
                } else if (!(size == 1 && sumViewIdNameMap.containsKey(selectId))) {
                    MobileFormShowParameter showParameter = new MobileFormShowParameter();
                    showParameter.setFormId("hspp_sumviewselect");
                    showParameter.getOpenStyle().setShowType(ShowType.NonModal);
                    showParameter.setShowTitle(true);
                    StyleCss styleCss = new StyleCss();
                    // The popup height grows by 44px per row, capped at six rows: 3 views give
                    // 50+132+34 = 216px, and 10 views give 50+264+34 = 348px. The addition is
                    // numeric before "px" is appended.
                    int num = Math.min(size, 6);
                    styleCss.setHeight(50 + 44 * num + 34 + "px");
                    showParameter.getOpenStyle().setInlineStyleCss(styleCss);
                    showParameter.setCloseCallBack(new CloseCallBack(this, SUMVIEWCALLBACK));
                    // A stale selection that is no longer among the views is passed as an empty
                    // string, so the picker starts with nothing preselected.
                    showParameter.setCustomParam("sumViewIdSelect",
                            sumViewIdNameMap.containsKey(selectId) ? selectId : "");
                    showParameter.setCustomParam("sumViewIds", sumViewIdNameMap);
                    getView().showForm(showParameter);
                }
                break;
            case "openeye":
                // "openeye" shows the amounts unmasked and "closeeye" masks them; both reuse the
                // cached data rather than querying again.
                openEyeOfCustomerData(false);
                break;
            case "closeeye":
                openEyeOfCustomerData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        switch (actionId) {
            case SUMVIEWCALLBACK:
                // A null return means the picker closed without a choice, so the current selection
                // is kept.
                if (returnData != null) {
                    Map<String, Object> returnMap = (Map<String, Object>) returnData;
                    String selectId = (String) returnMap.get("sumViewIdSelect");
                    // getKeyOrNull reads this cache entry first, so the refreshed view shows the
                    // chosen sum view.
                    this.getView().getPageCache().put("sumViewIdSelect", selectId);
                    this.getView().updateView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The detail flex and the collapse icon follow isOpen, while the expand icon takes the
     * opposite state, so only one icon is visible at a time.
     */
    private void setItemVisible(Boolean isOpen, String key) {
        getView().setVisible(isOpen, "itemflex" + key);
        getView().setVisible(!isOpen, "openitem" + key);
        getView().setVisible(isOpen, "closeitem" + key);
    }

    /**
     * Groups the slip detail data by the salary items of the sum view, keyed by "yyyy.MM_currencyId".
     */
    private Map<Long, Map<String, SalarySlipSumDetailModel>> groupingSalaryItemBySumView(
            List<SalarySlipSumDetailModel> salarySlipSumDetailModelList, DynamicObject slipSumView) {
        // First pass: every salary item referenced by any subentry gets an empty month map. A
        // duplicate item just replaces its empty map, and items outside the view are later skipped
        // by the null check.
        DynamicObjectCollection entryEntity = slipSumView.getDynamicObjectCollection("entryentity");
        Map<Long, Map<String, SalarySlipSumDetailModel>> salaryItemIdSumInfoMap = new HashMap<>(16);
        for (DynamicObject entity : entryEntity) {
            DynamicObjectCollection subEntryEntity = entity.getDynamicObjectCollection("subentryentity");
            subEntryEntity.forEach(data -> {
                Long salaryItemId = data.getLong("salaryitem.id");
                salaryItemIdSumInfoMap.put(salaryItemId, new HashMap<>(16));
            });
        }
        // The items are loaded only to read datatype.showtype, which selects the BuildDataEnum
        // used to sum and render each value.
        QFilter itemFilter = new QFilter("id", "in", salaryItemIdSumInfoMap.keySet());
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        DynamicObject[] itemArrays = helper.query("id,number,name,ispayoutitem,datatype.showtype",
                new QFilter[] {itemFilter});
        Map<Long, DynamicObject> itemMap = new HashMap<>(16);
        for (DynamicObject item : itemArrays) {
            itemMap.put(item.getLong("id"), item);
        }
        salarySlipSumDetailModelList.forEach(detail -> {
            List<SalaryItemInfoDTO> salaryItemInfoList = detail.getSalaryItemInfoList();
            if (salaryItemInfoList != null) {
                for (SalaryItemInfoDTO salaryItemInfo : salaryItemInfoList) {
                    Long salaryItemId = salaryItemInfo.getSalaryItemId();
                    Map<String, SalarySlipSumDetailModel> salaryItemSumInfoMap =
                            salaryItemIdSumInfoMap.get(salaryItemId);
                    if (salaryItemSumInfoMap == null) {
                        // item is not part of the sum view
                        continue;
                    }
                    // The key separates the same item by release month and by calculation
                    // currency, so amounts in different currencies are never added together.
                    String key =
                            SWCDateTimeUtils.format(detail.getReleaseTime(), "yyyy.MM") + "_"
                                    + salaryItemInfo.getCalCurrencyId();
                    // The first info for a key goes into a new model; later infos with the same
                    // key are folded into that model's single entry.
                    SalarySlipSumDetailModel detailModel =
                            salaryItemSumInfoMap.getOrDefault(key, new SalarySlipSumDetailModel());
                    salaryItemInfo.setShowType(itemMap.get(salaryItemId).getString("datatype.showtype"));
                    // The calendar id is overwritten by each merged detail, so after merging it
                    // holds the last detail's calendar.
                    detailModel.setCalendarId(detail.getCalendarId());
                    detailModel.setReleaseTime(detail.getReleaseTime());
                    detailModel.setCalCurrencyId(salaryItemInfo.getCalCurrencyId());
                    List<SalaryItemInfoDTO> salaryItemInfos = detailModel.getSalaryItemInfoList();
                    // Once a model holds one info, further infos are added into it using the
                    // stored entry's show type. For example, two details of the same month and
                    // currency for one item leave one summed entry under that key.
                    if (salaryItemInfos.size() == 1) {
                        SalaryItemInfoDTO salaryItemInfoSum = salaryItemInfos.get(0);
                        String showType = salaryItemInfoSum.getShowType();
                        BuildDataEnum buildDataEnum = BuildDataEnum.getBuildDataEnum(showType);
                        buildDataEnum.sum(salaryItemInfoSum, salaryItemInfo);
                    } else {
                        salaryItemInfos.add(salaryItemInfo);
                    }
                    salaryItemSumInfoMap.put(key, detailModel);
                }
            }
        });
        return salaryItemIdSumInfoMap;
    }

    private Map<Long, List<SalarySlipSumDetailModel>> addItemByYear(
            Map<Long, Map<String, SalarySlipSumDetailModel>> salaryItemIdSumInfoMap,
            Map<Long, SalaryCalendarModel> salaryCalendarModelMap, Set<Date> dateSet) {
        // Calendar models are sorted by their natural order and reduced to distinct currency ids;
        // this list sets the currency order used when sorting the rows.
        List<Long> calCurrencySortList =
                salaryCalendarModelMap.values().stream().sorted().map(SalaryCalendarModel::getCalCurrencyId).distinct()
                        .collect(Collectors.toList());
        return buildSalaryItemMapSort(salaryItemIdSumInfoMap, dateSet, calCurrencySortList);
    }

    /**
     * Fills missing months with empty entries and sorts each item's list by release time (descending),
     * then by currency order.
     */
    private Map<Long, List<SalarySlipSumDetailModel>> buildSalaryItemMapSort(
            Map<Long, Map<String, SalarySlipSumDetailModel>> salaryItemIdSumInfoMap, Set<Date> dateSet,
            List<Long> calCurrencySortList) {
        Map<Long, List<SalarySlipSumDetailModel>> salaryItemIdSumInfoSortMap =
                new HashMap<>(salaryItemIdSumInfoMap.size());
        salaryItemIdSumInfoMap.forEach((salaryItemId, salaryItemSumInfoMap) -> {
            // A fresh month map is built for each item because it is changed below; sharing one
            // map would carry one item's found months over to the next item.
            Map<String, Boolean> monthBetween = SalarySlipHelper.getMonthBetween(dateSet);
            final List<SalarySlipSumDetailModel> salaryItemSumInfoList = new ArrayList<>(salaryItemSumInfoMap.values());
            salaryItemSumInfoList.forEach(data -> {
                Date releaseTime = data.getReleaseTime();
                String dateKey = SWCDateTimeUtils.format(releaseTime, "yyyy.MM");
                // Only months returned by the helper are tracked; a detail month outside that set
                // is kept but is not marked.
                if (monthBetween.containsKey(dateKey)) {
                    monthBetween.put(dateKey, Boolean.TRUE);
                }
            });
            monthBetween.forEach((monthString, isHave) -> {
                try {
                    // Each month with no data for this item gets an empty row, so every item lists
                    // the same months. A month string that cannot be parsed is logged and left
                    // out.
                    if (!isHave) {
                        Date date = SWCDateTimeUtils.parseDate(monthString, "yyyy.MM");
                        salaryItemSumInfoList.add(SalarySlipSumDetailModel.newEmptyInstance(date, salaryItemId));
                    }
                } catch (ParseException e) {
                    logger.error("parseDate error:", e);
                }
            });
            // Newest month first, then currency by position in calCurrencySortList. A currency
            // missing from that list has index -1, so it sorts before the listed ones within its
            // month.
            List<SalarySlipSumDetailModel> sortList = salaryItemSumInfoList.stream()
                    .sorted(Comparator.comparing(SalarySlipSumDetailModel::getReleaseTime, Comparator.reverseOrder())
                            .thenComparingInt(model -> calCurrencySortList.indexOf(model.getCalCurrencyId())))
                    .collect(Collectors.toList());
            salaryItemIdSumInfoSortMap.put(salaryItemId, sortList);
        });
        return salaryItemIdSumInfoSortMap;
    }

    private void createGroupDetail(Map<Long, List<SalarySlipSumDetailModel>> salaryItemIdSumInfoSortMap,
            DynamicObject slipSumView, boolean isEncrypt) {
        Map<Long, DynamicObject> currencyMap = ContextHolder.getCurrencyMap();
        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = ContextHolder.getSalaryCalendarModelMap();
        // This rebuilds the same currency order as addItemByYear, so the totals below follow the
        // row order.
        List<Long> calCurrencySortList =
                salaryCalendarModelMap.values().stream().sorted().map(SalaryCalendarModel::getCalCurrencyId).distinct()
                        .collect(Collectors.toList());
        boolean isGroup = slipSumView.getBoolean("isgroup");
        DynamicObjectCollection entryEntity = slipSumView.getDynamicObjectCollection("entryentity");
        List<SalarySlipDataGroupModel> groupModelList = new ArrayList<>(entryEntity.size());
        SalarySlipDataStyleModel groupStyle = SalarySlipHelper.getStyle(16, "700", "#212121");
        SalarySlipDataStyleModel itemSumStyle = SalarySlipHelper.getStyle(14, "400", "#212121");
        SalarySlipDataStyleModel itemStyle = SalarySlipHelper.getStyle(12, "400", "#333333");
        for (DynamicObject entity : entryEntity) {
            SalarySlipDataGroupModel groupModel = new SalarySlipDataGroupModel();
            groupModel.setKey(entity.getString("id"));
            // Group captions appear only when the view is marked as grouped; otherwise groups keep
            // their order but show no title.
            groupModel.setCaption(isGroup ? entity.getString("groupdisplayname") : "");
            groupModel.setStyleModel(groupStyle);
            DynamicObjectCollection subEntryEntity = entity.getDynamicObjectCollection("subentryentity");
            for (DynamicObject subEntity : subEntryEntity) {
                Long salaryItemId = subEntity.getLong("salaryitem.id");
                boolean emptyDisplay = subEntity.getBoolean("isemptydisplay");
                String itemDisplayName = subEntity.getString("subgroupdisplayname");
                boolean zeroDisplay = subEntity.getBoolean("iszerodisplay");
                SalarySlipDataItemSumModel itemSumModel = new SalarySlipDataItemSumModel();
                String subEntityId = subEntity.getString("id");
                itemSumModel.setKey(subEntityId);
                itemSumModel.setCaption(itemDisplayName);
                itemSumModel.setEmptyDisplay(emptyDisplay);
                itemSumModel.setZeroDisplay(zeroDisplay);
                itemSumModel.setStyleModel(itemSumStyle);
                // Every subentry item received a key in groupingSalaryItemBySumView, and
                // buildSalaryItemMapSort copies each key, so this lookup finds a list for each
                // item in the view.
                List<SalarySlipSumDetailModel> salaryItemSumInfoList = salaryItemIdSumInfoSortMap.get(salaryItemId);
                salaryItemSumInfoList.forEach(data -> {
                    String calendarId = data.getCalendarId();
                    Date releaseTime = data.getReleaseTime();
                    String caption = SWCDateTimeUtils.format(releaseTime, "yyyy.MM");
                    DynamicObject currency = currencyMap.get(data.getCalCurrencyId());
                    // A currency without a record shows no sign and uses 2 decimal places.
                    String calSign = (null == currency) ? "" : currency.getString("sign");
                    int scale = (null == currency) ? 2 : currency.getInt("amtprecision");

                    data.getSalaryItemInfoList().forEach(salaryItemInfo -> {
                        String showType = salaryItemInfo.getShowType();
                        SalarySlipDataItemModel itemModel = new SalarySlipDataItemModel();
                        // Row keys join calendar id and subentry id, so rows stay apart across
                        // calendars within one display item.
                        itemModel.setKey(calendarId + subEntityId);
                        itemModel.setCaption(caption);
                        BuildDataEnum buildDataEnum = BuildDataEnum.getBuildDataEnum(showType);
                        // isShow applies the empty and zero display flags to decide whether the
                        // month row is shown; exec, which also receives itemSumModel, runs only
                        // for rows that are shown.
                        buildDataEnum.isShow(emptyDisplay, zeroDisplay, itemModel, salaryItemInfo);
                        if (itemModel.getShow()) {
                            buildDataEnum.exec(itemSumModel, itemModel, salaryItemInfo, calSign, scale);
                            itemModel.setStyleModel(itemStyle);
                            itemSumModel.addSalarySlipDataItemModelList(itemModel);
                        }
                    });
                });

                // per-currency totals in currency order
                Map<Long, BigDecimal> currencyAmountMap = itemSumModel.getCurrencyAmountMap();
                if (currencyAmountMap.isEmpty()) {
                    if (emptyDisplay) {
                        itemSumModel.addShowValueList("-");
                    }
                } else {
                    // Totals are emitted in calCurrencySortList order, one value per currency that
                    // has a sum; a currency absent from that list is not shown.
                    calCurrencySortList.forEach(calCurrencyId -> {
                        BigDecimal sum = currencyAmountMap.get(calCurrencyId);
                        if (null != sum) {
                            DynamicObject currency = currencyMap.get(calCurrencyId);
                            // As in the month rows, a currency without a record shows no sign and
                            // uses 2 decimal places.
                            String calSign = (null == currency) ? "" : currency.getString("sign");
                            int scale = (null == currency) ? 2 : currency.getInt("amtprecision");
                            // For example, a sum of 1234.5 with amtprecision 2 becomes 1234.50,
                            // half-up, before formatting and prefixing with the currency sign.
                            sum = sum.setScale(scale, RoundingMode.HALF_UP);
                            String sumAmount = calSign + SalarySlipHelper.fmtMicrometer(sum.toPlainString());
                            itemSumModel.addShowValueList(sumAmount);
                        }
                    });
                }
                // An item is kept only when it produced at least one total, which includes the "-"
                // placeholder; a group is kept only when it has at least one item.
                itemSumModel.setShow(itemSumModel.getShowValueList().size() > 0);
                if (itemSumModel.getShow()) {
                    groupModel.addSalarySlipDataItemSumModelList(itemSumModel);
                }
            }
            groupModel.setShow(groupModel.getSalarySlipDataItemSumModelList().size() > 0);
            if (groupModel.getShow()) {
                groupModelList.add(groupModel);
            }
        }

        Map<String, List<SalarySumVO>> customerCtrlData = this.getCustomerCtrlData(groupModelList);
        // keep the unmasked data so it can be shown again later
        getView().getPageCache().put(CACHEKEY_SUM_CUSTOMER_CTRL, SerializationUtils.serializeToBase64(customerCtrlData));
        if (isEncrypt) {
            encryptCustomerCtrlData(customerCtrlData);
        }
        this.setCustomerDataOfSum(customerCtrlData);
    }

    /**
     * Shows the cached sum data, masked when isEncrypt is true.
     *
     * @param isEncrypt
     *            true to mask the amounts
     */
    public void openEyeOfCustomerData(boolean isEncrypt) {
        String cacheData = getView().getPageCache().get(CACHEKEY_SUM_CUSTOMER_CTRL);
        // Nothing is cached before a successful build or after a cancelled one, so the eye
        // operations then do nothing.
        if (SWCStringUtils.isEmpty(cacheData)) {
            return;
        }
        getView().getPageCache().put(CACHE_KEY_IS_ENCRYPT_DATA, String.valueOf(isEncrypt));
        Map<String, List<SalarySumVO>> customerCtrlData =
                (Map<String, List<SalarySumVO>>) SerializationUtils.deSerializeFromBase64(cacheData);
        if (isEncrypt) {
            encryptCustomerCtrlData(customerCtrlData);
            setCustomerDataOfSum(customerCtrlData);
        } else {
            setCustomerDataOfSum(customerCtrlData);
        }
        // The mask choice is passed to ContextHolder as 1 for masked and 0 for unmasked.
        ContextHolder.updateSaveEncryptType(isEncrypt ? 1 : 0);
    }

    private void encryptCustomerCtrlData(Map<String, List<SalarySumVO>> customerCtrlData) {
        // Only the list under PAYROLL_SUM_LIST is masked; null groups and a missing list are
        // skipped.
        List<SalarySumVO> salarySumVOList = customerCtrlData.get(PAYROLL_SUM_LIST);
        if (salarySumVOList != null) {
            for (SalarySumVO salarySumVO : salarySumVOList) {
                if (null == salarySumVO) {
                    continue;
                }
                List<SalaryItemSumDTO> data = salarySumVO.getData();
                encryptData(data);
            }
        }
    }

    protected void encryptData(List<SalaryItemSumDTO> data) {
        if (data == null) {
            return;
        }
        for (SalaryItemSumDTO itemSumDTO : data) {
            if (null == itemSumDTO) {
                continue;
            }
            // Both the item totals and each month's values are masked.
            encryptItemSumData(itemSumDTO);
            encryptItemMonthData(itemSumDTO);
        }
    }

    /**
     * Masks the monthly amounts of an item.
     *
     * @param itemSumDTO
     */
    protected void encryptItemMonthData(SalaryItemSumDTO itemSumDTO) {
        List<SalarySumItemMonthDTO> itemMonthDTOS = itemSumDTO.getData();
        if (itemMonthDTOS == null) {
            return;
        }
        for (SalarySumItemMonthDTO monthDTO : itemMonthDTOS) {
            // Each value is replaced by "******" while the count stays the same; for example, two
            // currency amounts become two masks, so the layout does not change.
            List<String> monthValues = monthDTO.getPay();
            if (monthValues != null) {
                int size = monthValues.size();
                List<String> newMonthValues = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    newMonthValues.add("******");
                }
                monthDTO.setPay(newMonthValues);
            }
        }
    }

    /**
     * Masks the total amounts of an item.
     *
     * @param itemSumDTO
     */
    protected void encryptItemSumData(SalaryItemSumDTO itemSumDTO) {
        // A new list is set through setPay instead of writing into the existing one, so any other
        // holder of the old list keeps the real values.
        List<String> payList = itemSumDTO.getPay();
        if (payList != null) {
            int size = payList.size();
            List<String> newPayList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                newPayList.add("******");
            }
            itemSumDTO.setPay(newPayList);
        }
    }

    private void setCustomerDataOfSum(Map<String, List<SalarySumVO>> customerCtrlData) {
        // If the control is not on the form, the data is dropped without error.
        CustomControl sumListap = getView().getControl(SUMLISTAP);
        if (sumListap != null) {
            sumListap.setData(customerCtrlData);
        }
    }

    /**
     * Builds the data of the custom sum list control.
     *
     * @param groupModelList
     * @return
     */
    public Map<String, List<SalarySumVO>> getCustomerCtrlData(List<SalarySlipDataGroupModel> groupModelList) {
        Map<String, List<SalarySumVO>> resultMap = new HashMap<>(16);

        // The key is filled before the null check, so even an empty result hands the control an
        // empty list.
        resultMap.put(PAYROLL_SUM_LIST, new ArrayList<>(10));

        if (groupModelList == null) {
            return resultMap;
        }

        List<SalarySumVO> salarySumVOList = new ArrayList<>(10);
        for (SalarySlipDataGroupModel dataGroupModel : groupModelList) {
            if (null == dataGroupModel) {
                continue;
            }

            SalarySumVO salarySumVO = new SalarySumVO();

            // An ungrouped view gives an empty caption here, as set in createGroupDetail.
            salarySumVO.setName(dataGroupModel.getCaption());

            List<SalaryItemSumDTO> salaryItemSumDTOS = new ArrayList<>(10);
            List<SalarySlipDataItemSumModel> itemSumModelList = dataGroupModel.getSalarySlipDataItemSumModelList();
            if (itemSumModelList != null) {
                for (SalarySlipDataItemSumModel itemSumModel : itemSumModelList) {
                    SalaryItemSumDTO salaryItemSumDTO = new SalaryItemSumDTO();

                    salaryItemSumDTO.setName(itemSumModel.getCaption());

                    // The item's pay holds the per-currency totals, and its data holds one entry
                    // per shown month row, built by addItemIntoData.
                    salaryItemSumDTO.setPay(itemSumModel.getShowValueList());

                    List<SalarySumItemMonthDTO> data = new ArrayList<>(10);
                    List<SalarySlipDataItemModel> itemModelList = itemSumModel.getSalarySlipDataItemModelList();
                    this.addItemIntoData(itemModelList, data);
                    salaryItemSumDTO.setData(data);

                    salaryItemSumDTOS.add(salaryItemSumDTO);
                }
            }
            salarySumVO.setData(salaryItemSumDTOS);

            salarySumVOList.add(salarySumVO);
        }

        resultMap.put(PAYROLL_SUM_LIST, salarySumVOList);
        return resultMap;

    }

    protected void addItemIntoData(List<SalarySlipDataItemModel> itemModelList, List<SalarySumItemMonthDTO> data) {
        if (itemModelList != null) {
            for (SalarySlipDataItemModel itemModel : itemModelList) {
                if (null == itemModel) {
                    continue;
                }
                SalarySumItemMonthDTO salarySumItemMonthDTO = new SalarySumItemMonthDTO();
                // The month caption is the "yyyy.MM" text set in createGroupDetail; pay holds the
                // values that exec produced for that row.
                salarySumItemMonthDTO.setMonth(itemModel.getCaption());
                salarySumItemMonthDTO.setPay(itemModel.getShowValueList());
                data.add(salarySumItemMonthDTO);
            }
        }
    }

    /**
     * Returns the cached selected sum view id, otherwise the first non-null key of the map, or null.
     *
     * @param map
     *            sum view id to calendar ids
     * @return
     */
    private Long getKeyOrNull(Map<Long, Set<Long>> map) {
        // A selection cached by the picker callback or by an earlier initData takes priority over
        // the map.
        String selectId = getView().getPageCache().get("sumViewIdSelect");
        if (SWCStringUtils.isNotEmpty(selectId)) {
            return Long.parseLong(selectId);
        }
        Long sumViewId = null;
        // Without a cached selection, the first non-null key in the map's iteration order is used;
        // an empty map yields null.
        for (Map.Entry<Long, Set<Long>> entry : map.entrySet()) {
            sumViewId = entry.getKey();
            if (sumViewId != null) {
                return sumViewId;
            }
        }
        return sumViewId;
    }

    /**
     * Checks the person, permission and licence; returns false after redirecting when a check fails.
     *
     * @return
     */
    private boolean afterCreateNewData() {
        String queryPersonId = getView().getFormShowParameter().getCustomParam("querypersonid");
        Tuple<Boolean, Map<String, Object>> tuple = ContextHolder.getPersonTuple();
        // A missing or empty "querypersonid" parameter is passed as 0.
        ContextHolder.setPersonVerifyEvent((SWCStringUtils.isNotEmpty(queryPersonId)) ? Long.parseLong(queryPersonId)
                : 0L);
        SalarySlipPersonVerifyEvent personVerifyEvent = ContextHolder.getPersonVerifyEvent();
        Boolean havePerm = personVerifyEvent.getHavePerm();
        // When the person tuple reports no match and the verify event gave no permission result,
        // the account is treated as absent and the page is replaced with that message.
        if (!tuple.item1 && havePerm == null) {
            String msg = ResManager.loadKDString("您的账号在系统中不存在。", "MobileSalaryCalendarPlugIn_14",
                    "swc-hspp-formplugin", new Object[0]);
            redirectPageOnReplace(msg);
            return false;
        }
        // An explicit false permission redirects with the event's own error message.
        if (havePerm != null && !havePerm) {
            redirectPageOnReplace(personVerifyEvent.getErrorMessage());
            return false;
        }
        // The licence check runs only after the person and permission checks have passed.
        if(!verifyCert()){
            String msg = ResManager.loadKDString("您没有使用许可，无法访问，请联系管理员。", "SalaryPwdInitPlugin_0", "swc-hspp-formplugin", new Object[0]);
            redirectPageOnReplace(msg);
            return false;
        }
        Date slipEndDate = ContextHolder.getSalarySlipEndDate();
        // The slip end date is cached as "yyyy-MM" under "cache_date" only when every check
        // passes.
        getView().getPageCache().put("cache_date", SWCDateTimeUtils.format(slipEndDate, "yyyy-MM"));
        return true;
    }

    @Override
    public void initData(SalarySlipInitModel initModel) {
        super.initData(initModel);
        PermissionHelper.setPageVisible(this.getView(), true);
        // A cancelled init hides the query, sum-view and detail areas, clears the list control and
        // shows the cancel message in place of data.
        if (initModel.isCancel()) {
            setQueryDataFlex(Boolean.FALSE);
            getView().setVisible(Boolean.FALSE, SUMVIEWFLEX);
            getView().setVisible(Boolean.FALSE, PANEL_DETAIL);
            setCustomerDataOfSum(new HashMap<>(16));
            Label errorLabel = getView().getControl("errorlabel");
            if (errorLabel != null) {
                errorLabel.setText(initModel.getCancelMessage());
            }
            return;
        }
        Map<Long, Set<Long>> sumViewCalendarMap = ContextHolder.getSumViewCalendarMap();
        if (sumViewCalendarMap.isEmpty()) {
            getView().setVisible(Boolean.FALSE, SUMVIEWFLEX);
            setQueryDataFlex(Boolean.FALSE);
            getView().setVisible(Boolean.FALSE, PANEL_DETAIL);
            this.getView().showMessage(ResManager.loadKDString("暂无可查询的工资条汇总方案。",
                    "MobileSalarySumPlugin_0", "swc-hspp-formplugin", new Object[0]));
            return;
        } else {
            getView().setVisible(Boolean.TRUE, SUMVIEWFLEX);
            // the view selector arrow is only needed when there is more than one sum view
            getView().setVisible((sumViewCalendarMap.size() != 1), SUMVIEWVECTORAP);
        }
        Long selectId = getKeyOrNull(sumViewCalendarMap);
        // Both values are cached for later requests: the selection for getKeyOrNull and the
        // callback, and the id set as JSON for the picker operation.
        this.getView().getPageCache().put("sumViewIdSelect", String.valueOf(selectId));
        this.getView().getPageCache().put("sumViewIds", JSON.toJSONString(sumViewCalendarMap.keySet()));
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salslipsumview");
        DynamicObject slipSumView = helper.queryOne(selectId);
        ((Label) getView().getControl(SUMVIEWLABEL)).setText(slipSumView.getString("name"));

        // If the selected id has no entry in the map, the calendar set becomes {0L} instead of
        // being left empty.
        ContextHolder.setCalendarSet(sumViewCalendarMap.getOrDefault(selectId, new HashSet<Long>(1) {
            private static final long serialVersionUID = -2542190072705103695L;

            {
                add(0L);
            }
        }));

        // The detail list is read after the calendar set has been stored in ContextHolder.
        List<SalarySlipSumDetailModel> salarySlipSumDetailModelList = ContextHolder.getSalarySlipSumDetailModelList();
        Boolean isHaveData = salarySlipSumDetailModelList.size() > 0;
        setQueryDataFlex(isHaveData);
        if (!isHaveData) {
            getView().setVisible(Boolean.FALSE, PANEL_DETAIL);
            Label errorLabel = getView().getControl("errorlabel");
            if (errorLabel != null) {
                errorLabel.setText(ResManager.loadKDString("暂无数据，可尝试修改筛选条件。", "MobileSalarySumPlugin_1",
                        "swc-hspp-formplugin", new Object[0]));
            }
            return;
        } else {
            getView().setVisible(Boolean.TRUE, PANEL_DETAIL);
        }
        // The stored mask setting decides both the eye label and whether createGroupDetail masks
        // the data it pushes.
        boolean isEncrypt = ContextHolder.getEncryptType();
        this.setEncryptLab(isEncrypt);
        Map<Long, Map<String, SalarySlipSumDetailModel>> salaryItemIdSumInfoMap =
                this.groupingSalaryItemBySumView(salarySlipSumDetailModelList, slipSumView);

        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = ContextHolder.getSalaryCalendarModelMap();
        Map<Long, DynamicObject> currencyMap = ContextHolder.getCurrencyMap();
        countAmount(salaryCalendarModelMap, currencyMap, isEncrypt);
        // Every distinct release time among the details feeds the month range, so each item is
        // padded to the same set of months.
        Set<Date> dateSet =
                salarySlipSumDetailModelList.stream().map(SalarySlipSumDetailModel::getReleaseTime).collect(Collectors.toSet());
        Map<Long, List<SalarySlipSumDetailModel>> salaryItemIdSumInfoSortMap =
                this.addItemByYear(salaryItemIdSumInfoMap, salaryCalendarModelMap, dateSet);
        this.createGroupDetail(salaryItemIdSumInfoSortMap, slipSumView, isEncrypt);
    }
}
