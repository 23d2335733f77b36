/*
 * Buffers each row EasyExcel parses from a follow-up settings import, in read order, so the caller
 * can take the whole list through its getter once reading ends.
 */
package com.eltavel.outpatient.api.excel;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.eltavel.outpatient.api.model.OutFollowUpSettingsImportVo;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the rows of a follow-up settings import.
 */
@Getter
public class OutFollowUpSettingsImportListener extends AnalysisEventListener<OutFollowUpSettingsImportVo> {

    /**
     * Rows accumulate for the listener's whole lifetime, so each file needs a fresh listener.
     */
    private final List<OutFollowUpSettingsImportVo> list = new ArrayList<>();

    @Override
    public void invoke(OutFollowUpSettingsImportVo data, AnalysisContext context) {
        list.add(data);
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }
}
