package com.vellelia.distro.tech.commons.basis;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the host platform: the name and address of this machine.
 */
public class NetworkUtil {
    public static String getHost() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    public static String getIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}
