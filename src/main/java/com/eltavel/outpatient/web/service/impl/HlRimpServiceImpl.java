package com.eltavel.outpatient.web.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.eltavel.outpatient.api.model.hl.HlRimpEntity;
import com.eltavel.outpatient.data.repository.HlRimpMapper;
import com.eltavel.outpatient.web.service.HlRimpService;

import org.springframework.stereotype.Service;

/**
* <p>
* 康复训练提醒报告单 服务实现类
* </p>
*/
@Service
public class HlRimpServiceImpl extends ServiceImpl<HlRimpMapper, HlRimpEntity> implements HlRimpService {

}
