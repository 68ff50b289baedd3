package kd.swc.hspp.business.bankcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 银行卡辅助方法
 */
public class PerBankCardHelper implements PerBankCardConstants {

    /**
     * 银行卡卡片的参数：银行卡id、开户银行名称、账户名、银行账号、用途名称
     */
    public static Map<String, Object> getBankCardMap(DynamicObject perBankCard) {
        Map<String, Object> bankCardMap = new HashMap<>(8);
        bankCardMap.put(BANKCARDID, perBankCard.getLong("id"));
        bankCardMap.put(BANKNAME, perBankCard.getString("bankdeposit.name"));
        bankCardMap.put(USERNAME, perBankCard.getString("username"));
        bankCardMap.put(BANKCARDNUM, perBankCard.getString("bankcardnum"));
        DynamicObjectCollection cardPurposes = perBankCard.getDynamicObjectCollection("cardpurpose");
        List<String> purposeNames = cardPurposes == null ? new ArrayList<>(4) : cardPurposes.stream()
            .map(purpose -> purpose.getString("fbasedataid.name")).collect(Collectors.toList());
        bankCardMap.put(CARDPURPOSE, purposeNames);
        return bankCardMap;
    }
}
