package com.eltavel.outpatient.data.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.eltavel.outpatient.api.model.HwSportInfoEntity;
import org.apache.ibatis.annotations.Param;

import java.util.List;

public interface HwSportInfoMapper extends BaseMapper<HwSportInfoEntity> {

    int insertList(@Param("list") List<HwSportInfoEntity> list);
}
