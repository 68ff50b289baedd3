/*
 * Turns one salary slip's computed item values into display rows. getDetailDataList walks the slip
 * view's groups and items, in view order, and looks up each item's value in the inherited
 * structureSalaryDTO item list. It emits one group row for each group that has at least one item
 * with a value. getSummaryDetailList emits a single net pay row. Both read the inherited
 * salaryCalendarModel, which supplies the view version id, currency sign, scale and net salary,
 * and formatAmount applies the same sign and scale to every amount shown.
 */
package kd.swc.hspp.business.salaryslip.detaildata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.SalaryItemInfoDTO;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;

/**
 * 工资条数据服务：明细行按工资条视图的分组和项目，头部汇总为实发合计
 */
public class SalarySlipDataService extends BaseSalarySlipDataService {

    /**
     * 金额类型的项目
     */
    private static final String SHOWTYPE_AMOUNT = "amount";

    /**
     * Returns an empty list when the view version or the item values are missing. Otherwise it
     * returns one group row for each kept view group, in view order, with the group's shown items
     * as children.
     */
    @Override
    public List<SalaryDetailVO> getDetailDataList() {
        List<SalaryDetailVO> detailList = new ArrayList<>(10);
        DynamicObject slipView = new SWCDataServiceHelper("hsbs_salaryslipview").queryOne(
            salaryCalendarModel.getSalarySlipViewVersionId());
        List<SalaryItemInfoDTO> itemInfoList = structureSalaryDTO.getSalaryItemInfoList();
        if (slipView == null || itemInfoList == null) {
            return detailList;
        }
        // Keys the item values by item id. A repeated id keeps the first DTO, so toMap does not
        // throw on duplicates.
        Map<Long, SalaryItemInfoDTO> itemInfoMap = itemInfoList.stream()
            .collect(Collectors.toMap(SalaryItemInfoDTO::getSalaryItemId, Function.identity(), (one, other) -> one));
        for (DynamicObject group : slipView.getDynamicObjectCollection("entryentity")) {
            List<SalaryDetailVO> items = new ArrayList<>(10);
            for (DynamicObject viewItem : group.getDynamicObjectCollection("subentryentity")) {
                // View items that have no computed value for this slip are skipped, not shown
                // empty.
                SalaryItemInfoDTO itemInfo = itemInfoMap.get(viewItem.getLong("salaryitem.id"));
                if (itemInfo == null) {
                    continue;
                }
                SalaryDetailVO item = new SalaryDetailVO();
                item.setName(viewItem.getString("salaryitem.name"));
                // Only items whose show type is amount are parsed and formatted, so their value
                // must be a numeric string. Values of other show types pass through as stored.
                item.setValue(SHOWTYPE_AMOUNT.equals(viewItem.getString("salaryitem.datatype.showtype"))
                    ? formatAmount(new BigDecimal(itemInfo.getValue())) : itemInfo.getValue());
                items.add(item);
            }
            // A group whose items were all skipped is left out, so no empty heading appears.
            if (!items.isEmpty()) {
                SalaryDetailVO groupVO = new SalaryDetailVO();
                groupVO.setName(group.getString("groupname"));
                groupVO.setChildren(items);
                detailList.add(groupVO);
            }
        }
        return detailList;
    }

    /**
     * Returns a one-element immutable list that holds the net pay row, keyed issuedamount.
     */
    @Override
    public List<SalaryDetailVO> getSummaryDetailList() {
        SalaryDetailVO issuedAmount = new SalaryDetailVO();
        issuedAmount.setKey("issuedamount");
        issuedAmount.setName(ResManager.loadKDString("实发合计", "SalarySlipDataService_0", "swc-hspp-business"));
        BigDecimal netSalary = salaryCalendarModel.getNetSalary();
        // A missing net salary shows "-" rather than a formatted zero.
        issuedAmount.setValue(netSalary == null ? "-" : formatAmount(netSalary));
        return Collections.singletonList(issuedAmount);
    }

    /**
     * 金额按工资条的精度四舍五入，加千分位和货币符号
     */
    private String formatAmount(BigDecimal amount) {
        // When SWCStringUtils.isEmpty reports no sign, nothing is prefixed.
        String sign = SWCStringUtils.isEmpty(salaryCalendarModel.getCalSign()) ? "" : salaryCalendarModel.getCalSign();
        // Example: 1234.565 at scale 2 rounds HALF_UP to 1234.57, and toPlainString gives
        // "1234.57" with no exponent notation. fmtMicrometer formats that text, and the sign is
        // put in front.
        return sign + SalarySlipHelper.fmtMicrometer(
            amount.setScale(salaryCalendarModel.getScale(), RoundingMode.HALF_UP).toPlainString());
    }
}
