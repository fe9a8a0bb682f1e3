/*
 * Runs a translation screen that takes text from the clipboard, a speech dialog, a photo activity
 * or a separate input activity, sends it to TranslateUtils with "en" or "ru" codes, and shows,
 * speaks, copies, shares or enlarges the result. The two speech labels, tvSpeechOrigLan and
 * tvSpeechResultLan, are the shared state that sets the direction: transText, playTextToSpeed, the
 * history record and the camera and speech inputs all read them. They are refreshed only in
 * initData and when the swap animations end. Each successful translation whose source text is not
 * already in translateHistoryList goes into the "translate" table, and each insert or delete
 * re-runs queryHistory to refresh the list.
 */
package com.jalmenia.english.translator.russianenglishtranslator.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.activity.InputActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.LargeTransResultActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.TakePhotoActivity;
import com.jalmenia.english.translator.russianenglishtranslator.ad.ChaAdUtils;
import com.jalmenia.english.translator.russianenglishtranslator.adapter.HistoryAdapter;
import com.jalmenia.english.translator.russianenglishtranslator.app.AppConstant;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.RateDialog;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.SpeechDialog;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.VipDialog;
import com.jalmenia.english.translator.russianenglishtranslator.trans.TranslateUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import m.xz.universal.base.BaseFragment;
import m.xz.universal.db.DbCallback;
import m.xz.universal.db.DbUtils;
import m.xz.universal.db.QueryCallback;
import m.xz.universal.db.TranslateBean;
import m.xz.universal.utils.ClipboardUtils;
import m.xz.universal.utils.DensityUtils;
import m.xz.universal.utils.ShareUtils;
import m.xz.universal.util.SharedPrefs;
import m.xz.universal.util.ToastUtil;
import speech.tts.engine.TtsListener;
import speech.tts.engine.TtsManager;

public class TranslateFragment extends BaseFragment {

    //原始文本输入
    private static int INPUT_REQUEST_CODE = 1001;
    /**
     * onActivityResult acts on a returned Intent only when both the request code and this result
     * code match; the result codes are public so they can be read outside this class.
     */
    public static int INPUT_RESULT_CODE = 1002;

    //拍照输入
    private static int CAMERA_REQUEST_CODE = 2001;
    /**
     * Same pairing for the photo input: CAMERA_REQUEST_CODE must come back together with
     * CAMERA_RESULT_CODE.
     */
    public static int CAMERA_RESULT_CODE = 2002;


    private ImageView ivChangeLan, ivShareResult;
    private TextView tvOrigLan, tvTransdLan;
    private RelativeLayout rlInputContainer;
    private TextView etInput;
    private LinearLayout llInput;
    private ImageView ivClipInput, ivAudioInput, ivCameraInput;
    private RelativeLayout rlContentToll;
    private ImageView ivClearContent, ivPlayAudioState, ivResultPlayState;
    private ProgressBar progressBarPlay, pbBarPlayResult;
    private LinearLayout llPlayAudio;
    private TextView tvTransResult, tvSpeechOrigLan, tvSpeechResultLan;
    private LinearLayout llResultSpeech;
    private LinearLayout llTransResultParent;
    private ImageView ivCopyResult, ivLargeResult;
    private LinearLayout llTransFailed;
    private ImageView ivFailedRefresh;


