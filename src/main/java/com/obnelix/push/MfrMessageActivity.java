/*
 * Handles a tap on a push notification delivered through a vendor channel. onMessage reads the
 * JSON "body" extra and copies the "type" and "pushToId" fields of its "extra" object into an
 * intent for StartActivity. It launches that activity and then always finishes itself, with the
 * start-screen layout shown meanwhile.
 */
package com.obnelix.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnelix.R;
import com.obnelix.ui.start.StartActivity;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MfrMessageActivity extends UmengNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Timber.e("bundle: " + bundle);
        }

        String bodyJsonStr = intent.getStringExtra("body");
        Timber.e("body: " + bodyJsonStr);

        // A missing or empty body skips navigation entirely, but the activity still finishes
        // below.
        if (!TextUtils.isEmpty(bodyJsonStr)) {
            Intent videoIntent = new Intent(this, StartActivity.class);
            JSONObject bodyJson = null;
            try {
                // If "extra" is absent, StartActivity is still started, just without the two
                // extras. Malformed JSON throws here instead, and then nothing is started.
                bodyJson = new JSONObject(bodyJsonStr).optJSONObject("extra");
                if (bodyJson != null) {
                    videoIntent.putExtra("notifyToPage", bodyJson.optString("type"));
                    videoIntent.putExtra("pushToId", bodyJson.optString("pushToId"));
                }

                startActivity(videoIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
