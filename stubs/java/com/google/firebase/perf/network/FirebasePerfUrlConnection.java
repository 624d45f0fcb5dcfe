/*
 * Stand-in for Firebase Performance, which is not served here: it measures nothing and hands back
 * the connection it is given.
 */
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
