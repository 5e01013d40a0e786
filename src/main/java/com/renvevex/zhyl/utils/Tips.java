/*
 * Shows short or long toasts through the one shared instance. On the main thread the toast is
 * shown at once; from any other thread it is posted to the main looper first.
 */
package com.renvevex.zhyl.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvevex.zhyl.App;

/**
 * 提示,可在任意线程中调用
 */
public class Tips {
    public static Tips instance = new Tips();

    private Tips() {
    }

    public void tipShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public void tipLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private void show(final String msg, final int duration) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), msg, duration).show();
            }
        };
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
