/*
 * Backs the mobile salary-slip detail page. On bind it checks view permission on the slip, decodes
 * the calendar entry passed by the opener and fills the header. It then turns the slip data into
 * detail rows and payment-flow cards for two custom controls. Payment cards are built unmasked,
 * cached as JSON in the page cache, and then masked according to the privacy center's field rules.
 * Later openEye events rebuild the cards from that cache and re-mask each card by its reported eye
 * state, and the confirm operation writes the slip status record, refreshes the labels and asks
 * the parent view to update its own confirm data.
 */
package kd.swc.hspp.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.IssueFlowInfoDTO;
import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.detaildata.BaseSalarySlipDataService;
import kd.swc.hspp.business.salaryslip.detaildata.SalarySlipDataService;
import kd.swc.hspp.business.salaryslip.pojo.SalaryCardTypeEnum;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryCardDTO;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryCardEyeStatusDTO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.utils.ShowPageUtils;

/**
 * 员工工资条
 */
public class MobileSalaryDetailPlugin extends AbstractMobFormPlugin {
    private static final String SEPARATE = "\\|\\|";
    /**
     * Page-cache key for the card list that analyzePayDetailData stores as JSON before masking, so
     * maskingCardDataByNeed can start again from the original values.
     */
    public static final String CUSTOMER_CARD_DATA_MAP = "customerCardDataMap";
    /**
     * Key of the custom control that shows payment cards; analyzeSlipData hides it when there is
     * no payment flow to show.
     */
    public static final String CARDLISTAP = "cardlistap";
    private Log log = LogFactory.getLog(MobileSalaryDetailPlugin.class);

    /**
     * Relative image paths for card logos and backgrounds: bank cards start with the common logo
     * and the bank background, and cash cards use the cash pair.
     */
    public static final String CASH_LOGO_RELATIVE = "icons/mobile/other/hr_xj_42_42.png";
    public static final String COMMON_BANK_LOGO_RELATIVE = "kingdee/hr/images/pc/other/image_COMlogo.png";
    public static final String BANK_BG_RELATIVE = "images/mobile/business_pic/hr_yhkbg_327_150.png";
    public static final String CASH_BG_RELATIVE = "images/mobile/business_pic/xinjin_327_150.png";
    private static final String PANEL_SALARYITEM = "panel_salaryitem";
    private static final String SHOWTYPE = "showtype";
    private static final String LABELAP_CURRENCY = "labelap_currency";
    private static final String LABELAP_ISSUEDAMOUNT = "labelap_issuedamount";
    private static final String FLEXPANELAP_CONFIRM = "flexpanelap_confirm";
    private static final String PANEL_PAYFLOW = "panel_payflow";
    private static final String PANEL_NOTICE = "panel_notice";
    private static final String LABELAP_DESCRIPTION = "labelap_description";
    private static final String LABELAP_CALCURRENCY = "labelap_calcurrency";
    private static final String LABELAP_ORICURRENCY = "labelap_oricurrency";
    private static final String IMAG_CLOSE = "imag_close";
    private static final String LABELAP_CONFIRM = "labelap_confirm";

    /**
     * Operation keys handled in beforeDoOperation: confirming the slip and opening the remark
     * dialog.
     */
    private static final String DONOTHING_OK = "donothing_ok";
    private static final String VIEWNOTICE = "viewnotice";

    private static final String ISVIEW = "isview";
    private static final String ISCONFIRM = "isconfirm";
    private static final String NEED_CONFIRM = "needConfirm";
    private static final String PAYMENT_SUBJECT = "paymentSubject";
    private static final String DATE_RANGE = "daterange";
    private static final String CAL_SIGN = "calSign";

    private static final String SUM_AMOUNT = "sumAmount";

    private static final String CAL_ARRAY = "calArray";
    private static final String ORI_ARRAY = "oriArray";

    private static final String SHOWVALUE = "showvalue";

    private static final String CURRENCY = "currency";
    private static final String NAME = "name";
    private static final String SUMMARY = "summary";
    private static final String CAPTION = "caption";

    private static final String CACHE_ITEM_AMOUNT_LIST = "cache_item_amount_list";
    private static final String CACHE_CURRENCY_TYPE = "cache_currency_type";
    /**
     * Keys of the unconfirmed and confirmed labels that setConfirmedLab and setHeadData toggle.
     */
    private static final String UNCONFIRMED = "unconfirmed";
    private static final String CONFIRMED = "confirmed";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Click listeners on the two currency labels and the confirm label.
        this.addClickListeners(LABELAP_ORICURRENCY, LABELAP_CALCURRENCY, LABELAP_CONFIRM);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //没有分配工资条的查看权限，不能访问工资条（包括回收的）
        boolean isHavePermission = PermissionHelper.salarySlipIsHavePermission(this.getView(), "47150e89000000ac", "");
        if (!isHavePermission) {
            return;
        }

