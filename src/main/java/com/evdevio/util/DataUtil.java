package com.evdevio.util;

import com.evdevio.ble.data.ConvertUtils;

public class DataUtil {

    /**
     * Hex of every byte, space separated, as ConvertUtils writes it: {0x55, 0xA3} gives "55 A3".
     */
    public static String byteArrayToHex(byte[] data) {
        return ConvertUtils.toHexString(data);
    }
}
