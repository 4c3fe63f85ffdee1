package com.ralvinor.scale.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's dialogs: a plain Dialog with the given theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
