/*
 * Pairs a display label with the single byte it stands for.
 */
package com.evdevio.bean;

public class ItemValue {
    public String name;
    public byte value;

    public ItemValue(String name, byte value) {
        this.name = name;
        this.value = value;
    }
}
