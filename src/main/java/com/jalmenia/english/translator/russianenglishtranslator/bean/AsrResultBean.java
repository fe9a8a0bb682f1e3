/*
 * A Parcelable pair of strings, the original text and its translation, so the pair can be written
 * into a Parcel and rebuilt from it.
 */
package com.jalmenia.english.translator.russianenglishtranslator.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrResultBean implements Parcelable {
    private String origText;
    private String transText;


    public AsrResultBean(String origText, String transText) {
        this.origText = origText;
        this.transText = transText;
    }

    public String getOrigText() {
        return origText;
    }

    public String getTransText() {
        return transText;
    }

    public void setOrigText(String origText) {
        this.origText = origText;
    }

    public void setTransText(String transText) {
        this.transText = transText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, origText first and
        // then transText; changing only one side would swap the two fields.
        dest.writeString(this.origText);
        dest.writeString(this.transText);
    }

    /**
     * Only CREATOR calls this to rebuild an instance; readString gives null back where null was
     * written.
     */
    protected AsrResultBean(Parcel in) {
        this.origText = in.readString();
        this.transText = in.readString();
    }

    /**
     * The platform finds this public static field by name when it unparcels instances, and
     * newArray builds the typed arrays it needs.
     */
    public static final Parcelable.Creator<AsrResultBean> CREATOR = new Parcelable.Creator<AsrResultBean>() {
        @Override
        public AsrResultBean createFromParcel(Parcel source) {
            return new AsrResultBean(source);
        }

        @Override
        public AsrResultBean[] newArray(int size) {
            return new AsrResultBean[size];
        }
    };
}
