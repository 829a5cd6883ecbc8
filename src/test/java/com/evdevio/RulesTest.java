/*
 * Robolectric tests of the rules below the screens: how data is cut into packets, the write queue
 * that sends one request at a time, how the connector reports a reply, a timeout or a write that
 * needs no reply, the trouble store, the setting value lists, and a SettingItem's index lookup.
 * Timed cases move Robolectric's main looper clock forward rather than waiting, except the queue
 * test that uses a real second thread.
 */
package com.evdevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdevio.bean.DataBuilder;
import com.evdevio.bean.ItemValue;
import com.evdevio.bean.LeDevice;
import com.evdevio.bean.SettingItem;
import com.evdevio.bean.Trouble;
import com.evdevio.ble.data.CMDConnector;
import com.evdevio.ble.data.CMDRequest;
import com.evdevio.ble.data.CMDWriteData;
import com.evdevio.ble.data.CmdCallBack;
import com.evdevio.ble.data.DataPacket;
import com.evdevio.db.TroubleDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The scan record is null; LeScanRecord treats null as no bytes, and nothing here reads it.
     */
    private static final LeDevice DEVICE = new LeDevice("XinDa-666", "C4:7F:0E:12:34:56", -60, null);

    @Test
    public void dataPacketsCarryThirteenPayloadBytesZeroFilledWithTheirXor() {
        // Payload bytes 1 to 15: each packet is AA AA, the type, 13 payload bytes and an XOR byte.
        // The first carries 1 to 13, whose XOR is 1; the second carries 14 and 15 padded with
        // eleven zeros, with XOR 14 ^ 15.
        byte[] data = new byte[15];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + 1);
        }
        List<DataPacket> packets = DataPacket.buildDataPacket((byte) 0xAA, (byte) 0xAA, (byte) 0x1A, data);
        assertEquals(2, packets.size());
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xAA, 0x1A, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 1},
                packets.get(0).getData());
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xAA, 0x1A, 14, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 14 ^ 15},
                packets.get(1).getData());
        // Exactly 13 bytes fit one packet, with no empty second packet after it.
        assertEquals(1, DataPacket.buildDataPacket((byte) 0, (byte) 0, (byte) 0, new byte[13]).size());
    }

    @Test
    public void requestsGoOutOneAtATimeInOrder() {
        List<Byte> written = new ArrayList<>();
        CMDRequest request = new CMDRequest();
        // The writer records only the write type, so the list shows the order in which requests
        // left the queue.
        request.setWriteCMD((writeType, replyType, device, packets, callBack) -> written.add(writeType));
        request.put(new CMDWriteData((byte) 0x1A, (byte) 0, DEVICE, null, null));
        request.put(new CMDWriteData((byte) 0x2A, (byte) 0xA4, DEVICE, null, null));
        // The second request is held while the first still waits for its reply.
        assertEquals(Arrays.asList((byte) 0x1A), written);
        // A reply for the device's MAC frees the queue, and the next request goes out at once.
        request.OnCMDReply(DEVICE.getMac());
        assertEquals(Arrays.asList((byte) 0x1A, (byte) 0x2A), written);
    }

    @Test
    public void aRequestQueuedDuringTheGapAfterAReplyGoesOutOnce() throws InterruptedException {
        List<Byte> written = new ArrayList<>();
        CMDRequest request = new CMDRequest();
        request.setWriteCMD((writeType, replyType, device, packets, callBack) -> written.add(writeType));
        request.put(new CMDWriteData((byte) 0x1A, (byte) 0, DEVICE, null, null));
        // The reply runs on another thread, and the 100 ms sleep lets it start before the second
        // put, so the put can arrive while the reply is handing over. 2A must then be written
        // exactly once, neither lost nor sent twice.
        Thread reply = new Thread(() -> request.OnCMDReply(DEVICE.getMac()));
        reply.start();
        Thread.sleep(100);
        request.put(new CMDWriteData((byte) 0x2A, (byte) 0xA4, DEVICE, null, null));
        reply.join();
        assertEquals(Arrays.asList((byte) 0x1A, (byte) 0x2A), written);
    }

    @Test
    public void theConnectorReportsTheAwaitedReplyATimeoutOrNoReplyNeeded() {
        List<String> heard = new ArrayList<>();
        CmdCallBack callBack = new CmdCallBack() {
            public void onError(String mac, int errorCode) {
                heard.add("error");
            }

            public void onSuccess(String mac) {
                heard.add("done");
            }

            public void onSuccess(String mac, byte[] data) {
                heard.add("reply " + Integer.toHexString(data[2] & 0xFF));
            }

            public void onTimeOut(String mac) {
                heard.add("timeout");
            }
        };
        CMDConnector connector = new CMDConnector(RuntimeEnvironment.getApplication());
        // Each write the connector makes is recorded as "write" among the callbacks, so their
        // order can be compared.
        connector.setWriteCMDDataOP((writeType, replyType, device, packets) -> heard.add("write"));
        connector.writeData(new CMDWriteData((byte) 0x2A, (byte) 0xA4, DEVICE, null, callBack));
        // Byte 2 is the reply type: A1 is not the A4 being awaited and is ignored, while A4
        // completes the write with onSuccess(mac, data), heard as "reply a4".
        connector.putReplyData(new byte[]{0x55, 0x55, (byte) 0xA1});
        connector.putReplyData(new byte[]{0x55, 0x55, (byte) 0xA4});
        ShadowLooper.idleMainLooper();
        connector.writeData(new CMDWriteData((byte) 0x2A, (byte) 0xA4, DEVICE, null, callBack));
        // No reply comes within five seconds of looper time, so the second write must end in
        // onTimeOut.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A reply type of 0 means no reply is awaited, so onSuccess(mac) follows the write; all
        // told the heard list reads write, reply a4, write, timeout, write, done.
        connector.writeData(new CMDWriteData((byte) 0x3A, (byte) 0, DEVICE, null, callBack));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("write", "reply a4", "write", "timeout", "write", "done"), heard);
    }

    @Test
    public void troublesComeNewestFirstUpToTheCountForTheirMacOnly() {
        // Each add is followed by one second of looper time so the stored times differ. Asking for
        // two rows of DEVICE's MAC must give D then B: C has another MAC and A is only third
        // newest. A null MAC must match no rows.
        TroubleDao dao = new TroubleDao(RuntimeEnvironment.getApplication());
        String[][] rows = {{"A", DEVICE.getMac()}, {"B", DEVICE.getMac()}, {"C", "11:22:33:44:55:66"}, {"D", DEVICE.getMac()}};
        for (String[] row : rows) {
            Trouble trouble = new Trouble();
            trouble.setTrouble(row[0]);
            trouble.setMac(row[1]);
            dao.addTrouble(trouble);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        List<Trouble> newest = dao.getTroubles(DEVICE.getMac(), 2);
        assertEquals(2, newest.size());
        assertEquals("D", newest.get(0).getTrouble());
        assertEquals("B", newest.get(1).getTrouble());
        assertTrue(newest.get(0).getTime() > newest.get(1).getTime());
        assertTrue(dao.getTroubles(null, 5).isEmpty());
    }

    private static void assertItem(String name, int value, ItemValue item) {
        assertEquals(name, item.name);
        assertEquals((byte) value, item.value);
    }

    @Test
    public void settingListsCarryTheirBytes() {
        // 108 entries, the first being the default with value 0; the expected bytes are written in
        // binary to match how the list builds them.
        List<ItemValue> match = DataBuilder.getMachineMatch();
        assertEquals(108, match.size());
        assertItem("默认", 0, match.get(0));
        assertItem("1-A-2", 0b00000001, match.get(1));
        assertItem("1-B-1", 0b00000100, match.get(3));
        assertItem("2-A-3", 0b01000010, match.get(20));
        assertItem("6-F-3", 0b00111010, match.get(107));

        // Half-volt steps from 26 to 33 inclusive give 15 entries, and each value is twice the
        // voltage: 26.5 gives 53 and 33.0 gives 66.
        List<ItemValue> halfVolts = DataBuilder.getLowV2(26, 33);
        assertEquals(15, halfVolts.size());
        assertItem("26.0", 52, halfVolts.get(0));
        assertItem("26.5", 53, halfVolts.get(1));
        assertItem("33.0", 66, halfVolts.get(14));
        // The list opens with the no-protection entry of value 0 and ends at 127.0, value 254, the
        // same doubling.
        List<ItemValue> protection = DataBuilder.getLowV(50);
        assertItem("无", 0, protection.get(0));
        assertItem("127.0", 254, protection.get(protection.size() - 1));

        // Index 31 is "-1" with value 0xFF, the byte that also reads as -1 in two's complement.
        assertItem("-1", 0xFF, DataBuilder.getAngularSpeed().get(31));
        assertEquals(31, DataBuilder.getXElectricLimit().size());
        assertItem("+16", 1, DataBuilder.getStart().get(16));
        assertItem("5%", 6, DataBuilder.getSpeed().get(0));
        assertItem("100%", 128, DataBuilder.getGearSpeed().get(75));
    }

    @Test
    public void aSettingFindsTheFirstMatchingEntryAndFallsBackToTheFirst() {
        // Two entries share 0x20, so getSelectIndex must return the first (1, not 2); an unknown
        // byte falls back to 0, and setDefaultValue reads "00100000" as binary 0x20, giving 1.
        SettingItem item = new SettingItem(1, "label")
                .addValue(new ItemValue("a", (byte) 0x10))
                .addValue(new ItemValue("b", (byte) 0x20))
                .addValue(new ItemValue("c", (byte) 0x20));
        assertEquals(0, item.getDefaultSelectIndex());
        assertEquals(1, item.getSelectIndex((byte) 0x20));
        assertEquals(0, item.getSelectIndex((byte) 0x30));
        assertEquals(1, item.setDefaultValue("00100000").getDefaultSelectIndex());
    }
}
