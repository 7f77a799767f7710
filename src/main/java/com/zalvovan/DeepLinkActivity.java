package com.zalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.zalvovan.core.SessionImpl;

/**
 * Takes the nm&lt;gameCode&gt;://&lt;host&gt;/... links (the manifest's filter) and hands each to the
 * session's route, which gives it to the kit whose host it names; shows nothing.
 */
public class DeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionImpl.getInstance().onDeepLink(getIntent().getData());
        finish();
    }
}
