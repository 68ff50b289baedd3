/*
 * Backs a mobile salary-slip page. It handles toolbar operations that mask or unmask and expand or
 * collapse the summary amounts, and it takes date choices from a custom time control. Each choice
 * is clamped to the range held in ContextHolder, which must be initialised before initData and
 * destroyed afterwards, as customEvent does. Gross and net totals are built per currency as
 * controls at runtime. The page cache is the shared state: TIME_CACHE keeps the last selection
 * JSON, "dateRange" keeps the allowed bounds, and AMOUNT_TABLE and AMOUNT_LIST keep label texts
 * and panel keys so later operations can re-mask or toggle without recomputing.
 */
package kd.swc.hspp.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hspp.common.events.mobile.SalaryLabelApEvent;
import kd.sdk.swc.hspp.formplugin.mobile.ISalaryBaseExtService;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.model.SalarySlipInitModel;

/**
 * 移动端工资条基础插件
 *
 */
public class MobileSalaryBasePlugin extends AbstractMobFormPlugin {
	public final Log logger = LogFactory.getLog(MobileSalaryBasePlugin.class);
	private static final String SALARYSLIPDETAIL = "salaryslipdetail";
	private static final String FLEXSUM = "flexsum";

	protected static final String PANEL_SALARYITEM = "panel_salaryitem";

	private static final String FLEXNOTDATA = "flexnotdata";

	private static final String TOTALFLEX = "totalflex";
	private static final String NETFLEX = "netflex";
	private static final String TOTALLAB = "totallab";
	private static final String NETLAB = "netlab";
	/**
	 * Package-visible; setQueryDataFlex shows or hides it together with the other summary
	 * controls.
	 */
	static final String FLEXPANELAP_DESCRIPTION = "flexpanelap_description";
	private static final String SUMDOWN = "sumdown";
	private static final String SUMUP = "sumup";
	// 选择发放的图标按钮
	protected static final String SELECTTIME = "selecttime";
	// 显示金额的图标
	protected static final String OPENEYE = "openeye";
	// 隐藏金额的图标
	protected static final String CLOSEEYE = "closeeye";
	// 与后台交互的缓存
	private static final String AMOUNT_TABLE = "amountTable";
	/**
	 * AMOUNT_TABLE holds a Base64-serialized map from label key to formatted amount, and this key
	 * holds a Base64-serialized list of the currency panel keys that SUMDOWN and SUMUP toggle;
	 * createSalarySumFlex writes both.
	 */
	private static final String AMOUNT_LIST = "amountList";
	private static final String IMAGE_BLANK_SALARYSLIP = "/images/mobile/emotion/zanwuchaxunneirong_224_128.png";
	/**
	 * Row keys in countAmount's salaryTable; createSalarySumFlex reads the formatted rows back by
	 * these keys.
	 */
	static final String TOTALSALARY = "totalSalary";
	static final String NETSALARY = "netSalary";
	private static final String TIMELABEL = "timelabel";
	/**
	 * Holds the raw selection JSON of the form {"dateType":..,"dateVal":[..]}, written by
	 * setTimeDateCache and getPageDate.
	 */
	private static final String TIME_CACHE = "time_cache";
	/**
	 * dateType values: 1 means dateVal holds one year string, 2 means it holds a start and end
	 * "yyyy-MM" string.
	 */
	private static final int TIME_YEAR = 1;
	private static final int TIME_YM = 2;
	private static final String SALARYSLIPDETAILSUM = "salaryslipdetailsum";

	/**
	 * getSlipEndDate parses this cached value with the "yyyy-MM" pattern and prefers it over
	 * ContextHolder.
	 */
	public static final String CACHE_KEY_ENDDATE = "cache_date";

