/*
 * Turns speech into translated rows. A language button checks VIP status, asks for the microphone
 * and opens a speech dialog. Each recognised sentence is added as a row with an empty translation,
 * and transText then fills it in. The spoken language of each sentence is stored in sourceLans
 * when it arrives; transText reads it back to choose the direction, so a retry from the adapter
 * translates the same way. The adapter's enlarge action opens LargeTransResultActivity with all
 * translations joined.
 */
package app.translate.fragment;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.activity.LargeTransResultActivity;
import com.jalmenia.english.translator.russianenglishtranslator.adapter.AsrAdapter;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.SpeechDialog;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.VipDialog;
import com.jalmenia.english.translator.russianenglishtranslator.trans.TranslateUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.HashMap;
import java.util.Map;

import m.xz.universal.base.BaseFragment;
import m.xz.universal.util.SharedPrefs;
import m.xz.universal.util.ToastUtil;

/**
 * Voice tab: one button per spoken language. Each recognised sentence becomes an AsrAdapter row
 * that is translated into the other language. Voice input is VIP only, as on the text tab.
 */
public class VoiceTranslateFragment extends BaseFragment {

    /**
     * Language codes handed to TranslateUtils as source and target, and stored per sentence in
     * sourceLans.
     */
    private static final String LANG_ENGLISH = "en";
    private static final String LANG_RUSSIAN = "ru";

    private RecyclerView recyclerView;
    private Button btnEnglish, btnRussian;
    private AsrAdapter asrAdapter;
    /**
     * Built in initView with this fragment. BaseFragment runs initView before initClick, so it
     * exists before any button can be tapped.
     */
    private RxPermissions rxPermissions;

    // Sentence -> language it was spoken in, so a retry keeps the same direction.
    private final Map<String, String> sourceLans = new HashMap<>();

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_voice_translate;
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_asr);
        btnEnglish = view.findViewById(R.id.btn_speak_english);
        btnRussian = view.findViewById(R.id.btn_speak_russian);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reports two user actions back here: retrying a failed row and enlarging the
        // translations.
        asrAdapter = new AsrAdapter(getContext(), new AsrAdapter.ItemClickListener() {
            @Override
            public void reTranslate(String content) {
                // Back to the spinner while the sentence is translated again.
                asrAdapter.setListData(content, "");
                // No language is passed here; transText looks the sentence up in sourceLans, which
                // was filled when the sentence first arrived.
                transText(content);
            }

            @Override
            public void clickEnlarge() {
                openLargeResult();
            }
        });
        recyclerView.setAdapter(asrAdapter);
        rxPermissions = new RxPermissions(this);
    }

    @Override
    protected void initClick() {
        btnEnglish.setOnClickListener(v -> requestAudioInput(LANG_ENGLISH));
        btnRussian.setOnClickListener(v -> requestAudioInput(LANG_RUSSIAN));
    }

    @Override
    protected void initData() {

    }

    private void requestAudioInput(String lan) {
        // Same rule as TranslateFragment: others get the VIP dialog and are never asked for the
        // microphone.
        if (SharedPrefs.isVip(getContext())) {
            // The request emits whether RECORD_AUDIO was granted, and the chosen language is
            // carried along in the lambda.
            rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> onAudioInputPermission(granted, lan));
        } else {
            new VipDialog().show(getChildFragmentManager());
        }
    }

    private void onAudioInputPermission(Boolean granted, String lan) {
        if (granted) {
            SpeechDialog speechDialog = new SpeechDialog();
            // English gets the first1_text3 title; any other language gets the pop_result_11 one.
            speechDialog.setTitleLan(getString(LANG_ENGLISH.equals(lan) ? R.string.first1_text3 : R.string.pop_result_11));
            speechDialog.show(getChildFragmentManager(), "speech");
            // The listener carries lan, so every result is tagged with the button that opened this
            // dialog.
            speechDialog.setOnAsrListener(content -> onSpeechResult(content, lan));
        } else {
            ToastUtil.showToast(getContext(), getString(R.string.second_hint2));
        }
    }

    private void onSpeechResult(String content, String lan) {
        // An empty recognition result adds no row.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // This is stored before translating because transText reads the direction from this map.
        // The key is the text itself, so the same sentence spoken again replaces its language with
        // the latest one.
        sourceLans.put(content, lan);
        asrAdapter.setListData(content, "");
        // The last row is the toolbar row, just below the new sentence.
        recyclerView.scrollToPosition(asrAdapter.getItemCount() - 1);
        transText(content);
    }

    private void transText(String content) {
        String from = sourceLans.get(content);
        // English goes to Russian; anything else, Russian or a missing entry (null), goes to
        // English. For example, from = "ru" gives to = "en".
        String to = LANG_ENGLISH.equals(from) ? LANG_RUSSIAN : LANG_ENGLISH;
        // getActivity() is cast, so the host must be an AppCompatActivity. Both callbacks pass
        // content back to setListData together with the outcome.
        new TranslateUtils().translateText((AppCompatActivity) getActivity(), from, to, content, new TranslateUtils.TranslateResponse() {
            @Override
            public void onSuccess(String translatedText) {
                asrAdapter.setListData(content, translatedText);
            }

            @Override
            public void onError(String error) {
                // "null" makes AsrAdapter show the retry row.
                asrAdapter.setListData(content, "null");
            }
        });
    }

    private void openLargeResult() {
        Intent intent = new Intent(getContext(), LargeTransResultActivity.class);
        // Every translation in the adapter, joined by getJoinedTranslations, goes into the single
        // extra that LargeTransResultActivity reads as "transText".
        intent.putExtra("transText", asrAdapter.getJoinedTranslations());
        startActivity(intent);
    }
}
