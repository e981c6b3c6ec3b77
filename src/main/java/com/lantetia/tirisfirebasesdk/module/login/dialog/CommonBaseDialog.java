package com.lantetia.tirisfirebasesdk.module.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/** A dialog made from a layout, set up by chained calls, that reports clicks on chosen views. */
public class CommonBaseDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, int viewID);
    }

    private final View contentView;

    private CommonBaseDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);
    }

    public static CommonBaseDialog showDialog(Context context, int layoutId) {
        return new CommonBaseDialog(context, layoutId);
    }

    /** Places the window by gravity, kept the given pixels from the screen's edges. */
    public CommonBaseDialog setDialogLocation(int gravity, int left, int top, int right, int bottom) {
        getWindow().setGravity(gravity);
        getWindow().getDecorView().setPadding(left, top, right, bottom);
        return this;
    }

    public CommonBaseDialog setSize(int width, int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
        return this;
    }

    public CommonBaseDialog setOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Clicks on the views with these ids reach the listener; ids the layout lacks are passed over. */
    public CommonBaseDialog setViewListener(final OnCloseListener listener, int... viewIds) {
        for (final int id : viewIds) {
            View view = contentView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(v -> listener.onClick(CommonBaseDialog.this, id));
            }
        }
        return this;
    }

    public View getView(int viewId) {
        return contentView.findViewById(viewId);
    }

    public CommonBaseDialog setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
