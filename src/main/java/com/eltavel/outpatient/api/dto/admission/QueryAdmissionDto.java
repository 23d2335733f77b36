package com.eltavel.outpatient.api.dto.admission;

/**
 * Request of an AdmissionService method.
 */
public class QueryAdmissionDto {
}
