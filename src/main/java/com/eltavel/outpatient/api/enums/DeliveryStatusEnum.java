/*
 * Holds the two delivery states of an order as integer values 0 (to ship) and 1 (shipped).
 */
package com.eltavel.outpatient.api.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Delivery status of an order.
 */
@Getter
@AllArgsConstructor
public enum DeliveryStatusEnum {

    DELIVERY_REQUIRED(0, "需发货"),
    DELIVERY_SHIPPED(1, "已发货");

    private final Integer value;
    private final String name;
}
