package com.eltavel.outpatient.api.sysModel.request;

import lombok.Data;

/**
 * A plain request carrying an id, several ids and their extra values.
 */
@Data
public class SysEasyEntity {

    private String id;
    /**
     * Stays null when the request does not set it.
     */
    private String[] ids;
    private String bakValue;
    private String bakJsonStr;
    private String sourceName;
}
