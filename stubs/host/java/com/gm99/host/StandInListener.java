package com.gm99.host;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: starts the stand-in game server before any test. The JDK's own TLS is set up
 * first, before Robolectric puts Conscrypt ahead of it; without that the in-JVM HTTPS server fails.
 */
public class StandInListener extends RunListener {
    static {
        try {
            SSLContext.getDefault().createSSLEngine();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.start();
    }
}
