/*
 * Dictionary look-ups without BaseMapper; MapperScan still registers it as a mapper.
 */
package com.eltavel.outpatient.data.repository;

import com.eltavel.outpatient.api.vo.hsSettlement.DictValueVo;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Dictionary look-ups.
 */
public interface OutHsSettlementInfoMapper {

    List<DictValueVo> selectDictListByTypes(@Param("dictTypes") List<String> dictTypes, @Param("tenantId") Integer tenantId);
}
