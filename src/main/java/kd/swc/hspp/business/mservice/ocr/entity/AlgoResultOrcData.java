/*
 * Plain holder that OcrServiceImpl fills through fastjson. data stays an untyped Object for the
 * caller to convert.
 */
package kd.swc.hspp.business.mservice.ocr.entity;

/**
 * 识别结果：错误码（0 为成功）、说明和识别出的数据
 */
public class AlgoResultOrcData {

    /**
     * An int that defaults to 0, so a reply with no errorCode reads as 0.
     */
    private int errorCode;

    private String description;

    private Object data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
