/*
 * Holds one queued command: its write and reply type bytes, the target device, its packets and the
 * callback that receives the outcome.
 */
package com.evdevio.ble.data;

import com.evdevio.bean.LeDevice;

import java.util.List;

/**
 * 写命令实体指令
 */
public class CMDWriteData {

    public LeDevice device;

    public byte writeType;
    /**
     * 0x00 means no reply is awaited; any other value must match byte 2 of the reply.
     */
    public byte replyType;
    public List<DataPacket> dataPackets;

    private CmdCallBack cmdCallBack;

    public CMDWriteData(byte writeType,byte replyType, LeDevice device, List<DataPacket> dataPackets, CmdCallBack cmdCallBack) {
        this.device = device;
        this.dataPackets = dataPackets;
        this.cmdCallBack = cmdCallBack;
        this.writeType = writeType;
        this.replyType = replyType;
    }

    public void setCMDCallBack(CmdCallBack cmdCallBack) {
        this.cmdCallBack = cmdCallBack;
    }

    public CmdCallBack getCMDCallBack() {
        return cmdCallBack;
    }

}
