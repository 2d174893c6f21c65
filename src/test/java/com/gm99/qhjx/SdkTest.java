package com.gm99.qhjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.gm99.host.ShadowDPSAnySdkPlatformBridge;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the tests: each starts from a fresh SDK (every singleton and the bridge's state dropped,
 * as after a new start of the app), drives the game's calls and waits for their answers while
 * running the main thread. The stand-in server runs for the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /** The game's activity of the last startGame, for its lifecycle. */
    protected static ActivityController<GameActivity> game;

    @Before
    public void freshSdk() throws Exception {
        ShadowDPSAnySdkPlatformBridge.calls.clear();
        // Process-wide state outside the SDK: Glide's loads (the last test's main looper dropped their
        // answers), the Facebook stand-in's signed-in user, the fast-click clock.
        setStatic(Glide.class, "glide", null);
        FacebookSdk.logOut();
        FacebookSdk.cancelNextDialog = false;
        setStatic(CommonUtils.class, "sLastClickTime", 0L);
        try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("sdk.classes", "target/classes")))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.toString();
                if (name.endsWith(".class") && !name.contains("$") && ownPackage(name)) {
                    resetStatics(Class.forName(name.replaceAll(".*/classes/", "").replace(".class", "").replace(File.separatorChar, '.')));
                }
            }
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static boolean ownPackage(String path) {
        return path.contains("/com/lanrato/") || path.contains("/dps/any/") || path.contains("/com/ad/");
    }

    /** Drops singletons (static fields of the class's own type) and the bridge's and float view's held state. */
    private static void resetStatics(Class<?> c) throws Exception {
        if (android.app.Application.class.isAssignableFrom(c)) {
            return;
        }
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            boolean own = f.getType() == c || c.getName().startsWith("dps.any.sdk")
                    || (c.getSimpleName().equals("FloatViewManager") && !f.getType().isPrimitive());
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && own
                    && f.getType() != String.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Runs the main thread until the condition holds; fails after 15 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main thread for that long, for answers that may or may not come. */
    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a native callback that starts with the text given and returns it. */
    protected static String nativeCall(String start) {
        waitFor(start, () -> ShadowDPSAnySdkPlatformBridge.calls.stream().anyMatch(c -> c.startsWith(start)));
        return ShadowDPSAnySdkPlatformBridge.calls.stream().filter(c -> c.startsWith(start)).findFirst().get();
    }

    /** Starts the game as Android would: the application, then the game's activity. */
    protected static GameActivity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        return game.get();
    }

    /**
     * Starts the game and logs in as a guest from the login screen, as a player would; returns the
     * game's activity once the native side has the login.
     */
    protected static GameActivity startGameAsGuest() {
        GameActivity game = startGame();
        DPSAnySdkPlatformBridge.login();
        openNextActivity(SDKLoginActivity.class).findViewById(R.id.ivDirect).performClick();
        nativeCall("nativeOnLoginSuccess");
        return game;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The text of the string resource of that name. */
    protected static String text(String name) {
        return app().getString(ResourceUtils.getStringId(app(), name));
    }

    /** The intent of the next activity the app started, once it has started one. */
    protected static Intent nextStarted() {
        waitFor("an activity start", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Drops the activity starts so far (login screens and the like). */
    protected static void drainStartedActivities() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The next activity the app started, opened as Android would; fails if it is another one. */
    protected static <T extends Activity> ActivityController<T> nextScreen(Class<T> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    protected static <T extends Activity> T openNextActivity(Class<T> expected) {
        return nextScreen(expected).get();
    }

    /** The requests the stand-in server received for host/path, oldest first. */
    @SuppressWarnings("unchecked")
    protected static List<Map<String, String>> serverCalls(String hostAndPath) {
        List<Map<String, String>> found = new ArrayList<>();
        List<Map<String, String>> calls = (List<Map<String, String>>) System.getProperties().get("standin.calls");
        synchronized (calls) {
            for (Map<String, String> call : calls) {
                if (hostAndPath.equals(call.get("_host") + "/" + call.get("_path"))) {
                    found.add(call);
                }
            }
        }
        return found;
    }
}
