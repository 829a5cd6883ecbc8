package com.evdevio.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows text followed by the string resource, e.g. a MAC and "连接成功".
     */
    public static void showMsg(Context context, int stringId, String text) {
        Toast.makeText(context, text + context.getString(stringId), Toast.LENGTH_SHORT).show();
    }
}
