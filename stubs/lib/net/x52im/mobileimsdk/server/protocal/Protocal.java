// Stand-in for the MobileIMSDK protocol class (not served): message fingerprints.
package net.x52im.mobileimsdk.server.protocal;

import java.util.UUID;

public class Protocal {
    /** A new unique fingerprint for a message. */
    public static String genFingerPrint() {
        return UUID.randomUUID().toString();
    }
}
