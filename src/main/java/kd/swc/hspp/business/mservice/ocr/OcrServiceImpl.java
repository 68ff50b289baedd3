/*
 * Forwards the image to the opm recognize service. Whatever comes back is converted into
 * AlgoResultOrcData by a round trip through JSON text.
 */
package kd.swc.hspp.business.mservice.ocr;

import com.alibaba.fastjson.JSON;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.swc.hspp.business.mservice.ocr.entity.AlgoResultOrcData;

/**
 * 图片识别服务：调用识别平台（opm）
 */
public class OcrServiceImpl implements IOcrService {

    @Override
    public AlgoResultOrcData distinguishOcrImage(String entityName, String appType, String imageBase64) {
        Object result = DispatchServiceHelper.invokeBizService("ai", "opm", "IOcrService", "recognize", appType,
            imageBase64);
        // A null reply gives null. Otherwise fields are filled by matching JSON names.
        return result == null ? null : JSON.parseObject(JSON.toJSONString(result), AlgoResultOrcData.class);
    }
}
