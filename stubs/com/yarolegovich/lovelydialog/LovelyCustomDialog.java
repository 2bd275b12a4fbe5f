/*
 * Stand-in for LovelyDialog's LovelyCustomDialog, which is not served here: a dialog with a
 * coloured top bar holding an icon, above the caller's view.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Lays out only a bare icon bar, at least 56 dp tall, above the view given to setView, with none
 * of the library's title or message setters; setListener needs setView called first.
 */
public class LovelyCustomDialog {
    private final Context context;
    private final Dialog dialog;
    private final LinearLayout root;
    private final ImageView top;
    private View view;

    public LovelyCustomDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        top = new ImageView(context);
        top.setMinimumHeight((int) (56 * context.getResources().getDisplayMetrics().density));
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
    }

    public LovelyCustomDialog setView(View view) {
        if (this.view != null) {
            root.removeView(this.view);
        }
        this.view = view;
        root.addView(view);
        return this;
    }

    public LovelyCustomDialog setIcon(int iconRes) {
        top.setImageResource(iconRes);
        return this;
    }

    public LovelyCustomDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyCustomDialog setListener(int viewId, View.OnClickListener listener) {
        view.findViewById(viewId).setOnClickListener(listener);
        return this;
    }

    public LovelyCustomDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
