/*
 * Lists the current person's bank card change bills on mobile as card entry rows. beforeBindData
 * checks query permission on the bank card board, then initData loads the bills; the "refresh"
 * operation calls initData again. initData takes the person id from the "personId" custom
 * parameter or from the person service, clears the entry, adds one row per bill and hides every
 * status label except each row's own. Clicking a row opens the bill detail page as a floating
 * view, passing the bill id.
 */
package kd.swc.hspp.formplugin.web.perbankcard.editbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.bankcard.EditBillConstants;
import kd.swc.hspp.business.mservice.person.IPersonService;
import kd.swc.hspp.business.mservice.salary.ISalaryPayService;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.viewhelper.EntryHelper;

/**
 * @Description:移动端我的变更单看板
 */
public class EditBillPerviewPlugin extends AbstractMobFormPlugin implements RowClickEventListener, EditBillConstants {

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Without this registration entryRowClick would never be called for the card list.
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        boolean havePermission = PermissionHelper.isHavePermission("hspp_bankcardperview","47150e89000000ac");
        PermissionHelper.setPagePermStatus(this.getView(), havePermission, ResManager.loadKDString("我的银行卡", "PerBankCardDetailPlugin_9",
                        "swc-hspp-formplugin", new Object[0]),
                ResManager.loadKDString("查询", "PerBankCardDetailPlugin_11",
                        "swc-hspp-formplugin", new Object[0]));
        if (!havePermission) {
            return;
        }
        // 初始数据
        initData();
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entryGrid = (EntryGrid)evt.getSource();
        if (SWCStringUtils.equals("entryentity", entryGrid.getKey())){
            // The row index selects the bill in the model's entry data; its "id" field holds the
            // bill id written by initData.
            Long billId = entryGrid.getEntryData().getDataEntitys()[evt.getRow()].getLong("id");
            //拉起单据详情
            openDetailPage(billId);
            getView().invokeOperation("open");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        String formOp = ((FormOperate)args.getSource()).getOperateKey();
        if("refresh".equals(formOp)){
            this.initData();
        }
    }

    /**
     * 初始数据
     */
    private void initData(){
        //获取到人员id
        Long personId = (Long) ObjectConverter.convert(getView().getFormShowParameter().getCustomParam("personId"), Long.class, true);
        // A missing or zero "personId" falls back to the person service. If that call reports
        // failure, personId stays null or 0 and is still passed to the bill query below; a result
        // map without "person" gives 0.
        if (personId == null || personId == 0L){
            Tuple<Boolean, Map<String, Object>> tuple = IPersonService.getInstance().getPersonInfo();
            if (tuple.item1) {
                Map<String, Object> map = tuple.item2;
                personId = (Long) map.getOrDefault("person", 0L);
            }
        }
        DynamicObjectCollection billCol = ISalaryPayService.getInstance().getPerBankCardEditBillByPersonId(personId);
        // 删除已有行，以便多次刷新
        EntryHelper.deleteEntry(getModel(), "entryentity", null);
        // Old rows are deleted before this check, so a refresh that finds no bills still empties
        // the list.
        if (billCol.isEmpty()) {
            return;
        }
        // 将数据添加到Map中
        List<Map<String,Object>> fieldMapList = new ArrayList<>(billCol.size());
        billCol.forEach(billData -> {
            Map<String, Object> fieldMap = new HashMap<>(16);
            // Map keys match the entry's field names; "id" is kept so that a row click can find
            // its bill.
            fieldMap.put("id", billData.getLong("id"));
            fieldMap.put("billno", billData.getString("billno"));
            fieldMap.put("createtime",billData.getDate("createtime"));
            fieldMap.put("edittype",billData.getString("edittype"));
            fieldMap.put("billstatus",billData.getString("billstatus"));
            fieldMapList.add(fieldMap);
        });
        // 根据Map创建卡片列表
        EntryHelper.batchCreateNewEntryRow(getView(), "entryentity", fieldMapList);
        // 隐藏卡片中非本状态的标签
        setCardEntryStatus();
    }


    /**
     * Rows are read back from the model after batch creation, so each index matches the card row
     * whose labels are hidden. STATUSLIST is copied per row and the row's status removed, leaving
     * the other statuses' lower-cased label keys to hide.
     */
    private void setCardEntryStatus(){
        DynamicObjectCollection billCol = getModel().getEntryEntity("entryentity");
        CardEntry cardEntry = this.getControl("entryentity");
        // 根据单据状态隐藏其余状态标签
        for(int index = 0; index < billCol.size(); index++){
            String billStatus = billCol.get(index).getString("billstatus");
            List<String> statusList = new ArrayList<>(STATUSLIST);
            statusList.remove(billStatus);
            List<String> labList = statusList.stream().map(String::toLowerCase).collect(Collectors.toList());
            EntryHelper.setCardEntryChildVisible(cardEntry,false,index,labList.toArray(new String[0]));
        }
    }

    /**
     * 打开单据详情
     */
    private void openDetailPage(Long billId){
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setCustomParam("id", billId);
        // The detail page opens in view status, and the bill id goes under "id", the key
        // EditBillDetailPlugin reads.
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId("hspp_bankcardbilldetail");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        this.getView().showForm(parameter);
    }
}