	/**
	 * Unknown operation keys fall through to default and change nothing.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		FormOperate formOp = (FormOperate) args.getSource();
		String formOpKey = formOp.getOperateKey();
		switch (formOpKey) {
			case OPENEYE:
				// 显示实发金额，不加密
				setEncryptLab(false);
				// Both calls are needed: setEncryptLab only swaps the eye icons and stores the
				// encrypt type, while the label text is rewritten from AMOUNT_TABLE.
				setAmountLabByEncrypt(false);
				break;
			case CLOSEEYE:
				// 隐藏实发金额，金额显示*
				setEncryptLab(true);
				setAmountLabByEncrypt(true);
				break;
			case SUMDOWN:
				// 合计币种金额显示
				setShowSumAmountLab(true);
				// Only the panels listed in AMOUNT_LIST change; the first currency panel of each
				// block is never in that list, so it stays visible.
				setAmountLabShow(true);
				break;
			case SUMUP:
				// 隐藏合计币种金额
				setShowSumAmountLab(false);
				setAmountLabShow(false);
				break;
			case SALARYSLIPDETAILSUM:
				// 实发金额汇总
				toSalarySlipDetailSum();
				break;
			default:
		}
	}

	private void toSalarySlipDetailSum() {
		// Without the permission the user gets an error notification and the form is not opened.
		boolean hasViewPermission = PermissionHelper.isHaveSalarySlipPermission("1", null, "47150e89000000ac");
		if (!hasViewPermission) {
			// 无我的薪资汇总的查询权限，不能查看
			String message = ResManager.loadKDString("您没有“我的薪资汇总”的“查询”权限，请联系管理员。", "MobileSalaryBasePlugin_1", "swc-hspp-formplugin");
			getView().showErrorNotification(message);
			return;
		}
		MobileFormShowParameter showParameter = new MobileFormShowParameter();
		showParameter.setFormId("hspp_salaryslipdetailsum");
		// 弹出模式
		showParameter.getOpenStyle().setShowType(ShowType.Floating);
		getView().showForm(showParameter);

	}

	@Override
	public void onGetControl(OnGetControlArgs args) {
		super.onGetControl(args);
		String key = args.getKey();
		// Keys with this prefix are the amount labels built by createAmountControls; supplying a
		// Label here is what lets setAmountLabByEncrypt cast getControl's result to Label.
		if (key.startsWith("labelap_amount")) {

			Label label = new Label();
			label.setKey(key);
			label.setView(this.getView());
			args.setControl(label);
		}

		if (key.startsWith("totalSalary") || key.startsWith("netSalary")) {

			Container control = new Container();
			control.setKey(key);
			control.setView(this.getView());
			args.setControl(control);
		}
	}

	@Override
	public void customEvent(CustomEventArgs customEventArgs) {
		String key = customEventArgs.getEventName();
		switch (key) {
			case "handleDate":
				// 处理组件返回的时间
				List<Date> dateList = new ArrayList<>(2);
				String eventArgs = customEventArgs.getEventArgs();
				// Runs before initData so the time label and TIME_CACHE show the new choice even
				// if initData later cancels.
				setTimeDateCache(eventArgs, dateList);

				// 实例化上下文
				initContextHolder();
				SalarySlipInitModel initModel = new SalarySlipInitModel();
				initModel.setDateList(dateList);
				initData(initModel);
				// 销毁上下文
				ContextHolder.destroy();
				break;
			default:

		}
	}

	/**
	 * 获取输入参数的结束时间
	 *
	 * @return
	 */
	public Date getSlipEndDate() {
		// The cached string wins; a parse failure is only logged and leaves the date null.
		// ContextHolder is asked only when the cache is empty, and any null ends as the current
		// time, so the result is never null.
		Date slipEndDate = null;
		String slipEndDateString = getView().getPageCache().get(CACHE_KEY_ENDDATE);
		if (SWCStringUtils.isNotEmpty(slipEndDateString)) {
			try {
				slipEndDate = SWCDateTimeUtils.parseDate(slipEndDateString, "yyyy-MM");
			} catch (ParseException ex) {
				logger.info("slipEndDate error : {}", ex.getMessage());
			}
		} else {
			slipEndDate = ContextHolder.getSalarySlipEndDate();
		}

		return slipEndDate == null ? new Date() : slipEndDate;
	}

	public void initContextHolder() {
		// initData reads getSalarySlipQueryDateParam from ContextHolder, so this must run first.
		ContextHolder.init();
		ContextHolder.setQueryDate(ContextHolder.getSalarySlipQueryParam());
	}

