package com.eltavel.outpatient.api.model;

/**
 * A visit video record of OutVisitVideoService.
 */
public class OutVisitVideoEntity {
}
