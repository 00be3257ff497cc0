/*
 * Exposes the int DOWNLOAD_CANCEL, value 19, through the getter on the single Companion instance.
 */
package com.lorsatec.sdk.p2p.device.io;

public final class Record {
    private static int DOWNLOAD_CANCEL = 19;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public int getDOWNLOAD_CANCEL() {
            return DOWNLOAD_CANCEL;
        }
    }
}
