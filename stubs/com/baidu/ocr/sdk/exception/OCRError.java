/*
 * Stand-in for the Baidu OCR SDK: an error reported by the SDK.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(int errorCode, String message) {
        super(message);
    }
}
