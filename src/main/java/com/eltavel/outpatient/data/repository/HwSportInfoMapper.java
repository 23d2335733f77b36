package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.HwSportInfoEntity;

import java.util.List;

public interface HwSportInfoMapper extends BaseMapper<HwSportInfoEntity> {

    /** One insert a row, so that every row gets its generated id. */
    default int insertList(List<HwSportInfoEntity> list) {
        // An empty list inserts nothing and returns 0, and a null list throws.
        list.forEach(this::insert);
        return list.size();
    }
}
