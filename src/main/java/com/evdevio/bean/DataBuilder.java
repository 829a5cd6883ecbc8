/*
 * Builds the option lists for setting pickers as ItemValue pairs of a display label and an encoded
 * byte. Each static method makes one list over a fixed or caller-given range. Several put a
 * zero-valued "none" or "default" entry first. The rest encode each step by scaling, by sign or by
 * bit packing before the byte is stored.
 */
package com.evdevio.bean;

import com.evdevio.ble.data.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class DataBuilder {

    /**
     * 启动
     */
    public static List<ItemValue> getStart() {
        List<ItemValue> data = new ArrayList<>();
        data.add(new ItemValue("无", (byte) 0));
        for (int i = 1; i <= 16; i++) {
            // Labels count up while values count down: "+1" stores 16 and "+16" stores 1, which
            // leaves 0 only for the leading entry.
            data.add(new ItemValue("+" + i, ConvertUtils.loUint16(17 - i)));
        }
        return data;
    }

    /**
     * 速度斜率
     */
    public static List<ItemValue> getSpeed() {
        List<ItemValue> data = new ArrayList<>();
        for (int i = 5; i <= 100; i += 1) {
            // Percent is scaled to 128ths with integer division, so 5% gives 640/100 = 6 and 100%
            // gives 128.
            data.add(new ItemValue(i + "%", ConvertUtils.loUint16(i * 128 / 100)));
        }
        return data;
    }

    /**
     * 挡位速度
     */
    public static List<ItemValue> getGearSpeed() {
        List<ItemValue> data = new ArrayList<>();
        for (int i = 25; i <= 125; i += 1) {
            // The same 128ths scaling over 25% to 125%, so 25% stores 32 and 125% stores 160.
            data.add(new ItemValue(i + "%", ConvertUtils.loUint16(i * 128 / 100)));
        }
        return data;
    }

    /**
     * 输入范围
     */
    public static List<ItemValue> getRangeStrings(int start, int end, String label) {
        List<ItemValue> data = new ArrayList<>();
        // The list is empty when start exceeds end, and each label is the number with the caller's
        // suffix appended.
        for (int i = start; i <= end; i += 1) {
            data.add(new ItemValue(i + label, ConvertUtils.loUint16(i)));
        }
        return data;
    }

    /**
     * 主机匹配
     */
    public static List<ItemValue> getMachineMatch() {
        List<ItemValue> data = new ArrayList<>();
        data.add(new ItemValue("默认", (byte) 0));

        for (int i =1; i <= 107; i++) {
            String label ="";
            String hundredsBits="";
            String tensLetter="";
            String hundreds="";
            String tensBits="";
            String onesDigit="";
            String onesBits="";

            // Each i from 1 to 107 is split into three parts: i/18+1 gives 1 to 6, i%18/3 gives 0
            // to 5 for letters A to F, and i%3 gives the last digit. The three fixed-width codes
            // join into an 8-character bit string. For example, i=1 gives label 1-A-2 with bits
            // 00000001, and i=107 gives 6-F-3 with 00111010.
            hundreds=String.valueOf((i / 18 + 1));//百位
            //百位映射为3位编码
            switch (Integer.parseInt(hundreds)){
                case 1:
                    hundredsBits="000";
                    break;
                case 2:
                    hundredsBits="010";
                    break;
                case 3:
                    hundredsBits="101";
                    break;
                case 4:
                    hundredsBits="011";
                    break;
                case 5:
                    hundredsBits="100";
                    break;
                case 6:
                    hundredsBits="001";
                    break;
            }

            int tens  =i % 18/3;
            //十位A-F映射为3位编码
            switch (tens) {
                case 0:
                    tensLetter = "A";
                    tensBits="000";
                    break;
                case 1:
                    tensLetter = "B";
                    tensBits="001";
                    break;
                case 2:
                    tensLetter = "C";
                    tensBits="010";
                    break;
                case 3:
                    tensLetter = "D";
                    tensBits="100";
                    break;
                case 4:
                    tensLetter = "E";
                    tensBits="101";
                    break;
                case 5:
                    tensLetter = "F";
                    tensBits="110";
                    break;
            }

            // Remainder 0 maps to digit 1, so the labels run 1-A-2, 1-A-3, 1-B-1 and so on.
            int ones =i % 3;
            //个位1-3映射为2位编码
            switch (ones) {
                case 0:
                    onesDigit = "1";
                    onesBits="00";
                    break;
                case 1:
                    onesDigit = "2";
                    onesBits="01";
                    break;
                case 2:
                    onesDigit = "3";
                    onesBits="10";
                    break;
            }

            label = hundreds+"-"+tensLetter+"-"+onesDigit ;

            String value=hundredsBits + tensBits + onesBits;

            data.add(new ItemValue(label, ConvertUtils.bit2byte(value)));
        }
        return data;
    }


    /**
     * 角度斜率
     */
    public static List<ItemValue> getAngularSpeed() {
        List<ItemValue> data = new ArrayList<>();
        data.add(new ItemValue("默认", (byte) 0));
        for (int i = 1; i <= 30; i += 1) {
            data.add(new ItemValue("+" + i, (byte) (i & 0xff)));
        }
        // Negative steps are stored as two's-complement bytes, so -1 becomes 0xFF and -30 becomes
        // 0xE2. With the default entry the list has 61 items.
        for (int i = -1; i >= -30; i -= 1) {
            data.add(new ItemValue(i + "", (byte) (i & 0xff)));
        }
        return data;
    }

    /**
     * 转折电流
     */
    public static List<ItemValue> getElectricLimit() {
        List<ItemValue> data = new ArrayList<>();
        data.add(new ItemValue("默认", (byte) 0));
        // Uses the same signed encoding for +1 to +20 and -1 to -20, which gives 41 items.
        for (int i = 1; i <= 20; i += 1) {
            data.add(new ItemValue("+" + i, (byte) (i & 0xff)));
        }
        for (int i = -1; i >= -20; i -= 1) {
            data.add(new ItemValue(i + "", (byte) (i & 0xff)));
        }
        return data;
    }
    /**
     * X转折电流
     */
    public static List<ItemValue> getXElectricLimit() {
        List<ItemValue> data = new ArrayList<>();
        data.add(new ItemValue("默认", (byte) 0));
        // The positive side stops at +10 while the negative side reaches -20, so the list has 31
        // items.
        for (int i = 1; i <= 10; i += 1) {
            data.add(new ItemValue("+" + i, (byte) (i & 0xff)));
        }
        for (int i = -1; i >= -20; i -= 1) {
            data.add(new ItemValue(i + "", (byte) (i & 0xff)));
        }
        return data;
    }


    /**
     * 输出电压保护
     */
    public static List<ItemValue> getAbsLowV(double min) {
        List<ItemValue> data = new ArrayList<>();
        // Values are half-volt units, i*2 truncated to int, so 48.5 stores 97 and 127 stores 254.
        // Labels come from Double.toString, such as "48.0". Steps of 0.5 add exactly in binary, so
        // a min that is a multiple of 0.5 lands exactly on 127.
        for (double i = min; i <= 127; i += 0.5) {
            data.add(new ItemValue(i + "", ConvertUtils.loUint16((int) (i * 2))));
        }
        return data;
    }
    /**
     * 输出电压保护
     */
    public static List<ItemValue> getAbsHighV(double min) {
        List<ItemValue> data = new ArrayList<>();
        for (double i = min; i <= 127; i += 0.5) {
            data.add(new ItemValue(i + "", ConvertUtils.loUint16((int) (i * 2))));
        }
        return data;
    }

    /**
     * 输出电压保护
     */
    public static List<ItemValue> getLowV(double min) {
        List<ItemValue> data = new ArrayList<>();
        // A zero "none" entry comes before the same half-unit range as getAbsLowV.
        data.add(new ItemValue("无", (byte) 0));
        for (double i = min; i <= 127; i += 0.5) {
            data.add(new ItemValue(i + "", ConvertUtils.loUint16((int) (i * 2))));
        }
        return data;
    }

    public static List<ItemValue> getHighV(double min) {
        List<ItemValue> data = new ArrayList<>();
        data.add(new ItemValue("无", (byte) 0));
        for (double i = min; i <= 127; i += 0.5) {
            data.add(new ItemValue(i + "", ConvertUtils.loUint16((int) (i * 2))));
        }
        return data;
    }

    public static List<ItemValue> getLowV2(double min,double max) {
        List<ItemValue> data = new ArrayList<>();
        // The caller sets both ends, and the list is empty when min exceeds max.
        for (double i = min; i <= max; i += 0.5) {
            data.add(new ItemValue(i + "", ConvertUtils.loUint16((int) (i * 2))));
        }
        return data;
    }

    public static List<ItemValue> getHighV2(double min,double max) {
        List<ItemValue> data = new ArrayList<>();
        for (double i = min; i <= max; i += 0.5) {
            data.add(new ItemValue(i + "", ConvertUtils.loUint16((int) (i * 2))));
        }
        return data;
    }
}
