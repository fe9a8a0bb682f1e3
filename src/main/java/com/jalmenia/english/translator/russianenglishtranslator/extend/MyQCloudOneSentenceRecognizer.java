/*
 * Captures microphone audio on a background thread into an in-memory buffer, capped at one minute.
 * On stop it waits for that thread, posts the raw PCM as Base64 JSON to the speech recognition
 * endpoint, and delivers either the raw response or the exception to the listener. Calls go in the
 * order recognizeWithRecorder, then stopRecognizeWithRecorder, then unBindAudioAudioService when
 * done, which releases the shared AudioRecord. Each request is signed over the exact payload, host
 * and timestamp that are sent. Every listener call is posted to the activity's UI thread.
 */
package com.jalmenia.english.translator.russianenglishtranslator.extend;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;

import com.google.gson.Gson;
import com.jalmenia.english.translator.russianenglishtranslator.trans.HttpGet;
import com.jalmenia.english.translator.russianenglishtranslator.trans.TransApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Records 16 kHz mono 16-bit PCM between recognizeWithRecorder and stopRecognizeWithRecorder,
 * then sends it to the cloud one-sentence recognition API (SentenceRecognition, TC3-HMAC-SHA256
 * signed) and hands the response JSON to the listener.
 */
public class MyQCloudOneSentenceRecognizer {
    /**
     * The default endpoint; send uses it unless the translator.asr.url system property is set.
     */
    private static final String ASR_URL = "https://asr.tencentcloudapi.com";
    /**
     * Mono 16-bit audio takes 2 bytes per sample, so one second is 32,000 bytes and MAX_BYTES
     * comes to 1,920,000.
     */
    private static final int SAMPLE_RATE = 16000;
    // The API takes at most 60 s of audio.
    private static final int MAX_BYTES = SAMPLE_RATE * 2 * 60;
    /**
     * Sent as the Content-Type header and also written into the canonical request. The two must
     * match byte for byte, or the signature check fails.
     */
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    private final Activity activity;
    private final String secretId;
    private final String secretKey;
    /**
     * May be null. Every use checks it on the UI thread, so setting it late only loses the events
     * already posted.
     */
    private MyQCloudOneSentenceRecognizerListener callback;

    /**
     * These filter values and convertNumMode default to 0, 0, 0 and 1, with engSerViceType
     * "16k_en". setDefaultParams replaces all five, and send copies them into each request.
     */
    private int filterDirty;
    private int filterModal;
    private int filterPunc;
    private int convertNumMode = 1;
    private String engSerViceType = "16k_en";

    /**
     * Created on the first recording and reused by later ones until unBindAudioAudioService
     * releases it and sets it back to null.
     */
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Volatile because it is written on the caller's thread and read by the recording loop on
     * another thread.
     */
    private volatile boolean recording;
    /**
     * Buffer of the latest recording. stopRecognizeWithRecorder captures it before a new recording
     * can replace it.
     */
    private ByteArrayOutputStream pcm;