	public void initData(SalarySlipInitModel initModel) {
		// Computes the queryable range, caches it for the picker, intersects it with the chosen
		// range, and stores the overlap in ContextHolder; failures only set the model's cancel
		// flag and message.
		Date slipEndDate = getSlipEndDate();
		if (slipEndDate == null) {
			initModel.setCancel(true);
			logger.info("slipEndDate is null");
			return;
		}
		List<Date> pageDateList = initModel.getDateList();
		if (pageDateList.isEmpty()) {
			logger.info("queryDate is null");
			initModel.setCancel(true);
			return;
		}

		// 工资条最小日期至输入的结束日期
		Tuple<Date, Date> personQueryDate = ContextHolder.getSalarySlipQueryDateParam();
		Date minDate = personQueryDate.item1;
		Date maxDate = personQueryDate.item2;
		if (maxDate != null) {
			// maxDate is only ever widened: it becomes the later of its stored value and the date
			// getDateLast returns for the slip end date.
			Date dateLast = SalarySlipHelper.getDateLast(slipEndDate);
			maxDate = dateLast.after(maxDate) ? dateLast : maxDate;
		}

		// If either bound is missing an empty list is cached, and openSelectTimeControl then sends
		// two empty strings as the range.
		setSelectTimeDateRange(minDate != null && maxDate != null
				? Arrays.asList(SWCDateTimeUtils.format(minDate, "yyyy-MM"),
						SWCDateTimeUtils.format(maxDate, "yyyy-MM"))
				: new ArrayList<String>(10));

		// Index 0 is the start and index 1 the end, in the order setTimeDateCache and getPageDate
		// add them.
		Date startDate = pageDateList.get(0);
		Date endDate = pageDateList.get(1);

		// 重叠的日期区间
		Tuple<Date, Date> dateInterval = SalarySlipHelper.getDateInterval(minDate, maxDate, startDate, endDate);
		// A null overlap is treated as a selection fully outside the range: the model is cancelled
		// with a message and ContextHolder is left unchanged.
		if (dateInterval == null) {
			String msg = ResManager.loadKDString("选择的日期不在可查询范围内，请重新选择。", "SalarySlipCalendarPlugin_3",
					"swc-hspp-formplugin");
			initModel.setCancel(true);
			initModel.setCancelMessage(msg);
			return;
		}

		// Any difference between the chosen bounds and the overlap means the choice was clipped.
		// For example, picking year Y when the range ends at Y-06 shows "Y-01～Y-06", assuming Y-01
		// is within range.
		boolean isContain = !startDate.equals(dateInterval.item1) || !endDate.equals(dateInterval.item2);
		if (isContain) {
			getView()
					.showMessage(
							MessageFormat.format(ResManager.loadKDString("仅支持查询{0}～{1}的工资条。",
									"SalarySlipCalendarPlugin_2", "swc-hspp-formplugin"),
									SWCDateTimeUtils.format(dateInterval.item1, "yyyy-MM"),
									SWCDateTimeUtils.format(dateInterval.item2, "yyyy-MM")));
		}

		// Only the clipped interval is stored, so later queries use the overlap rather than the
		// raw choice.
		ContextHolder.setStartEndDate(dateInterval.item1, dateInterval.item2);
	}

	private void setTimeDateCache(String eventArgs, List<Date> dateList) {
		// The label and TIME_CACHE are updated before any dates are computed, so a null dateList
		// still refreshes the page and only skips the date output.
		JSONObject json = JSON.parseObject(eventArgs);
		// dateType must arrive as a JSON integer, since the cast unboxes the parsed value to int.
		int dateType = (int) json.get("dateType");
		JSONArray dateVal = (JSONArray) json.get("dateVal");
		// 选择时间的类型：1：日期年份 2：任意时间区间
		if (TIME_YEAR == dateType) {
			// 显示日期：选择的年份
			String yearString = dateVal.getString(0);
			((Label) getView().getControl(TIMELABEL)).setText(yearString);

			// 缓存选择的时间
			getView().getPageCache().put(TIME_CACHE, eventArgs);

			// The year string must be a plain integer; for example "2" type JSON with dateVal
			// ["Y"] yields the two bounds for year Y.
			int year = Integer.parseInt(yearString);
			if (dateList == null) {
				return;
			}
			// 选择年份：1月～12月
			dateList.add(SalarySlipHelper.getYearFirst(year));
			dateList.add(SalarySlipHelper.getYearLast(year));
		}

		if (TIME_YM == dateType) {
			try {
				// 显示日期：起始日期～结束日期
				String[] array = new String[dateVal.size()];
				// Every dateVal entry must be a String for the typed array copy to succeed.
				array = (String[]) dateVal.toArray(array);
				// Two entries are shown as "start～end"; more entries would all be joined, but only
				// the first two are used for dates.
				String dateString = StringUtils.join(array, "～");
				((Label) getView().getControl(TIMELABEL)).setText(dateString);

				getView().getPageCache().put(TIME_CACHE, eventArgs);
				if (dateList != null) {
					dateList.add(SalarySlipHelper.getDateFirst(SWCDateTimeUtils.parseDate(array[0])));

					dateList.add(SalarySlipHelper.getDateLast(SWCDateTimeUtils.parseDate(array[1])));
				}
			} catch (Exception e) {
				logger.info("get date error {}", e.getMessage());
			}

		}

	}

