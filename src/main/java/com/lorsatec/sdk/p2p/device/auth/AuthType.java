/*
 * Holds five authentication message codes: 0 unknown, 1 request, 2 response, 3 success and 4
 * failure. They are read through getters on one shared Companion instance, and the outer class has
 * no instance members.
 */
package com.lorsatec.sdk.p2p.device.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AuthType {

    private static final int AUTH_TYPE_UNKNOWN = 0;
    private static int AUTH_TYPE_REQ = 1;
    private static int AUTH_TYPE_RESP = 2;
    private static int AUTH_TYPE_OK = 3;
    private static int AUTH_TYPE_FAILED = 4;

    public static final Companion Companion = new Companion(null);


    public static final class Companion {
        private Companion() {

        }

        /**
         * Public only so the static field can build the single instance; the marker argument is
         * ignored and the call goes on to the private constructor.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final int getAUTH_TYPE_UNKNOWN() {
            return AUTH_TYPE_UNKNOWN;
        }

        public final int getAUTH_TYPE_REQ() {
            return AUTH_TYPE_REQ;
        }

        public final int getAUTH_TYPE_RESP() {
            return AUTH_TYPE_RESP;
        }

        public final int getAUTH_TYPE_OK() {
            return AUTH_TYPE_OK;
        }

        public final int getAUTH_TYPE_FAILED() {
            return AUTH_TYPE_FAILED;
        }
    }
}
