package com.evdevio.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class HandlerUtil {

    /**
     * Posts a message with what and data; the handler reads it later on its own thread.
     */
    public static void handleMsg(Handler handler, int what, Bundle data) {
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
