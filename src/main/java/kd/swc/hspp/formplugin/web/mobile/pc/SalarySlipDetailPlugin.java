/*
 * Renders the detail view of one salary slip on a PC form and handles confirming that slip. The
 * "showdetail" operation carries the slip's calendar model as JSON. It fills the header, loads the
 * slip data and, when data exists, renders the detail, card and summary lists through a
 * PcSalaryDataService decorator. "closeeye" and "openeye" re-render the same lists with the
 * encryption flag set to true or false. "salarycomfirm" depends on the "calendarModelId"
 * page-cache entry that setHeadData writes, so showdetail must run before any confirmation.
 * Without that entry, confirming only refreshes the view.
 */
package kd.swc.hspp.formplugin.web.mobile.pc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.detaildata.BaseEncryptDataDecorator;
import kd.swc.hspp.business.salaryslip.detaildata.BaseSalarySlipDataService;
import kd.swc.hspp.business.salaryslip.detaildata.PcSalaryDataService;
import kd.swc.hspp.business.salaryslip.detaildata.SalarySlipDataService;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;
import kd.swc.hspp.common.constants.SalarySlipPcConstants;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.utils.ShowPageUtils;

public class SalarySlipDetailPlugin extends AbstractFormPlugin implements SalarySlipPcConstants
{
    /**
     * Keys of the confirmed label, the unconfirmed label and the confirm panel, which setHeadData
     * and setConfirmedLab toggle together.
     */
    private static final String UNCONFIRMED = "unconfirmed";
    private static final String CONFIRMED = "confirmed";
    private static final String SALARYCOMFIRM = "salarycomfirm";
    private static final String FLEXPANELAP_CONFIRM = "flexpanelap_confirm";
    private static final String PANEL_NOTICE="panel_notice";
    private static final String LABELAP_DESCRIPTION = "label_description";
    private static final String ISCONFIRM = "isconfirm";
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args)
    {
        super.beforeDoOperation(args);
        // The cast assumes every operation reaching this form is a FormOperate.
        FormOperate source = (FormOperate) args.getSource();
        String formOp = source.getOperateKey();
        if ("showdetail".equals(formOp))
        {
            // The caller passes the calendar model as a JSON string in the operation option; when
            // it is empty, showdetail does nothing.
            String calendarModelString = source.getOption().getVariableValue("calendarModel");
            if (SWCStringUtils.isNotEmpty(calendarModelString))
            {
                SalaryCalendarModel salaryCalendarModel = JSON.parseObject(calendarModelString,
                    SalaryCalendarModel.class);
                setHeadData(salaryCalendarModel);
                // item1 tells apart the two reasons item2 can be null: true goes to the "recalled"
                // message, false to the decryption-error message.
                Tuple<Boolean, StructureSalaryDTO> slipData = SalarySlipHelper.getSalarySlipData(salaryCalendarModel);
                StructureSalaryDTO salarySlipData = slipData.item2;
                if (salarySlipData == null)
                {
                    if (slipData.item1)
                    {
                        this.getView().showMessage(ResManager.loadKDString("工资条已回收，无法查看明细。",
                            "MobileSalaryCalendarPlugIn_15", "swc-hspp-formplugin", new Object[0]));
                        // The header set above stays visible and the view is refreshed, but no
                        // detail lists are rendered.
                        this.getView().updateView();
                    }
                    else
                    {
                        this.getView().showMessage(ResManager.loadKDString("工资条数据解密异常，请联系管理员。",
                            "MobileSalaryDetailPlugin_15",
                            "swc-hspp-formplugin", new Object[0]));
                        // On a decryption failure the summary, detail and card panels are hidden,
                        // so none of them shows partial content.
                        this.getView().setVisible(false, "flexsumall", "flexdetail", "flexcard");
                    }
                    return;
                }
                // The service receives both the slip data and the calendar model before the
                // decorator wraps it.
                BaseSalarySlipDataService salaryDataService = new SalarySlipDataService();
                salaryDataService.setStructureSalaryDTO(salarySlipData);
                salaryDataService.setSalaryCalendarModel(salaryCalendarModel);
                BaseEncryptDataDecorator encryptData = new PcSalaryDataService(this.getView(), salaryDataService);
                // The decorator's cache is cleared here, on showdetail, before the first render.
                encryptData.removeDataCache();
                // Boolean.parseBoolean returns false for a missing or non-"true" value, so the
                // slip renders with encryption off unless the page cache holds "true" (in any
                // case).
                String isEncrypt = this.getView().getPageCache().get("customer_encrypt");
                this.setEncryptData(Boolean.parseBoolean(isEncrypt), encryptData);
                // The content panel is only revealed on this path, after data has been rendered.
                showContentFlex();
            }
        }
        if ("closeeye".equals(formOp))
        {
            // The eye toggles build the decorator with no data service, then re-render all three
            // lists with the new flag.
            BaseEncryptDataDecorator encryptData = new PcSalaryDataService(this.getView(), null);
            setEncryptData(true, encryptData);
        }
        if ("openeye".equals(formOp))
        {
            BaseEncryptDataDecorator encryptData = new PcSalaryDataService(this.getView(), null);
            setEncryptData(false, encryptData);
        }
        if ("salarycomfirm".equals(formOp))
        {
            // This id was cached by setHeadData during showdetail.
            String id = this.getView().getPageCache().get("calendarModelId");
            updateConfirmStatus(id);
        }
    }


    private void setHeadData(SalaryCalendarModel salaryCalendarModel)
    {
        IFormView view = this.getView();
        ShowPageUtils.setLabelValue(view, "labelap_caption", salaryCalendarModel.getCaption());
        String daterange = salaryCalendarModel.getDateRange();
        // Every "~" gains spaces around it, e.g. "a~b" becomes "a ~ b".
        daterange = daterange.replace("~", " ~ ");
        ShowPageUtils.setLabelValue(view, "labelap_daterange", daterange);
        // Cached so that a later "salarycomfirm" operation knows which calendar to update.
        view.getPageCache().put("calendarModelId", String.valueOf(salaryCalendarModel.getId()));
        // Slips that need no confirmation hide both status labels and the confirm panel; otherwise
        // setConfirmedLab shows the current status.
        if (salaryCalendarModel.isNeedConfirm())
        {
            setConfirmedLab(salaryCalendarModel.isConfirm());
        }else {
            view.setVisible(false, CONFIRMED, UNCONFIRMED ,FLEXPANELAP_CONFIRM);
        }
        String remark = salaryCalendarModel.getRemark();
        // The notice panel shows only when a remark exists, with the remark as its text.
        if(SWCStringUtils.isNotEmpty(remark)){
            view.setVisible(true,PANEL_NOTICE);
            ShowPageUtils.setLabelValue(view, LABELAP_DESCRIPTION,remark);
        }else{
            view.setVisible(false,PANEL_NOTICE);
        }
    }

    private void setConfirmedLab(Boolean isConfirm)
    {
        // Exactly one of the two status labels is visible, and the confirm panel shows only while
        // the slip is unconfirmed.
        this.getView().setVisible(isConfirm, CONFIRMED);
        this.getView().setVisible(!isConfirm, UNCONFIRMED);
        this.getView().setVisible(!isConfirm,FLEXPANELAP_CONFIRM);
    }

    private void setCustomData(String key, String jsonKey, Object data)
    {
        CustomControl ctrl = this.getView().getControl(key);
        // A missing control is skipped silently.
        if (ctrl != null)
        {
            // With a jsonKey the data is wrapped by getCustomData; otherwise the raw object is
            // sent to the control.
            if (SWCStringUtils.isNotEmpty(jsonKey))
            {
                ctrl.setData(getCustomData(jsonKey, data));
            }
            else
            {
                ctrl.setData(data);
            }
        }
    }

    private JSONObject getCustomData(String jsonKey, Object data)
    {
        // For example, "payDetailList" gives {payDetailList: list, times: now}. "bankCardList"
        // also gets a localized title. The timestamp makes each payload differ even when the list
        // is unchanged.
        JSONObject json = new JSONObject();
        if ("bankCardList".equals(jsonKey))
        {
            json.put("title", ResManager.loadKDString("发放明细", "MobileSalaryDetailPlugin_13",
                "swc-hspp-formplugin", new Object[0]));
        }
        json.put(jsonKey, data);
        json.put("times", System.currentTimeMillis());
        return json;
    }


    private void setEncryptData(Boolean isEncrypt, BaseEncryptDataDecorator encryptData)
    {
        // The same isEncrypt flag is passed for the detail, card and summary lists.
        List<SalaryDetailVO> detailDataList = encryptData.getDetailDataList(isEncrypt);
        List<SalaryCardVO> salaryCardList = encryptData.getSalaryCardList(isEncrypt);
        // In both branches the list is still pushed to the control, so an empty list replaces any
        // rows shown earlier while its panel is hidden.
        if (detailDataList.isEmpty())
        {
            getView().setVisible(false, "flexdetail");
            this.setCustomData("detaillistap", "payDetailList", detailDataList);
        }
        else
        {
            getView().setVisible(true, "flexdetail");
            this.setCustomData("detaillistap", "payDetailList", detailDataList);
        }
        if (salaryCardList.isEmpty())
        {
            getView().setVisible(false, "flexcard");
            this.setCustomData("cardlistap", "bankCardList", salaryCardList);
        }
        else
        {
            getView().setVisible(true, "flexcard");
            this.setCustomData("cardlistap", "bankCardList", salaryCardList);
        }
        // Summary data goes to the header through the helper rather than a custom control.
        SalarySlipHelper.setHeadSummaryData(getView(), encryptData.getSummaryDetailList(isEncrypt));
    }
    


    private  void updateConfirmStatus(String id){
        // With no cached id, confirming only refreshes the view.
        if(SWCStringUtils.isEmpty(id)){
            getView().updateView();
            return;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        QFilter filter =  new QFilter("salarycalendar.id", "=", Long.parseLong(id));
        // Only the isconfirm field is read. When no status row exists for the calendar, the slip
        // is treated as recalled.
        DynamicObject dobj = helper.queryOne(ISCONFIRM,new QFilter[]{filter});
        if (dobj == null)
        {
            getView().showMessage(
                ResManager.loadKDString("当前工资条已回收，无需确认。", "MobileSalaryDetailPlugin_12", "swc-hspp-formplugin", new Object[0]));
            return;
        }
        // The row is written only when not yet confirmed. A repeated confirm skips the save but
        // still updates the labels and runs "updatecar".
        if (!dobj.getBoolean(ISCONFIRM))
        {
            dobj.set(ISCONFIRM, "1");
            helper.saveOne(dobj);
        }
        setConfirmedLab(true);
        OperateOption option = OperateOption.create();
        // The calendar id is passed to the "updatecar" operation as an option variable.
        option.setVariableValue("calendarModelId", id);
        getView().invokeOperation("updatecar", option);
        getView().showSuccessNotification(ResManager.loadKDString("工资条已确认", "MobileSalaryDetailPlugin_14", "swc-hspp-formplugin", new Object[0]));
    }
  
    private void showContentFlex() {
        // Sets the "vi" metadata property of "contentflex" to true, then also makes it visible.
        Map<String, Object> map = new HashMap<>(16);
        map.put("vi", true);
        this.getView().updateControlMetadata("contentflex", map);
        this.getView().setVisible(true, "contentflex");
    }
}
