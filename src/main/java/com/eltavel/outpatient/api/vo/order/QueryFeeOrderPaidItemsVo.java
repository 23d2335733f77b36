package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

/**
 * A paid fee item.
 */
@Data
public class QueryFeeOrderPaidItemsVo {
}
