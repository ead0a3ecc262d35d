// Stand-in for the host platform: a form view as the plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IFormView getParentView();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IDataModel getModel();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setStatus(OperationStatus status);

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showForm(FormShowParameter parameter);

    void addClientCallBack(String name, int milliseconds);

    void showLoading(LocaleString text, int milliseconds);

    void showErrorNotification(String text);

    void returnDataToParent(Object data);

    void close();

    void sendFormAction(IFormView view);

    String getEntityId();
}
