package com.eltavel.outpatient.api.dto.order;

import lombok.Data;

import java.util.List;

/**
 * Asks which coupons of a patient may apply to the given orders.
 */
@Data
public class CheckDiscountDto {

    private Integer tenantId;
    private Integer patientId;
    /**
     * Order numbers the coupons are checked against; may be null or empty.
     */
    private List<String> orderNos;
}
