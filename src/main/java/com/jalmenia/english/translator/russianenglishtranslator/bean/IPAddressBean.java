/*
 * Holds three string fields with getters and setters. Each field starts as an empty string, so its
 * getter returns empty rather than null until a setter changes it.
 */
package com.jalmenia.english.translator.russianenglishtranslator.bean;

public class IPAddressBean {
    private String cip = "";
    private String cid = "";
    private String cname = "";

    public String getCid() {
        return cid;
    }

    public String getCip() {
        return cip;
    }

    public String getCname() {
        return cname;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCip(String cip) {
        this.cip = cip;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
