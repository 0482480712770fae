/*
 * Holds the code and msg shared by API responses; there are no setters.
 */
package com.qihoo.billkeeper.model;

/**
 * 接口返回的公共部分，code 为 "0000" 表示成功
 */
public class BaseResponse {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
