/*
 * Exposes the byte EVENT_ALL, value 0, through the getter on the single Companion instance.
 */
package com.lorsatec.sdk.p2p.device.io;

public final class EventList {
    private static final byte EVENT_ALL = (byte) 0x00;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public byte getEVENT_ALL() {
            return EVENT_ALL;
        }
    }
}
