/*
 * Shows a full-screen disclaimer that has to be answered with one of two buttons. Back press and
 * outside touches are turned off, and each button runs its optional callback before closing the
 * dialog with cancel().
 */
package com.ralvinor.scale.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvinor.scale.R;

public class DisclaimerDialog extends BaseDialog {

    private TextView agree, disagree;

    private Callback mAgreeListener;
    private Callback mDisagreeListener;

    public DisclaimerDialog(Activity activity, int theme, Callback agreeListener, Callback disagreeListener) {
        super(activity, theme);
        mAgreeListener = agreeListener;
        mDisagreeListener = disagreeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come first so the lookups below find the two buttons.
        setContentView(R.layout.dialog_disclaimer);
        agree = (TextView) findViewById(R.id.btn_agree);
        disagree = (TextView) findViewById(R.id.btn_disagree);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setup();
    }

    private void setup() {
        // Without these two calls the user could close the dialog without choosing, and neither
        // callback would run.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the dialog still closes.
                if (mAgreeListener != null) mAgreeListener.onClick();
                cancel();
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisagreeListener != null) mDisagreeListener.onClick();
                cancel();
            }
        });
    }

    /**
     * Supplied by the caller for each button; onClick runs right before the dialog is cancelled.
     */
    public static abstract class Callback {
        public abstract void onClick();
    }
}
