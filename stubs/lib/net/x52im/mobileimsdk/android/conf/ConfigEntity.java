// Stand-in for the MobileIMSDK client (not served): where the IM server is.
package net.x52im.mobileimsdk.android.conf;

public class ConfigEntity {
    /** Host of the IM server. */
    public static String serverIP;
    /** TCP port of the IM server. */
    public static int serverPort;
}
