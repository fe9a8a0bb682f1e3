/*
 * The Gson target for a recognizer reply: SpeechDialog parses the result string into it and reads
 * only Response.Result. The fields keep their capitalized spelling because Gson matches JSON keys
 * to field names exactly as written.
 */
package com.jalmenia.english.translator.russianenglishtranslator.bean;

public class OneSpeedResultBean {

    /**
     * Null when the reply lacks this key; SpeechDialog checks for that before it reads Result.
     */
    private ResponseBean Response;

    public ResponseBean getResponse() {
        return Response;
    }

    public void setResponse(ResponseBean Response) {
        this.Response = Response;
    }

    public static class ResponseBean {

        private int AudioDuration;
        private String Result;
        /**
         * Typed as Object so that any JSON shape is accepted; Gson then fills it with its generic
         * maps, lists or primitives.
         */
        private Object WordList;
        private int WordSize;
        private String RequestId;

        public int getAudioDuration() {
            return AudioDuration;
        }

        public String getResult() {
            return Result;
        }

        public Object getWordList() {
            return WordList;
        }

        public int getWordSize() {
            return WordSize;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setAudioDuration(int AudioDuration) {
            this.AudioDuration = AudioDuration;
        }

        public void setResult(String Result) {
            this.Result = Result;
        }

        public void setWordList(Object WordList) {
            this.WordList = WordList;
        }

        public void setWordSize(int WordSize) {
            this.WordSize = WordSize;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }
    }
}
