/*
 * Shows a dialog anchored to the bottom of the screen that closes on a tap outside it, with two
 * buttons. One button dismisses the dialog and starts a purchase of a fixed product through
 * AppSdk. The other dismisses it and starts loading an ad for a fixed placement. The static field
 * holds the most recently shown dialog, which dismiss() closes only while it is still showing.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.com.R;

public class FloatingWindow {
    /**
     * Replaced on every show() call, so an earlier dialog is no longer reachable through
     * dismiss().
     */
    private static Dialog dialog;

    public static void show(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.layout_floating_window);
        dialog.setTitle("Test Window");
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A fully transparent window, so only the layout's own background is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setCanceledOnTouchOutside(true);
        // Wraps the window to the layout's content size instead of the dialog's default width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // the buttons close their own dialog, not a later one that show() has put in the field
        final Dialog shown = dialog;
        // Despite its id, this button also starts a purchase after dismissing.
        Button buyButton = dialog.findViewById(R.id.buttonClose);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shown.dismiss();
                AppSdk.getInstance().jsCallPurchaseProduct("com.foresttreasure.6", "orderid_1_uid", "");
            }
        });

        Button adButton = dialog.findViewById(R.id.buttonAnother);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shown.dismiss();
                AppSdk.getInstance().jsCallStartLoadNewAd("google_6");
            }
        });

        dialog.show();
    }

    public static void dismiss()
    {
        // Does nothing before the first show(), when the field is null, or once the dialog is
        // already closed.
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
