/*
 * Wraps a prescription entity and its drug entities together with the patient's sex, age and phone
 * and the order's payment status, for a detail view.
 */
package com.eltavel.outpatient.api.vo.prescription;

import com.eltavel.outpatient.api.model.prescription.OutPrescription;
import com.eltavel.outpatient.api.model.prescription.OutPrescriptionDrug;
import java.util.List;
import lombok.Data;

/**
 * Prescription detail with its drugs, patient and visit.
 */
@Data
public class PrescriptionInfoVo {

    private OutPrescription prescription;
    private List<OutPrescriptionDrug> drugList;
    private String sex;
    private Integer age;
    private String tel;
    private Integer paymentStatus;
}