    public MyQCloudOneSentenceRecognizer(Activity activity, String appid, String secretId, String secretKey) {
        // appid is not part of the API 3.0 request; secretId and secretKey sign it.
        this.activity = activity;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public void setCallback(MyQCloudOneSentenceRecognizerListener callback) {
        this.callback = callback;
    }

    public void setDefaultParams(int filterDirty, int filterModal, int filterPunc, int convertNumMode, String engSerViceType) {
        this.filterDirty = filterDirty;
        this.filterModal = filterModal;
        this.filterPunc = filterPunc;
        this.convertNumMode = convertNumMode;
        this.engSerViceType = engSerViceType;
    }

    public void recognizeWithRecorder() {
        // Each read uses this size, while the AudioRecord itself gets twice as much room.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (audioRecord == null) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        }
        final AudioRecord record = audioRecord;
        // A fresh stream per recording is captured locally, so the record thread keeps writing to
        // its own buffer even after pcm points to a newer one.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        pcm = out;
        record.startRecording();
        recording = true;
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            // The loop ends when a stop clears recording, when the buffer reaches MAX_BYTES, or
            // when read returns an error code.
            while (recording && out.size() < MAX_BYTES) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                // Trims the last chunk so the total never passes MAX_BYTES. For example, with 100
                // bytes of room left and a 640-byte read, only 100 are written.
                out.write(buffer, 0, Math.min(read, MAX_BYTES - out.size()));
            }
            // unBindAudioAudioService may have released it meanwhile.
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
        });
        recordThread.start();
        // didStartRecord is posted right after the thread starts, without waiting for the first
        // audio.
        activity.runOnUiThread(() -> {
            if (callback != null) {
                callback.didStartRecord();
            }
        });
    }

    public void stopRecognizeWithRecorder() {
        // The thread and buffer of the current recording. A null thread means nothing is
        // recording, so a second stop, or a stop without a start, returns quietly.
        final Thread thread = recordThread;
        final ByteArrayOutputStream out = pcm;
        if (thread == null) {
            return;
        }
        // Clearing this first makes any later stop a no-op until the next recording starts.
        recordThread = null;
        recording = false;
        activity.runOnUiThread(() -> {
            if (callback != null) {
                callback.didStopRecord();
            }
        });
        // Network work runs off the caller's thread. join waits until the record thread has
        // stopped writing, so toByteArray sees all of the audio.
        new Thread(() -> {
            try {
                thread.join();
                String body = send(out.toByteArray());
                activity.runOnUiThread(() -> {
                    if (callback != null) {
                        // The body is the raw response JSON; any exception from join or send takes
                        // the error path below instead.
                        callback.recognizeResult(this, body, null);
                    }
                });
            } catch (Exception e) {
                activity.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.recognizeResult(this, null, e);
                    }
                });
            }
        }).start();
    }

    public void unBindAudioAudioService() {
        // Lets a running record loop finish. The loop's state check then skips stop() once the
        // recorder is no longer recording.
        recording = false;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private String send(byte[] audio) throws Exception {
        // A LinkedHashMap keeps the field order fixed, and the resulting payload string is both
        // hashed for the signature and written as the body.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ProjectId", 0);
        params.put("SubServiceType", 2);
        params.put("EngSerViceType", engSerViceType);
        params.put("SourceType", 1);
        params.put("VoiceFormat", "pcm");
        // A new random key for every request.
        params.put("UsrAudioKey", UUID.randomUUID().toString());
        // NO_WRAP keeps the Base64 on one line. DataLen is the raw byte count before encoding; for
        // example, 32,000 bytes of audio give DataLen 32000.
        params.put("Data", Base64.encodeToString(audio, Base64.NO_WRAP));
        params.put("DataLen", audio.length);
        params.put("FilterDirty", filterDirty);
        params.put("FilterModal", filterModal);
        params.put("FilterPunc", filterPunc);
        params.put("ConvertNumMode", convertNumMode);
        String payload = new Gson().toJson(params);

        URL url = new URL(System.getProperty("translator.asr.url", ASR_URL));
        // The Host header HttpURLConnection sends, which the signature covers.
        String host = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
        // In seconds. The same value goes into the X-TC-Timestamp header and into the signature,
        // including its date.
        long timestamp = System.currentTimeMillis() / 1000;

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", CONTENT_TYPE);
            conn.setRequestProperty("X-TC-Action", "SentenceRecognition");
            conn.setRequestProperty("X-TC-Version", "2019-06-14");
            conn.setRequestProperty("X-TC-Timestamp", String.valueOf(timestamp));
            // Signed with the same host, payload and timestamp that are sent below.
            conn.setRequestProperty("Authorization", authorization(host, payload, timestamp));
            try (OutputStream os = conn.getOutputStream()) {
                os.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Thrown out of send, so the caller's catch reports it to the listener as the
                // exception.
                throw new IOException("HTTP " + code);
            }
            // readAll closes the input stream itself, and disconnect in finally runs on every
            // path.
            return HttpGet.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /** TC3-HMAC-SHA256 signature of the cloud API 3.0, service "asr". */
    private String authorization(String host, String payload, long timestamp) throws Exception {
        // Formats in UTC, so the date in the scope follows the timestamp and not the device's time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(timestamp * 1000));
        String scope = date + "/asr/tc3_request";
        String signedHeaders = "content-type;host";
        // Method, path "/", an empty query string, the two signed headers each ending in a
        // newline, a blank line, the signed header names, then the hash of the body.
        String canonicalRequest = "POST\n/\n\n"
                + "content-type:" + CONTENT_TYPE + "\nhost:" + host + "\n\n"
                + signedHeaders + "\n" + sha256Hex(payload);
        String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + scope + "\n" + sha256Hex(canonicalRequest);
        // Each HMAC result keys the next one: the date, then the service "asr", then
        // "tc3_request"; the final key signs stringToSign.
        byte[] secretDate = hmac(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        byte[] secretService = hmac(secretDate, "asr");
        byte[] secretSigning = hmac(secretService, "tc3_request");
        String signature = TransApi.hex(hmac(secretSigning, stringToSign));
        // Credential repeats secretId and the scope, so the server can rebuild the same derived
        // key.
        return "TC3-HMAC-SHA256 Credential=" + secretId + "/" + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
    }

    private static byte[] hmac(byte[] key, String msg) throws Exception {
        // A new Mac per call, so calls share no state.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256Hex(String s) throws Exception {
        // Lower-case hex of the SHA-256 digest of the UTF-8 bytes.
        return TransApi.hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
