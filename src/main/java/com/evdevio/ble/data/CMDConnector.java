/*
 * Sends queued BLE commands one at a time and routes each reply or timeout back to the caller's
 * CmdCallBack. CMDRequest holds the queue and calls onWriteData for its head command. This class
 * passes the command to the WriteCMDDataOP for the actual write. It then either starts
 * ReplyHandle's timer or, when no reply is expected, posts an immediate completion. Incoming bytes
 * enter through putReplyData, are assembled by ReplyHandle and come back via onResult or
 * onResultTimeOut. Every outcome is posted to the handler, which runs the callback and then calls
 * OnCMDReply so the next queued command is sent.
 */
package com.evdevio.ble.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdevio.bean.LeDevice;
import com.evdevio.util.DataUtil;

import java.util.List;

/**
 * 命令代理 实现发送并接收回调
 */
public class CMDConnector implements ReplyHandle.ReplyHandleCallBack, CMDRequest.WriteCMD {
    /**
     * Implemented by the layer that performs the actual BLE write; it receives the fields of the
     * queued CMDWriteData unchanged.
     */
    public interface WriteCMDDataOP {
        void onWriteCMDData(byte writeType, byte replyType, LeDevice device, List<DataPacket> dataPackets);
    }

    private WriteCMDDataOP mWriteCMDDataOP;

    private ReplyHandle mReplyHandle;

    /**
     * Callback of the command in flight; it is replaced on each onWriteData, so outcomes go to the
     * most recently sent command.
     */
    public CmdCallBack mCurrentCallBack;

    public CMDRequest mCmdRequest;


    /**
     * Reply type of the command in flight; putReplyData drops incoming data whose type byte
     * differs.
     */
    private byte mReplyType; // 返回类型


    public CMDConnector(Context context) {
        // A reply must be complete within 5000 ms of startWait, or onResultTimeOut fires.
        mReplyHandle = new ReplyHandle(context, 5 * 1000);
        mCmdRequest = new CMDRequest();
        // Both links are needed: without them CMDRequest could not trigger writes and ReplyHandle
        // results would not reach this class.
        mCmdRequest.setWriteCMD(this);
        mReplyHandle.setReplyHandleCallBack(this);
    }

    public ReplyHandle getReplyHandle() {
        return mReplyHandle;
    }



    /**
     * 请求指令接口
     *
     * @param cmdWriteData
     */
    public void writeData(CMDWriteData cmdWriteData) {
        mCmdRequest.put(cmdWriteData);
    }


    public void setWriteCMDDataOP(WriteCMDDataOP writeCMDDataOP) {
        mWriteCMDDataOP = writeCMDDataOP;
    }

    /**
     * 接收数据回调
     *
     * @param mac
     * @param resultData
     */
    @Override
    public void onResult(String mac, byte[] resultData) {
        Log.i("CMD", "onResult mac " + mac + " resultData:" + DataUtil.byteArrayToHex(resultData));
        // Posting instead of calling the callback directly moves delivery onto the handler's
        // thread; what=1 marks received data.
        Message msg = handler.obtainMessage();
        msg.obj = new ResultMsg(mac, resultData);
        msg.what = 1;
        handler.sendMessage(msg);
    }


    /**
     * 获取数据超时回调
     *
     * @param mac
     */
    @Override
    public void onResultTimeOut(String mac) {
        Log.i("CMD", "onResultTimeOut mac" + mac);

        Message msg = handler.obtainMessage();
        // 发送一个空数据
        msg.obj = new ResultMsg(mac,null);
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * 放入收到的回复数据
     *
     * @param replyData
     */
    public void putReplyData(byte[] replyData) {
        // Data arriving while no command awaits a reply is dropped. Byte 2 is compared because
        // DataPacket places the type at index 2, so replyData needs at least three bytes.
        if (mCurrentWaitResult) {
            // 返回类型与设定的返回类型一致时
            if (replyData[2] == mReplyType) {
                // The buffer is sized to this one packet, so the put below fills it exactly and
                // ReplyHandle delivers it at once: a 17-byte reply gives a 17-byte buffer at
                // position 17.
                mReplyHandle.initReply(replyData.length);

                mReplyHandle.put(replyData);
            }
        }
    }


    // 请求任务

    /**
     * 请求命令接口方法
     *
     * @param writeType
     * @param replyType
     * @param device
     * @param dataPackets
     * @param cmdCallBack
     */
    @Override
    public void onWriteData(byte writeType, byte replyType, LeDevice device, List<DataPacket> dataPackets, CmdCallBack cmdCallBack) {
        // mReplyType is updated only when a writer is set; without one nothing is written, but the
        // wait below still starts.
        if (mWriteCMDDataOP != null) {
            mWriteCMDDataOP.onWriteCMDData(writeType, replyType, device, dataPackets);
            // 记录下发送数据时的返回类型
            mReplyType = replyType;
        }
        mCurrentCallBack = cmdCallBack;
        this.mCurrentWaitResult = true;

        Log.i("CMD", "replyType "+replyType);

        // 有返回结果 等待回复
        if (replyType != 0x00) {
            mReplyHandle.startWait(device.getMac());
        } else {
            // 没有返回结果
            Message msg = handler.obtainMessage();
            // 发送一个空数据
            msg.obj = new ResultMsg(device.getMac(), null);
            msg.what = 3;
            handler.sendMessage(msg);


        }
    }




    /**
     * Set in onWriteData and cleared by the handler once any outcome is dispatched; it gates
     * putReplyData.
     */
    public boolean mCurrentWaitResult = false; // 等待命令标志

    /**
     * 返回数据实体
     */
    public class ResultMsg {
        public String mac;
        public byte[] resultData;


        public ResultMsg(String mac, byte[] resultData) {
            this.mac = mac;
            this.resultData = resultData;
        }
    }


    /**
     * 结果分发处理 1:收到数据 2:超时 3:无需回复
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResultMsg resMsg = (ResultMsg) msg.obj;
            String mac = resMsg.mac;
            // Cleared before the callback so putReplyData ignores stray data from now on; every
            // case then calls OnCMDReply, which removes the finished command and sends the next.
            mCurrentWaitResult = false;
            switch (msg.what) {
                case 3:
                    if (mCurrentCallBack != null) {
                        mCurrentCallBack.onSuccess(mac);
                    }
                    mCmdRequest.OnCMDReply(mac);
                    break;
                case 1:
                    byte[] resultData = resMsg.resultData;
                    if (mCurrentCallBack != null) {
                        mCurrentCallBack.onSuccess(mac, resultData);
                    }
                    mCmdRequest.OnCMDReply(mac);
                    break;
                case 2:

                    if (mCurrentCallBack != null) {
                        mCurrentCallBack.onTimeOut(mac);
                    }
                    mCmdRequest.OnCMDReply(mac);
                    break;
            }

        }
    };

}
