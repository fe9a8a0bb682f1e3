/*
 * Stand-in for the Baidu OCR SDK: the result of general text recognition, kept as the service's
 * JSON text.
 */
package com.baidu.ocr.sdk.model;

public class GeneralResult {

    private String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }
}
