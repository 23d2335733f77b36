/*
 * One exported row of the commission records, where EasyExcel builds the columns from the
 * annotations: Excel-annotated fields become columns and the image URL field becomes a picture
 * cell.
 */
package com.eltavel.outpatient.api.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentRowHeight;
import lombok.Data;

import java.net.URL;

/**
 * One exported row of the commission records; the image is written from its URL.
 */
@Data
@ContentRowHeight(100)
@ColumnWidth(20)
public class ExportCommissionRecordVo {

    @ExcelProperty("患者姓名")
    private String patientName;
    @ExcelProperty("联系电话")
    private String patientPhone;
    @ExcelProperty("证件号码")
    private String patientCardNo;
    @ExcelProperty("创建时间")
    private String createTime;
    /**
     * Excluded from the sheet; the picture is written from commissionImgUrl instead.
     */
    @ExcelIgnore
    private String commissionImg;
    /**
     * A URL field is written as an image whose content EasyExcel fetches from the address, which
     * is why the rows are 100 high and this column is wider than the default of 20.
     */
    @ColumnWidth(30)
    @ExcelProperty("委托书")
    private URL commissionImgUrl;
}
