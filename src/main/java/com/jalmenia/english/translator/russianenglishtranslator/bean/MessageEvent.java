package com.jalmenia.english.translator.russianenglishtranslator.bean;

/**
 * An EventBus message carrying one code; 100 means an app-open ad is ready.
 */
public class MessageEvent {
    private final int msgCode;

    public MessageEvent(int msgCode) {
        this.msgCode = msgCode;
    }

    public int getMsgCode() {
        return msgCode;
    }
}
