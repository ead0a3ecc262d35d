/*
 * Lists a person's disciplinary records that have not been revoked, read-only. beforeBindData
 * reads "person" from the parent view's parameters and loads the hrpi_perrprecord attachments. It
 * drops revoked records, sorts the rest by rewarddate, and passes them as JSON to
 * FormCommonService to build detail panels using the hrti_disciplinaryinfo layout. emptyflex shows
 * when no records remain and dataflex otherwise. preOpenForm forces view status.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.common.util.CommUtils;
import kd.hr.hrti.formplugin.formservice.FormCommonService;
import kd.hr.hrti.formplugin.formservice.FormServiceFactory;

public class DisciplinaryRecordsPlugin extends HRDynamicFormBasePlugin {

    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);

    private static final FormCommonService FORM_COMMON_SERVICE = FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        boolean empty = true;
        // Keyed on the person id rather than the employee id, and read from the parent view's
        // parameters.
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("person"))) {
            long perId = Long.parseLong(String.valueOf(customParams.get("person")));
            List<Map<String, Object>> disciplinaryRecords = EXTERNAL_SERVICE.listPersonAttachs(perId, "hrpi_perrprecord");
            // Each record must carry a Boolean "revocation"; records where it is true are dropped.
            // If every record is revoked, the empty panel shows.
            List<Map<String, Object>> notRevocationData = disciplinaryRecords.stream().
                    filter(value -> !(Boolean) value.get("revocation")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(notRevocationData)) {
                // The direction of the sort is whatever CommUtils.dateComparator defines for
                // rewarddate values.
                List<Map<String, Object>> sortData = notRevocationData.stream().
                        sorted(Comparator.comparing(item -> item.get("rewarddate"), CommUtils.dateComparator())).collect(Collectors.toList());
                empty = false;
                // The records travel as one JSON string, so the panel builder receives them in
                // sorted order.
                FORM_COMMON_SERVICE.buildInfoDetailFlex(this.getView(), SerializationUtils.toJsonString(sortData), "hrti_disciplinaryinfo");
                this.getModel().updateCache();
            }
        }
        // Exactly one of the two panels is visible.
        this.getView().setVisible(empty, "emptyflex");
        this.getView().setVisible(!empty, "dataflex");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
