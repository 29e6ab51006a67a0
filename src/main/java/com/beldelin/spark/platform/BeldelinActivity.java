/*
 * An activity base that runs SparkSDK setup on create unless manifest meta-data marks the build
 * for the "world" location. It passes the remaining lifecycle and result callbacks to the
 * BeldelinProxy singleton.
 */
package com.beldelin.spark.platform;

import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.spark.SparkSDK;
import com.beldelin.spark.SparkTools;

/**
 * Forwards every lifecycle event to BeldelinProxy. Start-side events forward after super; stop-side
 * events forward before super.
 */
public class BeldelinActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GetPackageMetaData reads through SparkTools.mActivity, so SparkTools must already be
        // initialised here. A missing key yields "", which still runs Init.
        if (!SparkTools.GetPackageMetaData("Beldelin.location").equals("world")) {
            SparkSDK.Init(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BeldelinProxy.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        BeldelinProxy.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        BeldelinProxy.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BeldelinProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        BeldelinProxy.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BeldelinProxy.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        BeldelinProxy.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the proxy only after the base class has handled them.
        BeldelinProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    protected void log(String message) {
        // Logs under an empty tag.
        BeldelinUtil.logd("", message);
    }
}
