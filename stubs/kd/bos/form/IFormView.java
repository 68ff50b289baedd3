// Stand-in for the form platform's page view: what a plug-in asks of the page it runs on.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showForm(FormShowParameter parameter);

    IFormView getParentView();

    void close();

    IDataModel getModel();

    IPageCache getPageCache();

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void updateView();

    void showMessage(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void invokeOperation(String operateKey);

    void invokeOperation(String operateKey, OperateOption option);

    String getEntityId();

    void showFieldTip(FieldTip fieldTip);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
        ConfirmCallBackListener listener);

    void sendFormAction(IFormView view);

    void returnDataToParent(Object data);

    void setStatus(OperationStatus status);

    void showOperationResult(OperationResult result);
}
