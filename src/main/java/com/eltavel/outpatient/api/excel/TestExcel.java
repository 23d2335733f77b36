package com.eltavel.outpatient.api.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

/**
 * One row of the drug-purchase match export: a patient found for a purchase date.
 */
@Data
public class TestExcel {

    /**
     * Header texts become the export's column titles, so changing them changes the sheet.
     */
    @ExcelProperty("购药日期")
    private String drugTime;
    @ExcelProperty("姓名")
    private String name;
    @ExcelProperty("电话")
    private String tel;
}
