package com.eltavel.outpatient.api.model;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

/**
 * One row of the follow-up settings import: a patient and the service group that follows it up.
 */
@Data
public class OutFollowUpSettingsImportVo {

    /**
     * EasyExcel matches these header texts to the sheet's header cells, so a column whose header
     * differs is not read.
     */
    @ExcelProperty("姓名")
    private String name;
    @ExcelProperty("身份证号")
    private String cardNo;
    @ExcelProperty("分组")
    private String group;
}
