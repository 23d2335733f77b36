package com.eltavel.outpatient.data.repository;

/**
 * Follow-up settings (beforeEnd, afterEnd, afterEndOver); no method of it is called yet.
 */
public interface OutFollowUpSettingsMapper {
}
