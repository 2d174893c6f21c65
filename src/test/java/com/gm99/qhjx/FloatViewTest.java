/*
 * Robolectric tests that drive the float view through a game session: a guest login, the function
 * list request, the windows the manager adds, drags that move and snap the logo, the circular menu
 * and its items, the game's lifecycle, and logout. Server traffic is read as recorded calls per
 * host and path, counted from a mark taken before each test so that earlier tests' calls are
 * ignored. Windows are found through the shadow WindowManager. The main looper is advanced by
 * hand, so timers such as the logo clinging to the edge 5000 ms after release can be checked
 * exactly.
 */
package com.gm99.qhjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.webveiew.SDKWebViewActivity;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.floatview.view.HiddenBar;
import com.lanrato.riversdk.gm99.floatview.view.MenuItemView;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float view over the game: shown after a login, moved by touch, its menu and its life. */
public class FloatViewTest extends SdkTest {

    /**
     * Calls are keyed by host and path without a scheme. The same path on two hosts keeps click
     * statistics (EVENTS) apart from list and red-point requests (EVENTS_API).
     */
    private static final String EVENTS = "events.sdkvendor.example/sdk/execute";
    private static final String EVENTS_API = "eventsapi.sdkvendor.example/sdk/execute";
    private static final String REWARD = "svc-three.example/river_sdk/execute";
    /** The five functions a guest's menu shows, from the stand-in server's list. */
    private static final String[] MENU_ITEMS = {"Share", "Friends", "Gifts", "Forum", "Support"};
    /**
     * How many calls each host had recorded before the test, so that sent() sees only the test's
     * own calls.
     */
    private final Map<String, Integer> before = new HashMap<>();

    @Before
    public void markServerCalls() {
        for (String host : new String[] {EVENTS, EVENTS_API, REWARD}) {
            before.put(host, serverCalls(host).size());
        }
        // Every test starts with the overlay permission granted; the permission test turns it off
        // itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void aGuestLoginFetchesTheListCutsItToFiveAndShowsLogoMenuAndHiddenBar() {
        startGameAsGuest();
        FloatView floatView = shownLogo();

        // get(0) also asserts that at least one list request was sent at login.
        Map<String, String> asked = sent(EVENTS_API, "get_sdk_param").get(0);
        assertEquals("34", asked.get("game_id"));
        // The request's user field is kept to check that the cached sdk_url carries the same
        // account.
        String user = param(asked, "user");
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertTrue(floatView.getChildAt(0) instanceof FloatLogo);
        // The bar and the menu windows are added along with the logo but stay hidden until a drag
        // or a tap.
        assertEquals(View.GONE, window(HiddenBar.class).getVisibility());
        CircleMenu menu = window(CircleMenu.class);
        assertEquals(View.GONE, menu.getVisibility());
        for (String name : MENU_ITEMS) {
            assertTrue(name, menu.findViewWithTag(name) instanceof MenuItemView);
        }
        // News is not among the five functions kept, so it gets no item.
        assertNull(menu.findViewWithTag("News"));
        FunctionInfo cached = GM99LoginDao.getInstance().getFloatViewFunInfo(app());
        assertEquals(5, cached.getFunction_lists().size());
        // The web float view address is stored apart from the list and must equal the list's
        // sdk_url.
        assertEquals(cached.getSdk_url(), GM99LoginDao.getInstance().getWebFloatViewUrl(app()));
        assertTrue(cached.getSdk_url().contains("user=" + user));
    }

    @Test
    public void withoutTheOverlayPermissionShowAsksOnceAndAResumeNever() {
        ShadowSettings.setCanDrawOverlays(false);
        startGameAsGuest();
        // The question comes after the asynchronous login and list request, hence the wait.
        waitFor("the permission question", () -> permissionDialogs().size() == 1);
        FloatViewManager.getInstance().show();
        // A further show() and a resume while the question is open add no second dialog and no
        // window.
        game.pause().resume();
        assertEquals(1, permissionDialogs().size());
        assertNull(findWindow(FloatView.class));

        // Cancel opens no settings screen. Afterwards a resume no longer asks; only an explicit
        // show() does.
        permissionDialogs().get(0).findViewById(R.id.tv_cancel).performClick();
        idle(0);
        assertNull(shadowOf(app()).getNextStartedActivity());
        game.pause().resume();
        assertTrue(permissionDialogs().isEmpty());

        FloatViewManager.getInstance().show();
        permissionDialogs().get(0).findViewById(R.id.tv_confirm).performClick();
        // Confirm opens the system overlay settings for this app's own package.
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.gm99.qhjx", settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted, the next resume adds the window.
        game.pause().resume();
        assertEquals(View.VISIBLE, waitForWindow(FloatView.class).getVisibility());
    }

