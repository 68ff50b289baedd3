package kd.swc.hspp.business.salaryslip.detaildata.builddata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.swc.hsbp.common.dto.salary.SalaryItemInfoDTO;
import kd.swc.hspp.common.model.SalarySlipDataItemModel;
import kd.swc.hspp.common.model.SalarySlipDataItemSumModel;

/**
 * Exercises BuildDataEnum, which decides by item display type three things: how two values are
 * summed, whether an item is shown, and how a value is formatted into a month column and added to
 * a per-currency total. info builds an item in currency 1 with the given value; shown runs isShow
 * into a fresh item model and reads back the flag.
 */
class BuildDataEnumTest {

    private static SalaryItemInfoDTO info(String value) {
        SalaryItemInfoDTO info = new SalaryItemInfoDTO();
        info.setCalCurrencyId(1L);
        info.setValue(value);
        return info;
    }

    private static boolean shown(BuildDataEnum type, boolean emptyDisplay, boolean zeroDisplay, String value) {
        SalarySlipDataItemModel itemModel = new SalarySlipDataItemModel();
        type.isShow(emptyDisplay, zeroDisplay, itemModel, info(value));
        return itemModel.getShow();
    }

    @Test
    void showTypesSumShowAndTotal() {
        // A null code falls back to TEXT rather than failing.
        assertEquals(BuildDataEnum.AMOUNT, BuildDataEnum.getBuildDataEnum("amount"));
        assertEquals(BuildDataEnum.TEXT, BuildDataEnum.getBuildDataEnum(null));
        SalaryItemInfoDTO sum = info("1.5");
        // AMOUNT adds the values as decimals, 1.5 + 2.25 = 3.75. TEXT then leaves the sum
        // untouched.
        BuildDataEnum.AMOUNT.sum(sum, info("2.25"));
        assertEquals("3.75", sum.getValue());
        BuildDataEnum.TEXT.sum(sum, info("x"));
        assertEquals("3.75", sum.getValue());

        // The arguments are emptyDisplay and then zeroDisplay. A null amount is hidden when
        // empties are off, an empty string is shown when they are on, and 0.00 is hidden when
        // zeros are off. TEXT shows 0 even with both off.
        assertFalse(shown(BuildDataEnum.AMOUNT, false, true, null));
        assertTrue(shown(BuildDataEnum.AMOUNT, true, false, ""));
        assertFalse(shown(BuildDataEnum.AMOUNT, true, false, "0.00"));
        assertTrue(shown(BuildDataEnum.TEXT, false, false, "0"));

        SalarySlipDataItemSumModel itemSum = new SalarySlipDataItemSumModel();
        SalarySlipDataItemModel month = new SalarySlipDataItemModel();
        // Each exec appends one formatted value to the month. 1000.005 rounds to two places as
        // ¥1,000.01, 1 is padded to ¥1.00, NUM keeps 21.5 with no sign, and a null value prints as
        // -.
        BuildDataEnum.AMOUNT.exec(itemSum, month, info("1000.005"), "¥", 2);
        BuildDataEnum.AMOUNT.exec(itemSum, month, info("1"), "¥", 2);
        BuildDataEnum.NUM.exec(itemSum, month, info("21.5"), "¥", 2);
        BuildDataEnum.AMOUNT.exec(itemSum, month, info(null), "¥", 2);
        assertEquals("[¥1,000.01, ¥1.00, 21.5, -]", month.getShowValueList().toString());
        // The currency total keeps full precision: 1000.005 + 1 = 1001.005. The NUM and null
        // values add nothing, and compareTo ignores scale.
        assertEquals(0, new BigDecimal("1001.005").compareTo(itemSum.getCurrencyAmountMap().get(1L)));
    }
}
