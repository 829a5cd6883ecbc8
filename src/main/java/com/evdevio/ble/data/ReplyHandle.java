/*
 * Collects one reply per wait and times it out. startWait records the device and starts the
 * countdown, and initReply sizes a buffer. put appends bytes and, once the buffer is full, cancels
 * the timer and reports the array through ReplyHandleCallBack. If the countdown ends first, any
 * partial buffer is dropped and a timeout is reported for the same device.
 */
package com.evdevio.ble.data;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 收到返回数据处理
 */
public class ReplyHandle {
    public interface ReplyHandleCallBack {

        /**
         * 获取完整数据
         *
         * @param data
         */
        void onResult(String mac,byte[] data);

        /**
         * 获取数据超时
         *
         * @param mac
         */
        void onResultTimeOut(String mac);
    }

    private Context mContext;

    private MyCount countDownTimer;

    /**
     * Device of the current wait; the result and the timeout are both reported with it.
     */
    public String mMac;


    public ReplyHandle(Context mContext, long replyMills) {
        this.mContext = mContext;
        // Ticks every second only for logging; these anonymous overrides replace MyCount's empty
        // ones.
        countDownTimer = new MyCount(replyMills, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("CMD", "onTick" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                Log.i("CMD", "onFinish");
                if (mByteBuffer != null) {
                    mByteBuffer.clear();
                    mByteBuffer = null;
                }
                if (mReplyHandleCallBack != null) {
                    mReplyHandleCallBack.onResultTimeOut(mMac);
                }
            }

        };
    }

    private int mDataLength;
    public ByteBuffer mByteBuffer;

    public void startWait(String mac){
        mMac = mac;
        countDownTimer.start();
    }

    /**
     * 初始化字节存储
     *
     * @param dataLength
     */
    public void initReply(int dataLength) {
        this.mDataLength = dataLength;
        mByteBuffer = ByteBuffer.allocate(dataLength);
    }

    /**
     * 数据放入
     *
     * @param resultData
     */
    public void put(byte[] resultData) {
        // Bytes arriving before initReply, or after a completed reply, are dropped because the
        // buffer is null. ByteBuffer.put throws if the bytes exceed the remaining space.
        if (mByteBuffer != null)
            mByteBuffer.put(resultData);
        if (mByteBuffer != null && mByteBuffer.position() == mDataLength) {
            countDownTimer.cancel();
            // 此处解析 获取完整的数据
            if (mReplyHandleCallBack != null) {
                // 反馈数据
                mReplyHandleCallBack.onResult(mMac,mByteBuffer.array());
            }
            // The buffer is discarded after delivery, so the array given to the callback is not
            // reused by this handle.
            mByteBuffer.clear();
            mByteBuffer = null;
        }
    }

    private ReplyHandleCallBack mReplyHandleCallBack;

    public void setReplyHandleCallBack(ReplyHandleCallBack replyHandleCallBack) {
        mReplyHandleCallBack = replyHandleCallBack;
    }

    /**
     * 计时类
     */
    private class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    }
}
