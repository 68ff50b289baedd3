/*
 * Wraps a salary slip data service and keeps its unmasked detail, summary and card lists as JSON
 * in the page cache, under one key per list. Each getter loads the list from the cache or builds
 * it, and if asked to encrypt it replaces the amounts in the returned objects only, so switching
 * the mask on or off never triggers a rebuild. Subclasses build the cards; removeDataCache clears
 * all three keys so the next call builds them again.
 */
package kd.swc.hspp.business.salaryslip.detaildata;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;
import kd.swc.hspp.common.constants.SalarySlipPcConstants;

/**
 * 工资条数据的加密装饰：未加密的数据生成一次后存在页面缓存里，之后按是否加密取出；没有数据服务时只读缓存
 */
public abstract class BaseEncryptDataDecorator implements SalarySlipPcConstants {

    /**
     * The mask that replaces every shown amount when encryption is on.
     */
    protected static final String ENCRYPT_VALUE = "******";

    protected final IFormView view;

    protected final BaseSalarySlipDataService salaryDataService;

    protected BaseEncryptDataDecorator(IFormView view, BaseSalarySlipDataService salaryDataService) {
        this.view = view;
        this.salaryDataService = salaryDataService;
    }

    /**
     * 发放明细卡片（未加密）
     */
    protected abstract List<SalaryCardVO> buildSalaryCardList();

    public List<SalaryDetailVO> getDetailDataList(boolean isEncrypt) {
        List<SalaryDetailVO> detailList = load(CACHE_KEY_DETAIL_DATA, SalaryDetailVO.class,
            () -> salaryDataService.getDetailDataList());
        if (isEncrypt) {
            // Only each group's children are masked; the group rows keep their own values.
            detailList.forEach(group -> encrypt(group.getChildren()));
        }
        return detailList;
    }

    public List<SalaryDetailVO> getSummaryDetailList(boolean isEncrypt) {
        List<SalaryDetailVO> summaryList = load(CACHE_KEY_SUMMARY_DATA, SalaryDetailVO.class,
            () -> salaryDataService.getSummaryDetailList());
        if (isEncrypt) {
            encrypt(summaryList);
        }
        return summaryList;
    }

    public List<SalaryCardVO> getSalaryCardList(boolean isEncrypt) {
        List<SalaryCardVO> cardList = load(CACHE_KEY_CARD_DATA, SalaryCardVO.class, this::buildSalaryCardList);
        if (isEncrypt) {
            // Cards mask only the pay amount; currency and card details stay visible.
            cardList.forEach(card -> card.setPay(ENCRYPT_VALUE));
        }
        return cardList;
    }

    public void removeDataCache() {
        view.getPageCache().remove(CACHE_KEY_DETAIL_DATA);
        view.getPageCache().remove(CACHE_KEY_CARD_DATA);
        view.getPageCache().remove(CACHE_KEY_SUMMARY_DATA);
    }

    private static void encrypt(List<SalaryDetailVO> rows) {
        if (rows != null) {
            rows.forEach(row -> row.setValue(ENCRYPT_VALUE));
        }
    }

    private <T> List<T> load(String cacheKey, Class<T> type, Supplier<List<T>> builder) {
        String cache = view.getPageCache().get(cacheKey);
        // A non-empty cached value is used even when a service is present; an empty string counts
        // as no cache.
        if (SWCStringUtils.isNotEmpty(cache)) {
            return JSON.parseArray(cache, type);
        }
        if (salaryDataService == null) {
            // Without a service nothing is cached, so a later call made with a service still
            // builds the list.
            return new ArrayList<>(10);
        }
        List<T> data = builder.get();
        // The list is serialized before the caller masks it, so the cache always holds unmasked
        // values.
        view.getPageCache().put(cacheKey, JSON.toJSONString(data));
        return data;
    }
}
