/*
 * Checks the first start of the game: the SDK must log its init answer before the game asks for a
 * login. Auto login with no saved account must then open SDKLoginActivity showing GM99LoginView.
 * When that screen closes, the SDK's current activity must be the game again.
 */
package com.gm99.qhjx;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lanrato.riversdk.core.RiverSDKApplication;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.gm99.login.view.GM99LoginView;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class GameStartTest extends SdkTest {

    @Test
    public void startInitsTheSdkAndAutoLoginWithNothingSavedOpensTheLoginScreen() {
        startGame();
        // Polls the bridge's log until the sqSDKInit answer carries the expected parameter text,
        // so login runs only after init has answered.
        waitFor("the init answer", () -> ShadowLog.getLogsForTag("DPSAnySdkPlatformBridge").stream()
                .anyMatch(log -> log.msg.contains("sqSDKInit") && log.msg.contains("com.gm99.qhjx  :qhjx  :34 :gm99 :")));

        DPSAnySdkPlatformBridge.login();

        // The game is paused before the login screen is driven, as Android pauses the caller when
        // a new activity starts.
        game.pause();
        ActivityController<SDKLoginActivity> screen = nextScreen(SDKLoginActivity.class);
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GM99LoginView);

        // The screen closes as Android does it: it pauses, the game resumes, then the screen is destroyed.
        screen.pause();
        game.resume();
        screen.stop().destroy();
        // The game resumed before the screen was destroyed, so this checks that destroying the
        // screen does not replace the game as the SDK's current activity.
        assertSame(game.get(), RiverSDKApplication.getCurrentActivity());
    }
}
