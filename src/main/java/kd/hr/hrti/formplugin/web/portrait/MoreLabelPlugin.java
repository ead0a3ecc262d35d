/*
 * Fills the label entry of a new form from the moreLabel custom parameter, a Base64-serialized
 * list of label texts.
 */
package kd.hr.hrti.formplugin.web.portrait;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description: 画像分析报告工作台 通用标签配置插件
 */
public class MoreLabelPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        String customParam = (String)fsp.getCustomParam("moreLabel");
        if (HRStringUtils.isNotEmpty(customParam)) {
            List<String> labels = (List)SerializationUtils.deSerializeFromBase64(customParam);
            // Rows are created first and then filled by index, so three labels fill rows 0 to 2
            // with one text each; without the parameter the entry stays empty.
            this.getModel().batchCreateNewEntryRow("entryentity", labels.size());
            for(int i = 0; i < labels.size(); ++i) {
                this.getModel().setValue("labeltext", labels.get(i), i);
            }
        }

    }
}