    /**
     * Created in initView with this fragment as host; each permission request below subscribes to
     * a single Boolean, which RxPermissions emits as true only when every requested permission is
     * granted.
     */
    private RxPermissions rxPermissions;
    private String inputResult;
    /**
     * In-memory copy of the rows from the last queryHistory, newest first. insertResult uses it to
     * skip duplicates, so it can lag the table until the query callback arrives.
     */
    private List<TranslateBean> translateHistoryList;
    private HistoryAdapter historyAdapter;
    private RecyclerView recyclerViewHistory;
    /**
     * Flipped on every swap. At an animation's midpoint, true puts R.string.pop_result_11 on the
     * left label and R.string.first1_text3 on the right, and false does the reverse.
     */
    private boolean changeLan = false;
    /**
     * Endless spin for the retry icon. It stays null until initTryAgainAnim runs at the end of
     * initView, which is why the retry handler and the translate callbacks check for null.
     */
    private RotateAnimation refreshAnim;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_translate;
    }

    /**
     * Wires every control to its handler. The fields it uses are bound in initView, so that must
     * run first.
     */
    @Override
    protected void initClick() {
        //修改语言
        ivChangeLan.setOnClickListener(this::onChangeLanClick);
        tvOrigLan.setOnClickListener(this::onOrigLanClick);
        tvTransdLan.setOnClickListener(this::onTransdLanClick);
        //1.粘贴文本内容
        ivClipInput.setOnClickListener(this::pasteInput);

        //2.语音输入内容
        ivAudioInput.setOnClickListener(this::requestAudioInput);

        //3.拍照识别内容
        ivCameraInput.setOnClickListener(this::requestCameraInput);

        //4.输入框跳转
        etInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current trimmed text so the input screen opens with it. The edited
                // text comes back through onActivityResult under the "trans_content" extra.
                Intent intent = new Intent(getContext(), InputActivity.class);
                intent.putExtra("input_content", etInput.getText().toString().trim());
                //创建Transition形式进行跳转
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), etInput, "input_content");
                // Uses the options bundle for a shared-element transition, with etInput playing
                // the "input_content" transition name in the started activity.
                startActivityForResult(intent, INPUT_REQUEST_CODE, activityOptionsCompat.toBundle());

            }
        });
        //5.清空输入内容
        ivClearContent.setOnClickListener(this::clearInput);

        //6.播放输入音频
        llPlayAudio.setOnClickListener(this::requestOriginSpeech);
        llResultSpeech.setOnClickListener(this::requestResultSpeech);
        ivCopyResult.setOnClickListener(this::copyResult);
        ivLargeResult.setOnClickListener(this::openLargeResult);
        ivShareResult.setOnClickListener(this::shareResult);

        llTransFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spin is started before retranslating and is stopped only by
                // refreshAnim.cancel in the success or error callback of transText.
                if (refreshAnim != null) {
                    ivFailedRefresh.startAnimation(refreshAnim);
                    String content = etInput.getText().toString().trim();
                    transText(content);
                }
            }
        });
    }

    @Override
    protected void initData() {

        // Copies the header labels into the speech labels, which transText and the TTS code read
        // to pick languages. Without this, they would keep their layout text until the first swap.
        tvSpeechOrigLan.setText(tvOrigLan.getText().toString());
        tvSpeechResultLan.setText(tvTransdLan.getText().toString());

        // historyAdapter is assigned in initView, so this listener can only be set after it.
        historyAdapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TranslateBean translateBean) {
                // Restores a saved pair without calling the translator: the input and result views
                // are filled straight from the bean, and the panels switch to the "has content"
                // state.
                inputResult = translateBean.getStrOrigin();
                etInput.setText(inputResult);
                rlContentToll.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);
                llTransResultParent.setVisibility(View.VISIBLE);
                tvTransResult.setText(translateBean.getStrResult());


                // A swap runs only when the saved origin language differs from the current origin
                // label. For example, if the bean's origin is the pop_result_11 text and the label
                // shows first1_text3, changeLan flips and both labels swap. When the left
                // animation ends, the restored input is translated again in the new direction,
                // replacing the saved result.
                if (!TextUtils.isEmpty(translateBean.getOriginLan())) {
                    if (!tvSpeechOrigLan.getText().toString().equals(translateBean.getOriginLan())) {
                        if (changeLan) {
                            changeLan = false;
                        } else {
                            changeLan = true;
                        }
                        rotateAnim();
                        leftViewToRightAnim();
                        rightViewToLeftAnim();
                    }
                }


            }

            @Override
            public void onItemLongClick(TranslateBean translateBean) {
                // A long press deletes the row whose "id" matches the bean. The list is then
                // reloaded from the table instead of being edited in memory.
                DbUtils.delete(getContext(), "translate", "id", new String[]{String.valueOf(translateBean.getId())}, new DbCallback() {
                    @Override
                    public void onSuccess(String s) {
                        queryHistory();
                    }

                    @Override
                    public void onMessage(String s) {

                    }
                });
            }
        });

    }

    /**
     * Binds every view used elsewhere, then creates the adapter before queryHistory, whose
     * callback writes into historyAdapter.
     */
    @Override
    protected void initView(View view) {
        rlInputContainer = view.findViewById(R.id.rl_layout_container);
        tvOrigLan = view.findViewById(R.id.tv_title_sel_origin_lan);
        tvTransdLan = view.findViewById(R.id.tv_title_sel_result_lan);
        ivChangeLan = view.findViewById(R.id.iv_main_trans_change);
        etInput = view.findViewById(R.id.et_trans_input);
        llInput = view.findViewById(R.id.ll_content_input);
        ivClipInput = view.findViewById(R.id.iv_clip_input);
        ivAudioInput = view.findViewById(R.id.iv_audio_input);
        ivCameraInput = view.findViewById(R.id.iv_camera_input);
        rlContentToll = view.findViewById(R.id.rl_content_tool);
        ivClearContent = view.findViewById(R.id.iv_clear_content);
        progressBarPlay = view.findViewById(R.id.progressbar_play_audio);
        pbBarPlayResult = view.findViewById(R.id.progressbar_play_result_audio);
        ivPlayAudioState = view.findViewById(R.id.iv_play_audio_state);
        llPlayAudio = view.findViewById(R.id.ll_play_audio);
        tvSpeechOrigLan = view.findViewById(R.id.tv_speech_orig_lan);
        llResultSpeech = view.findViewById(R.id.ll_play_audio_result_parent);
        ivResultPlayState = view.findViewById(R.id.iv_play_audio_result_state);
        tvSpeechResultLan = view.findViewById(R.id.tv_speech_result_lan);
        tvTransResult = view.findViewById(R.id.tv_trans_result);
        llTransResultParent = view.findViewById(R.id.ll_result_parent);
        ivCopyResult = view.findViewById(R.id.iv_copy_result_content);
        ivLargeResult = view.findViewById(R.id.iv_fill_result_content);
        ivShareResult = view.findViewById(R.id.iv_share_result_content);
        llTransFailed = view.findViewById(R.id.ll_trans_failed);
        ivFailedRefresh = view.findViewById(R.id.iv_failed_refresh);
        recyclerViewHistory = view.findViewById(R.id.recyclerview_history);
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        historyAdapter = new HistoryAdapter(getContext());
        recyclerViewHistory.setAdapter(historyAdapter);
        rxPermissions = new RxPermissions(this);

        // Fills the history list from the table as soon as the view exists. The query result
        // arrives later, through the callback.
        queryHistory();
        initTryAgainAnim();
    }


    /**
     * Takes text back from either the input activity or the photo activity. It fills etInput,
     * switches from the input buttons to the content tools, and translates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A back press or cancel can return without an Intent, and there is nothing to read then.
        if (data == null) {
            return;
        }

        // Guards against a result delivered while the view fields are not bound.
        if (etInput == null || rlContentToll == null || llInput == null) {
            return;
        }

        if (requestCode == INPUT_REQUEST_CODE && resultCode == INPUT_RESULT_CODE) {
            String inputContent = data.getStringExtra("trans_content");
            // An empty return leaves the current input and result untouched.
            if (TextUtils.isEmpty(inputContent)) {
                return;
            }
            inputResult = inputContent;
            etInput.setText(inputContent);

            if (!TextUtils.isEmpty(inputContent)) {
                rlContentToll.setVisibility(View.VISIBLE);
                llInput.setVisibility(View.GONE);
            } else {
                llTransResultParent.setVisibility(View.GONE);
                rlContentToll.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
            }

            transText(inputContent);

        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == CAMERA_RESULT_CODE) {
            // The photo activity's recognised text comes under "camera_content". Empty text is
            // ignored, as with typed input.
            String inputContent = data.getStringExtra("camera_content");
            if (TextUtils.isEmpty(inputContent)) {
                return;
            }

            inputResult = inputContent;
            etInput.setText(inputContent);

            rlContentToll.setVisibility(View.VISIBLE);
            llInput.setVisibility(View.GONE);

            transText(inputContent);
        }
    }

    /**
     * Host activity, kept only so the ad helpers can skip work when it is absent.
     */
    private MainActivity parentActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host is a MainActivity; any other host throws ClassCastException
        // here.
        parentActivity = (MainActivity) context;
    }

    /**
     * type 0 speaks the trimmed input with the origin label's language, and any other value speaks
     * the result with the result label's language. A label equal to first1_text3 selects
     * Locale.UK, and anything else selects "ru-RU". The spinner shown first is hidden in onStart.
     */
    private void playTextToSpeed(int type) {

        try {
            if (type == 0) {
                progressBarPlay.setVisibility(View.VISIBLE);
                // 根据textToSpeech切换播放语言
                if (getString(R.string.first1_text3).equals(tvSpeechOrigLan.getText().toString())) {
                    TtsManager.getInstance().setLanguage(Locale.UK);
                } else {
                    TtsManager.getInstance().setLanguage(Locale.forLanguageTag("ru-RU"));
                }
                String text = etInput.getText().toString().trim();
                TtsManager.getInstance().speak(text, new TtsListener() {
                    @Override
                    public void onStart() {
                        // Playback has begun, so the spinner gives way to the "playing" icon.
                        // onCompleted restores the idle icon and then checks whether an ad may be
                        // loaded.
                        ivPlayAudioState.setImageDrawable(getResources().getDrawable(R.mipmap.iv_collect_playing));
                        progressBarPlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                        ivPlayAudioState.setImageDrawable(getResources().getDrawable(R.mipmap.voice_play));
                        loadSpeedAd();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                // Same flow for the translation, using the result row's spinner and state icon.
                pbBarPlayResult.setVisibility(View.VISIBLE);
                // 根据textToSpeech切换播放语言
                if (getString(R.string.first1_text3).equals(tvSpeechResultLan.getText().toString())) {
                    TtsManager.getInstance().setLanguage(Locale.UK);
                } else {
                    TtsManager.getInstance().setLanguage(Locale.forLanguageTag("ru-RU"));
                }

                String text = tvTransResult.getText().toString();
                TtsManager.getInstance().speak(text, new TtsListener() {
                    @Override
                    public void onStart() {
                        ivResultPlayState.setBackground(getResources().getDrawable(R.mipmap.tran_esult_playing));
                        pbBarPlayResult.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                        ivResultPlayState.setBackground(getResources().getDrawable(R.mipmap.trans_result_voice));
                        loadSpeedAd();

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } catch (IllegalStateException e) {
            // If the TTS calls throw IllegalStateException, both spinners are hidden and
            // TtsManager is initialised again. The text is not replayed, so the user has to tap
            // once more.
            progressBarPlay.setVisibility(View.GONE);
            pbBarPlayResult.setVisibility(View.GONE);
            TtsManager.init(getContext(), getContext().getPackageName());
        }
    }

    private void shareResult(View view) {
        ShareUtils.shareText(getContext(), tvTransResult.getText().toString().trim());
    }

    /**
     * Passes the trimmed result under "transText" for the full-screen view.
     */
    private void openLargeResult(View view) {
        Intent intent = new Intent(getContext(), LargeTransResultActivity.class);
        intent.putExtra("transText", tvTransResult.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * Translates content in the direction given by the speech labels, and does nothing for empty
     * text. A label equal to first1_text3 maps to "en", and anything else maps to "ru". For
     * example, labels first1_text3 → pop_result_11 send ("en", "ru"). The result panel is shown
     * before the reply arrives.
     */
    private void transText(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        llTransResultParent.setVisibility(View.VISIBLE);

        new TranslateUtils().translateText((AppCompatActivity) getActivity(), tvSpeechOrigLan.getText().toString().equals(getString(R.string.first1_text3)) ? "en" : "ru", tvSpeechResultLan.getText().toString().equals(getString(R.string.first1_text3)) ? "en" : "ru", content, new TranslateUtils.TranslateResponse() {
            @Override
            public void onSuccess(String translatedText) {

                // On success, it hides the failure row, stops the retry spin, shows the text and
                // records the pair. The rate dialog appears whenever SharedPrefs.isShowRate is
                // false, and then the ad interval is checked.
                llTransFailed.setVisibility(View.GONE);
                if (refreshAnim != null) {
                    refreshAnim.cancel();
                }
                tvTransResult.setText(translatedText);
                insertResult(content, translatedText);
                if (!SharedPrefs.isShowRate(getContext())) {
                    new RateDialog().show(getChildFragmentManager());
                }
                loadTransAd();
            }

            @Override
            public void onError(String error) {

                // On failure, it shows the retry row and blanks the old result so a stale
                // translation is not left beside the error. The ad check still runs.
                llTransFailed.setVisibility(View.VISIBLE);
                tvTransResult.setText("");

                if (refreshAnim != null) {
                    refreshAnim.cancel();
                }
                loadTransAd();
            }
        });
    }

    /**
     * Builds one full turn about the icon's centre, lasting 1000 ms. A repeat count of -1 is
     * Animation.INFINITE, and the linear interpolator keeps the speed even across loops, so the
     * icon spins until it is cancelled.
     */
    private void initTryAgainAnim() {
        refreshAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnim.setInterpolator(new LinearInterpolator());
        refreshAnim.setDuration(1000L);//设置动画持续周期
        refreshAnim.setRepeatCount(-1);//设置重复次数
        refreshAnim.setFillAfter(true);
    }

    /**
     * Saves a pair only when no history row has the same source text. Language and translation are
     * not compared, so retranslating the same text in the other direction adds nothing. The origin
     * language is stored as the speech label text, which the history click later compares against.
     */
    private void insertResult(String content, String translatedText) {
        boolean isIn = false;
        for (TranslateBean item : translateHistoryList) {
            if (content.equals(item.getStrOrigin())) {
                isIn = true;
            }
        }
        if (!isIn) {
            TranslateBean bean = new TranslateBean();
            bean.setStrOrigin(content);
            bean.setStrResult(translatedText);
            bean.setOriginLan(tvSpeechOrigLan.getText().toString());
            // After the insert succeeds, the list is reloaded so translateHistoryList includes the
            // new row before the next duplicate check.
            DbUtils.insert(getContext(), bean, new DbCallback() {
                @Override
                public void onSuccess(String s) {
                    queryHistory();
                }

                @Override
                public void onMessage(String s) {

                }
            });
        }
    }

    /**
     * Reloads every history row, highest id first, into translateHistoryList and the adapter. The
     * list is created lazily so insertResult can iterate it even before the first query returns.
     */
    private void queryHistory() {
        if (translateHistoryList == null) {
            translateHistoryList = new ArrayList<>();
        }
        DbUtils.query(getContext(), "select *from translate order by id desc", null, TranslateBean.class, new QueryCallback() {
            @Override
            public void onSuccess(List list) {
                // A null result leaves the previous data in place. An empty result clears both the
                // list and the adapter.
                if (list != null) {
                    if (list.size() > 0) {
                        translateHistoryList.clear();
                        translateHistoryList.addAll(list);
                        historyAdapter.setDataList(list);
                    } else {
                        translateHistoryList.clear();
                        historyAdapter.setDataList(translateHistoryList);
                    }
                }
            }

            @Override
            public void onMessage(String s) {

            }
        });
    }

    /**
     * Copies the trimmed translation, then confirms with the tran_hint6 toast.
     */
    private void copyResult(View view) {
        //将译文保存到系统剪切板
        ClipboardUtils.copyText(getContext(), tvTransResult.getText().toString().trim());
        ToastUtil.showToast(getContext(), getString(R.string.tran_hint6));
    }

    /**
     * The result is spoken only after these network and audio permissions are granted. A denial
     * shows the first1_hint1 toast instead.
     */
    private void requestResultSpeech(View view) {
        rxPermissions.request(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE)
                .subscribe(this::onResultSpeechPermission);
    }

    private void requestOriginSpeech(View view) {
        rxPermissions.request(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE)
                .subscribe(this::onOriginSpeechPermission);
    }

    /**
     * Returns the screen to its empty state: it clears both texts, hides the tools and the result
     * panel, and shows the input buttons again.
     */
    private void clearInput(View view) {
        etInput.setText("");
        tvTransResult.setText("");
        rlContentToll.setVisibility(View.GONE);
        llInput.setVisibility(View.VISIBLE);
        llTransResultParent.setVisibility(View.GONE);
    }

    /**
     * Opens the photo screen only when camera permission is granted.
     */
    private void requestCameraInput(View view) {
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(this::onCameraInputPermission);
    }

    /**
     * Voice input is offered only to VIP users, and others see the VIP dialog. Microphone
     * permission is requested only on the VIP path.
     */
    private void requestAudioInput(View view) {
        if (SharedPrefs.isVip(getContext())) {
            rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(this::onAudioInputPermission);
        } else {
            new VipDialog().show(getChildFragmentManager());
        }
    }

    /**
     * Empty clipboard text is ignored. Otherwise the text becomes the input and is translated at
     * once.
     */
    private void pasteInput(View view) {
        //读取剪切板
        String clipboardContent = ClipboardUtils.getClipboardText(getContext());
        if (TextUtils.isEmpty(clipboardContent)) {
            return;
        }

        etInput.setText(clipboardContent);
        inputResult = clipboardContent;

        rlContentToll.setVisibility(View.VISIBLE);
        llInput.setVisibility(View.GONE);

        //调用翻译方法
        transText(clipboardContent);
    }

    /**
     * Tapping either language label does the same as the swap icon.
     */
    private void onTransdLanClick(View view) {
        if (changeLan) {
            changeLan = false;
        } else {
            changeLan = true;
        }
        rotateAnim();
        leftViewToRightAnim();
        rightViewToLeftAnim();
    }

    private void onOrigLanClick(View view) {
        if (changeLan) {
            changeLan = false;
        } else {
            changeLan = true;
        }
        rotateAnim();
        leftViewToRightAnim();
        rightViewToLeftAnim();
    }

    /**
     * Turns the swap icon half a turn over 300 ms and holds it there. Each call starts a new
     * animation from 0°, so repeated swaps show the same half turn rather than adding up.
     */
    private void rotateAnim() {
        RotateAnimation ro = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ro.setInterpolator(new LinearInterpolator());
        ro.setDuration(300L);//设置动画持续周期
        ro.setRepeatCount(0);//设置重复次数
        ro.setFillAfter(true);
        ivChangeLan.startAnimation(ro);
    }


    //左容器平移右容器平移
    private void leftViewToRightAnim() {
        // getContext is null once the fragment is detached, and the offset needs it.
        if (tvOrigLan == null || getContext() == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(0, DensityUtils.dpToPx(getContext(), 20.0F) + 200, 0, 0);
        animation.setDuration(300);
        //设置为往返效果
        animation.setRepeatCount(1);
        //动画播放完保持形状
        animation.setFillAfter(true);
        animation.setRepeatMode(Animation.REVERSE);
        //监听动画
        animation.setAnimationListener(new Animation.AnimationListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationEnd(Animation animation) {
                if (tvSpeechOrigLan == null || tvOrigLan == null || etInput == null) {
                    return;
                }
                // The left slide finishes the swap: it copies both header labels into the speech
                // labels and then translates the current input in the new direction. The labels
                // must be copied before transText reads them.
                tvSpeechOrigLan.setText(tvOrigLan.getText().toString());
                tvSpeechResultLan.setText(tvTransdLan.getText().toString());
                String content = etInput.getText().toString().trim();
                transText(content);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationRepeat(Animation animation) {

                // Runs at the turn-around point, so the text changes while the label is furthest
                // out. changeLan true shows pop_result_11, and false shows first1_text3.
                if (tvOrigLan != null) {
                    if(changeLan){
                        tvOrigLan.setText(getString(R.string.pop_result_11));
                    }else {
                        tvOrigLan.setText(getString(R.string.first1_text3));
                    }
                }
            }
        });
        if (tvOrigLan != null) {
            tvOrigLan.startAnimation(animation);
        }
    }


    //右容器平移
    private void rightViewToLeftAnim() {
        if (tvTransdLan == null || getContext() == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(0, -(DensityUtils.dpToPx(getContext(), 20.0F) + 200), 0, 0);
        animation.setDuration(300);
        //设置为往返效果
        animation.setRepeatCount(1);
        //动画播放完保持形状
        animation.setFillAfter(true);
        animation.setRepeatMode(Animation.REVERSE);
        //监听动画
        animation.setAnimationListener(new Animation.AnimationListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationEnd(Animation animation) {
                if (tvSpeechResultLan == null || tvTransdLan == null || etInput == null) {
                    return;
                }
                // The left slide can end first, so its handler sets this label too before it
                // re-translates.
                tvSpeechResultLan.setText(tvTransdLan.getText().toString());
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationRepeat(Animation animation) {

                // Opposite of the left label: changeLan true shows first1_text3 and false shows
                // pop_result_11, so the two labels always differ after a swap.
                if (tvTransdLan != null) {
                    if(changeLan){
                        tvTransdLan.setText(getString(R.string.first1_text3));
                    }else {
                        tvTransdLan.setText(getString(R.string.pop_result_11));
                    }
                }
            }
        });
        if (tvTransdLan != null) {
            tvTransdLan.startAnimation(animation);
        }
    }

    /**
     * A swap flips the direction flag, then starts the icon turn and both label slides together.
     * The retranslation happens later, when the left slide ends.
     */
    private void onChangeLanClick(View view) {

        if (changeLan) {
            changeLan = false;
        } else {
            changeLan = true;
        }
        rotateAnim();
        leftViewToRightAnim();
        rightViewToLeftAnim();
    }

    /**
     * Passes the origin label text as "ocr_lan" so the photo screen knows the source language. The
     * result returns under CAMERA_REQUEST_CODE.
     */
    private void onCameraInputPermission(Boolean aBoolean) throws Throwable {
        if (aBoolean) {
            Intent intent = new Intent(getContext(), TakePhotoActivity.class);
            intent.putExtra("ocr_lan", tvSpeechOrigLan.getText().toString());
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            ToastUtil.showToast(getContext(), getString(R.string.second_hint2));
        }
    }

    /**
     * The dialog title shows the origin language. Recognised text is delivered to onSpeechResult.
     */
    private void onAudioInputPermission(Boolean aBoolean) throws Throwable {
        if (aBoolean) {
            SpeechDialog speechDialog = new SpeechDialog();
            speechDialog.setTitleLan(tvSpeechOrigLan.getText().toString());
            speechDialog.show(getChildFragmentManager(), "speech");
            speechDialog.setOnAsrListener(this::onSpeechResult);
        } else {
            ToastUtil.showToast(getContext(), getString(R.string.second_hint2));
        }
    }

    /**
     * Empty recognition is ignored. Otherwise the text replaces the input, the content tools are
     * shown, and it is translated.
     */
    private void onSpeechResult(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        etInput.setText(content);
        rlContentToll.setVisibility(View.VISIBLE);
        llInput.setVisibility(View.GONE);
        //调用翻译方法
        transText(content);
    }

    private void onResultSpeechPermission(Boolean aBoolean) throws Throwable {
        if (!aBoolean) {
            ToastUtil.showToast(getContext(), getString(R.string.first1_hint1));
            return;
        }
        //播放译文语音
        playTextToSpeed(1);
    }

    private void onOriginSpeechPermission(Boolean aBoolean) throws Throwable {
        if (!aBoolean) {
            ToastUtil.showToast(getContext(), getString(R.string.first1_hint1));
            return;
        }
        //播放原文语音
        playTextToSpeed(0);
    }

    /**
     * Non-VIP users get an ad load only when at least AppConstant.REQUEST_AD_INTERVAL milliseconds
     * have passed since the time stored by SharedPrefs.getLastChaTime. Nothing is loaded while
     * parentActivity is unset.
     */
    private void loadSpeedAd() {
        if (parentActivity == null) {
            return;
        }
        if (!SharedPrefs.isVip(getContext())) {
            if (System.currentTimeMillis() - SharedPrefs.getLastChaTime(getContext()) >= AppConstant.REQUEST_AD_INTERVAL) {
                ChaAdUtils.getInstance().loadAd(getActivity());
            }
        }
    }

    /**
     * Same check as loadSpeedAd, called after each translation reply, whether it succeeds or
     * fails.
     */
    private void loadTransAd() {
        if (parentActivity == null) {
            return;
        }
        if (!SharedPrefs.isVip(getContext())) {
            if (System.currentTimeMillis() - SharedPrefs.getLastChaTime(getContext()) >= AppConstant.REQUEST_AD_INTERVAL) {
                ChaAdUtils.getInstance().loadAd(getActivity());
            }
        }
    }
}
