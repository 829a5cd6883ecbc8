/*
 * Holds one recorded trouble entry: a MAC address string, the trouble text and a long time value,
 * with plain getters and setters and no checks.
 */
package com.evdevio.bean;

public class Trouble {
    private String mac;
    private String trouble;
    private long time;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTrouble() {
        return trouble;
    }

    public void setTrouble(String trouble) {
        this.trouble = trouble;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
