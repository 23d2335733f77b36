/*
 * Exposes one POST endpoint that binds the JSON body to a notice entity and passes it unchanged to
 * the notice service, returning the response the service builds. Unlike the other controllers
 * here, it adds no tenant or user to the query.
 */
package com.eltavel.outpatient.web.mvc.controller;

import com.eltavel.outpatient.api.model.anasugar.OutAnasugarNoticeEntity;
import com.eltavel.outpatient.api.util.ResponseData;
import com.eltavel.outpatient.web.service.OutAnasugarNoticeService;

import java.text.ParseException;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/anasugarNotice")
public class OutAnasugarNoticeController {

    @Resource
    private OutAnasugarNoticeService outAnasugarNoticeService;
    /**
     * 通知列表
     * @return
     * @throws ParseException
     */
    @PostMapping("/receiveNotice")
    public ResponseData receiveNotice(@RequestBody OutAnasugarNoticeEntity param) throws ParseException{
        // The service builds the full response, and any ParseException it throws is not caught
        // here, so it leaves the handler.
        return outAnasugarNoticeService.queryNoticeRecord(param);
    }

}
