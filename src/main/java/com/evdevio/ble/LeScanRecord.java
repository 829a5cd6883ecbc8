package com.evdevio.ble;

import com.evdevio.ble.data.ConvertUtils;

import java.nio.charset.StandardCharsets;

/**
 * A raw advertisement: a run of AD structures, each a length byte, a type byte and length - 1
 * bytes of data, ended by a zero length or the end of the bytes.
 */
public class LeScanRecord {
    private final byte[] bytes;

    public LeScanRecord(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * One line per AD structure, e.g. "Complete Local Name: XinDa-666"; names are shown as text,
     * other data in hex.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < bytes.length && bytes[i] != 0 && i + 1 + (bytes[i] & 0xFF) <= bytes.length) {
            int length = bytes[i] & 0xFF;
            int type = bytes[i + 1] & 0xFF;
            byte[] data = new byte[length - 1];
            System.arraycopy(bytes, i + 2, data, 0, data.length);
            switch (type) {
                case 0x01:
                    sb.append("Flags: ").append(ConvertUtils.toHexString(data));
                    break;
                case 0x08:
                    sb.append("Shortened Local Name: ").append(new String(data, StandardCharsets.UTF_8));
                    break;
                case 0x09:
                    sb.append("Complete Local Name: ").append(new String(data, StandardCharsets.UTF_8));
                    break;
                case 0xFF:
                    sb.append("Manufacturer Specific Data: ").append(ConvertUtils.toHexString(data));
                    break;
                default:
                    sb.append("Type 0x").append(ConvertUtils.toHexString((byte) type)).append(": ")
                            .append(ConvertUtils.toHexString(data));
            }
            sb.append('\n');
            i += length + 1;
        }
        return sb.toString();
    }
}
