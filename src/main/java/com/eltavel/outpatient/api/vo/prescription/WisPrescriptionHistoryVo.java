package com.eltavel.outpatient.api.vo.prescription;

import lombok.Data;

/**
 * Smart-care prescription awaiting payment.
 */
@Data
public class WisPrescriptionHistoryVo {
}
