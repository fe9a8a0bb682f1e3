/*
 * Prefills the box from an optional "input_content" extra and puts the cursor at its end. On
 * confirm it returns the trimmed text; text that trims to nothing finishes with no result set,
 * which Android reports to the caller as RESULT_CANCELED.
 */
package com.jalmenia.english.translator.russianenglishtranslator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.fragment.TranslateFragment;

/**
 * Text entry for the text tab. Confirming returns the trimmed text as "trans_content" with
 * TranslateFragment.INPUT_RESULT_CODE; empty text closes without a result.
 */
public class InputActivity extends AppCompatActivity {
    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        etInput = findViewById(R.id.et_input_content);
        TextView tvConfirm = findViewById(R.id.tv_input_confirm);

        String content = getIntent().getStringExtra("input_content");
        // A missing or empty extra leaves the box empty.
        if (!TextUtils.isEmpty(content)) {
            etInput.setText(content);
            etInput.setSelection(content.length());
        }
        tvConfirm.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        // Trimming first means input of only spaces counts as empty; for example, "  hi " returns
        // "hi".
        String content = etInput.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            Intent intent = new Intent();
            intent.putExtra("trans_content", content);
            setResult(TranslateFragment.INPUT_RESULT_CODE, intent);
        }
        // Called on both paths, so confirming always closes the screen.
        finish();
    }
}
