/*
 * Maps an item's show type to how its monthly values are merged, hidden or shown, and totaled.
 * getBuildDataEnum picks the constant by show type and falls back to TEXT. sum merges a further
 * value into a running DTO, and isShow sets a month row's visibility from the empty and zero
 * flags. exec appends the month's display string to the row; for AMOUNT only, it also adds the raw
 * amount into the item sum model's per-currency map.
 */
package kd.swc.hspp.business.salaryslip.detaildata.builddata;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.swc.hsbp.common.dto.salary.SalaryItemInfoDTO;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.common.model.SalarySlipDataItemModel;
import kd.swc.hspp.common.model.SalarySlipDataItemSumModel;

/**
 * 薪资汇总：按项目的展示类型合并、判断是否展示和展示项目的值
 */
public enum BuildDataEnum {

    /**
     * 金额：按币种合计，带货币符号和精度展示
     */
    AMOUNT("amount") {
        @Override
        protected String showValue(SalarySlipDataItemSumModel itemSumModel, SalaryItemInfoDTO salaryItemInfo,
            String calSign, int scale) {
            BigDecimal amount = new BigDecimal(salaryItemInfo.getValue());
            // Merges by calculation currency id. Amounts 100 and 250.5 in one currency give 350.5,
            // while different currencies stay as separate entries. The map keeps the unrounded
            // sum.
            itemSumModel.getCurrencyAmountMap().merge(salaryItemInfo.getCalCurrencyId(), amount, BigDecimal::add);
            // Only the shown string is rounded HALF_UP to scale. calSign is concatenated exactly
            // as given.
            return calSign + SalarySlipHelper.fmtMicrometer(amount.setScale(scale, RoundingMode.HALF_UP).toPlainString());
        }
    },
    /**
     * 数值：相加，不按币种合计
     */
    NUM("num") {
        @Override
        protected String showValue(SalarySlipDataItemSumModel itemSumModel, SalaryItemInfoDTO salaryItemInfo,
            String calSign, int scale) {
            // The raw string goes through fmtMicrometer with no rounding, and nothing is added to
            // the currency map.
            return SalarySlipHelper.fmtMicrometer(salaryItemInfo.getValue());
        }
    },
    /**
     * 文本：保留第一份的值
     */
    TEXT("text") {
        // Keeps the first non-empty value. Later values never replace it and are never parsed as
        // numbers.
        @Override
        public void sum(SalaryItemInfoDTO salaryItemInfoSum, SalaryItemInfoDTO salaryItemInfo) {
            if (SWCStringUtils.isEmpty(salaryItemInfoSum.getValue())) {
                salaryItemInfoSum.setValue(salaryItemInfo.getValue());
            }
        }

        // Text is shown verbatim.
        @Override
        protected String showValue(SalarySlipDataItemSumModel itemSumModel, SalaryItemInfoDTO salaryItemInfo,
            String calSign, int scale) {
            return salaryItemInfo.getValue();
        }
    };

    /**
     * The show type code that getBuildDataEnum matches against.
     */
    private final String showType;

    BuildDataEnum(String showType) {
        this.showType = showType;
    }

    /**
     * 展示类型对应的处理，未知的类型按文本
     */
    public static BuildDataEnum getBuildDataEnum(String showType) {
        // The match is exact and case-sensitive, so a null or unknown show type yields TEXT.
        for (BuildDataEnum buildDataEnum : values()) {
            if (buildDataEnum.showType.equals(showType)) {
                return buildDataEnum;
            }
        }
        return TEXT;
    }

    /**
     * 同月同币种的项目值合并到 salaryItemInfoSum：相加，一方为空时取另一方
     */
    public void sum(SalaryItemInfoDTO salaryItemInfoSum, SalaryItemInfoDTO salaryItemInfo) {
        // Used by AMOUNT and NUM. Example: "100.00" and "20.5" give "120.50", while "" and "7"
        // give "7". When both values are non-empty, both must parse as BigDecimal.
        String sum = salaryItemInfoSum.getValue();
        String value = salaryItemInfo.getValue();
        if (SWCStringUtils.isEmpty(sum) || SWCStringUtils.isEmpty(value)) {
            salaryItemInfoSum.setValue(SWCStringUtils.isEmpty(sum) ? value : sum);
            return;
        }
        salaryItemInfoSum.setValue(new BigDecimal(sum).add(new BigDecimal(value)).toPlainString());
    }

    /**
     * exec calls this only for non-empty values, so implementations need not handle empty input.
     */
    protected abstract String showValue(SalarySlipDataItemSumModel itemSumModel, SalaryItemInfoDTO salaryItemInfo,
        String calSign, int scale);

    /**
     * 按为空展示和为零展示判断这个月是否展示
     */
    public void isShow(boolean emptyDisplay, boolean zeroDisplay, SalarySlipDataItemModel itemModel,
        SalaryItemInfoDTO salaryItemInfo) {
        String value = salaryItemInfo.getValue();
        // An empty value follows emptyDisplay. A zero value follows zeroDisplay for AMOUNT and
        // NUM, and signum ignores scale, so "0.00" counts as zero. TEXT values, even "0", and any
        // other values are shown. Non-empty values that are not TEXT must be numeric.
        if (SWCStringUtils.isEmpty(value)) {
            itemModel.setShow(emptyDisplay);
        } else if (this != TEXT && new BigDecimal(value).signum() == 0) {
            itemModel.setShow(zeroDisplay);
        } else {
            itemModel.setShow(Boolean.TRUE);
        }
    }

    /**
     * 展示这个月的值，金额计入项目的币种合计；没有值时展示 "-"
     */
    public void exec(SalarySlipDataItemSumModel itemSumModel, SalarySlipDataItemModel itemModel,
        SalaryItemInfoDTO salaryItemInfo, String calSign, int scale) {
        // An empty value adds "-" without calling showValue, so empty amounts never reach the
        // currency map. Each call adds exactly one entry.
        itemModel.getShowValueList().add(SWCStringUtils.isEmpty(salaryItemInfo.getValue()) ? "-"
            : showValue(itemSumModel, salaryItemInfo, calSign, scale));
    }
}
