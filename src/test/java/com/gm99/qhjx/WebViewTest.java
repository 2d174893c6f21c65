/*
 * Checks the SDK's web screen and the pages it opens in the browser, started from the bridge, from
 * RiverSDKApi and from the page's JS interface. A page URL is read either from the shadow
 * WebView's last loaded URL or from the ACTION_VIEW intent the app started. Each URL is checked
 * for its base address and for the session fields, whose MD5 sign assertSession recomputes. Tests
 * that expect a new activity first drain earlier starts such as login screens, so nextStarted sees
 * only the start made by the call under test. The show and dismiss events are read back from the
 * bridge's log tag.
 */
package com.gm99.qhjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Issue 4: the SDK's web screen (user center, web float view), the pages opened in the browser
 * (FAQ, chat) and the pages' JS bridge, each started as the game or the page calls it.
 */
public class WebViewTest extends SdkTest {
    /**
     * Requests to the events endpoint; clicks() filters them for open_window click reports.
     */
    private static final String EVENTS = "events.sdkvendor.example/sdk/execute";

    /** The next started activity's intent, which must be a browser's ACTION_VIEW. */
    private Uri browserPage() {
        // Waits for an activity start, fails unless it is a view intent, and returns that intent's
        // URI.
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    private static SDKWebView webView(Activity screen) {
        // The web view is expected as the first child of the fl_content container.
        return (SDKWebView) ((ViewGroup) screen.findViewById(R.id.fl_content)).getChildAt(0);
    }

    /** The session fields of the logged-in user, with a sign the server can check. */
    private static void assertSession(Uri page) {
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        UserInformation user = UserInformation.getInstance();
        // A non-empty user id shows a real login, so the userId match below is not two empty
        // strings matching.
        assertFalse(user.getUserId().isEmpty());
        assertEquals(config.getStringData("PRODUCTID"), page.getQueryParameter("gameId"));
        assertEquals(user.getLoginAccount(), page.getQueryParameter("loginAccount"));
        assertEquals(user.getUserId(), page.getQueryParameter("userId"));
        // The expected sign is the MD5 of PRODUCTID, GAMECODE, login account, user id, the page's
        // own timeStamp and SECRETKEY, joined in that order; reading timeStamp from the page lets
        // the check work whatever time the page carried.
        assertEquals(MD5Util.getMd5(config.getStringData("PRODUCTID") + config.getStringData("GAMECODE")
                + user.getLoginAccount() + user.getUserId() + page.getQueryParameter("timeStamp")
                + config.getStringData("SECRETKEY")), page.getQueryParameter("sign"));
    }

    /** The open_window click statistics the events server got. */
    private static long clicks() {
        // Counts report_click requests whose params text contains the function_type open_window
        // pair written without spaces; this raw-text match depends on that exact JSON form.
        return serverCalls(EVENTS).stream().filter(call -> "report_click".equals(call.get("action"))
                && call.get("params").contains("\"function_type\":\"open_window\"")).count();
    }

    private static boolean logged(String text) {
        // Matches the whole message under the DPSAnySdkPlatformBridge tag, not a prefix.
        return ShadowLog.getLogsForTag("DPSAnySdkPlatformBridge").stream().anyMatch(log -> log.msg.equals(text));
    }

    @Test
    public void userCenterOpensTheAccountPageWithTheSessionAndTellsShowAndDismiss() {
        startGameAsGuest();
        drainStartedActivities();

        DPSAnySdkPlatformBridge.showPresentUserCenterView();

        ActivityController<SDKWebViewActivity> screen = nextScreen(SDKWebViewActivity.class);
        Uri page = Uri.parse(shadowOf(webView(screen.get())).getLastLoadedUrl());
        // clearQuery strips the session fields so the base address can be compared on its own.
        assertEquals("https://passport.sdkvendor.example/center/mobile", page.buildUpon().clearQuery().build().toString());
        assertSession(page);
        assertTrue(logged("UserCenter onViewShow"));
        assertFalse(logged("UserCenter onViewDismiss"));

        screen.pause().stop().destroy();
        // Dismiss is reported only after the screen has gone through pause, stop and destroy.
        assertTrue(logged("UserCenter onViewDismiss"));
    }

    @Test
    public void theUserCenterCarriesTheRoleLastReported() {
        startGameAsGuest();
        drainStartedActivities();

        // Each report stores a server id, role id and role name, and the user center URL uses the
        // latest report at the time it opens.
        DPSAnySdkPlatformBridge.reportLoginServer("s31", "r-9001", "Aurelia");
        DPSAnySdkPlatformBridge.showPresentUserCenterView();
        ActivityController<SDKWebViewActivity> first = nextScreen(SDKWebViewActivity.class);
        assertEquals("r-9001", Uri.parse(shadowOf(webView(first.get())).getLastLoadedUrl()).getQueryParameter("roleId"));
        first.pause().stop().destroy();

        DPSAnySdkPlatformBridge.reportLoginServer("s32", "r-9002", "Brannoc");
        DPSAnySdkPlatformBridge.showPresentUserCenterView();
        Uri page = Uri.parse(shadowOf(webView(nextScreen(SDKWebViewActivity.class).get())).getLastLoadedUrl());
        // The second report replaces all three fields, not only the role id.
        assertEquals("s32/r-9002/Brannoc", page.getQueryParameter("serverId") + "/" + page.getQueryParameter("roleId")
                + "/" + page.getQueryParameter("roleName"));
    }

    @Test
    public void notLoggedInTheUserCenterToastsAndOpensNoScreen() {
        startGame();
        drainStartedActivities();

        DPSAnySdkPlatformBridge.showPresentUserCenterView();

        waitFor("the toast", () -> text("a1_toast_login_info").equals(ShadowToast.getTextOfLatestToast()));
        // Without a login the call only shows a toast, and no activity start is queued.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void faqAndChatOpenInTheBrowserWithTheSession() {
        startGameAsGuest();
        drainStartedActivities();

        DPSAnySdkPlatformBridge.sdkPresentFAQView();
        Uri faq = browserPage();
        // The FAQ and chat pages leave the app as browser intents rather than the SDK's web
        // screen, yet both still carry the session.
        assertEquals("https://msupport.sdkvendor.example/SupportOrder/create", faq.buildUpon().clearQuery().build().toString());
        assertSession(faq);

        DPSAnySdkPlatformBridge.sdkPresentOnlineChatView();
        Uri chat = browserPage();
        assertEquals("http://mchatkf.sdkvendor.example/v2/toService.do", chat.buildUpon().clearQuery().build().toString());
        assertSession(chat);
    }

    @Test
    public void webFloatViewOpensTheStoredPageWithTheRoleOnlyWhenTheFunctionListGaveOne() {
        GameActivity game = startGameAsGuest();
        GM99LoginDao dao = GM99LoginDao.getInstance();
        // The function list loads after login and stores the URL; waiting for it here keeps a late
        // answer from overwriting the empty value set below.
        waitFor("the function list", () -> !dao.getWebFloatViewUrl(game).isEmpty());
        drainStartedActivities();
        RiverSDKApi api = new RiverSDKApi("gm99");

        long clicks = clicks();

        // With an empty stored URL the call opens nothing and counts no click.
        dao.setWebFloatViewUrl(game, "");
        api.sqSDKOpenWebFloatView(game, "S7", "R42", "Red Fox");
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Asks for the function list again so that the URL is stored anew.
        FloatViewManager.getInstance().getFunctionList(game);
        waitFor("the function list again", () -> !dao.getWebFloatViewUrl(game).isEmpty());
        String stored = dao.getWebFloatViewUrl(game);
        api.sqSDKOpenWebFloatView(game, "S7", "R42", "Red Fox");

        waitFor("the click statistic", () -> clicks() > clicks);
        // The count taken before both attempts must grow by exactly one, which shows the empty-URL
        // attempt reported no click.
        assertEquals("only the opened view is counted", clicks + 1, clicks());
        Uri page = Uri.parse(shadowOf(webView(nextScreen(SDKWebViewActivity.class).get())).getLastLoadedUrl());
        // Role and session parameters are appended to the stored URL after a "&", so the stored
        // URL must already hold a query.
        assertTrue(page.toString().startsWith(stored + "&"));
        assertEquals("S7", page.getQueryParameter("serverId"));
        assertEquals("R42", page.getQueryParameter("roleId"));
        assertEquals("Red Fox", page.getQueryParameter("roleName"));
        assertSession(page);
    }

    @Test
    public void webScreenShowsProgressGoesBackThroughHistoryThenClosesAndFreesTheWebView() {
        // Opened directly with a URL extra, with no login and no bridge call.
        Intent intent = new Intent(app(), SDKWebViewActivity.class).putExtra("URL", "https://service.sdkvendor.example/a");
        ActivityController<SDKWebViewActivity> screen = Robolectric.buildActivity(SDKWebViewActivity.class, intent).setup();
        SDKWebView web = webView(screen.get());
        ShadowWebView shadow = shadowOf(web);
        ProgressBar bar = screen.get().findViewById(R.id.pb_progress);
        assertEquals("https://service.sdkvendor.example/a", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Drives the chrome client by hand: progress 60 is set on the bar, and 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, bar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(shadow.wasOnResumeCalled());

        // With two history entries the first back press goes back in the web view and the second
        // finishes the screen.
        shadow.pushEntryToHistory("https://service.sdkvendor.example/a");
        shadow.pushEntryToHistory("https://service.sdkvendor.example/b");
        screen.get().onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(screen.get().isFinishing());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());

        screen.pause().stop().destroy();
        assertTrue(shadow.wasOnPauseCalled());
        assertTrue(shadow.wasDestroyCalled());
        // Destroying the screen pauses and destroys the web view and detaches it from its parent.
        assertNull(web.getParent());

        // Without a URL extra the screen finishes at once and adds no web view.
        Activity empty = Robolectric.buildActivity(SDKWebViewActivity.class,
                new Intent(app(), SDKWebViewActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.fl_content)).getChildCount());
    }

