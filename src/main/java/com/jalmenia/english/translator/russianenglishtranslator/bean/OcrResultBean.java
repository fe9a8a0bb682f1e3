/*
 * A data holder whose field names are in snake_case, as a field-name-based JSON mapper such as
 * Gson needs if it is to match keys exactly. Each list entry carries one words string.
 */
package com.jalmenia.english.translator.russianenglishtranslator.bean;

import java.util.List;

public class OcrResultBean {

    private int direction;
    private long log_id;
    private int words_result_num;
    /**
     * Null until it is set. words_result_num is a separate field and is not derived from this
     * list's size.
     */
    private List<WordsResultBean> words_result;

    public int getDirection() {
        return direction;
    }

    public long getLog_id() {
        return log_id;
    }

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public int getWords_result_num() {
        return words_result_num;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLog_id(long log_id) {
        this.log_id = log_id;
    }

    public void setWords_result(List<WordsResultBean> words_result) {
        this.words_result = words_result;
    }

    public void setWords_result_num(int words_result_num) {
        this.words_result_num = words_result_num;
    }

    /**
     * Static nested, so it can be created without an outer instance.
     */
    public static class WordsResultBean {

        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
