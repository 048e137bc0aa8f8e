/*
 * Forwards each activity lifecycle callback to the sound tool and then the action tool. Going up,
 * the framework callback runs before the tools; going down, it runs after them, so the tools start
 * after the activity and stop before it.
 */
package com.lanvelor.fnsdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.platform.FNSpecialAdapter4399;
import com.lanvelor.fnsdk.platform.FNTestDialog4399;

/**
 * The shortest game that does the host's part: sets the SDK's info, loads the plug-ins, hands its
 * lifecycle on to them and shows the 4399 test dialog.
 */
public class GameActivity extends Activity {

    /**
     * The two tool adapters share a simple name, so both are written fully qualified; each lives
     * exactly as long as the activity.
     */
    final com.lanvelor.fnsdk.tool.fnsound.FNToolAdapter soundTool = new com.lanvelor.fnsdk.tool.fnsound.FNToolAdapter();
    final com.lanvelor.fnsdk.tool.gdt_action.FNToolAdapter gdtTool = new com.lanvelor.fnsdk.tool.gdt_action.FNToolAdapter();
    /**
     * Package-private so ExampleLauncher can read the dialog and its window; null until onCreate
     * has run.
     */
    FNTestDialog4399 testDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are stored before any init call below, so they are already set when the
        // special-API layer and the tools start.
        FNInfo.setValue("fngid", "1001");
        FNInfo.setValue("fnpid", "4399");
        // The action tool goes in as the third argument; the gdt_action tests show that a
        // registration reported through this layer then reaches that tool.
        SsjjFNSpecial.getInstance().init(this, new FNSpecialAdapter4399(), gdtTool);
        soundTool.init(this, null);
        gdtTool.init(this, null);
        testDialog = new FNTestDialog4399(this);
        testDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        soundTool.onStart();
        gdtTool.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        soundTool.onResume();
        gdtTool.onResume();
    }

    @Override
    protected void onPause() {
        soundTool.onPause();
        gdtTool.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        soundTool.onStop();
        gdtTool.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        soundTool.onDestroy();
        gdtTool.onDestroy();
        super.onDestroy();
    }
}
