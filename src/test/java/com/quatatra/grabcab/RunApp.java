package com.quatatra.grabcab;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app's launcher activity under Robolectric, outside a test run, and plays a script on it (see AppSession):
 *   mvn -q test-compile exec:exec@run-app -Dapp.script="wait 2500; dump; click login; dump"
 */
public final class RunApp {
    public static void main(String[] args) {
        System.setProperty("app.script", String.join(" ", args));
        Result result = new JUnitCore().run(Request.aClass(AppSession.class));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
