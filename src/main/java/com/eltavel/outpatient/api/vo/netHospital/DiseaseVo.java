package com.eltavel.outpatient.api.vo.netHospital;

import lombok.Data;

import java.util.List;

/**
 * Visits of one kind of care, split by disease and by age band.
 */
@Data
public class DiseaseVo {

    private String name;
    /**
     * The count is kept as text, so sorting on it sorts lexically.
     */
    private String number;
    private List<KeyValueStringVo> nameDistributionList;
    private List<KeyValueStringVo> ageDistributionList;
}