	/**
	 * 获取页面初始化时间
	 *
	 * @return
	 */
	protected List<Date> getPageDate(Date slipEndDate) {
		// On first load there is no cached selection: the year of slipEndDate becomes the default.
		// The label is set and a TIME_CACHE JSON is written in the same shape the time control
		// sends. Otherwise the cached selection is replayed through setTimeDateCache.
		List<Date> dateList = new ArrayList<>(2);
		// 默认所在年份的1月到12月
		String jsonString = getView().getPageCache().get(TIME_CACHE);
		if (SWCStringUtils.isEmpty(jsonString)) {
			// 当前年的起止日期
			int year = SWCDateTimeUtils.getYear(slipEndDate);
			String yearString = String.valueOf(year);
			((Label) getView().getControl(TIMELABEL)).setText(yearString);

			JSONObject json = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			jsonArray.add(yearString);
			json.put("dateVal", jsonArray);
			// Stored as an Integer so that replaying this JSON through setTimeDateCache takes the
			// year branch.
			json.put("dateType", TIME_YEAR);
			getView().getPageCache().put(TIME_CACHE, json.toString());
			// Arrays.asList returns a fixed-size list, so callers must not add to it.
			return Arrays.asList(SalarySlipHelper.getYearFirst(year), SalarySlipHelper.getYearLast(year));
		}
		setTimeDateCache(jsonString, dateList);
		return dateList;
	}

	protected List<String> getTimeControlDefaultDate() {
		// Returns either the single year or the cached dateVal entries, which have one entry in
		// year mode and two in range mode.
		String jsonString = getView().getPageCache().get(TIME_CACHE);
		if (SWCStringUtils.isEmpty(jsonString)) {
			// 无数据时，取当前年
			int year = SWCDateTimeUtils.getYear(getSlipEndDate());
			List<String> dateList = new ArrayList<>();
			dateList.add(String.valueOf(year));
			return dateList;
		}
		JSONObject json = JSON.parseObject(jsonString);
		JSONArray dateVal = (JSONArray) json.get("dateVal");
		return dateVal.toJavaList(String.class);
	}

	/**
	 * 在打开时间选择控件之前调用，用来设置时间控件的可选择时间段
	 * 
	 * @param dateRange
	 */
	protected void setSelectTimeDateRange(List<String> dateRange) {
		// 设置可选的时间范围 [minDate, maxDate] min-max格式为yyyy-mm
		getView().getPageCache().put("dateRange", JSON.toJSONString(dateRange));

	}

	/**
	 * 打开时间选择控件
	 */
	protected void openSelectTimeControl(String datePanelType) {
		// Reads the bounds that initData cached through setSelectTimeDateRange; when absent the
		// range list stays empty and no clamping happens.
		String dateRange = this.getView().getPageCache().get("dateRange");
		List<String> dateRangeList = new ArrayList<>(10);
		if (SWCStringUtils.isNotEmpty(dateRange)) {
			dateRangeList = JSON.parseObject(dateRange, List.class);
		}

		List<String> defaultDate = getTimeControlDefaultDate();
		// Strings are compared lexicographically, which orders "yyyy-MM" values correctly. A bare
		// year sorts before any month of that year, so with default "Y" and range "Y-03".."Y+1-06"
		// the start becomes "Y-03".
		if (defaultDate.size() == 1 && dateRangeList.size() == 2) {
			String defaultDateStart = defaultDate.get(0);
			String dateRangeStart = dateRangeList.get(0);
			String dateRangeEnd = dateRangeList.get(1);
			String startDate;
			if (defaultDateStart.compareTo(dateRangeStart) < 0) {
				startDate = dateRangeStart;
			} else if (defaultDateStart.compareTo(dateRangeEnd) > 0) {
				startDate = dateRangeEnd;
			} else {
				startDate = defaultDateStart;
			}
			defaultDate.set(0, startDate);
		}

		// Range mode: if the chosen range ends before the allowed start or starts after the
		// allowed end, both ends collapse to that bound; otherwise each end is clipped to the
		// allowed range.
		if (defaultDate.size() == 2 && dateRangeList.size() == 2) {
			String defaultDateStart = defaultDate.get(0);
			String defaultDateEnd = defaultDate.get(1);
			String dateRangeStart = dateRangeList.get(0);
			String dateRangeEnd = dateRangeList.get(1);
			String startDate;
			String endDate;
			if (defaultDateEnd.compareTo(dateRangeStart) < 0) {
				startDate = dateRangeStart;
				endDate = dateRangeStart;
			} else if (defaultDateStart.compareTo(dateRangeEnd) > 0) {
				startDate = dateRangeEnd;
				endDate = dateRangeEnd;
			} else {
				startDate = defaultDateStart.compareTo(dateRangeStart) > 0 ? defaultDateStart : dateRangeStart;
				endDate = defaultDateEnd.compareTo(dateRangeEnd) < 0 ? defaultDateEnd : dateRangeEnd;
			}
			defaultDate.set(0, startDate);
			defaultDate.set(1, endDate);
		}

		// Ensures the control always receives a two-element range, even when no bounds are known.
		if (dateRangeList.isEmpty()) {
			dateRangeList.add("");
			dateRangeList.add("");
		}

		CustomControl customControl = this.getView().getControl("timecontrolap");

		Map<String, Object> data = new HashMap<>(16);
		Map<String, Object> content = new HashMap<>(16);
		content.put("datePanelType", datePanelType);
		content.put("defaultDate", defaultDate.toArray());
		content.put("dateRange", dateRangeList.toArray());
		content.put("customFormat", "YYYY-MM");

		// 以下参数为后台处理用，请勿删除或修改。
		data.put("data", content);
		data.put("eventName", "openDatePanel");
		data.put("eventStatus", "update");
		// The timestamp makes each payload distinct even when all other values repeat.
		data.put("times", System.currentTimeMillis());
		customControl.setData(data);

	}

