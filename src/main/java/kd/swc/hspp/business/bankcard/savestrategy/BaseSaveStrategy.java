/*
 * Defines how a bank card detail page is saved. Each subclass implements dealData, and the two
 * static helpers give them a shared way to copy the multi-select card purposes and to collect the
 * page's attachments before storing them under ATTACHMENT_PANEL.
 */
package kd.swc.hspp.business.bankcard.savestrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;

/**
 * 银行卡详情的保存策略
 */
public abstract class BaseSaveStrategy {

    /**
     * Panel key that subclasses pass to the attachment service when they store attachments against
     * the saved record.
     */
    protected static final String ATTACHMENT_PANEL = "attachmentpanel";

    /**
     * 保存银行卡详情页面的数据
     *
     * @param view 银行卡详情页面
     * @param dataEntity 页面数据：*edit 字段为维护的值，perbankcard 为变更的银行卡（新增时为空）
     * @return 是否成功
     */
    public abstract boolean dealData(IFormView view, DynamicObject dataEntity);

    /**
     * 多选基础资料的值（fbasedataid_id）复制为新的多选行
     */
    protected static DynamicObjectCollection copyMulBasedata(DynamicObjectCollection source, String entityName) {
        DynamicObjectCollection copy = new DynamicObjectCollection();
        // A null source gives an empty collection, so callers can set the result without checking
        // for null. Each new row carries only fbasedataid_id.
        if (source != null) {
            source.forEach(row -> {
                DynamicObject newRow = new DynamicObject(entityName);
                newRow.set("fbasedataid_id", row.get("fbasedataid_id"));
                copy.add(newRow);
            });
        }
        return copy;
    }

    /**
     * 附件面板上的附件，同名的只取一个
     */
    protected static List<Map<String, Object>> getAttachments(IFormView view) {
        AttachmentPanel attachment = view.getControl("attachment");
        Map<Object, Map<String, Object>> byName = new LinkedHashMap<>(8);
        // putIfAbsent on a LinkedHashMap keeps the first attachment of each name in panel order.
        // For example, a.pdf, b.png, a.pdf gives a.pdf, b.png.
        attachment.getAttachmentData().forEach(data -> byName.putIfAbsent(data.get("name"), data));
        return new ArrayList<>(byName.values());
    }
}
