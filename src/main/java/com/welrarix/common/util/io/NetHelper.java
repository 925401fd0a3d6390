/*
 * Reports the local machine's host name and textual IP address, both read from
 * InetAddress.getLocalHost; its UnknownHostException passes to the caller.
 */
package com.welrarix.common.util.io;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetHelper {
    public static String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    public static String getHostIP() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostAddress();
    }
}
