package com.jalmenia.english.translator.russianenglishtranslator.bean;

/**
 * One entry of the update page, parsed with Gson: the version code, the update level (2 or more
 * shows the dialog, 3 cannot be closed) and the text shown.
 */
public class AppVersionBean {
    private int version;
    private int level;
    private String desc;

    public int getVersion() {
        return version;
    }

    public int getLevel() {
        return level;
    }

    public String getDesc() {
        return desc;
    }
}
