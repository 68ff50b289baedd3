/*
 * Listens for clicks on three controls and, for a non-Chinese session, swaps the sample label
 * image after new data is created; openBill opens a form by ID in a new main tab with a given
 * caption.
 */
package kd.swc.hspp.formplugin.web.view;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.portal.pluginnew.GridCardPlugin;

public class PayslipSelectPlugin extends GridCardPlugin {

    /**
     * Keys of the controls registered for clicks in registerListener.
     */
    private static final String RECOVERY = "recovery";
    private static final String EMAIL_RECORD = "emailrecord";
    private static final String HIS_DATA_CLEAN = "hisdataclean";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(RECOVERY, EMAIL_RECORD, HIS_DATA_CLEAN);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        //标签示例使用英文版本
        String language = RequestContext.get().getLang().name();
        // A language name such as en_US gets the English sample image, while zh_CN keeps the image
        // the form already has.
        if (!language.startsWith("zh_")) {
            Image image = this.getControl("imageap");
            // Without this check, a form that has no "imageap" control would throw here.
            if (image != null) {
                image.setUrl("/images/pc/other/biaoqian_sample.png");
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    private void openBill(String openPage, String caption) {
        BillShowParameter quitPersonShowParameter = new BillShowParameter();
        // 设置页面ID
        quitPersonShowParameter.setFormId(openPage);
        // Shows the form as a new tab in the main page rather than as a dialog.
        quitPersonShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        quitPersonShowParameter.setCaption(caption);
        this.getView().showForm(quitPersonShowParameter);
    }

}
