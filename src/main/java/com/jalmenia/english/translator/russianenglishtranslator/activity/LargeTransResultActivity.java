/*
 * Full-screen view of the translations handed over by the voice tab's enlarge action, closed by a
 * tap on the text.
 */
package com.jalmenia.english.translator.russianenglishtranslator.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmenia.english.translator.russianenglishtranslator.R;

/**
 * Shows the "transText" extra in large type; a tap closes the screen.
 */
public class LargeTransResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_trans_result);
        TextView tvResult = findViewById(R.id.tv_large_trans_result);
        // A missing extra gives null, which the TextView shows as empty.
        tvResult.setText(getIntent().getStringExtra("transText"));
        tvResult.setOnClickListener(v -> finish());
    }
}
