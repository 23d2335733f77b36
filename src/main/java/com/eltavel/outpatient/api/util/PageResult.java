package com.eltavel.outpatient.api.util;

import com.github.pagehelper.PageInfo;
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

    /**
     * The page of records that a PageHelper query gave, with its total and page count.
     */
    public static <T> PageResult<T> of(PageInfo<?> pageInfo, Integer current, Integer size, List<T> records) {
        PageResult<T> pageResult = new PageResult<>(current, size);
        // getTotal returns a long, and the cast keeps only the low 32 bits, so a count above
        // 2147483647 would wrap.
        pageResult.setTotal((int) pageInfo.getTotal());
        pageResult.setPages(pageInfo.getPages());
        pageResult.setRecords(records);
        return pageResult;
    }
}
