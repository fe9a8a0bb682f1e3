/*
 * Stand-in for the Baidu OCR SDK: the parameters of general text recognition (image file and
 * language).
 */
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {

    public static final String ENGLISH = "ENG";
    public static final String RUSSIAN = "RUS";

    private File imageFile;
    private String languageType = ENGLISH;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }
}