	/**
	 * 设置错误页面信息：指定的错误提示信息和默认的图片，并开启替换标志。
	 *
	 * @param msg
	 *            错误提示信息，将作为页面的提示内容进行显示。
	 */
	protected void redirectPageOnReplace(String msg) {
		PermissionHelper.setErrorPageInfo(this.getView(), msg, IMAGE_BLANK_SALARYSLIP, Boolean.TRUE);
	}

	/**
	 * 加密实发合计
	 * 
	 * @param isEncryptLab
	 */
	private void setAmountLabByEncrypt(Boolean isEncryptLab) {
		// With no cached table no summary has been built yet, so there is nothing to rewrite.
		String amountString = getView().getPageCache().get(AMOUNT_TABLE);
		if (StringUtils.isEmpty(amountString)) {
			return;
		}
		Map<String, String> amountMap = (Map<String, String>) SerializationUtils.deSerializeFromBase64(amountString);
		amountMap.forEach((labKey, amountContent) -> {
			Label label = getView().getControl(labKey);
			// The masked text is a fixed six asterisks, whatever the length of the amount.
			label.setText(isEncryptLab ? "******" : amountContent);
		});
	}

	/**
	 * 显示实发合计
	 * 
	 * @param isShow
	 */
	private void setAmountLabShow(Boolean isShow) {
		String amountString = getView().getPageCache().get(AMOUNT_LIST);
		if (StringUtils.isEmpty(amountString)) {
			return;
		}
		// AMOUNT_LIST never holds the first panel of a block, so those panels are unaffected by
		// expand or collapse.
		List<String> amountList = (List<String>) SerializationUtils.deSerializeFromBase64(amountString);
		getView().setVisible(isShow, amountList.toArray(new String[0]));
	}

	/**
	 * 设置是否可见工资条（是否有数据）
	 * 
	 * @param isHaveData
	 */
	protected void setQueryDataFlex(Boolean isHaveData) {
		// All summary controls and the empty-data panel are shown as exact opposites, so exactly
		// one of the two states is visible.
		this.getView().setVisible(isHaveData, FLEXPANELAP_DESCRIPTION, CLOSEEYE, OPENEYE, PANEL_SALARYITEM, TOTALFLEX,
				NETFLEX, SUMDOWN, SUMUP, TOTALLAB, NETLAB);
		this.getView().setVisible(!isHaveData, FLEXNOTDATA);

	}

	/**
	 * 是否加密实发金额，发放币种的实发合计金额是*
	 * 
	 * @param isEncrypt
	 */
	protected void setEncryptLab(Boolean isEncrypt) {
		// The closed eye is shown while amounts are masked; the state is also saved through
		// ContextHolder as 1 for masked and 0 for shown.
		this.getView().setVisible(isEncrypt, CLOSEEYE);
		this.getView().setVisible(!isEncrypt, OPENEYE);
		ContextHolder.updateSaveEncryptType(isEncrypt ? 1 : 0);
	}

	/**
	 * 显示/收起发放币种合计实发金额
	 * 
	 * @param isShow
	 */
	private void setShowSumAmountLab(Boolean isShow) {
		// When expanded, the collapse icon SUMUP is shown and SUMDOWN hidden, and the reverse when
		// collapsed.
		this.getView().setVisible(isShow, SUMUP);
		this.getView().setVisible(!isShow, SUMDOWN);
	}

