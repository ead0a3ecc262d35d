/*
 * Fills a read-only detail form with one record taken from a list the opener passes in.
 * afterCreateNewData picks the entry at index currSize from the "data" parameter and copies its
 * level, flag, type and content into the model, and preOpenForm forces view status.
 */
package kd.hr.hrti.formplugin.web.portrait.infodetail;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class DisciplinaryInfoPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        List<Map<String, Object>> sortDisciplinaryInfoList =
                (List<Map<String, Object>>)(fsp.getCustomParam("data"));
        int currSize = (Integer) fsp.getCustomParam("currSize");

        IDataModel model = this.getModel();

        // currSize is an index, not a count: with three entries, currSize 2 shows the last one.
        // Both custom parameters must be set and the index must be in range, or the cast, unboxing
        // or lookup throws.
        Map<String, Object> disciplinaryInfoMap = sortDisciplinaryInfoList.get(currSize);
        model.setValue("level", disciplinaryInfoMap.get("level_id"));
        model.setValue("flag", disciplinaryInfoMap.get("flag"));
        model.setValue("type", disciplinaryInfoMap.get("type_id"));
        model.setValue("contenttext", disciplinaryInfoMap.get("content"));

        this.getModel().updateCache();
    }
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Overrides whatever status the opener asked for, so the fields cannot be edited.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
