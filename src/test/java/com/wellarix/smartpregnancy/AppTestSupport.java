package com.wellarix.smartpregnancy;

import com.wellarix.smartpregnancy.host.AppServer;
import com.wellarix.smartpregnancy.network.WellarixApi;

import java.io.IOException;

/** Shared by the tests: one app server replacement per test JVM, with the app's client pointed at it. */
public final class AppTestSupport {
    private static AppServer server;

    private AppTestSupport() {
    }

    public static synchronized AppServer server() {
        if (server == null) {
            try {
                server = AppServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(WellarixApi.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }
}
