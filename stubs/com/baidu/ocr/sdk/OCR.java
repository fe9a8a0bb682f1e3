/*
 * Stand-in for the Baidu OCR SDK. initAccessToken reads the license file (aip.license, the
 * service's API credential) from the app's assets: missing, it reports an OCRError; present, it
 * reports a token carrying the file's text (there is no token service).
 * recognizeGeneralBasic runs Debian's tesseract (`tesseract <image> stdout -l eng|rus`) off the
 * main thread and answers on the main thread with JSON in the OCR service's shape
 * {"log_id":..,"words_result_num":n,"words_result":[{"words":line},..]}, one entry per non-empty
 * line. The real SDK refuses recognition without a token; this stand-in recognizes whether or not
 * initAccessToken succeeded only because it has no token concept at all, not because the check
 * is passed.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class OCR {

    // Error codes of this stand-in (not the service's).
    private static final int ERROR_LICENSE = 1;
    private static final int ERROR_RECOGNIZE = 2;

    private static OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, String licenseFile, Context context) {
        try (InputStream in = context.getAssets().open(licenseFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            AccessToken token = new AccessToken(new String(out.toByteArray(), StandardCharsets.UTF_8).trim());
            mainHandler.post(() -> listener.onResult(token));
        } catch (IOException e) {
            mainHandler.post(() -> listener.onError(new OCRError(ERROR_LICENSE, "license file not readable: " + licenseFile)));
        }
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            try {
                String language = GeneralBasicParams.RUSSIAN.equals(params.getLanguageType()) ? "rus" : "eng";
                ProcessBuilder builder = new ProcessBuilder("tesseract",
                        params.getImageFile().getAbsolutePath(), "stdout", "-l", language);
                builder.redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
                Process process = builder.start();
                JsonArray words = new JsonArray();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            JsonObject item = new JsonObject();
                            item.addProperty("words", line.trim());
                            words.add(item);
                        }
                    }
                }
                int exit = process.waitFor();
                if (exit != 0) {
                    throw new IOException("tesseract exited with " + exit);
                }
                JsonObject json = new JsonObject();
                json.addProperty("log_id", System.currentTimeMillis());
                json.addProperty("words_result_num", words.size());
                json.add("words_result", words);
                GeneralResult result = new GeneralResult();
                result.setJsonRes(json.toString());
                mainHandler.post(() -> listener.onResult(result));
            } catch (IOException | InterruptedException e) {
                mainHandler.post(() -> listener.onError(new OCRError(ERROR_RECOGNIZE, e.getMessage())));
            }
        }).start();
    }
}
