/*
 * Serial command queue: commands wait in a blocking queue, and only the head is ever being
 * written. put starts sending when the queue was empty. OnCMDReply, called after each outcome,
 * removes the head, pauses 300 ms and sends the new head through WriteCMD.
 */
package com.evdevio.ble.data;

import android.util.Log;

import com.evdevio.bean.LeDevice;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CMDRequest {

    public interface WriteCMD {
        void onWriteData(byte writeType, byte replyType, LeDevice device, List<DataPacket> dataPackets, CmdCallBack cmdCallBack);
    }

    /**
     * The head stays in the queue until its outcome arrives, so a non-empty queue means a command
     * is in flight.
     */
    private BlockingQueue<CMDWriteData> blockingQueue = new LinkedBlockingQueue<>();

    private WriteCMD mWriteCMD;

    public CMDRequest() {

    }

    public void setWriteCMD(WriteCMD writeCMD) {
        this.mWriteCMD = writeCMD;
    }

    /**
     * 请求队列
     *
     * @param writeData
     */
    public synchronized void put(CMDWriteData writeData) {
        try {
            blockingQueue.put(writeData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A size of one means the queue was empty, so nothing is in flight and the new command
        // must be sent now; larger sizes wait for OnCMDReply.
        if (blockingQueue.size() == 1) {
            writeNextCmd();
        }
    }

    /**
     *  队列性请求
     */
    public void writeNextCmd() {
        CMDWriteData writeData = blockingQueue.peek();
        if (writeData != null) {
            Log.i("CMD", "writeCmd "+" mac: "+writeData.device.getMac()+"协议name:"+ ConvertUtils.toHexString(writeData.writeType));
            mWriteCMD.onWriteData(writeData.writeType, writeData.replyType,writeData.device, writeData.dataPackets, writeData.getCMDCallBack());
        }
    }

    /**
     * 命令完成回调 取出当前命令并发送下一条
     */
    public synchronized void OnCMDReply(String mac) {
        Log.i("CMD", "OnCMDReply mac: "+mac);

        try {
            // take blocks if the queue is empty; the 300 ms sleep below runs on the caller's
            // thread before the next write.
            blockingQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
       writeNextCmd();
    }
}
