package com.eltavel.outpatient.api.util;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * One page of records with its paging figures.
 */
@Data
@NoArgsConstructor
public class PageResult<T> {

    private Integer current;
    private Integer size;
    private Integer total;
    private Integer pages;
    private List<T> records;

    public PageResult(Integer current, Integer size) {
        this.current = current;
        this.size = size;
    }
}
