package com.eltavel.outpatient.api.vo.order;

import lombok.Data;

/**
 * One row of the fee management list.
 */
@Data
public class QueryFeeManagementVo {
}
