package com.evdevio.ble.data;

/**
 * 请求命令返回接口
 */

public abstract class CmdCallBack {

    /**
     * 发送指令错误失败回调
     */
    public abstract void onError(String mac,int errorCode);

    /**
     * 发送指令成功不等待接受数据直接回调
     */
    public abstract void onSuccess(String mac);

    /**
     * 收到数据直接返回
     */
    public abstract void onSuccess(String mac,byte[] replayData);

    /**
     * 发送指令接收数据超时回调
     */
    public abstract void onTimeOut(String mac) ;


}
