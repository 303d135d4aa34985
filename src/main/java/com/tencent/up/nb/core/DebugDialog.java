/*
 * Builds a developer dialog with three actions: throw a Java exception, trigger a native crash
 * through JNIManager, or open the typed URL in IsolateWebViewActivityImpl. It also fills a text
 * box with the last ResHub params, the active patch directory and the startup info.
 */
package com.tencent.up.nb.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.tencent.grobot.IsolateWebViewActivityImpl;
import com.tencent.grobot.R;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.sdkfix.PatchManager;
import com.tencent.grobot.sdkfix.impl.RDeliveryPatchFetcher;

public class DebugDialog extends Dialog {

    private final NBStartupInfo startupInfo;

    public DebugDialog(Context context, NBStartupInfo startupInfo) {
        super(context, R.style.Theme_DevDialog);
        this.startupInfo = startupInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_dialog);
        findViewById(R.id.test_java_crash).setOnClickListener( v -> {
            // The exception is thrown inside the click callback itself, and nothing here catches
            // it.
            throw new IllegalStateException("test crash from debugDialog");
        });
        findViewById(R.id.test_cpp_crash).setOnClickListener( v -> {
            JNIManager.testNativeCrash();
        });
        findViewById(R.id.launch_webview).setOnClickListener( v -> {
            EditText textEdit = findViewById(R.id.edit_web_url);
            // The URL is passed on exactly as typed, with no check for an empty field.
            String url = textEdit.getText().toString();
            Intent intent = IsolateWebViewActivityImpl.getOpenIntent(getContext(), url, true, true);
            getContext().startActivity(intent);
            dismiss();
        });

        EditText contentDetail = findViewById(R.id.debug_info_detail);
        // These values are read once in onCreate, so the text reflects the state when the dialog
        // was created and does not refresh while it stays open.
        contentDetail.setText(RDeliveryPatchFetcher.getLastResHubParams() + "\n"
                + "patch applied:" + PatchManager.getActivePatchDir() + "\n"
                + startupInfo.getReadableString());
    }



}
