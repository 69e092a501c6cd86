/*
 * Stand-in for Samsung's device API (com.samsung.util), which no registry
 * serves: the phone supports SMS and send() hands the message on by printing
 * it; like a phone, it refuses a message with no address or no text.
 */
package com.samsung.util;

import java.io.IOException;

public final class SMS {
    public static boolean isSupported() {
        return true;
    }

    public static void send(SM message) throws IOException {
        String address = message.destAddress;
        String text = message.data;
        if (address == null || address.length() == 0 || text == null || text.length() == 0) {
            throw new IOException("message has no address or no text");
        }
        System.out.println("SMS to " + address + ": " + text);
    }
}