	/**
	 * 是否在同一年份
	 *
	 * @param dateOne
	 * @param dateTwo
	 * @return
	 */
	boolean isSameYear(Date dateOne, Date dateTwo) {
		// Only calendar years are compared, so any two dates within the same year match.
		return SWCDateTimeUtils.getYear(dateOne) - SWCDateTimeUtils.getYear(dateTwo) == 0;
	}

	/**
	 * 实发合计 求和金额，格式化
	 *
	 * @param salaryCalendarModelMap
	 */
	protected void countAmount(Map<Long, SalaryCalendarModel> salaryCalendarModelMap,
			Map<Long, DynamicObject> currencyMap, boolean isEncrypt) {
		// Models are visited in their natural sort order, which fixes the currency order in each
		// LinkedHashMap and so decides which currency's panel is first and always visible. Models
		// without a currency are skipped. The first stored value for a currency may be null and is
		// replaced by the next one, while a later null never overwrites a sum: amounts 100, null,
		// 50 give 150.
		Map<String, LinkedHashMap<Long, BigDecimal>> salaryTable = new HashMap<>(16);
		salaryCalendarModelMap.values().stream().sorted().forEach(salaryCalendarModel -> {
			Long calCurrencyId = salaryCalendarModel.getCalCurrencyId();
			if (calCurrencyId != null) {
				// 计算应发 totalSalary
				LinkedHashMap<Long, BigDecimal> totalSalaryMap = salaryTable.getOrDefault(TOTALSALARY,
						new LinkedHashMap<>());
				BigDecimal totalSalary = totalSalaryMap.get(calCurrencyId);
				BigDecimal modelTotalSalary = salaryCalendarModel.getTotalSalary();
				if (totalSalary != null) {
					if (modelTotalSalary != null) {
						totalSalaryMap.put(calCurrencyId, totalSalary.add(modelTotalSalary));
					}
				} else {
					totalSalaryMap.put(calCurrencyId, modelTotalSalary);
				}
				salaryTable.put(TOTALSALARY, totalSalaryMap);

				// 计算实发netSalary
				LinkedHashMap<Long, BigDecimal> netSalaryMap = salaryTable.getOrDefault(NETSALARY,
						new LinkedHashMap<>());
				BigDecimal netSalary = netSalaryMap.get(calCurrencyId);
				BigDecimal modelNetSalary = salaryCalendarModel.getNetSalary();
				if (netSalary != null) {
					if (modelNetSalary != null) {
						netSalaryMap.put(calCurrencyId, netSalary.add(modelNetSalary));
					}
				} else {
					netSalaryMap.put(calCurrencyId, modelNetSalary);
				}
				salaryTable.put(NETSALARY, netSalaryMap);
			}
		});

		// Each sum is scaled to the currency's amtprecision with HALF_UP rounding and prefixed
		// with its sign. For example, 1234.5 at precision 2 becomes 1234.50 before fmtMicrometer
		// formats it. A null sum or unknown currency yields "-". Unknown currencies all use key 0,
		// so they share one entry.
		Map<String, Map<Long, String>> salaryFormatMap = new LinkedHashMap<>(16);
		salaryTable.forEach((rowKey, value) -> {
			// 合计项目
			Map<Long, String> currencyAmountMap = salaryFormatMap.getOrDefault(rowKey, new HashMap<>(16));
			value.forEach((calCurrencyId, decimal) -> {
				String amount = "-";
				DynamicObject currency = currencyMap.get(calCurrencyId);
				if (currency != null && decimal != null) {
					decimal = decimal.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP);
					amount = currency.getString("sign") + SalarySlipHelper.fmtMicrometer(decimal.toPlainString());
				}
				if (currency != null) {
					currencyAmountMap.put(currency.getLong("id"), amount);
				} else {
					currencyAmountMap.put(0L, amount);
				}
				salaryFormatMap.put(rowKey, currencyAmountMap);
			});
		});

