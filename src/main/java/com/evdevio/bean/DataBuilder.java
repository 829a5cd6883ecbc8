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
            data.add(new ItemValue(i + "%", ConvertUtils.loUint16(i * 128 / 100)));
        }
        return data;
    }

    /**
     * 输入范围
     */
    public static List<ItemValue> getRangeStrings(int start, int end, String label) {
        List<ItemValue> data = new ArrayList<>();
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

        // Entries 1..107 follow "默认". Each becomes an 8-bit string of 3 bits for the first part, 3
        // for the letter and 2 for the digit.
        for (int i =1; i <= 107; i++) {
            String valuenum ="";
            String numAAAA="";
            String numA="";
            String bai="";
            String numA_temp="";
            String num_A="";
            String num_A_temp="";

            // i / 18 + 1 stays within 1..6 because 107 / 18 is 5, so every case below is hit.
            bai=String.valueOf((i / 18 + 1));//百位
            //百位映射为3位编码
            switch (Integer.parseInt(bai)){
                case 1:
                    numAAAA="000";
                    break;
                case 2:
                    numAAAA="010";
                    break;
                case 3:
                    numAAAA="101";
                    break;
                case 4:
                    numAAAA="011";
                    break;
                case 5:
                    numAAAA="100";
                    break;
                case 6:
                    numAAAA="001";
                    break;
            }

            // i % 18 / 3 is always 0..5, giving letters A..F.
            int shi_temp_1  =i % 18/3;
            //十位A-F映射为3位编码
            switch (shi_temp_1) {
                case 0:
                    numA = "A";
                    numA_temp="000";
                    break;
                case 1:
                    numA = "B";
                    numA_temp="001";
                    break;
                case 2:
                    numA = "C";
                    numA_temp="010";
                    break;
                case 3:
                    numA = "D";
                    numA_temp="100";
                    break;
                case 4:
                    numA = "E";
                    numA_temp="101";
                    break;
                case 5:
                    numA = "F";
                    numA_temp="110";
                    break;
            }

            // The digit cycles 2, 3, 1 from i = 1, so i = 3 gives "1".
            int date_temp =i % 3;
            //个位1-3映射为2位编码
            switch (date_temp) {
                case 0:
                    num_A = "1";
                    num_A_temp="00";
                    break;
                case 1:
                    num_A = "2";
                    num_A_temp="01";
                    break;
                case 2:
                    num_A = "3";
                    num_A_temp="10";
                    break;
            }

            valuenum = bai+"-"+numA+"-"+num_A ;

            // For example, i = 20 gives label "2-A-3" and bits "010" + "000" + "10".
            String value=numAAAA + numA_temp + num_A_temp;

            data.add(new ItemValue(valuenum, ConvertUtils.bit2byte(value)));
        }
        return data;
    }


    /**
     * 角度斜率
     */
    public static List<ItemValue> getAngularSpeed() {
        List<ItemValue> data = new ArrayList<>();
        data.add(new ItemValue("默认", (byte) 0));
        // Negatives keep their value in the byte, so -1 is stored as 0xFF. There are 61 entries
        // including "默认".
        for (int i = 1; i <= 30; i += 1) {
            data.add(new ItemValue("+" + i, (byte) (i & 0xff)));
        }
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
        // ±20 plus "默认", 41 entries.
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
        // Positives stop at +10 while negatives go to -20, 31 entries in all.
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
        // Half-unit steps up to 127 inclusive; the byte is i * 2, so 10.5 gives 21 and 127 gives
        // 254.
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
        // "无" also uses byte 0, so with min 0 a lookup of 0 selects "无" rather than "0.0".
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
        // max is inclusive; min greater than max gives an empty list.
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