    @Test
    public void pageFbShareSharesThroughFacebookAndAnswersThePageCallback() throws Exception {
        startGameAsGuest();
        drainStartedActivities();
        DPSAnySdkPlatformBridge.showPresentUserCenterView();
        SDKWebView web = webView(nextScreen(SDKWebViewActivity.class).get());
        // The page side is reached through the JS interface registered under the name RiverSDK.
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(web).getJavascriptInterface("RiverSDK");

        // The argument is JSON text naming the page's callback function and the link to share.
        bridge.fbShare("{\"callback\":\"onShared\",\"link\":\"https://game.example/event\"}");
        waitFor("the page's callback", () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onShared(") && script.endsWith(")"));
        // The page is answered as onShared(json) with result 1, a post id and the localised
        // success text, and the same text is shown as a toast.
        JSONObject answer = new JSONObject(script.substring("onShared(".length(), script.length() - 1));
        assertEquals("1", answer.getString("result"));
        assertFalse(answer.getString("postId").isEmpty());
        assertEquals(text("a1_sdk_share_success"), answer.getString("msg"));
        assertEquals(text("a1_sdk_share_success"), ShadowToast.getTextOfLatestToast());

        FacebookSdk.cancelNextDialog = true;
        bridge.fbShare("{\"callback\":\"onShared\",\"link\":\"https://game.example/event\"}");
        // Waiting for result 0 tells the cancel answer apart from the earlier success, which is
        // still the last evaluated script until the cancel answer replaces it.
        waitFor("the cancel answer", () -> shadowOf(web).getLastEvaluatedJavascript().contains("\"result\":\"0\""));
        // The regex strips the onShared( ) wrapper and leaves only the JSON.
        JSONObject cancel = new JSONObject(shadowOf(web).getLastEvaluatedJavascript().replaceAll("^onShared\\((.*)\\)$", "$1"));
        assertEquals("", cancel.getString("postId"));
        assertEquals(text("a1_sdk_share_cancel"), cancel.getString("msg"));
    }

    @Test
    public void pageBrowserCallsOpenTheSessionPagesAndTheGivenUrl() {
        startGameAsGuest();
        drainStartedActivities();
        DPSAnySdkPlatformBridge.showPresentUserCenterView();
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(webView(nextScreen(SDKWebViewActivity.class).get())).getJavascriptInterface("RiverSDK");

        bridge.openFaqInBrowser();
        Uri faq = browserPage();
        assertEquals("msupport.sdkvendor.example", faq.getHost());
        assertSession(faq);

        // Chat gets the passed serverId and no vip parameter; the VIP variant below adds vip=1.
        bridge.openChatInBrowser("1001", "S7");
        Uri chat = browserPage();
        assertEquals("/v2/toService.do", chat.getPath());
        assertSession(chat);
        assertEquals("S7", chat.getQueryParameter("serverId"));
        assertNull(chat.getQueryParameter("vip"));

        bridge.openVIPChatInBrowser("1001", "S7");
        Uri vip = browserPage();
        assertEquals("/v2/toService.do", vip.getPath());
        assertEquals("1", vip.getQueryParameter("vip"));
        assertEquals("S7", vip.getQueryParameter("serverId"));

        bridge.openBrowserWithURL("https://news.example/today?x=1");
        // A URL given by the page opens unchanged, query included, with no session fields added.
        assertEquals("https://news.example/today?x=1", browserPage().toString());
    }
}
