/*
 * Lombok data bean for one online prescription awaiting review, with patient, doctor, type, total,
 * pharmacist check status and its drug entities.
 */
package com.eltavel.outpatient.api.vo.prescription;

import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Online prescription awaiting review.
 */
@Data
public class WesternMedicinePrescriptionsVo {
    private String prescriptionNo;
    private String mainId;
    private String outpatientNo;
    private Integer patientId;
    private String patientName;
    private Integer doctorId;
    private String doctorName;
    private String prescriptionType;
    private BigDecimal totalAmount;
    private Integer pharmacistCheckStatus;
    private Date createTime;
    /**
     * Named drugs like QueryPrescriptionsListVo, unlike the drugList of
     * WesternMedicinePrescriptionVo.
     */
    private List<OutPrescriptionDrug> drugs;
}
