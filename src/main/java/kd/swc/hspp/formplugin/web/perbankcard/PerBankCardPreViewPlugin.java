/*
 * Builds the mobile "my bank cards" page for the current user's person and gates it behind a
 * privacy statement. On bind, the person id is resolved and cached in the page cache. The current
 * cards are then queried and drawn as one embedded "hspp_perbankcard" form per card, the privacy
 * signing state is checked, and the change-bill button is toggled. The "donothing_refresh"
 * operation, invoked by child card pages and the privacy popup, repeats that sequence. A missing
 * or failed privacy setup ends in a confirm whose callback closes the page or shows an error page.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.control.SWCLabelAp;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.bankcard.PerBankCardConstants;
import kd.swc.hspp.business.bankcard.PerBankCardHelper;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.mservice.privary.IPrivacyService;
import kd.swc.hspp.business.mservice.salary.ISalaryPayService;
import kd.swc.hspp.business.permissions.PermissionHelper;

public class PerBankCardPreViewPlugin extends AbstractMobFormPlugin implements PerBankCardConstants {

    private static final Log LOGGER = LogFactory.getLog(PerBankCardPreViewPlugin.class);

    /**
     * Image shown both in the empty-list notice and on the error page from openParentView.
     */
    private static final String NULL_IMAGE = "/images/mobile/emotion/zanwuchaxunneirong_224_128.png";
    private static final String CREATECARD = "createcard";
    private static final String PRIVACYLAB = "privacylab";
    /**
     * Callback id shared by every privacy confirm box, so any OK press leads to openParentView.
     */
    private static final String CLOSE_CALLBACK = "close_callback";


    @Override
    public void beforeBindData(EventObject e) {
        // 根据用户获取人员personId
        Long personId = 0L;
        // When the person lookup fails, personId stays 0L and the card query below runs for person
        // 0.
        Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
        if (tuple.item1) {
            Map<String, Object> personInfo = tuple.item2;
            personId = (Long) personInfo.getOrDefault("person", 0L);
        }
        SWCPageCache cache = new SWCPageCache(this.getView());
        // Later operations have no bind event, so they read the person id back from this cache.
        cache.put("personId", personId);

        // 设置银行卡
        setPerBankCardInfo(personId);
        privacySearch();
        setEditBill(personId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "openprivacydetail":
                privacyViewDetailPage();
                break;
            case "donothing_disagree":
                openParentView();
                break;
            case "donothing_refresh":
                SWCPageCache cache = new SWCPageCache(this.getView());
                privacySearch();
                Long personId = (Long) cache.get("personId", Long.class);
                setPerBankCardInfo(personId);
                // isNewShow defaults to "false", so a refresh without that option, such as the one
                // from the privacy popup's agree action, shows no notification.
                setEditBillMsg(Boolean.valueOf(formOperate.getOption().getVariableValue("isNewShow", "false")));
                setEditBill(personId);
                break;
            case CREATECARD:
                // 新增银行卡
                embedViewDetailPage();
                break;
            case "vieweditbill":
                cache = new SWCPageCache(this.getView());
                personId = (Long) cache.get("personId", Long.class);
                viewEditBillPage(personId);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        switch (callBackId) {
            case CLOSE_CALLBACK:
                // Reached after the user presses OK on a confirm raised by privacySearch.
                openParentView();
                break;
            default:
                break;
        }
    }

    /**
     * 查询隐私声明签署情况
     */
    private void privacySearch() {
        String formId = this.getView().getFormShowParameter().getFormId();
        Map<String, Object> responseMap = null;
        // The query is keyed by this page's form id. On failure, item2 holds the text shown to the
        // user in the else branch.
        Tuple<Boolean, Object> result = IPrivacyService.getInstance().queryPrivacy(formId, "getPrivacySigningList");
        if (result.item1) {
            try {
                // item2 is round-tripped through JSON text to turn an untyped result into a Map. A
                // parse failure is logged and leaves responseMap null, which is treated like an
                // unconfigured statement.
                responseMap =
                        JSON.parseObject(JSON.toJSONString(result.item2), new TypeReference<Map<String, Object>>() {
                        }, new Feature[0]);
            } catch (Exception e) {
                LOGGER.error("JSON ERROR :", e.getMessage());
            }
            if (null == responseMap) {
                ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(CLOSE_CALLBACK);
                this.getView()
                        .showConfirm(
                                ResManager.loadKDString("温馨提示", "PerBankCardPreViewPlugin_3",
                                        "swc-hspp-formplugin", new Object[0]),
                                ResManager.loadKDString("未配置隐私声明，请联系管理员。", "PerBankCardPreViewPlugin_2",
                                        "swc-hspp-formplugin", new Object[0]),
                                MessageBoxOptions.OK,
                                ConfirmTypes.Default, callBackListener);
                return;
            }

            Object isAgree = responseMap.get("isAgree");
            String content = (String) responseMap.get("content");
            String name = ResManager.loadKDString("隐私声明", "PerBankCardPreViewPlugin_5", "swc-hspp-formplugin",
                    new Object[0]);
            // The statement text is kept in the page cache so privacyViewDetailPage can open it
            // later without querying again.
            this.getView().getPageCache().put("privacydetail", content);
            // Only the string "1" counts as signed. In that case the popup container "perchflex"
            // is hidden. If the statement is unsigned but lacks content or id, no popup is
            // embedded and the container stays as it is.
            if (!"1".equals(isAgree)) {
                Object id = responseMap.get("id");
                if (content != null && id != null) {
                    MobileFormShowParameter showParameter = new MobileFormShowParameter();
                    showParameter.setFormId("hspp_privacybounced");
                    // The popup is embedded in the "perchflex" container of this page, not
                    // floated. Its agree and disagree actions call back into this page's
                    // operations.
                    showParameter.getOpenStyle().setShowType(ShowType.InContainer);
                    showParameter.getOpenStyle().setTargetKey("perchflex");
                    showParameter.setCustomParam("privacydetail", content);
                    showParameter.setCustomParam("privacyname", name);
                    showParameter.setCustomParam("privacyid", id);
                    this.getView().showForm(showParameter);
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, "perchflex");
            }

        } else {
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(CLOSE_CALLBACK);
            this.getView().showConfirm(ResManager.loadKDString("温馨提示", "PerBankCardPreViewPlugin_3",
                    "swc-hspp-formplugin",
                    new Object[0]),
                    result.item2.toString(), MessageBoxOptions.OK, ConfirmTypes.Default,
                    callBackListener);
        }

    }

    /**
     * 设置查看申请单按钮显示
     */
    private void setEditBill(Long personId) {
        // The service decides from the person id whether an editing bill exists. The
        // "vieweditbill" button is shown only then.
        this.getView().setVisible(ISalaryPayService.getInstance().havePerBankCardEditBillByPersonId(personId),
                "vieweditbill");
    }

    /**
     * 设置银行卡提交审批提示
     */
    private void setEditBillMsg(Boolean isNewShow) {
        if (isNewShow) {
            this.getView()
                    .showSuccessNotification(
                            ResManager.loadKDString("银行卡已提交审批，可在变更记录中查看审批进度。", "PerBankCardPreViewPlugin_6",
                                    "swc-hspp-formplugin", new Object[0]),
                            5000);
        }
    }

    /**
     * 设置银行卡信息
     *
     * @param personId 人员id
     */
    private void setPerBankCardInfo(Long personId) {
        // 查询我的银行卡
        DynamicObject[] bankCards = getPerBankCardsByPersonId(personId);
        Label myPerBankCard = this.getControl("myperbankcard");
        // The title shows the card count. For example, three cards give "我的银行卡 (3)". Locale.ROOT
        // keeps number formatting independent of the server locale.
        myPerBankCard.setText(String.format(Locale.ROOT, ResManager.loadKDString("我的银行卡 (%s)",
                "PerBankCardPreViewPlugin_0", "swc-hspp-formplugin", new Object[0]), bankCards.length));

        // 没有找到银行卡
        if (bankCards.length == 0) {
            FlexPanelAp noticeFlex = createBlankSalarySlipNotice();
            // The notice panel uses the key "bankcardsinfo", so this call replaces the whole card
            // area with it.
            this.getView().updateControlMetadata("bankcardsinfo", noticeFlex.createControl());
            return;
        }

        // 总的存放银行卡信息的控件
        FlexPanelAp bankCardInfoAp = createParentFlexPanelAp();
        for (DynamicObject bankCard : bankCards) {
            createBankCardPageFlex(bankCard, bankCardInfoAp);
            // Each card form targets the panel keyed by the card id, which createBankCardPageFlex
            // has just added. The panels reach the client only through the updateControlMetadata
            // call after the loop.
            openPerBankCardForm(bankCard.getString("id"), bankCard);
        }
        this.getView().updateControlMetadata("bankcardsinfo", bankCardInfoAp.createControl());
    }

    /**
     * 在对应控件中打开银行卡卡片页面
     *
     * @param bankCardId 控件id
     * @param perBankCard 银行卡动态对象
     */
    private void openPerBankCardForm(String bankCardId, DynamicObject perBankCard) {
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setTargetKey(bankCardId);
        parameters.getOpenStyle().setShowType(ShowType.InContainer);
        parameters.setFormId("hspp_perbankcard");
        parameters.setCustomParam("bankCardInfo", PerBankCardHelper.getBankCardMap(perBankCard));
        this.getView().showForm(parameters);
    }

    /**
     * 制作“暂无银行卡”提示
     */
    private FlexPanelAp createBlankSalarySlipNotice() {
        // The panel takes the key "bankcardsinfo" so it can stand in for the existing card
        // container in updateControlMetadata.
        FlexPanelAp panelAp = new SWCFlexPanelAp.Builder("bankcardsinfo").setWrap(false).setDirection("column")
                .setAlignItems("center").setFontSize(14).setGrow(1).setShrink(1).setPaddingTop("165px").build();
        ImageAp imageAp = new ImageAp();
        imageAp.setKey("imageap_notice");
        imageAp.setImageKey(NULL_IMAGE);
        imageAp.setWidth(new LocaleString("224px"));
        imageAp.setHeight(new LocaleString("128px"));
        panelAp.getItems().add(imageAp);

        LabelAp labelAp = new SWCLabelAp.Builder("labelap_notice").setFontSize(15).setForeColor("#666666").setName(
                ResManager.loadKDString("暂无银行卡", "PerBankCardPreViewPlugin_1", "swc-hspp-formplugin",
                        new Object[0]))
                .setMarginTop("13px").build();
        ((FlexPanelAp) panelAp).getItems().add(labelAp);
        return panelAp;
    }

    /**
     * 制作银行卡集合父控件的flex
     */
    private FlexPanelAp createParentFlexPanelAp() {
        // Same key as the empty notice, so whichever panel is built replaces the existing
        // "bankcardsinfo" control.
        return new SWCFlexPanelAp.Builder("bankcardsinfo")
                .setWrap(false)
                .setDirection("column")
                .setAlignItems("center")
                .setGrow(1)
                .setShrink(1)
                .setHeight("300px").build();
    }

    /**
     * 创建单张银行卡的子控件
     *
     * @param perBankCard 银行卡动态对象
     * @param bankCardAp 银行卡集合父控件
     */
    private void createBankCardPageFlex(DynamicObject perBankCard, FlexPanelAp bankCardAp) {
        String bankCardId = perBankCard.getString("id");
        // The panel's key is the card id, which doubles as the target container key in
        // openPerBankCardForm. Grow and shrink are 0, so every card keeps its 327px by 180px size,
        // with margin values 0px, 0px, 16px, 0px.
        FlexPanelAp panelAp = new SWCFlexPanelAp.Builder(bankCardId).setWidth("327px").setHeight("180px").setMargin(
                "0px", "0px", "16px", "0px")
                .setRadius("16px").setDirection("column")
                .setAlignItems("center")
                .setFontSize(14)
                .setGrow(0)
                .setShrink(0)
                .build();

        bankCardAp.getItems().add(panelAp);
    }

    /**
     * 根据人员id查询银行卡。
     *
     * @param personId 人员id
     * @return 银行卡，按创建时间倒序
     */
    private DynamicObject[] getPerBankCardsByPersonId(Long personId) {
        SWCDataServiceHelper bankHelper = new SWCDataServiceHelper("hrpi_perbankcard");
        QFilter personFilter = new QFilter("person", "=", personId);
        // Only rows with isdelete "0" and iscurrentversion "1" are listed. Newest cards come first
        // by createtime.
        QFilter deleteFilter = new QFilter("isdelete", "=", "0");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return bankHelper.query("bankdeposit,bankcardnum,username,accountrelation,cardpurpose",
                new QFilter[]{personFilter, deleteFilter, isCurrentVersionFilter}, "createtime desc");
    }

    /**
     * 展示创建银行卡页面。
     */
    private void embedViewDetailPage() {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_perbankdetail");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        // Opens the same detail form the card page uses, but in ADDNEW status and without a
        // "bankcardid", so a new card is entered.
        parameter.setStatus(OperationStatus.ADDNEW);
        this.getView().showForm(parameter);
    }

    /**
     * 隐私声明详情
     */
    private void privacyViewDetailPage() {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_privacystatement");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setStatus(OperationStatus.VIEW);
        // "issigned" is TRUE here because this operation belongs to this page. The popup opens the
        // same form with FALSE and the statement id.
        parameter.setCustomParam("issigned", Boolean.TRUE);
        // Reads the content cached by privacySearch. If that method returned early, nothing is
        // stored under this key.
        parameter.setCustomParam("privacydetail", this.getView().getPageCache().get("privacydetail"));
        this.getView().showForm(parameter);
    }

    /**
     * 展示银行卡变更页面。
     */
    private void viewEditBillPage(Long personId) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hspp_bankcardbillperview");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParam("personId", personId);
        this.getView().showForm(parameter);
    }

    /**
     * 关闭页面，无父页面时显示错误提示
     */
    private void openParentView() {
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        // With no parent form, closing would leave nothing behind, so an error page with
        // NULL_IMAGE is drawn in this view instead.
        if (SWCStringUtils.isEmpty(parentFormId)) {
            PermissionHelper.setErrorPageInfo(this.getView(),
                    ResManager.loadKDString("无法查看“我的银行卡”，请签署隐私声明后刷新重试。",
                            "PerBankCardPreViewPlugin_4",
                            "swc-hspp-formplugin",
                            new Object[0]),
                    NULL_IMAGE,
                    Boolean.TRUE);
            return;
        }
        this.getView().close();
    }

}
