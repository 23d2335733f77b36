package com.eltavel.outpatient.api.model.order;

import lombok.Data;

/**
 * An unpaid order of a patient, as the self-service payment machine lists it.
 */
@Data
public class WisOutOrder {
}
