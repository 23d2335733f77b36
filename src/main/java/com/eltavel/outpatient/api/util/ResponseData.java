/*
 * Builds the response body returned to callers: static factories create a success (200) or error
 * (500) response, and save, update and delete swap in an action-specific message on a success.
 */
package com.eltavel.outpatient.api.util;

import lombok.Data;

/**
 * Uniform response body: code, message and data.
 */
@Data
public class ResponseData<T> {

    public static final int SUCCESS_CODE = 200;
    public static final int ERROR_CODE = 500;

    private Integer code;
    private String msg;
    private T data;

    /**
     * Raw types, so the result can be returned where any ResponseData<T> is expected, at the cost
     * of an unchecked warning.
     */
    public static ResponseData success() {
        ResponseData responseData = new ResponseData();
        responseData.setCode(SUCCESS_CODE);
        responseData.setMsg("操作成功");
        return responseData;
    }

    public static ResponseData success(Object data) {
        ResponseData responseData = new ResponseData();
        responseData.setCode(SUCCESS_CODE);
        responseData.setMsg("操作成功");
        responseData.setData(data);
        return responseData;
    }

    public static ResponseData error(String msg) {
        ResponseData responseData = new ResponseData();
        responseData.setCode(ERROR_CODE);
        responseData.setMsg(msg);
        return responseData;
    }

    /**
     * Chainable; ResponseData.success().save() keeps code 200 and replaces the message, while on
     * an error response the call leaves the message as it is.
     */
    public ResponseData<T> save() {
        return withSuccessMsg("保存成功");
    }

    public ResponseData<T> update() {
        return withSuccessMsg("修改成功");
    }

    public ResponseData<T> delete() {
        return withSuccessMsg("删除成功");
    }

    private ResponseData<T> withSuccessMsg(String successMsg) {
        // Integer.valueOf(...).equals(code) is false for a null code, as on a new ResponseData,
        // without a NullPointerException.
        if (Integer.valueOf(SUCCESS_CODE).equals(code)) {
            msg = successMsg;
        }
        return this;
    }
}
