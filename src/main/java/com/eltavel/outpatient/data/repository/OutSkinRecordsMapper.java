/*
 * Skin-test records via BaseMapper's generic CRUD only.
 */
package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.medicalRecord.OutSkinRecords;

public interface OutSkinRecordsMapper extends BaseMapper<OutSkinRecords> {
}
