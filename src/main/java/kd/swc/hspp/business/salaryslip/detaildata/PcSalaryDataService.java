/*
 * Builds the PC payment-flow cards from the wrapped service's slip data, and inherits page-cache
 * storage and amount masking for the detail, summary and card lists. Each issue flow becomes one
 * card: a bank card with bank name, account, relation and a logo chosen by name keyword, or a cash
 * card for the current user. Every card gets its currency sign and a pay amount with thousands
 * separators.
 */
package kd.swc.hspp.business.salaryslip.detaildata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.IssueFlowInfoDTO;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.pojo.SalaryCardTypeEnum;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryCardDTO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;

/**
 * PC端工资条数据：明细行、头部汇总，以及工资条视图展示发放明细时的发放明细卡片
 */
public class PcSalaryDataService extends BaseEncryptDataDecorator {

    /**
     * The default logo, kept when no keyword in the bank name matches.
     */
    private static final String COMMON_BANK_LOGO = "kingdee/hr/images/pc/other/image_COMlogo.png";

    private static final String CASH_LOGO = "icons/mobile/other/hr_xj_42_42.png";

    public PcSalaryDataService(IFormView view, BaseSalarySlipDataService salaryDataService) {
        super(view, salaryDataService);
    }

    @Override
    protected List<SalaryCardVO> buildSalaryCardList() {
        List<SalaryCardVO> cardList = new ArrayList<>(10);
        // Reached only through load when a service exists; its slip data and calendar model must
        // already be set.
        List<IssueFlowInfoDTO> flowList = salaryDataService.structureSalaryDTO.getIssueFlowInfoDTOList();
        // No cards are built when the calendar hides the pay flow or the slip has no flows.
        if (!salaryDataService.salaryCalendarModel.isShowPayFlow() || flowList == null) {
            return cardList;
        }
        for (IssueFlowInfoDTO flow : flowList) {
            SalaryCardDTO card = new SalaryCardDTO();
            // Ids are random on each build; because the list is cached, they stay stable until
            // removeDataCache is called.
            card.setId(UUID.randomUUID().toString());
            card.setOpenEye(Boolean.TRUE);
            SalaryCardVO cardVO = new SalaryCardVO();
            // Only TRUE marks a bank flow; null and false both produce a cash card.
            if (Boolean.TRUE.equals(flow.getMustBankCard())) {
                String bankName = baseDataName("bd_bebank", flow.getBeBankId());
                card.setName(bankName);
                card.setNumber(flow.getBankAccount());
                card.setAccountName(flow.getReceiverName());
                card.setRelation(baseDataName("hbss_payrollacrelation", flow.getPayRollacrelId()));
                card.setLogo(COMMON_BANK_LOGO);
                // Every matching keyword is applied in map order, so when a name contains two
                // keywords the later one's logo wins.
                for (Map.Entry<String, String> logo : SalarySlipHelper.getBankLogoMapOfRelativePath().entrySet()) {
                    if (bankName.contains(logo.getKey())) {
                        card.setLogo(logo.getValue());
                    }
                }
                cardVO.setType(SalaryCardTypeEnum.BANK_TYPE.getType());
            } else {
                card.setName(ResManager.loadKDString("现金收款", "PcSalaryDataService_0", "swc-hspp-business"));
                card.setNumber("");
                // A cash card shows the current user's name as the account name.
                card.setAccountName(RequestContext.get().getUserName());
                card.setRelation(ResManager.loadKDString("本人", "PcSalaryDataService_1", "swc-hspp-business"));
                card.setLogo(CASH_LOGO);
                cardVO.setType(SalaryCardTypeEnum.CASH_TYPE.getType());
            }
            // The currency is queried once per flow; a missing currency gives an empty sign.
            DynamicObject currency = new SWCDataServiceHelper("bd_currency").queryOne(flow.getPayCurrencyId());
            cardVO.setCurrencySign(currency == null ? "" : currency.getString("sign"));
            // Empty or null amounts pass through unchanged; others get thousands separators.
            cardVO.setPay(SalarySlipHelper.fmtMicrometer(flow.getPayAmount()));
            cardVO.setShowEye(Boolean.TRUE);
            cardVO.setCard(card);
            cardList.add(cardVO);
        }
        return cardList;
    }

    private static String baseDataName(String entityName, Long id) {
        // Missing base data gives "" instead of null, so the keyword loop in the caller receives a
        // string.
        DynamicObject baseData = new SWCDataServiceHelper(entityName).queryOne(id);
        return baseData == null ? "" : baseData.getString("name");
    }
}