        // Null when the opener passed no calendarInfo parameter; the page is then left unfilled.
        SalaryCalendarModel salaryCalendarModel = this.getSalaryCalendarModel();
        if (null == salaryCalendarModel) {
            return;
        }
        this.setHeadData(salaryCalendarModel);

        // item2 carries the decrypted slip structure. When it is null, item1 separates the two
        // failure cases: true means the slip was recycled, false means its data could not be
        // decrypted, and only the second case also hides the content panel.
        Tuple<Boolean, StructureSalaryDTO> slipData = SalarySlipHelper.getSalarySlipData(salaryCalendarModel);
        StructureSalaryDTO salarySlipData = slipData.item2;
        //已回收，salarySlipData为null
        if (null == salarySlipData) {
            if (slipData.item1) {
                this.getView().showMessage(ResManager.loadKDString("工资条已回收，无法查看明细。", "MobileSalaryCalendarPlugIn_15", "swc-hspp-formplugin"));
            } else {
                this.getView().showMessage(ResManager.loadKDString("工资条数据解密异常，请联系管理员。", "MobileSalaryDetailPlugin_15", "swc-hspp-formplugin"));
                this.getView().setVisible(Boolean.FALSE, "contentflex");
            }
            return;
        }

        // The calendar entry names the slip view version to render; that version's settings
        // decide, among other things, whether the payment flow is shown.
        Long salarySlipViewVersionId = salaryCalendarModel.getSalarySlipViewVersionId();
        getSalaryItemMap(salarySlipViewVersionId, salarySlipData, salaryCalendarModel);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);

        // The operation key selects the action. Without a calendar model neither action can run,
        // so the method returns before the switch.
        FormOperate formOp = (FormOperate) beforeDoOperationEventArgs.getSource();
        String formOpKey = formOp.getOperateKey();
        SalaryCalendarModel salaryCalendarModel = this.getSalaryCalendarModel();
        if (null == salaryCalendarModel) {
            return;
        }
        switch (formOpKey) {
            case DONOTHING_OK:
                this.updateConfirmStatus(salaryCalendarModel.getId());
                break;
            //工资明细备注内容
            case VIEWNOTICE:
                // The remark reaches the floating dialog as the custom parameter remarkinfo and is
                // passed as is, even when null or empty.
                String remark = salaryCalendarModel.getRemark();
                Map<String, Object> paramMap = new HashMap<>(16);
                Map<String, Object> customParam = new HashMap<>(16);
                paramMap.put("formId", "hspp_mobileremarkdialog");
                paramMap.put("showType", ShowType.Floating);
                paramMap.put("formName", ResManager.loadKDString("薪资明细", "MobileSalaryDetailPlugin_8", "swc-hspp-formplugin"));
                customParam.put("remarkinfo", remark);
                paramMap.put("customParam", customParam);
                ShowPageUtils.showMobileForm(paramMap, this);
                break;
            default:
                break;
        }

    }

    /**
     * Deserializes the Base64 string the opener put under calendarInfo, or returns null when the
     * parameter is absent. Each call decodes a fresh copy, so changes made to a returned model are
     * not kept between calls.
     */
    private SalaryCalendarModel getSalaryCalendarModel() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object calendarModel = customParams.get("calendarInfo");
        boolean isHaveData = calendarModel != null;
        if (!isHaveData) {
            return null;
        }
        return (SalaryCalendarModel) SerializationUtils.deSerializeFromBase64((String) calendarModel);
    }

    /**
     * 设置上部头部信息
     *
     * @param salaryCalendarModel
     */
    private void setHeadData(SalaryCalendarModel salaryCalendarModel) {
        IFormView view = getView();
        view.setVisible(Boolean.TRUE, "labelap_caption", "labelap_daterange", LABELAP_ISSUEDAMOUNT);

        ShowPageUtils.setLabelValue(view, "labelap_caption", salaryCalendarModel.getCaption());

        String dateRange = salaryCalendarModel.getDateRange();
        // Puts spaces around the range separator: for example, start~end becomes start ~ end and
        // is shown as (start ~ end).
        dateRange = dateRange.replace("~", " ~ ");
        ShowPageUtils.setLabelValue(view, "labelap_daterange", "(" + dateRange + ")");

        // The confirmation labels and the confirm panel matter only for slips that need
        // confirming; otherwise all three are hidden.
        if (salaryCalendarModel.isNeedConfirm()) {
            this.setConfirmedLab(salaryCalendarModel.isConfirm());
        } else {
            this.getView().setVisible(Boolean.FALSE, CONFIRMED, UNCONFIRMED, FLEXPANELAP_CONFIRM);
        }

        //设置备注内容
        String remark = salaryCalendarModel.getRemark();
        // The notice panel is shown only when the calendar entry has a non-empty remark.
        if (SWCStringUtils.isNotEmpty(remark)) {
            ShowPageUtils.setLabelValue(view, LABELAP_DESCRIPTION, remark);
        } else {
            view.setVisible(Boolean.FALSE, PANEL_NOTICE);
        }
    }

    /**
     * Exactly one of the confirmed and unconfirmed labels is visible. The confirm panel follows
     * the unconfirmed label, so a slip that is already confirmed offers no confirm action.
     */
    private void setConfirmedLab(Boolean isConfirmed) {
        // 如果已确认则显示已确认标签,否则显示未确认标签
        this.getView().setVisible(isConfirmed, CONFIRMED);
        this.getView().setVisible(!isConfirmed, UNCONFIRMED);
        this.getView().setVisible(!isConfirmed, FLEXPANELAP_CONFIRM);
    }

    /**
     * 排项目组合数据
     *
     * @param salaryViewVid
     * @param salaryCalendarModel
     */
    private void getSalaryItemMap(long salaryViewVid, StructureSalaryDTO structureSalaryDTO, SalaryCalendarModel salaryCalendarModel) {
        // Loads the slip view version record by id; analyzeSlipData reads its isshowpayflow
        // setting.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryslipview");
        DynamicObject slipViewV = helper.queryOne(salaryViewVid);

        analyzeSlipData(slipViewV, structureSalaryDTO, salaryCalendarModel);
    }

    /**
     * 解析工资条生成的数据，生成页面需要展示的数据
     *
     * @param slipViewV
     * @param structureSalaryDTO
     * @param salaryCalendarModel
     */
    private void analyzeSlipData(DynamicObject slipViewV, StructureSalaryDTO structureSalaryDTO, SalaryCalendarModel salaryCalendarModel) {
        // The service must receive both the slip structure and the calendar model before
        // getDetailDataList and getSummaryDetailList are read.
        BaseSalarySlipDataService salaryDataService = new SalarySlipDataService();
        //初始化工资条数据服务
        salaryDataService.setStructureSalaryDTO(structureSalaryDTO);
        salaryDataService.setSalaryCalendarModel(salaryCalendarModel);
        List<SalaryDetailVO> salaryDetailVOList = salaryDataService.getDetailDataList();
        //设置金额UI展示
        SalarySlipHelper.setHeadSummaryData(this.getView(), salaryDataService.getSummaryDetailList());
        // An empty detail list hides the item panel, but the detail control still receives the map
        // below, holding an empty list.
        if (salaryDetailVOList.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, PANEL_SALARYITEM);
        }

        //薪酬明细
        Map<String, List<SalaryDetailVO>> detailDataMap = this.getCustomerDetailDataMap(salaryDetailVOList);
        CustomControl ctrl = this.getView().getControl("detaillistap");
        if (ctrl != null) {
            ctrl.setData(detailDataMap);
        }

        //发放流水
        List<IssueFlowInfoDTO> issueFlowInfoDTOList = structureSalaryDTO.getIssueFlowInfoDTOList();
        // Payment cards appear only when the view version enables the payment flow and the slip
        // has at least one flow entry; otherwise the card control is hidden.
        if (slipViewV.getBoolean("isshowpayflow") && CollectionUtils.isNotEmpty(issueFlowInfoDTOList)) {
            this.analyzePayDetailData(issueFlowInfoDTOList);
        } else {
            this.getView().setVisible(Boolean.FALSE, CARDLISTAP);
        }
    }

    /**
     * Wraps the detail rows under payDetailList, the key the detail control reads. A null list is
     * replaced by an empty one, so the control always receives a list.
     */
    public Map<String, List<SalaryDetailVO>> getCustomerDetailDataMap(List<SalaryDetailVO> salaryDetailVOList) {
        Map<String, List<SalaryDetailVO>> map = new HashMap<>(16);
        if (salaryDetailVOList == null) {
            salaryDetailVOList = new ArrayList<>(10);
        }
        map.put("payDetailList", salaryDetailVOList);
        return map;
    }

    /**
     * 解析发放流水数据
     * @param issueFlowInfoDTOList 发放流水明细
     */
    private void analyzePayDetailData(List<IssueFlowInfoDTO> issueFlowInfoDTOList) {
        // Resolves ids to display values with three batched queries, one per base data type: bank
        // name, payroll account relation name and currency sign. Ids with no record fall back to
        // an empty string through getOrDefault below.
        Map<Long, String> beBankMap = this.getBaseDataPropMapById("bd_bebank", NAME,
                issueFlowInfoDTOList.stream().map(IssueFlowInfoDTO::getBeBankId).collect(Collectors.toSet()));
        Map<Long, String> relationMap = this.getBaseDataPropMapById("hbss_payrollacrelation", NAME, issueFlowInfoDTOList.stream().map(IssueFlowInfoDTO::getPayRollacrelId).collect(Collectors.toSet()));
        Map<Long, String> currencyMap = this.getBaseDataPropMapById("bd_currency", "sign", issueFlowInfoDTOList.stream().map(IssueFlowInfoDTO::getPayCurrencyId).collect(Collectors.toSet()));
        List<SalaryCardVO> cardVOList = new ArrayList<>(10);

        //现金收款使用当前用户名称作为账户名
        String userName = RequestContext.get().getUserName();
        // The four privacy flags are read once before the loop and decide whether each card offers
        // the eye toggle.
        boolean isBankCardEncrypt = this.isBankCardEncrypt();
        boolean isUserNameEncrypt = this.isUserNameEncrypt();
        boolean isBankNameEncrypt = this.isBankNameEncrypt();
        boolean isAccountRelEncrypt = this.isAccountRelationEncrypt();
        for (int index = 0; index < issueFlowInfoDTOList.size(); index++) {
            IssueFlowInfoDTO issueFlowInfoDTO = issueFlowInfoDTOList.get(index);
            Boolean mustBankCard = issueFlowInfoDTO.getMustBankCard();
            // Entries that require a bank card become bank cards with receiver, account and bank
            // data; every other entry becomes a cash card.
            if (mustBankCard) {
                String bankName = beBankMap.getOrDefault(issueFlowInfoDTO.getBeBankId(), "");
                SalaryCardDTO card = new SalaryCardDTO();
                // A random UUID identifies each card. The client sends it back in openEye events,
                // and maskingCardDataByNeed uses it to match the card.
                String cardId = UUID.randomUUID().toString();
                card.setId(cardId);
                card.setRelation(relationMap.getOrDefault(issueFlowInfoDTO.getPayRollacrelId(), ""));
                String accountUserName = issueFlowInfoDTO.getReceiverName();
                card.setAccountName(accountUserName);
                //卡号
                String bankCardNum = issueFlowInfoDTO.getBankAccount();
                // Cards start with the eye open and raw values; maskingCardData sets the final eye
                // state and masked values afterwards.
                card.setOpenEye(Boolean.TRUE);
                card.setNumber(bankCardNum);
                card.setName(bankName);
                String logoUrl = COMMON_BANK_LOGO_RELATIVE;
                String imgUrl = BANK_BG_RELATIVE;
                // Chooses a logo by matching the bank name against the helper's map keys as
                // substrings. When several keys match, the last one met in the map's iteration
                // order wins, and with no match the common logo stays. For example, a bank name
                // that contains some key replaces the default path with that key's path.
                Map<String, String> bankLogoMapOfRelativePathMap = SalarySlipHelper.getBankLogoMapOfRelativePath();
                if (bankLogoMapOfRelativePathMap == null) {
                    bankLogoMapOfRelativePathMap = new HashMap<>(16);
                }
                for (Map.Entry<String, String> entry : bankLogoMapOfRelativePathMap.entrySet()) {
                    if (bankName.contains(entry.getKey())) {
                        logoUrl = entry.getValue();
                    }
                }
                card.setImg(imgUrl);
                card.setLogo(logoUrl);
                SalaryCardVO salaryCardVO = new SalaryCardVO();
                salaryCardVO.setType(SalaryCardTypeEnum.BANK_TYPE.getType());
                salaryCardVO.setCurrencySign(currencyMap.getOrDefault(issueFlowInfoDTO.getPayCurrencyId(), ""));
                salaryCardVO.setPay(SalarySlipHelper.fmtMicrometer(issueFlowInfoDTO.getPayAmount()));
                salaryCardVO.setCard(card);

                // A bank card shows the eye toggle when any of its four fields is desensitized;
                // maskingCardData later applies the same rule.
                if (!isBankCardEncrypt && !isUserNameEncrypt && !isBankNameEncrypt && !isAccountRelEncrypt) {
                    salaryCardVO.setShowEye(Boolean.FALSE);
                } else {
                    salaryCardVO.setShowEye(Boolean.TRUE);
                }
                cardVOList.add(salaryCardVO);
            } else {
                String currencySign = currencyMap.getOrDefault(issueFlowInfoDTO.getPayCurrencyId(), "");
                SalaryCardDTO card = new SalaryCardDTO();
                String cardId = UUID.randomUUID().toString();
                card.setId(cardId);
                // A cash card shows a fixed localized relation meaning oneself, a localized cash
                // label as its name, and no number.
                card.setRelation(ResManager.loadKDString("本人", "MobileSalaryDetailPlugin_7", "swc-hspp-formplugin"));
                card.setAccountName(userName);
                card.setOpenEye(Boolean.TRUE);
                card.setNumber("");
                card.setName(ResManager.loadKDString("现金收款", "MobileSalaryDetailPlugin_11", "swc-hspp-formplugin"));
                card.setLogo(CASH_LOGO_RELATIVE);
                card.setImg(CASH_BG_RELATIVE);
                card.setOpenEye(Boolean.TRUE);
                SalaryCardVO salaryCardVO = new SalaryCardVO();
                salaryCardVO.setType(SalaryCardTypeEnum.CASH_TYPE.getType());
                salaryCardVO.setCurrencySign(currencySign);
                salaryCardVO.setPay(SalarySlipHelper.fmtMicrometer(issueFlowInfoDTO.getPayAmount()));
                salaryCardVO.setCard(card);
                // A cash card has only the account name and the relation to hide, so only those
                // two flags count here.
                if (!isUserNameEncrypt && !isAccountRelEncrypt) {
                    salaryCardVO.setShowEye(Boolean.FALSE);
                } else {
                    salaryCardVO.setShowEye(Boolean.TRUE);
                }
                cardVOList.add(salaryCardVO);
            }
        }
        // The list is serialized before maskingCardData changes it in place, so the page cache
        // keeps the raw values that a later openEye event restores. Swapping these two steps would
        // cache masked values, and opening the eye could never reveal the originals.
        String jsonString = JSON.toJSONString(cardVOList);
        this.getPageCache().put(CUSTOMER_CARD_DATA_MAP, jsonString);
        maskingCardData(cardVOList);
        Map<String, Object> customerCardDataMap = this.getCustomerCardDataMap(cardVOList);
        CustomControl ctrl = this.getView().getControl("cardlistap");
        this.getView().setVisible(Boolean.TRUE, "cardlistap");
        if (ctrl != null) {
            ctrl.setData(customerCardDataMap);
        }
    }

    /**
     * 按卡片的眼睛状态，对单张卡片的数据脱敏或显示原值
     *
     * @param eyeStatusList
     * @return
     */
    public Map<String, Object> maskingCardDataByNeed(List<SalaryCardEyeStatusDTO> eyeStatusList) {
        // Starts from the raw card list cached by analyzePayDetailData, so every call works on
        // unmasked values and earlier toggles leave no trace. Returns null when the cache holds no
        // list.
        String cardVOListJson = this.getView().getPageCache().get(CUSTOMER_CARD_DATA_MAP);
        List<SalaryCardVO> cardVOList = JSON.parseArray(cardVOListJson, SalaryCardVO.class);
        List<SalaryCardVO> maskingDataList = new ArrayList<>(10);
        if (cardVOList == null) {
            return null;
        }
        maskingDataList.addAll(cardVOList);
        // A blank person-bank-card object and its field properties serve only as context for the
        // privacy center when it desensitizes each value.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hrpi_perbankcard");
        IDataEntityProperty bankCardNumProp = mainEntityType.findProperty("bankcardnum");
        IDataEntityProperty userNameProp = mainEntityType.findProperty("username");
        IDataEntityProperty accountRelationProp = mainEntityType.findProperty("accountrelation");
        IDataEntityProperty bankDepositProp = mainEntityType.findProperty("bankdeposit");
        DynamicObject bankObj = BusinessDataServiceHelper.newDynamicObject("hrpi_perbankcard");

        boolean isBankCardEncrypt = this.isBankCardEncrypt();
        boolean isUserNameEncrypt = this.isUserNameEncrypt();
        boolean isBankNameEncrypt = this.isBankNameEncrypt();
        boolean isAccountRelEncrypt = this.isAccountRelationEncrypt();
        // Each card is matched against every eye status by card id, and a status without an id or
        // an eye state is ignored. Cards with no matching status, or every card when the status
        // list is null, are returned as cached: unmasked, with the eye open.
        for (SalaryCardVO salaryCardVO : maskingDataList) {
            if (salaryCardVO == null) {
                continue;
            }
            if (salaryCardVO.getCard() == null) {
                continue;
            }
            if (eyeStatusList == null) {
                continue;
            }
            for (SalaryCardEyeStatusDTO statusDTO : eyeStatusList) {
                if (statusDTO == null) {
                    continue;
                }
                if (statusDTO.getId() == null) {
                    continue;
                }
                if (statusDTO.getOpenEye() == null) {
                    continue;
                }
                String cardId = statusDTO.getId();
                Boolean openEye = statusDTO.getOpenEye();
                SalaryCardDTO cardDTO = salaryCardVO.getCard();
                String id = cardDTO.getId();
                if (cardId.equals(id)) {
                    // A closed eye masks each field whose privacy flag is set, with the bank
                    // number and bank name handled only for bank cards; a null desensitized value
                    // keeps the raw one. An open eye leaves the cached raw values unchanged.
                    if (!openEye) {
                        if (SalaryCardTypeEnum.BANK_TYPE.getType().equals(salaryCardVO.getType())) {
                            String bankCardNum = cardDTO.getNumber();
                            if (isBankCardEncrypt) {
                                Object valObj = PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(bankCardNumProp, Lang.get().toString(), "LIST", bankObj, bankCardNum);
                                if (valObj != null) {
                                    bankCardNum = valObj.toString();
                                }
                            }
                            cardDTO.setNumber(bankCardNum);
                            String bankName = cardDTO.getName();
                            if (isBankNameEncrypt) {
                                Object valObj = PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(bankDepositProp, Lang.get().toString(), "LIST", bankObj, bankName);
                                if (valObj != null) {
                                    bankName = valObj.toString();
                                }
                            }
                            cardDTO.setName(bankName);
                        }
                        String accountName = cardDTO.getAccountName();
                        if (isUserNameEncrypt) {
                            Object valObj = PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(userNameProp, Lang.get().toString(), "LIST", bankObj, accountName);
                            if (valObj != null) {
                                accountName = valObj.toString();
                            }
                        }
                        String relation = cardDTO.getRelation();
                        if (isAccountRelEncrypt) {
                            Object valObj = PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(accountRelationProp, Lang.get().toString(), "LIST", bankObj, relation);
                            if (valObj != null) {
                                relation = valObj.toString();
                            }
                        }
                        cardDTO.setRelation(relation);
                        cardDTO.setAccountName(accountName);
                        cardDTO.setOpenEye(Boolean.FALSE);
                    } else {
                        cardDTO.setOpenEye(Boolean.TRUE);
                    }
                }
            }
        }
        return this.getCustomerCardDataMap(maskingDataList);

    }

    /**
     * 按隐私配置对所有卡片数据脱敏
     */
    public void maskingCardData(List<SalaryCardVO> cardVOList) {
        // A null list is ignored, and null cards or cards without card data are skipped.
        if (cardVOList == null) {
            return;
        }
        boolean isBankCardEncrypt = this.isBankCardEncrypt();
        boolean isUserNameEncrypt = this.isUserNameEncrypt();
        boolean isBankNameEncrypt = this.isBankNameEncrypt();
        boolean isAccountRelEncrypt = this.isAccountRelationEncrypt();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hrpi_perbankcard");
        IDataEntityProperty bankCardNumProp = mainEntityType.findProperty("bankcardnum");
        IDataEntityProperty userNameProp = mainEntityType.findProperty("username");
        IDataEntityProperty accountRelationProp = mainEntityType.findProperty("accountrelation");
        IDataEntityProperty bankDepositProp = mainEntityType.findProperty("bankdeposit");
        DynamicObject bankCardObj = BusinessDataServiceHelper.newDynamicObject("hrpi_perbankcard");
        for (SalaryCardVO salaryCardVO : cardVOList) {
            if (salaryCardVO == null) {
                continue;
            }
            SalaryCardDTO card = salaryCardVO.getCard();
            if (card == null) {
                continue;
            }
            String type = salaryCardVO.getType();
            // The eye stays open unless at least one field was actually replaced by a desensitized
            // value, so a card whose flags are set but that got no masked values back still shows
            // as open.
            boolean openEye = true;
            // The bank number and bank name are masked only on bank cards; the account name and
            // relation are masked for both card types.
            if (SalaryCardTypeEnum.BANK_TYPE.getType().equals(type)) {
                String bankCardNum = card.getNumber();
                if (isBankCardEncrypt) {
                    Object valObj = PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(bankCardNumProp, Lang.get().toString(), "LIST", bankCardObj, bankCardNum);
                    if (valObj != null) {
                        bankCardNum = valObj.toString();
                        openEye = false;
                    }
                }
                card.setNumber(bankCardNum);
                String bankName = card.getName();
                if (isBankNameEncrypt) {
                    Object valObj = PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(bankDepositProp, Lang.get().toString(), "LIST", bankCardObj, bankName);
                    if (valObj != null) {
                        bankName = valObj.toString();
                        openEye = false;
                    }
                }
                card.setName(bankName);
            }
            String accountName = card.getAccountName();
            if (isUserNameEncrypt) {
                Object valObj = PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(userNameProp, Lang.get().toString(), "LIST", bankCardObj, accountName);
                if (valObj != null) {
                    accountName = valObj.toString();
                    openEye = false;
                }
            }
            card.setAccountName(accountName);
            String relation = card.getRelation();
            if (isAccountRelEncrypt) {
                Object valObj = PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(accountRelationProp, Lang.get().toString(), "LIST", bankCardObj, relation);
                if (valObj != null) {
                    relation = valObj.toString();
                    openEye = false;
                }
            }
            card.setRelation(relation);
            // showEye depends only on the flags, not on whether masking returned values, and cards
            // of any other type keep the showEye they already had.
            if (SalaryCardTypeEnum.BANK_TYPE.getType().equals(type)) {
                salaryCardVO.setShowEye(isUserNameEncrypt || isBankCardEncrypt || isBankNameEncrypt || isAccountRelEncrypt);
            } else if (SalaryCardTypeEnum.CASH_TYPE.getType().equals(type)) {
                salaryCardVO.setShowEye(isUserNameEncrypt || isAccountRelEncrypt);
            }
            card.setOpenEye(openEye);
        }
    }

    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        super.customEvent(customEventArgs);
        String eventName = customEventArgs.getEventName();
        // Only openEye events are handled. Their arguments are a JSON array of card ids and eye
        // states, and the rebuilt card map replaces the control's data; an empty argument string
        // changes nothing.
        if ("openEye".equals(eventName)) {
            String eventArgs = customEventArgs.getEventArgs();
            if (!SWCStringUtils.isEmpty(eventArgs)) {
                List<SalaryCardEyeStatusDTO> eyeStatusDTOS = JSON.parseArray(eventArgs, SalaryCardEyeStatusDTO.class);
                Map<String, Object> customerCardDataMap = this.maskingCardDataByNeed(eyeStatusDTOS);
                CustomControl ctrl = this.getView().getControl("cardlistap");
                if (ctrl != null) {
                    ctrl.setData(customerCardDataMap);
                }
            }
        }
    }

    /**
     * Builds the card control data: the list under bankCardList, replaced by an empty list when
     * null, plus a localized title.
     */
    private Map<String, Object> getCustomerCardDataMap(List<SalaryCardVO> cardVOList) {
        Map<String, Object> cardMap = new HashMap<>(16);
        if (cardVOList == null) {
            cardVOList = new ArrayList<>(10);
        }
        cardMap.put("bankCardList", cardVOList);
        cardMap.put("title", ResManager.loadKDString("发放明细", "MobileSalaryDetailPlugin_13", "swc-hspp-formplugin"));
        return cardMap;
    }

    /**
     * Each of the four checks asks the privacy center whether one person-bank-card field is
     * desensitized for the current language in the LIST scene, using fresh metadata and a blank
     * object. The results are not cached, so each call queries again.
     */
    public boolean isBankCardEncrypt() {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hrpi_perbankcard");
        IDataEntityProperty bankCardNumProp = mainEntityType.findProperty("bankcardnum");
        DynamicObject bankObj = BusinessDataServiceHelper.newDynamicObject("hrpi_perbankcard");
        return PrivacyCenterServiceHelper.isDesensitizeFieldWithoutPerm(bankCardNumProp, Lang.get().toString(), "LIST", bankObj);
    }

    /**
     * Same check for the account user name field.
     */
    public boolean isUserNameEncrypt() {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hrpi_perbankcard");
        IDataEntityProperty userNameProp = mainEntityType.findProperty("username");
        DynamicObject bankObj = BusinessDataServiceHelper.newDynamicObject("hrpi_perbankcard");
        return PrivacyCenterServiceHelper.isDesensitizeFieldWithoutPerm(userNameProp, Lang.get().toString(), "LIST", bankObj);
    }

    /**
     * Same check for the account relation field.
     */
    public boolean isAccountRelationEncrypt() {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hrpi_perbankcard");
        IDataEntityProperty accountRelationProp = mainEntityType.findProperty("accountrelation");
        DynamicObject bankObj = BusinessDataServiceHelper.newDynamicObject("hrpi_perbankcard");
        return PrivacyCenterServiceHelper.isDesensitizeFieldWithoutPerm(accountRelationProp, Lang.get().toString(), "LIST", bankObj);
    }

    /**
     * Same check for the bank deposit field, which holds the bank name.
     */
    public boolean isBankNameEncrypt() {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hrpi_perbankcard");
        IDataEntityProperty nameProp = mainEntityType.findProperty("bankdeposit");
        DynamicObject bankObj = BusinessDataServiceHelper.newDynamicObject("hrpi_perbankcard");
        return PrivacyCenterServiceHelper.isDesensitizeFieldWithoutPerm(nameProp, Lang.get().toString(), "LIST", bankObj);
    }

    /**
     * 通过查询对应基础资料，查询对应字段
     *
     * @param baseDataName 基础资料名称
     * @param selectField  对应字段
     * @param idSet        要查询的ID集合
     * @return 基础资料ID-查询字段对应关系
     */
    private Map<Long, String> getBaseDataPropMapById(String baseDataName, String selectField, Set<Long> idSet) {
        // Queries only id and the requested field for the given ids and maps each id to that
        // field's string. Collectors.toMap does not accept null values, so every returned row
        // needs a value in selectField.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(baseDataName);
        QFilter filter = new QFilter("id", "in", idSet);
        DynamicObjectCollection collection = helper.queryOriginalCollection("id," + selectField, new QFilter[]{filter});
        return collection.stream().collect(Collectors.toMap(data -> data.getLong("id"), data -> data.getString(selectField)));
    }

    private void updateConfirmStatus(Long id) {

        // A missing calendar record means the slip was recycled. The user is told, the parent gets
        // the id with isRecycle set to true, and this view closes without changing any status.
        if (null != id) {
            SWCDataServiceHelper salaryCalendarHelper = new SWCDataServiceHelper("hspp_salarycalendar");
            DynamicObject salaryCalendar = salaryCalendarHelper.queryOne(id);
            if (salaryCalendar == null) {
                Map<String, Object> returnDataMap = new HashMap<>(16);
                returnDataMap.put("salaryCalendarId", id);
                returnDataMap.put("isRecycle", true);
                this.getView().showMessage(ResManager.loadKDString("当前工资条已回收，无需确认。", "MobileSalaryDetailPlugin_12", "swc-hspp-formplugin"));
                this.getView().returnDataToParent(returnDataMap);
                this.getView().close();
                return;
            }
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        QFilter filter = new QFilter("salarycalendar.id", "=", id);
        // The status record linked to the calendar entry holds the confirm flag; when no such
        // record exists, nothing is changed or shown.
        DynamicObject dobj = helper.queryOne("isconfirm", new QFilter[]{filter});

        if (null != dobj) {

            // Writes and saves only when the slip is not yet confirmed, so repeated confirms do
            // not save again. The labels, the parent view and the message below are still
            // refreshed on each call.
            if (!dobj.getBoolean(ISCONFIRM)) {
                dobj.set(ISCONFIRM, "1");
                helper.saveOne(dobj);
            }
            setConfirmedLab(Boolean.TRUE);
            //同时更新列表的“是否确认”字段
            IFormView monthView = this.getView().getParentView();
            SalarySlipHelper.updateView(getView(), monthView, null, Boolean.TRUE);

            this.getView().showMessage(ResManager.loadKDString("工资条已确认", "MobileSalaryDetailPlugin_14", "swc-hspp-formplugin"));

            this.updateParentListConfirmStatus(id, monthView);
        }
    }

    private void updateParentListConfirmStatus(Long id, IFormView monthView) {
        // The calendar id reaches the parent operation as a string variable, or as an empty string
        // when the id is null.
        final OperateOption operation = OperateOption.create();
        if (null == id) {
            operation.setVariableValue("salaryCalendarId", "");
        } else {
            operation.setVariableValue("salaryCalendarId", id.toString());
        }
        // Runs updateconfirmdata on the parent view, then sendFormAction passes the parent's
        // resulting changes along with this view's response.
        monthView.invokeOperation("updateconfirmdata", operation);
        this.getView().sendFormAction(monthView);
    }
}