    @Test
    public void theLogoIsDraggedSnapsClingsOpensItsMenuAndHidesInTheBarsZone() {
        startGameAsGuest();
        FloatView logo = shownLogo();
        HiddenBar bar = window(HiddenBar.class);
        CircleMenu menu = window(CircleMenu.class);

        // DOWN at (25,25) then MOVE to (125,225) shifts the window by the same 100,200, so its
        // top-left follows the finger.
        touch(logo, MotionEvent.ACTION_DOWN, 25, 25);
        touch(logo, MotionEvent.ACTION_MOVE, 125, 225);
        assertEquals(100, params(logo).x);
        assertEquals(200, params(logo).y);
        // While the logo is dragged, the hidden bar appears as a drop zone.
        assertEquals(View.VISIBLE, bar.getVisibility());
        touch(logo, MotionEvent.ACTION_UP, 125, 225);
        // Released outside the bar's zone, the logo snaps to x 0, the left edge, and the bar hides
        // again.
        assertEquals(0, params(logo).x);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("a release after a drag is no tap", View.GONE, menu.getVisibility());

        // At 4900 ms after release the logo still shows its normal image; at 5000 ms it switches
        // to the half-hidden left image.
        idle(4900);
        assertFalse(logoImage(logo) == R.drawable.a1_sdk_floatview_logo_hide_left);
        idle(100);
        assertEquals(R.drawable.a1_sdk_floatview_logo_hide_left, logoImage(logo));

        // The first tap on a clung logo only brings it back out; the second tap opens the menu and
        // hides the logo.
        tapAt(logo, 25, 25);
        assertEquals(View.GONE, menu.getVisibility());
        tapAt(logo, 25, 25);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, logo.getVisibility());
        // A tap at the menu's centre row near its edge closes the menu and brings back the logo.
        tapAt(menu, 5, FloatView.RADIUS);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, logo.getVisibility());
        // Opening and closing each report one click. The calls are asynchronous and their order is
        // not fixed, so the types are sorted before comparing.
        waitFor("the open and hide statistics", () -> sent(EVENTS, "report_click").size() == 2);
        List<String> types = sent(EVENTS, "report_click").stream().map(call -> param(call, "function_type")).sorted().collect(Collectors.toList());
        assertEquals(List.of("hide_window", "open_window"), types);

        // Dragged right to a touch at x 245, the window snaps to the right edge at x 270.
        drag(logo, 25, 225, 245, 225);
        assertEquals(270, params(logo).x);
        idle(5000);
        assertEquals(R.drawable.a1_sdk_floatview_logo_hide_right, logoImage(logo));

        // DOWN at x 295 is the logo's centre (270 + 25). Moving to (170,35) enters the bar's zone,
        // and the bar gives its content a background while the logo is over it.
        touch(logo, MotionEvent.ACTION_DOWN, 295, 225);
        touch(logo, MotionEvent.ACTION_MOVE, 170, 35);
        assertNotNull(bar.getChildAt(0).findViewById(R.id.rl_content).getBackground());
        touch(logo, MotionEvent.ACTION_UP, 170, 35);
        // Releasing over the bar hides the logo entirely.
        assertEquals(View.GONE, logo.getVisibility());
        // A rotation keeps it hidden.
        Configuration rotated = new Configuration(logo.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        logo.dispatchConfigurationChanged(rotated);
        idle(5000);
        assertEquals(View.GONE, logo.getVisibility());
        // Neither show() nor onResume() brings back a logo hidden in the bar.
        FloatViewManager.getInstance().show();
        FloatViewManager.getInstance().onResume();
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void eachMenuItemsIconAndLabelLieInItsOwnSectorOnBothEdges() {
        startGameAsGuest();
        FloatView logo = shownLogo();
        // The menu is checked once with the logo on the left edge and once on the right, since the
        // sectors are laid out from opposite sides.
        drag(logo, 25, 25, 125, 225);
        assertItemsInTheirSectors(openMenu(logo));
        tapAt(window(CircleMenu.class), 5, FloatView.RADIUS);

        drag(logo, 25, 225, 245, 225);
        assertItemsInTheirSectors(openMenu(logo));
        // The open, hide and open statistics arrive before the next test counts its own.
        waitFor("the menu's statistics", () -> sent(EVENTS, "report_click").size() == 3);
    }

    @Test
    public void aMenuItemNeedsARoleThenClearsItsRedPointReportsAndOpensItsPage() {
        startGameAsGuest();
        FloatView logo = waitForWindow(FloatView.class);
        CircleMenu menu = openMenu(logo);
        // With no role reported yet, the item only shows a toast.
        tapItem(menu, "Gifts");
        assertEquals(app().getString(R.string.a1_toast_choose_role_info), latestToast());

        // The role is reported as server s7, role r42, name Hero, and reaches the manager
        // asynchronously.
        DPSAnySdkPlatformBridge.reportLoginServer("s7", "r42", "Hero");
        waitFor("the role", () -> FloatViewManager.getInstance().getRoleData() != null);
        // The red point is a tagged child of the item and is visible because the list marks Gifts
        // as unread.
        View redPoint = menu.findViewWithTag("Gifts").findViewWithTag(MenuItemView.RED_POINT);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        tapItem(menu, "Gifts");
        // A tap hides the point at once (INVISIBLE keeps its space). It then sends clear_red_point
        // and saves HAS_RED_POINT "0" for the third cached entry.
        assertEquals(View.INVISIBLE, redPoint.getVisibility());
        waitFor("the red point cleared", () -> sent(EVENTS_API, "clear_red_point").size() == 1);
        assertEquals("34_3", param(sent(EVENTS_API, "clear_red_point").get(0), "config_id"));
        assertEquals("0", GM99LoginDao.getInstance().getFloatViewFunInfo(app()).getFunction_lists().get(2).getHAS_RED_POINT());
        waitFor("the click statistic", () -> sent(EVENTS, "report_click").size() == 2);
        // Two report_click calls are expected: the menu's open_window and the item's own, which
        // carries its name, its type and the role id.
        Map<String, String> click = sent(EVENTS, "report_click").stream()
                .filter(call -> !"open_window".equals(param(call, "function_type"))).findFirst().get();
        assertEquals("Gifts/gift/r42", param(click, "function_name") + "/" + param(click, "function_type") + "/" + param(click, "role_id"));

        // A web item opens SDKWebViewActivity, and its address carries the reported role as query
        // fields.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(SDKWebViewActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SDKWebViewActivity> page = Robolectric.buildActivity(SDKWebViewActivity.class, opened).setup();
        String url = opened.getStringExtra("URL");
        assertTrue(url, url.startsWith("https://service.sdkvendor.example/floatview/gift?"));
        assertTrue(url, url.contains("serverId=s7") && url.contains("roleId=r42") && url.contains("roleName=Hero"));
        // While the page is open the logo is hidden; destroying the page brings it back.
        assertEquals(View.GONE, logo.getVisibility());
        page.pause().stop().destroy();
        assertEquals(View.VISIBLE, logo.getVisibility());

        openMenu(logo);
        // Forum opens in the browser through ACTION_VIEW instead, with the same role fields.
        tapItem(menu, "Forum");
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://service.sdkvendor.example/floatview/forum?"));
        assertTrue(browser.getDataString().contains("roleId=r42"));
        waitFor("the second click statistic", () -> sent(EVENTS, "report_click").size() == 4);
        // Only the first Gifts tap cleared a red point; the Forum tap sent no clear request.
        assertEquals(1, sent(EVENTS_API, "clear_red_point").size());
    }

    @Test
    public void facebookItemsShareForARewardAndOpenTheSocialCenter() {
        startGameAsGuest();
        FloatView logo = waitForWindow(FloatView.class);
        DPSAnySdkPlatformBridge.reportLoginServer("s7", "r42", "Hero");
        waitFor("the role", () -> FloatViewManager.getInstance().getRoleData() != null);
        CircleMenu menu = openMenu(logo);

        // Share asks for the reward (fb_share on the reward host) with the role id.
        tapItem(menu, "Share");
        waitFor("the share reward", () -> sent(REWARD, "fb_share").size() == 1);
        assertEquals("r42", param(sent(REWARD, "fb_share").get(0), "role_id"));
        // Four click statistics are expected, the menu opening and the share among them; their
        // order is not checked.
        waitFor("the share statistics", () -> sent(EVENTS, "report_click").size() == 4);
        List<String> types = sent(EVENTS, "report_click").stream().map(call -> param(call, "function_type")).collect(Collectors.toList());
        assertTrue(types.toString(), types.containsAll(List.of("open_window", "fb_share", "1", "2")));

        // Friends starts the social activity with role and server in the PARAMS_BUNDLE extra, and
        // the logo stays hidden while it runs.
        tapItem(menu, "Friends");
        Intent social = shadowOf(app()).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("r42", social.getBundleExtra("PARAMS_BUNDLE").getString("roleId"));
        assertEquals("s7", social.getBundleExtra("PARAMS_BUNDLE").getString("serverId"));
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void theGamesLifecycleHidesShowsAndDestroysIt() {
        startGameAsGuest();
        FloatView logo = waitForWindow(FloatView.class);
        // Pause hides the logo and stop keeps it hidden. Resume, also after a restart, shows it
        // again. Destroy removes all three windows.
        game.pause();
        assertEquals(View.GONE, logo.getVisibility());
        game.resume();
        assertEquals(View.VISIBLE, logo.getVisibility());
        game.pause().stop();
        assertEquals(View.GONE, logo.getVisibility());
        game.restart().start().resume();
        assertEquals(View.VISIBLE, logo.getVisibility());
        game.pause().stop().destroy();
        assertNull(findWindow(FloatView.class));
        assertNull(findWindow(CircleMenu.class));
        assertNull(findWindow(HiddenBar.class));
    }

    @Test
    public void logoutDestroysItAndItsCacheAndAClickWithoutALoginOnlyToasts() {
        GameActivity game = startGameAsGuest();
        waitForWindow(FloatView.class);
        // The list is taken before logout because logout clears the cache, and the click below
        // still needs the list.
        FunctionInfo info = GM99LoginDao.getInstance().getFloatViewFunInfo(app());
        DPSAnySdkPlatformBridge.logout();
        // After the logout and its native success callback, the windows and the cached list are
        // gone.
        nativeCall("nativeOnLogOutSuccess");
        assertNull(findWindow(FloatView.class));
        assertNull(findWindow(CircleMenu.class));
        assertNull(GM99LoginDao.getInstance().getFloatViewFunInfo(app()));
        FloatViewManager.getInstance().show();
        assertNull(findWindow(FloatView.class));

        int clicks = sent(EVENTS, "report_click").size();
        // A click made with the old list but no login returns false, only toasts, opens nothing
        // and reports no click.
        assertFalse(new FloatViewPresenter().onClick(game, info, info.getFunction_lists().get(2)));
        assertEquals(app().getString(R.string.a1_toast_login_info), latestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(clicks, sent(EVENTS, "report_click").size());
    }

    @Test
    public void downloadFetchesTheIconsAndShowsOnlyWhenAsked() {
        GameActivity game = startGameAsGuest();
        FloatView logo = waitForWindow(FloatView.class);
        // The logo is hidden first so that the download's effect on visibility can be seen.
        FloatViewManager.getInstance().hide();

        // With false, the download fetches the icons but leaves the logo hidden.
        FloatViewManager.getInstance().download(game, false);
        waitFor("the download's end", () -> logged(FloatViewManager.TAG, "download mSuccessFlag=true").size() == 1);
        // Fetched addresses are pulled from the DownloadTask success logs: the sdk_icon plus one
        // per function, six in all for five items.
        List<String> fetched = logged("DownloadTask", "success!").stream().map(msg -> msg.replaceAll(".*url=(\\S+) .*", "$1"))
                .collect(Collectors.toList());
        FunctionInfo info = GM99LoginDao.getInstance().getFloatViewFunInfo(app());
        assertTrue(fetched.toString(), fetched.contains(info.getSdk_icon()) && fetched.size() == 6);
        info.getFunction_lists().forEach(item -> assertTrue(fetched.contains(item.getFUNCTION_ICON())));
        assertEquals(View.GONE, logo.getVisibility());

        // With true, the logo is shown when the download ends.
        FloatViewManager.getInstance().download(game, true);
        waitFor("the second download's end", () -> logged(FloatViewManager.TAG, "download mSuccessFlag=true").size() == 2);
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    @Test
    public void theManifestSwitchOffKeepsItHiddenThoughTheListArrives() {
        // The manifest meta-data RiverSDK.ShowFloatView set to false keeps the float view off,
        // even though the list is still fetched and cached.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putBoolean("RiverSDK.ShowFloatView", false);
        startGameAsGuest();
        waitFor("the list", () -> GM99LoginDao.getInstance().getFloatViewFunInfo(app()) != null);
        // idle(0) runs the pending tasks, so any window or permission dialog would have appeared
        // by now.
        idle(0);
        assertNull(findWindow(FloatView.class));
        assertTrue(permissionDialogs().isEmpty());
    }

    @Test
    public void aCachedOffStateKeepsItHiddenAtLoginAndTheFreshListShowsItAtTheNextResume() {
        // A cached sdk_state "0" keeps the logo hidden at login. The fresh list, saved with "1",
        // does not show it at once; it shows at the next resume.
        FunctionInfo off = new Gson().fromJson(
                "{\"sdk_state\":\"0\",\"function_lists\":[{\"FUNCTION_NAME\":\"Old\",\"FUNCTION_TYPE\":\"gift\"}]}", FunctionInfo.class);
        GM99LoginDao.getInstance().setFloatViewFunInfo(app(), off);
        startGameAsGuest();
        waitFor("the fresh list", () -> "1".equals(GM99LoginDao.getInstance().getFloatViewFunInfo(app()).getSdk_state()));
        idle(0);
        assertNull(findWindow(FloatView.class));

        game.pause().resume();
        assertTrue(waitForWindow(FloatView.class).getChildCount() > 0);
        assertNotNull(window(CircleMenu.class).findViewWithTag("Support"));
    }

    @Test
    public void withTheMenuOpenAResizedGameScreenReSnapsItAndItClingsOnlyAfterLongTime() {
        GameActivity game = startGameAsGuest();
        FloatView logo = shownLogo();
        CircleMenu menu = openMenu(logo);
        // A 300 px screen whose navigation bar takes 20 px: the game's content view shrinks.
        RuntimeEnvironment.setQualifiers("w280dp");
        shadowOf(game.getWindowManager().getDefaultDisplay()).setRealWidth(300);
        ((ShadowViewRootImpl) Shadow.extract(game.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        // The menu stays open through 9000 ms after the resize and has closed by 10500 ms. The
        // logo is then back and clung to the left edge.
        idle(9000);
        assertEquals(View.VISIBLE, menu.getVisibility());
        idle(1500);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(R.drawable.a1_sdk_floatview_logo_hide_left, logoImage(logo));
    }

    // ---- helpers ----

    private List<Map<String, String>> sent(String hostAndPath, String action) {
        // subList from the mark drops earlier calls, and the action field tells apart calls made
        // to the same path.
        List<Map<String, String>> all = serverCalls(hostAndPath);
        return all.subList(before.get(hostAndPath), all.size()).stream()
                .filter(call -> action.equals(call.get("action"))).collect(Collectors.toList());
    }

    /** A field of the JSON params a call carried. */
    private static String param(Map<String, String> call, String name) {
        try {
            // params arrives as a JSON string. getString throws on a missing field, and that throw
            // becomes a test failure.
            return new JSONObject(call.get("params")).getString(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static <T extends View> T findWindow(Class<T> type) {
        // Returns the first added window of that type, or null; window() turns a null into a
        // failure that names the type.
        return windows().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    private static <T extends View> T window(Class<T> type) {
        T view = findWindow(type);
        assertNotNull(type.getSimpleName(), view);
        return view;
    }

    /** The float view once its logo shows the server's icon (sdk_icon), loaded by Glide. */
    private static FloatView shownLogo() {
        FloatView logo = waitForWindow(FloatView.class);
        // The logo starts with the bundled drawable, so a different resource means the server's
        // icon has been set.
        waitFor("the server's logo icon", () -> logoImage(logo) != R.drawable.a1_sdk_floatview_logo);
        return logo;
    }

    private static <T extends View> T waitForWindow(Class<T> type) {
        waitFor(type.getSimpleName(), () -> findWindow(type) != null);
        return findWindow(type);
    }

    private static List<Dialog> permissionDialogs() {
        String question = app().getString(R.string.a1_sdk_floatview_apply_permission);
        // Dialogs are recognised by their question text rather than their class, and only those
        // still showing count.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).filter(d -> {
            TextView content = d.findViewById(R.id.tv_content);
            return content != null && question.contentEquals(content.getText());
        }).collect(Collectors.toList());
    }

    private static void idle(long millis) {
        // Runs main-looper tasks that fall due within millis of virtual time and moves the clock
        // forward; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** A touch at screen point (x, y), given to the window in its own coordinates as Android does. */
    private static void touch(View window, int action, float x, float y) {
        // For example, a window at x 100 touched at screen x 125 receives local x 25.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        event.offsetLocation(-params(window).x, -params(window).y);
        window.dispatchTouchEvent(event);
        event.recycle();
        // Lets tasks posted by the touch handling run before the caller asserts.
        idle(0);
    }

    /** A drag from one screen point to another, released there. */
    private static void drag(View window, float fromX, float fromY, float toX, float toY) {
        touch(window, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(window, MotionEvent.ACTION_MOVE, toX, toY);
        touch(window, MotionEvent.ACTION_UP, toX, toY);
    }

    /** A tap at (x, y) of the window. */
    private static void tapAt(View window, double x, double y) {
        // x and y are relative to the window, so its position is added to turn them into screen
        // points for touch().
        float atX = (float) (params(window).x + x);
        float atY = (float) (params(window).y + y);
        touch(window, MotionEvent.ACTION_DOWN, atX, atY);
        touch(window, MotionEvent.ACTION_UP, atX, atY);
    }

    /** Taps the middle of the item's sector (the menu on the left side). */
    private static void tapItem(CircleMenu menu, String name) {
        MenuItemView item = menu.findViewWithTag(name);
        // Aims at the sector's middle angle, two thirds of RADIUS from the centre at (0, RADIUS).
        // For example, start 0 and sweep 36 aim at 18 degrees.
        double angle = Math.toRadians(item.getStartAngle() + item.getSweepAngle() / 2);
        double r = FloatView.RADIUS * 2 / 3;
        tapAt(menu, r * Math.cos(angle), FloatView.RADIUS + r * Math.sin(angle));
    }

    /** The centre of each item's icon and label lies in the item's ring sector of the open menu. */
    private static void assertItemsInTheirSectors(CircleMenu menu) {
        for (String name : MENU_ITEMS) {
            MenuItemView item = menu.findViewWithTag(name);
            // Sectors starting at 90 degrees or more are measured from a centre at x RADIUS, the
            // others from x 0.
            double centerX = item.getStartAngle() >= 90 ? FloatView.RADIUS : 0;
            for (View part : new View[] {item.findViewById(R.id.iv_icon), item.findViewById(R.id.tv_name)}) {
                int[] at = new int[2];
                part.getLocationInWindow(at);
                double dx = at[0] + part.getWidth() / 2.0 - centerX;
                double dy = at[1] + part.getHeight() / 2.0 - FloatView.RADIUS;
                // Normalises the offset to 0..360, with +720 fixing negative remainders: -30 % 360
                // = -30, +720 = 690, % 360 = 330.
                double offset = ((Math.toDegrees(Math.atan2(dy, dx)) - item.getStartAngle()) % 360 + 720) % 360;
                double distance = Math.hypot(dx, dy);
                // Each part must lie inside its sector and in the ring between a third of RADIUS
                // and RADIUS from the centre.
                assertTrue(name + " " + part.getClass().getSimpleName() + " at " + offset + " degrees into its sector, " + distance + " from the centre",
                        offset <= item.getSweepAngle() && distance >= FloatView.RADIUS / 3 && distance <= FloatView.RADIUS);
            }
        }
    }

    /** Once the logo has settled, taps it and lets it move into room for the menu first if it must. */
    private static CircleMenu openMenu(FloatView logo) {
        idle(1000);
        tapAt(logo, 25, 25);
        idle(1000);
        CircleMenu menu = window(CircleMenu.class);
        assertEquals(View.VISIBLE, menu.getVisibility());
        return menu;
    }

    private static int logoImage(FloatView logo) {
        // The logo's image is the first child three levels down inside the FloatLogo.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) logo.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Images are compared by the resource id the drawable was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String latestToast() {
        // Runs pending tasks first, so a toast posted by the click is counted.
        idle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> logged(String tag, String text) {
        // Returns that tag's messages containing the text, in log order.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).filter(msg -> msg.contains(text)).collect(Collectors.toList());
    }
}
