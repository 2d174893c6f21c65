/*
 * Checks the SDK's side jobs in Robolectric: AppsFlyer event tracking and start-up, the signed
 * install report, the push token upload, and how an opened push notification is counted and
 * routed. It also covers the notification permission prompt, the version check at start, and
 * Google sign-in and sign-out. Server traffic is read through serverCalls, and most tests first
 * take the size of a call list as a mark, so nextCall waits for the first request after it and
 * ignores requests from earlier tests. push builds push notifications as intents with string
 * extras, which reach the game at launch or through newIntent. noticeDialog finds prompts after
 * running the main looper, and started screens are read in order from the application shadow.
 */
package com.gm99.qhjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ad.sdk.util.DeviceUUIDFactory;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.webveiew.SDKWebViewActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginApi;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: AppsFlyer events and start, the install report, push token and clicks, the notification permission, the update check, Google sign-in. */
public class PushAdsTest extends SdkTest {

    /**
     * Request keys for serverCalls: install reports, push token uploads and push open counts.
     */
    private static final String INSTALL = "api.example/installInfo";
    private static final String TOKEN = "svc-three.example/game_message/collect_token";
    private static final String OPEN_TIMES = "svc-three.example/game_message/open_times";

    @Test
    public void levelAndEventsReachAppsFlyerWithEveryValueAsTextAndMalformedJsonSendsNothing() {
        startGame();

        // The role level goes out as the af_level_achieved event, with the level as text.
        DPSAnySdkPlatformBridge.reportRoleLevel("27");
        AppsFlyerLib.TrackedEvent level = lastEvent();
        assertEquals("af_level_achieved", level.name);
        assertEquals(map("af_level", "27"), level.values);

        // Every value arrives as its JSON text: 9.99 becomes "9.99", 2 becomes "2", and the nested
        // object becomes its compact string.
        DPSAnySdkPlatformBridge.trackEvent("af_purchase", "{\"af_revenue\":9.99,\"af_quantity\":2,\"af_content\":{\"id\":\"g1\"}}");
        AppsFlyerLib.TrackedEvent event = lastEvent();
        assertEquals("af_purchase", event.name);
        assertEquals(map("af_revenue", "9.99", "af_quantity", "2", "af_content", "{\"id\":\"g1\"}"), event.values);

        List<AppsFlyerLib.TrackedEvent> before = AppsFlyerLib.getInstance().getTrackedEvents();
        // Cut-off JSON: the whole event list is compared, showing that no event was added.
        DPSAnySdkPlatformBridge.trackEvent("af_broken", "{\"af_revenue\":");
        assertEquals(before, AppsFlyerLib.getInstance().getTrackedEvents());
    }

    @Test
    public void startStartsAppsFlyerWithTheDevKeyAndDeviceIdAndReportsTheSignedInstall() throws Exception {
        // Clears the AppsFlyer singleton by reflection, so starting the game creates and
        // configures a new instance that can be checked.
        Field appsFlyer = AppsFlyerLib.class.getDeclaredField("instance");
        appsFlyer.setAccessible(true);
        appsFlyer.set(null, null);
        // Marks earlier install reports so nextCall returns the one sent by this start.
        int mark = serverCalls(INSTALL).size();
        GameActivity game = startGame();

        assertEquals(SDKConfig.APPFLYER_KEY, AppsFlyerLib.getInstance().getDevKey());
        assertEquals(new DeviceUUIDFactory(game).getDeviceUUID().toString(), AppsFlyerLib.getInstance().getCustomerUserId());
        Map<String, String> install = nextCall(INSTALL, mark);
        assertEquals("34", install.get("gameId"));
        assertEquals("qhjx", install.get("gameCode"));
        // The sign is the MD5 of gameId, gameCode, timeStamp and the secret key joined, i.e.
        // "34qhjx" + timeStamp + SECRETKEY.
        assertEquals(MD5Util.getMd5("34qhjx" + install.get("timeStamp") + SDKConfig.SECRETKEY), install.get("sign"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game), install.get("appsflyerId"));
        // Flag 0 marks the report sent at start, as opposed to the flag 1 of the logo taps.
        assertEquals("0", install.get("flag"));
    }

