/*
 * Stand-in for the Baidu OCR SDK: the access token. The stand-in has no token service, so a
 * token only carries the text of the license file it was made from.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
