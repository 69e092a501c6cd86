/*
 * Stand-in for Samsung's device API (com.samsung.util), which no registry
 * serves: a short message, its address and its text.
 */
package com.samsung.util;

public class SM {
    String destAddress;
    String data;

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public void setData(String data) {
        this.data = data;
    }
}
