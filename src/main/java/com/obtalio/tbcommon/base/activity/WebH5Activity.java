/*
 * Opens a web page screen. start packs a title, URL and auto-title flag into an Intent, and
 * initView shows the title and places WebH5Fragment in the content container with that same
 * Intent. Back presses and activity results go to the fragment first.
 */
package com.obtalio.tbcommon.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtalio.tbcommon.R;
import com.obtalio.tbcommon.base.fragment.WebH5Fragment;

public class WebH5Activity extends BaseActionBarActivity {

    private WebH5Fragment mFragment;

    public static void start(Context context, String title, String url){
        start(context,title,url,false);
    }

    /**
     * The extras "title", "data" and "isAutoTitle" travel with the Intent, which is passed whole
     * to the fragment.
     */
    public static void start(Context context,String title,String url,boolean isAutoTitle){
        Intent intent = new Intent(context, WebH5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("data", url);
        intent.putExtra("isAutoTitle", isAutoTitle);
        context.startActivity(intent);
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_web_h5;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        createActionBar().setTitleContent(title);
        mFragment = WebH5Fragment.start(this, R.id.mLayoutContent, getIntent());
        // The toolbar back icon follows the same fragment-first back handling.
        setLeftImage(R.drawable.icon_come_back, view -> {
            onBackPressed();
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onBackPressed() {
        // If canBack returns true, the press counts as handled and the activity stays open.
        if (mFragment != null && mFragment.canBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after the fragment has been created in initView.
        if (mFragment != null) {
            mFragment.onActivityResultData(requestCode, resultCode, data);
        }
    }
}
