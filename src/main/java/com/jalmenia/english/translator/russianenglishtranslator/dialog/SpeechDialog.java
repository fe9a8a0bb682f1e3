/*
 * A push-to-talk speech dialog built on BaseDialog. initData creates the recognizer and its
 * callback once a language label is set. The touch listener starts recording on press and stops it
 * on release or cancel, and runs a wave animation while recording. The recognizer's JSON result is
 * parsed with Gson into OneSpeedResultBean, and its Result text goes to the listener set through
 * setOnAsrListener. setTitleLan must be called before initData runs; with an empty label no
 * recognizer exists, and touches only animate and retitle the dialog.
 */
package com.jalmenia.english.translator.russianenglishtranslator.dialog;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.bean.OneSpeedResultBean;
import com.jalmenia.english.translator.russianenglishtranslator.extend.MyQCloudOneSentenceRecognizer;
import com.jalmenia.english.translator.russianenglishtranslator.extend.MyQCloudOneSentenceRecognizerListener;

import jaygoo.widget.wlv.WaveLineView;

import m.xz.universal.base.BaseDialog;
import m.xz.universal.utils.ScreenUtils;

public class SpeechDialog extends BaseDialog {
    private WaveLineView waveLineView;
    private TextView tvTitle;
    private RelativeLayout rlStartSpeed;

    private MyQCloudOneSentenceRecognizer recognizer;
    /**
     * Credentials passed to the recognizer constructor in initData.
     */
    private static final String appid = "YOUR_APP_ID";
    private static final String secretId = "YOUR_SECRET_ID";
    private static final String secretKey = "YOUR_SECRET_KEY";

    /**
     * The display label for the chosen language. It fills the %s of both title strings and decides
     * which recognition engine is used.
     */
    private String lanType;

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_speech;
    }

    @Override
    protected void initView(View view) {
        waveLineView = view.findViewById(R.id.waveLineView);
        tvTitle = view.findViewById(R.id.tv_speech_dialog_title);
        rlStartSpeed = view.findViewById(R.id.rl_start_speed);
    }

    @Override
    protected void setListener() {
        // Returning true consumes the whole gesture, so this view also receives the UP or CANCEL
        // that ends recording.
        rlStartSpeed.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                waveLineView.startAnim();
                String ss = String.format(getString(R.string.speechdialog_text1), lanType);
                tvTitle.setText(ss);

                // Null when initData returned early because the label was empty; then only the
                // animation and the title change.
                if (recognizer != null) {
                    try {
                        // The Russian label selects the 16k_ru engine; any other label uses 16k_en.
                        recognizer.setDefaultParams(0, 0, 0, 1, getString(R.string.pop_result_11).equals(lanType) ? "16k_ru" : "16k_en");
                        // The try keeps any exception from the parameter setup or from starting
                        // the recorder inside this handler.
                        recognizer.recognizeWithRecorder();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // CANCEL is handled like UP, so recording also stops when the parent takes the
                // gesture away.
                waveLineView.stopAnim();
                String ss = String.format(getString(R.string.speechdialog_text2), lanType);
                tvTitle.setText(ss);

                if (recognizer != null) {
                    recognizer.stopRecognizeWithRecorder();
                }
            }

            return true;
        });
    }

    @Override
    protected void initData() {
        // Without a label there is no title text and no engine choice, so no recognizer is
        // created.
        if (TextUtils.isEmpty(lanType)) {
            return;
        }

        String ss = String.format(getString(R.string.speechdialog_text2), lanType);
        tvTitle.setText(ss);

        recognizer = new MyQCloudOneSentenceRecognizer(getActivity(), appid, secretId, secretKey);

        recognizer.setCallback(new MyQCloudOneSentenceRecognizerListener() {
            @Override
            public void didStartRecord() {
                Log.e("aaa", "1111");
            }

            @Override
            public void didStopRecord() {
                Log.e("aaa", "2222");
            }

            @Override
            public void recognizeResult(final MyQCloudOneSentenceRecognizer recognizer, final String result, final Exception e) {
                // Dismisses on every result callback before any parsing, so the dialog closes even
                // when nothing is delivered.
                SpeechDialog.this.dismissAllowingStateLoss();

                if (SpeechDialog.this.asrResultListener != null) {
                    try {
                        Gson gson = new Gson();
                        OneSpeedResultBean resultBean = gson.fromJson(result, OneSpeedResultBean.class);
                        // fromJson returns null for a null or empty string, and Response stays
                        // null when the reply lacks that key; in both cases nothing is delivered.
                        if (resultBean == null || resultBean.getResponse() == null) {
                            return;
                        }
                        // Example: {"Response":{"Result":"hello"}} delivers "hello". Malformed
                        // JSON throws JsonSyntaxException, which the catch below logs.
                        SpeechDialog.this.asrResultListener.result(resultBean.getResponse().getResult());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // 设置宽高
        if (mWindow != null && mActivity != null) {
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setWindowAnimations(R.style.BottomAnimation);
            mWindow.setBackgroundDrawable(mActivity.getDrawable(R.color.transparent));
            // Both sides are based on the screen width: a 1080-pixel screen gives a window of 918
            // by 648 pixels.
            mWindow.setLayout((int) (ScreenUtils.getScreenWidth(mActivity) * 0.85), (int) (ScreenUtils.getScreenWidth(mActivity) * 0.6));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's resume and pause on to the wave view; onPause also stops the
        // animation so that a hidden dialog does not keep drawing.
        waveLineView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        waveLineView.stopAnim();
        waveLineView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        waveLineView.release();

        if (recognizer != null) {
            // Unbound only when initData created a recognizer.
            recognizer.unBindAudioAudioService();
        }
    }

    /**
     * When this is null, the result callback still dismisses the dialog but does no parsing.
     */
    private AsrResultListener asrResultListener;

    public interface AsrResultListener {
        void result(String result);
    }

    public void setOnAsrListener(AsrResultListener l) {
        asrResultListener = l;
    }

    public void setTitleLan(String lanType) {
        this.lanType = lanType;
    }
}
