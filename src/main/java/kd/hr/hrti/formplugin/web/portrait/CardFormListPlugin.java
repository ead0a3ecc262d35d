/*
 * Narrows the card picker list to the form ids that the opening view stored in its page cache
 * under filterIds, by adding an id-in filter to the list control before it loads.
 */
package kd.hr.hrti.formplugin.web.portrait;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.CustomCardFormListPlugin;

/**
 * @Description: 画像分析报告工作台卡片选择弹出页插件
 */
public class CardFormListPlugin extends CustomCardFormListPlugin {

    public void initialize() {
        BillList billList = (BillList)this.getControl("billlistap");
        List<String> filterIds = (List)SerializationUtils.deSerializeFromBase64(this.getView().getParentView().getPageCache().get("filterIds"));
        QFilter idFilter = new QFilter("id", "in", filterIds);
        billList.getFilterParameter().getQFilters().add(idFilter);
    }

}
