package com.jalmenia.english.translator.russianenglishtranslator.trans;

import java.util.List;

/**
 * The translation API's answer, parsed with Gson: field names match the JSON keys.
 */
public class TransResult {

    private List<TransResultBean> trans_result;

    public List<TransResultBean> getTrans_result() {
        return trans_result;
    }

    public static class TransResultBean {
        private String src;
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
