/*
 * Holds the screen's single figures as text, plus yearly income rows and per-care-kind visit
 * breakdowns.
 */
package com.eltavel.outpatient.api.vo.netHospital;

import lombok.Data;

import java.util.List;

/**
 * Figures of the large display screen.
 */
@Data
public class LargeScreenVo {

    private String zsr;
    private String dyzsr;
    private String jzrc;
    private String dykfsl;
    private List<NdzsrVo> ndzsrList;
    private List<DiseaseVo> jzrsList;
}
