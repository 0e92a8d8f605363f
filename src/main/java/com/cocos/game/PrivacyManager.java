/*
 * Gates game start on a one-time privacy consent stored in SharedPreferences. checkPrivacyPolicy
 * reads the stored flag. If the flag is absent or false, it shows a dialog that cannot be
 * dismissed and renders the HTML notice in a WebView; otherwise it starts the game directly.
 * Agreeing saves the flag and starts the game through AppActivity.app.OnActivityCreate, while
 * refusing ends the process.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

public class PrivacyManager implements DialogInterface.OnClickListener {

    /**
     * HTML rendered by the WebView: the br tags give line breaks and the two anchors link to the
     * agreement and policy pages.
     */
    final String privacyText = "感谢您的信任和使用。<br>" +
            "1. 您在使用我们的产品或服务时，我们可能会收集和使用您的下列相关信息：<br>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;存储-用于缓存图片数据，但不会主动读取您的存储数据；<br>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;设备-用于获取(OAID、AndroidID、MEID、IMSI、IMEI、MAC、SIM、设备序列号、传感器信息、软件安装列表)等设备识别符以保障App正常数据统计和安全风控；<br>" +
            "&nbsp;&nbsp;&nbsp;&nbsp;位置信息-用于帮助您查找附近的群组，以及提供基于地里位置的推送服务。<br>" +
            "2. 在使用我们的产品或服务时，您有权访问、更正、删除您的个人信息，您也可以更改您的授权范围，或注销账号。<br>" +
            "3. 我们非常重视用户的隐私和个人信息保护，欢迎您点击查看<a href=\"http://203.0.113.10/service.html\">《用户协议》</a>和" +
            "<a href=\"http://203.0.113.10/privacy.html\">《隐私政策》</a>。" +
            "4. 请点击“同意”开始使用我们的产品和服务。";

    private final Context context;
    public PrivacyManager(Context context)
    {
        this.context = context;
    }

    public void checkPrivacyPolicy()
    {
        if (!GetPrivacyAccept())
        {
            ShowPrivacyDialog();
        }
        else
        {
            EnterGame();
        }
    }

    private void ShowPrivacyDialog()
    {
        final WebView webView = new WebView(context); // 隐私协议
        webView.loadData(privacyText, "text/html; charset=utf-8", "UTF-8");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside taps cannot close it, so the user must pick a button; otherwise
        // the game would neither start nor exit.
        builder.setCancelable(false);
        builder.setView(webView);
        builder.setTitle("隐私协议");
        builder.setNegativeButton("拒绝", this);
        builder.setPositiveButton("同意", this);

        AlertDialog dialog = builder.create();
        dialog.show();

        // 重新设置dialog的宽高，单位是像素
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        // Height is 500 density-independent pixels converted to pixels, e.g. 1000 px at density
        // 2.0; width is 80% of the screen, e.g. 864 px on a 1080 px screen.
        int height = (int) (500 * context.getResources().getDisplayMetrics().density);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current attributes so that only the width and height change.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        params.height = height;

        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        switch(which) {
            // 点击了【拒绝】
            case AlertDialog.BUTTON_NEGATIVE:
                // Ends the whole process without saving anything, so the dialog appears again on
                // the next launch.
                System.exit(0);
                break;
            // 点击了【同意】
            case AlertDialog.BUTTON_POSITIVE:
                Log.i("loop_taptap", "隐私弹窗确认");
                // Saved before entering the game so that later checkPrivacyPolicy calls skip the
                // dialog.
                SetPrivacyAccept(true);
                EnterGame();
                break;
            default:
                break;
        }
    }

    private void EnterGame()
    {
        AppActivity.app.OnActivityCreate();
    }

    private void SetPrivacyAccept(boolean accept)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PrivacyAcceptedKey", accept);
        // apply() writes to disk asynchronously, but the in-memory value is visible to
        // GetPrivacyAccept right away.
        editor.apply();
    }

    private boolean GetPrivacyAccept()
    {
        SharedPreferences prefs = context.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install shows the dialog.
        return prefs.getBoolean("PrivacyAcceptedKey", false);
    }
}
