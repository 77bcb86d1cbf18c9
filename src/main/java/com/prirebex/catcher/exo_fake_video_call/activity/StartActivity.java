/*
 * Inflates activity_start and opens MainActivity from the btnStart click, passing no data along.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.prirebex.catcher.exo_fake_video_call.R;

import unnamed.BaseActivity;

/**
 * Opened by SplashActivity once the config is loaded: its Start button opens MainActivity.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so Back from MainActivity returns here.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });
    }
}
