/*
 * Service contract for HwSportInfoEntity sample data: one query returns a list, the other returns
 * lists grouped under string keys, both taking a GetSampleDataLastDto.
 */
package com.eltavel.outpatient.web.service;

import com.eltavel.outpatient.api.dto.zyyky.GetSampleDataLastDto;
import com.eltavel.outpatient.api.model.HwSportInfoEntity;

import java.util.List;
import java.util.Map;

public interface HwSportInfoService {

    List<HwSportInfoEntity> getSampleDataDetailByDate(GetSampleDataLastDto dto);

    Map<String, List<HwSportInfoEntity>> getSampleDataLast(GetSampleDataLastDto dto);
}
