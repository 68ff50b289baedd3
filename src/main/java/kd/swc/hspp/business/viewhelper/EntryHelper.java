/*
 * Static helpers over a form's entry data: they delete selected or all rows, add many rows at once
 * and fill their fields, and show or hide controls within one card-entry row.
 */
package kd.swc.hspp.business.viewhelper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;

/**
 * 分录辅助方法
 */
public class EntryHelper {

    /**
     * 删除分录的行
     *
     * @param rows 要删除的行，为空时删除全部
     */
    public static void deleteEntry(IDataModel model, String entryKey, int[] rows) {
        // A null array clears the whole entry, while an empty array removes nothing.
        if (rows == null) {
            model.deleteEntryData(entryKey);
            return;
        }
        // Removes from the last index backward, so earlier removals do not shift the positions
        // still to be removed. This requires rows in ascending order.
        for (int index = rows.length - 1; index >= 0; index--) {
            model.getEntryEntity(entryKey).remove(rows[index]);
        }
    }

    /**
     * 按字段值批量新增分录行，每个 Map 一行
     */
    public static void batchCreateNewEntryRow(IFormView view, String entryKey, List<Map<String, Object>> rowValues) {
        IDataModel model = view.getModel();
        // All rows are created first. Then the fields of the map at index i are set on the row
        // index returned at position i.
        int[] rows = model.batchCreateNewEntryRow(entryKey, rowValues.size());
        for (int index = 0; index < rows.length; index++) {
            int row = rows[index];
            rowValues.get(index).forEach((field, value) -> model.setValue(field, value, row));
        }
        // Refreshes the entry control once, after all values are set, rather than once per field.
        view.updateView(entryKey);
    }

    /**
     * 卡片分录某一行中的控件显示或隐藏
     */
    public static void setCardEntryChildVisible(CardEntry cardEntry, boolean visible, int row, String... keys) {
        cardEntry.setChildVisible(visible, row, keys);
    }
}
