/*
 * Static helpers for personal bank cards. abandonEditBill retires pending change bills that refer
 * to a card, and updatePaySetting moves a person's pay settings off deleted cards. The last two
 * methods shape card data for display. Both data methods build their own SWCDataServiceHelper,
 * query, and save row by row with saveOne. Whenever they finish without an exception, they return
 * a success value.
 */
package kd.swc.hspp.business.bankcard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 银行卡辅助方法
 */
public class PerBankCardHelper implements PerBankCardConstants {

    /**
     * 废弃银行卡暂存和审批中的变更单
     */
    public static OperationResult abandonEditBill(Long perBankCardId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(EditBillConstants.EDIT_BILL);
        // Loads every bill still in draft (A) or approving (B) status and filters by card in
        // memory, because the card id is held on the entry rows rather than on the bill head.
        DynamicObject[] bills = helper.query("id,billstatus,entryentity", new QFilter[]{new QFilter("billstatus", "in",
            Arrays.asList(EditBillConstants.STATUS_SAVE, EditBillConstants.STATUS_AUDITING))});
        for (DynamicObject bill : bills) {
            // A bill is abandoned if any of its entry rows refers to the card. For example, a bill
            // with rows for cards 5 and 9 is abandoned for card 9.
            if (bill.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(entry -> entry.getLong("perbankcard") == perBankCardId)) {
                bill.set("billstatus", EditBillConstants.STATUS_ABANDON);
                // Each matching bill is saved on its own, so bills are written one at a time.
                helper.saveOne(bill);
            }
        }
        OperationResult result = new OperationResult();
        // Success is set even when no bill matched.
        result.setSuccess(true);
        return result;
    }

    /**
     * 人员的发薪设置中已删除的银行卡，换为人员最新的一张银行卡（没有时清空）
     *
     * @return 是否更新成功
     */
    public static boolean updatePaySetting(Long personId) {
        SWCDataServiceHelper cardHelper = new SWCDataServiceHelper(PERBANKCARD);
        // Only live, current-version cards count, ordered newest first, so cards[0] is the most
        // recently created one.
        DynamicObject[] cards = cardHelper.query("id", new QFilter[]{new QFilter("person", "=", personId),
            new QFilter("isdelete", "=", "0"), new QFilter("iscurrentversion", "=", "1")}, "createtime desc");
        // With no live card the new value is null, so a person whose only card was deleted ends up
        // with an empty perbankcard.
        Long newestCardId = cards.length == 0 ? null : cards[0].getLong("id");
        SWCDataServiceHelper settingHelper = new SWCDataServiceHelper("hsas_paysetting");
        for (DynamicObject setting : settingHelper.query("id,perbankcard",
            new QFilter[]{new QFilter("person", "=", personId)})) {
            DynamicObject card = setting.getDynamicObject("perbankcard");
            // A setting is replaced only when it has no card or its card is marked deleted. A
            // setting that points at a live card is left alone, even if that card is not the
            // newest.
            if (card == null || "1".equals(card.getString("isdelete"))) {
                setting.set("perbankcard", newestCardId);
                settingHelper.saveOne(setting);
            }
        }
        return true;
    }

    /**
     * 银行账号每4位以空格分隔，如 6222 0202 0011 2233 445；空值原样返回
     */
    public static String formattingBankCardNum(String bankCardNum) {
        if (bankCardNum == null) {
            return null;
        }
        // The lookahead (?=\d) adds a space after four digits only when another digit follows. So
        // 19 digits become 6222 0202 0011 2233 445, with no trailing space. A non-digit character
        // stops a group.
        return bankCardNum.replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }

    /**
     * 银行卡卡片的参数：银行卡id、开户银行名称、账户名、银行账号、用途名称
     */
    public static Map<String, Object> getBankCardMap(DynamicObject perBankCard) {
        Map<String, Object> bankCardMap = new HashMap<>(8);
        bankCardMap.put(BANKCARDID, perBankCard.getLong("id"));
        // bankdeposit.name reads the bank name through the deposit-bank reference.
        bankCardMap.put(BANKNAME, perBankCard.getString("bankdeposit.name"));
        bankCardMap.put(USERNAME, perBankCard.getString("username"));
        bankCardMap.put(BANKCARDNUM, perBankCard.getString("bankcardnum"));
        DynamicObjectCollection cardPurposes = perBankCard.getDynamicObjectCollection("cardpurpose");
        // A null purpose collection gives an empty list instead of null, so the CARDPURPOSE value
        // is always a list of purpose names.
        List<String> purposeNames = cardPurposes == null ? new ArrayList<>(4) : cardPurposes.stream()
            .map(purpose -> purpose.getString("fbasedataid.name")).collect(Collectors.toList());
        bankCardMap.put(CARDPURPOSE, purposeNames);
        return bankCardMap;
    }
}
