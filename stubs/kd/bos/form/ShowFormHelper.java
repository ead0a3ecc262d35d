// Stand-in for the host platform: builds the parameter of a list form.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String entity, boolean multi) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        parameter.setFormId("bos_list");
        parameter.setMultiSelect(multi);
        return parameter;
    }
}
