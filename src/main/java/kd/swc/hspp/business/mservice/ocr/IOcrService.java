package kd.swc.hspp.business.mservice.ocr;

import kd.swc.hspp.business.mservice.ocr.entity.AlgoResultOrcData;

/**
 * 图片识别服务
 */
public interface IOcrService {

    static IOcrService getInstance() {
        return new OcrServiceImpl();
    }

    /**
     * 识别图片
     *
     * @param entityName 业务实体
     * @param appType 识别类型，如 OPM-BankCard
     * @param imageBase64 Base64 的图片
     */
    AlgoResultOrcData distinguishOcrImage(String entityName, String appType, String imageBase64);
}
