package com.gm99.host;

import android.app.Activity;
import android.content.Intent;

import com.gm99.qhjx.GameActivity;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that runs the game: under Robolectric it boots the application
 * (MyMultiDexApplication), opens the game's activity, asks for the login as the game's native
 * code does after its start, and then, for host.seconds seconds (default 8), runs the main thread
 * and opens each activity the game or the SDK starts, as Android would.
 * It prints what the SDK logs, each activity or browser page opened, and (through the native
 * stand-in) every callback that reaches the game's native side. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(GameActivity.class).setup();
        DPSAnySdkPlatformBridge.login();
        long end = System.currentTimeMillis() + Long.getLong("host.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                open(intent);
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("[host] browser / outside app: " + intent.getAction() + " " + intent.getData());
            return;
        }
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[host] opened " + activity.getSimpleName() + " " + intent.getExtras());
        Robolectric.buildActivity(activity, intent).setup();
    }
}
