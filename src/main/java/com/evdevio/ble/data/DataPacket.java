/*
 * Builds fixed 17-byte packets. Each has three header bytes (two id bytes and the command type),
 * up to 13 payload bytes padded with zeros, and an XOR checksum in the last byte. buildDataPacket
 * splits a payload into 13-byte chunks and makes one packet per chunk with the same header.
 */
package com.evdevio.ble.data;

import java.util.ArrayList;
import java.util.List;

/**
 *  数据包格式
 */
public class DataPacket {
    public static final int DATA_LEN = 17; // 总长
    public static final int ENCRYPT_LEN = 1; // 校验码所占长度
    public static final int HEAD_LEN = 3; // 数据头

    public byte idHead;
    public byte idSecond;
    public byte type; // 指令类型
    private byte encrypt; // 校验码
    private byte[] pData = new byte[DATA_LEN]; // 存储数据

    /**
     * buildDataPacket, the only caller shown, never passes more than 13 bytes, so the length check
     * does not fire from there.
     */
    private void setData(byte idHead, byte idSecond, byte type, byte[] data) {
        if (data != null && data.length > 13)  // 单个消息 最长是13个字符
            throw new IllegalArgumentException("the first data len is too long please check data ");
        this.idHead = idHead;
        this.idSecond = idSecond;
        this.type = type;
        pData[0] = idHead;
        pData[1] = idSecond;
        pData[2] = type;
        if (data != null) {
            System.arraycopy(data, 0, pData, HEAD_LEN, data.length);
        }

        // 计算异或
        for (int i =HEAD_LEN; i < DATA_LEN -ENCRYPT_LEN; i++) {
            encrypt ^= pData[i];
        }
        pData[DATA_LEN-ENCRYPT_LEN] = encrypt;
    }

    private byte getEncrypt() {
        return encrypt;
    }

    public byte[] getData() {
        // Returns the internal array itself, so writes to it change this packet.
        return pData;
    }

    /**
     * 根据条件构建包数据
     *
     * @param head
     * @param second
     * @param cmd
     * @param allData
     * @return
     */
    public static List<DataPacket> buildDataPacket(byte head, byte second, byte cmd, byte[] allData) {
        int startIndex = 0;
        int endIndex = 0;
        List<DataPacket> dataPackets = new ArrayList<>();
        while (true) {
            // Each loop takes the next 13 bytes or the remainder: 30 bytes give chunks of 13, 13
            // and 4, and exactly 26 give two full ones. An empty array gives an empty list;
            // allData must not be null.
            if (endIndex >= allData.length)
                break;
            byte[] chunk;
            endIndex += DATA_LEN - HEAD_LEN - ENCRYPT_LEN; // 后续每个包的长度为 总长度 - 指令消息头长度(无数据长度) - 校验码的长度 = 13 个字符长度
            if (endIndex < allData.length) {
                byte[] first = new byte[DATA_LEN - HEAD_LEN - ENCRYPT_LEN];
                System.arraycopy(allData, startIndex, first, 0, DATA_LEN - HEAD_LEN - ENCRYPT_LEN);
                chunk = first;
            } else {
                byte[] last = new byte[allData.length - startIndex]; // 剩余不足 13 个 即最后一条数据
                System.arraycopy(allData, startIndex, last, 0, allData.length - startIndex);
                chunk = last;
            }
            DataPacket pBody = new DataPacket();
            pBody.setData(head, second, cmd, chunk);
            dataPackets.add(pBody);
            startIndex = endIndex;
        }
        return dataPackets;
    }

}
