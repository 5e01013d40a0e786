package com.renvevex.zhyl.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.renvevex.zhyl.interfaces.SelectTwoListener;

public class DialogUtil {

    /**
     * 两项选择对话框,选中一项后关闭(dismiss)
     */
    public static Dialog selectTwoDialog(Activity activity, String title, String first, String second, final SelectTwoListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(new String[]{first, second}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            listener.onSelectFirst();
                        } else {
                            listener.onSelectSecond();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
