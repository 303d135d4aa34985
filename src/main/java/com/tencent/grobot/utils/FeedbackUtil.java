/*
 * Builds and shows an AlertDialog with one text field plus cancel and submit buttons. Submit wraps
 * the text in a JSON object and passes it to JNIManager.reportEvent. Like any dialog, it must be
 * shown from the activity's UI thread.
 */
package com.tencent.grobot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.tencent.grobot.jni.JNIManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback dialog a shake opens: what the user writes is reported to the game as a
 * "feedback" event.
 */
public class FeedbackUtil {

    public static void ShowFeedbackDialog(Activity activity) {
        final EditText input = new EditText(activity);
        input.setHint("请描述遇到的问题");
        new AlertDialog.Builder(activity)
                .setTitle("问题反馈")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", (dialog, which) -> {
                    String content = input.getText().toString();
                    // Empty text reports nothing; the dialog still closes, because AlertDialog
                    // buttons dismiss it.
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    try {
                        // JSONObject escapes the text, so a typed quote becomes \" inside
                        // {"content":"..."}.
                        JNIManager.reportEvent("feedback", new JSONObject().put("content", content).toString());
                    } catch (JSONException e) {
                        // a string value always goes into a JSON object
                    }
                })
                .show();
    }
}
