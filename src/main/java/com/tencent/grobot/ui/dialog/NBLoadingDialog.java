/*
 * A dialog that cannot be cancelled, built from dialog_nb_loading; the caller updates its progress
 * bar and message view. Back presses reach the caller only through setOnBackClickListener.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.grobot.R;

/** Shown while a page's package downloads: progress in percent and a message. */
public class NBLoadingDialog extends Dialog {
    public interface OnBackClickListener {
        void onBackClick(NBLoadingDialog dialog, int keyCode);
    }

    private final ProgressBar progressBar;
    private final TextView messageView;

    public NBLoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nb_loading);
        // Without a back listener, neither back nor a touch outside closes it.
        setCancelable(false);
        progressBar = findViewById(R.id.progress_bar);
        messageView = findViewById(R.id.message_view);
    }

    /** Back does not close the dialog: it goes to the listener. */
    public void setOnBackClickListener(OnBackClickListener listener) {
        setOnKeyListener((dialog, keyCode, event) -> {
            // Only the key-up of back is taken; consuming it keeps the dialog's own back handling
            // from seeing it, so the listener runs once per press.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
            listener.onBackClick(this, keyCode);
            return true;
        });
    }

    public void setProgress(int percent) {
        // The value is not clamped here; it goes straight to the bar.
        progressBar.setProgress(percent);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