    @Test
    public void adChannelCallbackGetsTheInstallConversionData() {
        GameActivity game = startGame();
        // Holds the callback's code and result, since the lambda cannot assign local variables.
        final Object[] answer = new Object[2];
        new RiverSDKApi("gm99").sqSDKSetAdChannelDataCallback(game, (code, result) -> {
            answer[0] = code;
            answer[1] = result;
        });

        // The conversion data arrives asynchronously, so it is polled.
        waitFor("the conversion data", () -> answer[1] != null);
        assertEquals(1, answer[0]);
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) answer[1];
        // A fresh install is reported as organic.
        assertEquals("Organic", data.get("af_status"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game), data.get("appsflyer_id"));
    }

    @Test
    public void sixthTapOnTheLoginLogoReportsTheInstallWithFlag1() {
        startGame();
        DPSAnySdkPlatformBridge.login();
        View logo = openNextActivity(SDKLoginActivity.class).findViewById(R.id.iv_sdk_logo);
        int mark = serverCalls(INSTALL).size();

        // Five taps must not be enough to send a flag 1 report.
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        // Lets any report caused by the first five taps arrive before checking that none has flag
        // 1.
        runFor(500);
        assertTrue(serverCalls(INSTALL).subList(mark, serverCalls(INSTALL).size()).stream().noneMatch(c -> "1".equals(c.get("flag"))));
        logo.performClick();

        // Only the sixth tap sends the flag 1 report, signed the same way as the start report.
        waitFor("the flag 1 report", () -> serverCalls(INSTALL).stream().skip(mark).anyMatch(c -> "1".equals(c.get("flag"))));
        Map<String, String> install = serverCalls(INSTALL).stream().skip(mark).filter(c -> "1".equals(c.get("flag"))).findFirst().get();
        assertEquals(MD5Util.getMd5("34qhjx" + install.get("timeStamp") + SDKConfig.SECRETKEY), install.get("sign"));
    }

    @Test
    public void reportedRoleSendsTheEncodedPushTokenOnceAndStoresIt() {
        GameActivity game = startGameAsGuest();
        int mark = serverCalls(TOKEN).size();

        DPSAnySdkPlatformBridge.reportLoginServer("s1", "r1", "Hero");
        Map<String, String> call = nextCall(TOKEN, mark);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The token is sent Base64-encoded, e.g. a token "abc" goes out as "YWJj".
        assertEquals(token, new String(Base64.getDecoder().decode(call.get("firebaseToken")), StandardCharsets.UTF_8));
        // The stored token is the encoded form that was sent, not the raw token.
        waitFor("the stored token", () -> call.get("firebaseToken").equals(new FirebaseDao().getFirebaseToken(game)));

        // A second role report still reaches the server; waiting for it plus 500 ms shows that no
        // second token upload follows.
        int reports = serverCalls("svc-one.example/addServer").size();
        DPSAnySdkPlatformBridge.reportLoginServer("s1", "r1", "Hero");
        nextCall("svc-one.example/addServer", reports);
        runFor(500);
        assertEquals(mark + 1, serverCalls(TOKEN).size());
    }

    @Test
    public void pushOpenedBeforeLoginOrWithoutRoleIsCountedAndToasts() {
        int mark = serverCalls(OPEN_TIMES).size();
        // Launches the app from a push before any login.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                push("SEND_ID", "send-launch", "FUNCTION_OPEN", "webview", "FORWARD_LINK", "https://fbapps.example/news")).setup();

        // Each open is counted with its SEND_ID even when the SDK cannot act on it yet.
        assertEquals("send-launch", nextCall(OPEN_TIMES, mark).get("SEND_ID"));
        waitFor("the login toast", () -> toastIs(R.string.a1_toast_login_info));

        // Logged in but with no role reported, a push only gets the choose-role toast.
        loginAsGuest();
        game.newIntent(push("SEND_ID", "send-new", "JUMP_URL", "https://fbapps.example/jump"));
        assertEquals("send-new", nextCall(OPEN_TIMES, mark + 1).get("SEND_ID"));
        waitFor("the role toast", () -> toastIs(R.string.a1_toast_choose_role_info));
        // Neither push started a screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pushOpenedInGameRoutesToWebViewBrowserShareAndSocialCenter() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        loginAsGuest();
        DPSAnySdkPlatformBridge.reportLoginServer("s1", "r1", "Hero");
        // Drains screens started during login, so nextStarted reads only those started by the
        // pushes.
        drainStartedActivities();

        // With both links given, JUMP_URL opens in the SDK web view, with role parameters such as
        // roleId appended after "?".
        game.newIntent(push("JUMP_URL", "https://fbapps.example/jump", "FORWARD_LINK", "https://fbapps.example/news"));
        Intent page = nextStarted();
        assertEquals(SDKWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").startsWith("https://fbapps.example/jump?"));
        assertTrue(page.getStringExtra("URL").contains("roleId=r1"));

        // FUNCTION_OPEN "browser" opens FORWARD_LINK through an ACTION_VIEW intent, also with a
        // query string added.
        game.newIntent(push("FUNCTION_OPEN", "browser", "FORWARD_LINK", "https://fbapps.example/news"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://fbapps.example/news?"));

        int shares = serverCalls("svc-three.example/river_sdk/execute").size();
        // fb_share reports a share action for the role to the server, with the role id inside the
        // JSON params.
        game.newIntent(push("FUNCTION_TYPE", "fb_share", "FUNCTION_OPEN", "browser", "FORWARD_LINK", "https://fbapps.example/news"));
        Map<String, String> reward = nextCall("svc-three.example/river_sdk/execute", shares);
        assertEquals("fb_share", reward.get("action"));
        assertEquals("r1", new JSONObject(reward.get("params")).getString("role_id"));

        // fb_social opens the Facebook social screen, with the role id in its bundle.
        game.newIntent(push("FUNCTION_TYPE", "fb_social"));
        Intent social = nextStarted();
        assertEquals(FacebookSocialActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("r1", social.getBundleExtra("PARAMS_BUNDLE").getString("roleId"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void notificationsOffAfterTheRoleReportAskToTurnThemOnAndConfirmOpensTheSettings() {
        GameActivity game = startGameAsGuest();
        DPSAnySdkPlatformBridge.reportLoginServer("s1", "r1", "Hero");
        // With notifications enabled, the role report shows no prompt.
        runFor(500);
        assertEquals(null, noticeDialog());

        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications turned off, the next role report brings up the permission prompt.
        shadowOf(notifications).setNotificationsEnabled(false);
        DPSAnySdkPlatformBridge.reportLoginServer("s1", "r1", "Hero");
        Dialog dialog = noticeDialog();
        assertNotNull(dialog);
        assertEquals(game.getString(R.string.a1_sdk_notice_permission_dialog_title), text(dialog, R.id.tv_title));
        drainStartedActivities();
        // Confirm opens the app notification settings for this package.
        dialog.findViewById(R.id.tv_confirm).performClick();

        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void newerVersionAtStartShowsTheUpdateDialogOpeningTheStoreAndTheZaStateIsStored() {
        // The server reports version 2 while the app is version 1, as the version check test
        // shows.
        System.setProperty("standin.api.latestVersion", "2");
        // The config answer says not to show privacy; the test then waits for that state to be
        // stored.
        System.setProperty("standin.config.showPrivacy", "0");
        try {
            GameActivity game = startGame();
            waitFor("the update dialog", () -> noticeDialog() != null);
            Dialog dialog = noticeDialog();
            assertEquals(game.getString(R.string.a1_sdk_update_dialog_text), text(dialog, R.id.tv_title));
            assertEquals(game.getString(R.string.a1_sdk_update_message), text(dialog, R.id.tv_content));
            assertEquals(game.getString(R.string.a1_sdk_update_btn_text), text(dialog, R.id.tv_confirm));
            drainStartedActivities();
            dialog.findViewById(R.id.tv_confirm).performClick();

            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The update button opens the store page of this package.
            assertEquals("https://play.google.com/store/apps/details?id=com.gm99.qhjx", store.getDataString());
            waitFor("the stored ZA state", () -> !GM99LoginDao.getInstance().isShowPrivacy(game));
        } finally {
            System.clearProperty("standin.api.latestVersion");
            System.clearProperty("standin.config.showPrivacy");
        }
    }

    @Test
    public void currentVersionAtStartShowsNothing() {
        int mark = serverCalls("api.example/check_version").size();
        startGame();

        Map<String, String> check = nextCall("api.example/check_version", mark);
        assertEquals("com.gm99.qhjx", check.get("packageName"));
        assertEquals("1", check.get("versionCode"));
        // Waits for the logged version answer, so the missing dialog is checked after the answer
        // and not before it arrives.
        waitFor("the version answer", () -> ShadowLog.getLogsForTag("UpdatePlugin").stream().anyMatch(l -> l.msg.contains("check version result")));
        assertEquals(null, noticeDialog());
    }

    @Test
    public void googleSignInAnswersTheAuthCodeAndIdTokenOfTheSignInScreen() {
        GoogleActivity google = google(GoogleActivity.REQUEST_GOOGLE_SIGNIN);
        // GoogleActivity starts the sign-in screen for a result some time after setup, so it is
        // polled.
        waitFor("the sign-in screen", () -> shadowOf(google).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(google).getNextStartedActivityForResult();
        // Runs the sign-in screen so that it sets its own result code and intent.
        SignInHubActivity screen = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        Intent signedIn = shadowOf(screen).getResultIntent();

        // Feeds that result back as Android would when the sign-in screen returns.
        shadowOf(google).receiveResult(request.intent, shadowOf(screen).getResultCode(), signedIn);

        assertTrue(google.isFinishing());
        assertEquals(GoogleLoginApi.RESULT_SUCCESS, shadowOf(google).getResultCode());
        Intent result = shadowOf(google).getResultIntent();
        assertNotNull(result.getStringExtra("authCode"));
        assertEquals(signedIn.getStringExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE), result.getStringExtra("authCode"));
        assertEquals(signedIn.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN), result.getStringExtra("idToken"));
    }

    @Test
    public void googleSignOutAnswersCodeAndMsgAndMissingPlayServicesAnswersError() {
        GoogleActivity signOut = google(GoogleActivity.REQUEST_GOOGLE_SIGNOUT);
        waitFor("the sign-out", signOut::isFinishing);
        assertEquals(GoogleLoginApi.RESULT_SUCCESS, shadowOf(signOut).getResultCode());
        assertEquals("0", shadowOf(signOut).getResultIntent().getStringExtra("code"));
        assertEquals("SUCCESS", shadowOf(signOut).getResultIntent().getStringExtra("msg"));

        // With Play services marked missing, sign-in finishes at once with an error and starts no
        // sign-in screen.
        GoogleApiAvailability.setAvailable(false);
        try {
            GoogleActivity missing = google(GoogleActivity.REQUEST_GOOGLE_SIGNIN);
            assertTrue(missing.isFinishing());
            assertEquals(GoogleLoginApi.RESULT_ERROR, shadowOf(missing).getResultCode());
            assertEquals(null, shadowOf(missing).peekNextStartedActivityForResult());
        } finally {
            // Restored in finally, since the availability switch is shared by later tests.
            GoogleApiAvailability.setAvailable(true);
        }
    }

    /**
     * Starts GoogleActivity for one request code, with a server client id.
     */
    private static GoogleActivity google(int requestCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleActivity.class)
                .putExtra(GoogleActivity.REQUEST_CODE, requestCode)
                .putExtra(GoogleActivity.SERVER_CLIENT_ID, "server-client.apps.example");
        return Robolectric.buildActivity(GoogleActivity.class, intent).setup().get();
    }

    private static void loginAsGuest() {
        DPSAnySdkPlatformBridge.login();
        openNextActivity(SDKLoginActivity.class).findViewById(R.id.ivDirect).performClick();
        nativeCall("nativeOnLoginSuccess");
    }

    private static boolean toastIs(int text) {
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a push intent from alternating keys and values, e.g. push("SEND_ID", "s") puts the
     * extra SEND_ID = "s".
     */
    private static Intent push(String... fields) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        for (int i = 0; i < fields.length; i += 2) {
            intent.putExtra(fields[i], fields[i + 1]);
        }
        return intent;
    }

    /**
     * Map from alternating keys and values, typed to compare with a tracked event's values.
     */
    private static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static AppsFlyerLib.TrackedEvent lastEvent() {
        List<AppsFlyerLib.TrackedEvent> events = AppsFlyerLib.getInstance().getTrackedEvents();
        // The newest tracked event; the callers always track one first.
        return events.get(events.size() - 1);
    }

    /** The first request to hostAndPath after the first `mark` ones, once it arrives. */
    private static Map<String, String> nextCall(String hostAndPath, int mark) {
        waitFor(hostAndPath, () -> serverCalls(hostAndPath).size() > mark);
        // The request at index mark is the first one after the mark.
        return serverCalls(hostAndPath).get(mark);
    }

    private static Dialog noticeDialog() {
        // Runs pending main-thread work, so a dialog posted to be shown is showing before the
        // search.
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Exact class match, and only a dialog that is still showing counts.
            if (dialog.getClass() == NoticePermissionDialog.class && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
