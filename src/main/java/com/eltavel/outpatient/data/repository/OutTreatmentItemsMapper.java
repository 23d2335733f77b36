/*
 * Treatment item rows through BaseMapper's inherited CRUD, nothing more.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.treatment.OutTreatmentItems;

public interface OutTreatmentItemsMapper extends BaseMapper<OutTreatmentItems> {
}
