package com.eltavel.outpatient.api.vo.prescription;

import com.eltavel.outpatient.api.model.prescription.OutPrescription;
import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import java.util.List;
import lombok.Data;

/**
 * Prescription with its drugs and the payment status of its order.
 */
@Data
public class QueryPrescriptionsVo {

    private OutPrescription prescription;
    private List<OutPrescriptionDrug> drugList;
    /**
     * orderNo and paymentStatus come from the order, not from the prescription entity.
     */
    private String orderNo;
    private Integer paymentStatus;
}
