package com.example.yinleme.zhuanzhuandashi;

import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AppServer;

/**
 * The host's part for a test: one replacement server for the whole run, with the app's base-URL and font-host
 * settings pointed at it, and a device storage volume (Robolectric starts with none, and the app asks the platform about it).
 */
public final class TestServer {
    private static AppServer server;

    private TestServer() {
    }

    public static synchronized AppServer get() {
        if (server == null) {
            server = AppServer.start();
            System.setProperty("app.server.url", server.url());
            System.setProperty("app.font.url", server.url());
        }
        ShadowEnvironment.addExternalDir("sdcard");
        return server;
    }
}