		// 动态创建控件
		createSalarySumFlex(salaryFormatMap, isEncrypt);
	}

	private void createSalarySumFlex(Map<String, Map<Long, String>> salaryFormatMap, boolean isEncrypt) {
		Map<String, String> amountMap = new LinkedHashMap<>(16);
		// A missing row becomes a single "-" entry under key 0, so each block always gets at least
		// one panel and label.
		Map<Long, String> totalSalaryList = salaryFormatMap.get(TOTALSALARY) == null
				? Collections.singletonMap(0L, "-")
				: salaryFormatMap.get(TOTALSALARY);
		Map<Long, String> netSalaryList = salaryFormatMap.get(NETSALARY) == null
				? Collections.singletonMap(0L, "-")
				: salaryFormatMap.get(NETSALARY);
		List<String> amountList = new ArrayList<>(10);

		// 应发
		amountList.addAll(createSumFlexPanelApByLogo(isEncrypt, TOTALFLEX, totalSalaryList, amountMap));
		// 实发
		amountList.addAll(createSumFlexPanelApByLogo(isEncrypt, NETFLEX, netSalaryList, amountMap));

		// The expand icon appears only when the gross block has more than one currency, and the
		// extra panels start hidden to match the collapsed state.
		getView().setVisible(totalSalaryList.size() > 1, SUMDOWN);
		getView().setVisible(false, SUMUP);
		getView().setVisible(false, amountList.toArray(new String[0]));
		// Caching both lists lets the eye and sum operations act later without recomputing
		// amounts.
		getView().getPageCache().put(AMOUNT_LIST, SerializationUtils.serializeToBase64(amountList));
		getView().getPageCache().put(AMOUNT_TABLE, SerializationUtils.serializeToBase64(amountMap));
	}

	/**
	 * 创建应发/实发金额数据
	 * @param isEncrypt
	 * @param flexKey TOTALFLEX 应发合计 NETFLEX 实发合计
	 * @param salaryList
	 * @param amountMap
	 * @return 返回 SumFlexPanelLabelAp 的 key 列表，用于提供数据是否有以及更新 控件是否显示的判断
	 */
	private List<String> createSumFlexPanelApByLogo(boolean isEncrypt, String flexKey, Map<Long, String> salaryList,
			Map<String, String> amountMap) {
		// 应发容器
		FlexPanelAp sumSalaryFlexPanelAp = createSumSalaryAllFlexPanelAp(flexKey);
		// For each currency this builds a panel inside the block with one amount label and records
		// the panel key. Extensions then redraw the labels, the block replaces the page control
		// named flexKey, and all panel keys except the first are returned.
		List<String> amountList = new ArrayList<>(10);

		for (Map.Entry<Long, String> data : salaryList.entrySet()) {
			// 金额容器的key格式为 【应发和实发的key】+【UUID】-【币种id】
			Long currencyId = data.getKey();
			String content = data.getValue();
			// 构造 应发(实发)-币种 的控件
			FlexPanelAp sumSalaryPanelAp = createSumSalaryFlexPanelAp(flexKey, currencyId, sumSalaryFlexPanelAp);
			amountList.add(sumSalaryPanelAp.getKey());
			// 创建应发(实发)-币种 的金额控件，并保存金额到 map 中用于缓存
			createAmountControls(sumSalaryPanelAp, isEncrypt, content, amountMap);
		}

		// 通过扩展点重绘金额控件
		SalaryLabelApEvent salaryLabelApEvent = new SalaryLabelApEvent();
		// The event holds the block type and references to every label object, so an extension
		// that edits those objects changes what createControl renders; adding to or removing from
		// the list itself has no effect on the panels.
		salaryLabelApEvent.setType(flexKey);
		List<ControlAp<?>> items = sumSalaryFlexPanelAp.getItems();
		List<ControlAp<?>> allLabelAps = new ArrayList<>(10);
		for (ControlAp<?> item : items) {
			// Every child of the block is a currency FlexPanelAp built by
			// createSumSalaryFlexPanelAp. The event is given the labels of all panels.
			FlexPanelAp flexPanelAp = (FlexPanelAp) item;
			allLabelAps.addAll(flexPanelAp.getItems());
		}
		salaryLabelApEvent.setAllLabelAps(allLabelAps);

		redrawSalaryLabelApExtService(salaryLabelApEvent);

		// 将控件添加到页面上
		getView().updateControlMetadata(flexKey, sumSalaryFlexPanelAp.createControl());

		// Dropping the first key keeps the first currency permanently visible; with currencies A
		// and B only B's panel key is returned.
		if (amountList.size() >= 1) {
			// 首个币种的金额一直显示，不参与显隐控制
			amountList.remove(0);
		}
		return amountList;
	}

	/**
	 * 薪资重绘应发(实发)栏目扩展点实现
	 *
	 * @param salaryLabelApEvent
	 */
	private void redrawSalaryLabelApExtService(SalaryLabelApEvent salaryLabelApEvent) {
		// DefaultSalaryBaseExtService is passed as the default implementation; the lambda returns
		// null because the event is edited in place and no result is needed.
		HRPluginProxy<ISalaryBaseExtService> hrPluginProxy = HRPlugInProxyFactory.create(
				new DefaultSalaryBaseExtService(), ISalaryBaseExtService.class,
				"kd.sdk.swc.hspp.formplugin.mobile.ISalaryBaseExtService#redrawSalaryLabelAp", null);
		hrPluginProxy
				.callReplaceIfPresent(iSalaryBaseExtService -> {
					iSalaryBaseExtService.redrawSalaryLabelAp(salaryLabelApEvent);
					return null;
				});
		logger.info("ISalaryBaseExtService end event");
	}

	/**
	 * 创建应发(实发)合计块容器
	 * @param panelKey
	 * @return
	 */
	private FlexPanelAp createSumSalaryAllFlexPanelAp(String panelKey) {
		// The block's key is the flexKey itself, so updateControlMetadata with that key replaces
		// the page's existing container.
		return new SWCFlexPanelAp.Builder(panelKey).setWrap(false).setDirection("column").setAlignItems("stretch")
				.setGrow(0).setShrink(0).build();
	}

	/**
	 * 创建应发(实发)币种容器
	 * @param panelKey 应发或者实发
	 * @param currencyId 币种id
	 * @param sumSalaryAllFlexPanelAp 应发或者实发容器
	 * @return 币种容器
	 */
	private FlexPanelAp createSumSalaryFlexPanelAp(String panelKey, Long currencyId, FlexPanelAp sumSalaryAllFlexPanelAp) {
		// The key is flexKey, a random UUID, "-" and the currency id, so each rebuild gets fresh
		// keys and the same currency's gross and net panels never collide. The panel is added to
		// its parent here, so callers must not add it again.
		FlexPanelAp flexPanelAp = new SWCFlexPanelAp.Builder(panelKey + UUID.randomUUID().toString() + "-" + currencyId)
				.setWrap(false)
				.setDirection("column")
				.setAlignItems("stretch")
				.setGrow(0)
				.setShrink(0)
				.setHeight("36px")
				.build();
		// 加入应发(实发)容器
		sumSalaryAllFlexPanelAp.getItems().add(flexPanelAp);
		return flexPanelAp;
	}

	/**
	 * 创建应发(实发)币种的金额控件
	 * @param sumSalaryFlex
	 * @param isEncrypt
	 * @param content
	 * @param amountMap
	 */
	private void createAmountControls(FlexPanelAp sumSalaryFlex, boolean isEncrypt, String content,
			Map<String, String> amountMap) {
		List<ControlAp<?>> flexItems = sumSalaryFlex.getItems();
		// 金额控件的key格式为 labelap_amount-【币种容器的key】
		String key = "labelap_amount-" + sumSalaryFlex.getKey();
		amountMap.put(key, content);
		flexItems.add(createSalaryAmountLabelAp(isEncrypt, key, content));
	}

	/**
	 * 创建应发(实发)币种下的金额控件
	 * @param isEncrypt
	 * @param key
	 * @param content
	 * @return
	 */
	private LabelAp createSalaryAmountLabelAp(boolean isEncrypt, String key, String content) {
		// The label's name carries the displayed text, at font size 22 in white.
		LabelAp labelAp = new LabelAp();
		labelAp.setKey(key);
		// 加密时金额显示*
		labelAp.setName(new LocaleString(isEncrypt ? "******" : content));
		labelAp.setFontSize(22);
		labelAp.setForeColor("#FFFFFF");
		return labelAp;
	}

	/**
	 * 验证证书
	 * @return
	 */
	protected boolean verifyCert() {
		// A non-empty verifyCertFlag of any value skips the check and returns true. Otherwise the
		// person comes from the "personid" parameter or ContextHolder, and a missing hsas_personhr
		// record gives false. The result is true only when the returned map is non-null and its
		// "result" is Boolean true; a null map or null "result" gives false.
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		String verifyCertFlag = formShowParameter.getCustomParam("verifyCertFlag");
		if (SWCStringUtils.isEmpty(verifyCertFlag)) {
			String personIdStr = formShowParameter.getCustomParam("personid");
			Long personId = 0L;
			if (SWCStringUtils.isEmpty(personIdStr)) {
				personId = ContextHolder.getPersonId();
			} else {
				personId = Long.valueOf(personIdStr);
			}
			SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_personhr");
			DynamicObject personHr = helper.queryOne("id,personindexid", new QFilter[] { new QFilter("id", "=", personId) });
			if (personHr == null) {
				return false;
			}
			String formId = getView().getFormShowParameter().getFormId();
			Map<String, Object> verifyCert = SWCCertCommonHelper.verifyCert("/US+X3ECAB+C", formId,
					Collections.singletonList(personHr.getLong("personindexid")));
			return Optional.ofNullable(verifyCert).map(cert -> (Boolean) cert.get("result")).orElse(false);
		}
		return true;
	}
}
