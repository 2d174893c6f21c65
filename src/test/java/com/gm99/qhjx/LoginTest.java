/*
 * Drives login and account flows under Robolectric, either through the bridge calls the game makes
 * or by clicking SDKLoginActivity and its register dialog. Each test then checks three records:
 * native callbacks captured as text in ShadowDPSAnySdkPlatformBridge.calls, requests reaching the
 * test server through serverCalls keyed by host and path, and what the GM99LoginDao singleton has
 * stored. The private helpers at the bottom parse and poll those records, and waitFor covers every
 * answer the SDK gives asynchronously. Account names end in System.nanoTime() so each registration
 * uses a name not seen before.
 */
package com.gm99.qhjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.gm99.host.ShadowDPSAnySdkPlatformBridge;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.webveiew.SDKWebViewActivity;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login and account jobs, from the bridge as the game calls it and from the login screen. */
public class LoginTest extends SdkTest {
    /**
     * Read once per class; every stored value is fetched through it with an activity passed as
     * context.
     */
    private static final GM99LoginDao DAO = GM99LoginDao.getInstance();

    @Test
    public void autoLoginWithASavedAccountLogsInByItselfOnTheNextStart() throws Exception {
        startGame();
        DPSAnySdkPlatformBridge.login();
        String name = register(openNextActivity(SDKLoginActivity.class), "pw1");
        // The third argument of a nativeOnLoginSuccess call is the userId, so this is the account
        // id the registration login produced.
        String uid = args(logins().get(0))[2];

        // The next start: the game closes, the process's memory goes (freshSdk drops every singleton
        // and the bridge's state, as before each test) and what the SDK stored stays.
        game.pause().stop().destroy();
        freshSdk();
        Robolectric.buildActivity(GameActivity.class).setup();
        // Counts the function list requests made so far, so the check after the auto login can
        // require a new one.
        long asked = listRequests(name);
        DPSAnySdkPlatformBridge.login();

        // args splits the recorded call into sign, timeStamp and userId, in that order.
        String[] login = args(nativeCall("nativeOnLoginSuccess"));
        Map<String, String> request = last(serverCalls("login-sdk.example/login"));
        assertEquals(name + " pw1", request.get("loginName") + " " + request.get("loginPwd"));
        // (sign, timeStamp, userId) = the server's GAME_TOKEN, TIMESTAMP and ID for the account
        assertEquals(request.get("timeStamp"), login[1]);
        assertEquals(uid, login[2]);
        // The sign is the MD5 of userId, account name, timeStamp and key concatenated, e.g. uid
        // "42", name "user1", timeStamp "1000" hashes "42user11000YOUR_SECRET_KEY".
        assertEquals(MD5Util.getMd5(uid + name + login[1] + "YOUR_SECRET_KEY"), login[0]);
        // Two welcome toasts are needed: one from the registration login and one from this auto
        // login.
        waitFor("the welcome toast", () -> welcomed(name, 2));
        waitFor("the function list request", () -> listRequests(name) > asked);
        // No started activity means the auto login finished without showing the login screen.
        assertNull("no login screen", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void accountLoginOnTheScreenNeedsBothFieldsAndStaysOnARefusal() {
        startGame();
        DPSAnySdkPlatformBridge.login();
        String name = register(openNextActivity(SDKLoginActivity.class), "pw1");

        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        SDKLoginActivity screen = openNextActivity(SDKLoginActivity.class);
        EditText account = screen.findViewById(R.id.etAccount);
        EditText password = screen.findViewById(R.id.etPassword);
        View button = screen.findViewById(R.id.btnLogin);
        // The screen opens pre-filled with the last account that logged in.
        assertEquals(name, account.getText().toString());
        assertTrue(button.isEnabled());
        password.setText("");
        assertFalse(button.isEnabled());
        password.setText("wrong");
        // A name of only a space disables the button just as an empty field does, so the check
        // ignores surrounding whitespace.
        account.setText(" ");
        assertFalse(button.isEnabled());
        account.setText(name);
        assertTrue(button.isEnabled());

        button.performClick();
        waitFor("the server's refusal", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open, starts nothing, and sends the game no new
        // callback; the one login is the registration's.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertEquals(1, logins().size());

        password.setText("pw1");
        button.performClick();
        // The retry logs into the same account, so its userId matches the registration login.
        assertEquals(args(logins().get(0))[2], args(nthLogin(2))[2]);
        assertTrue(screen.isFinishing());
        waitFor("the welcome toast", () -> welcomed(name, 2));
    }

    @Test
    public void registerDialogRegistersAndLogsInOrHandsTheRememberChoiceBack() {
        startGame();
        DPSAnySdkPlatformBridge.login();
        SDKLoginActivity screen = openNextActivity(SDKLoginActivity.class);
        Dialog dialog = openRegister(screen);
        // Turns remember off inside the register dialog; closing the dialog must carry that choice
        // to the screen's ivRecord and to storage.
        dialog.findViewById(R.id.tvRegRecordInfo).performClick();
        dialog.findViewById(R.id.ivRegClose).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.findViewById(R.id.ivRecord).isSelected());
        assertFalse(DAO.isRecord(screen));

        dialog = openRegister(screen);
        String name = "reg" + System.nanoTime();
        fill(dialog, name, "pw1", "pw2");
        dialog.findViewById(R.id.btnRegister).performClick();
        waitFor("the mismatch toast", () -> screen.getString(R.string.a1_sdk_register_pwd_not_match).equals(ShadowToast.getTextOfLatestToast()));
        // A mismatched confirmation is caught on the device: no register request carries this
        // name.
        assertTrue(serverCalls("login-sdk.example/register").stream().noneMatch(c -> name.equals(c.get("loginName"))));

        fill(dialog, name, "pw1", "pw1");
        dialog.findViewById(R.id.btnRegister).performClick();
        String[] login = args(nativeCall("nativeOnLoginSuccess"));
        // The game's timeStamp is the one the register request sent.
        assertEquals(last(serverCalls("login-sdk.example/register")).get("timeStamp"), login[1]);
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        waitFor("the function list request", () -> listRequests(name) > 0);
        // remember was off: the saved account keeps no password
        assertEquals("", DAO.getAllAccountInfo(screen).get(0).getPwd());

        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        Dialog second = openRegister(openNextActivity(SDKLoginActivity.class));
        fill(second, name, "pw1", "pw1");
        second.findViewById(R.id.btnRegister).performClick();
        // The server refuses a second registration of the same name; the dialog stays open and the
        // game gets no second login.
        waitFor("the server's refusal", () -> "account already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(second.isShowing());
        assertEquals(1, logins().size());
    }

    @Test
    public void guestAndFacebookButtonsLogInAndAFacebookCancelKeepsTheScreen() {
        startGame();
        DPSAnySdkPlatformBridge.login();
        SDKLoginActivity screen = openNextActivity(SDKLoginActivity.class);
        // Static flag on the Facebook test double that makes its next login dialog cancel; the
        // finally block clears it so later clicks succeed.
        FacebookSdk.cancelNextDialog = true;
        try {
            screen.findViewById(R.id.ivFB).performClick();
            waitFor("the cancel toast", () -> "Cancel".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            FacebookSdk.cancelNextDialog = false;
        }
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ivFB).performClick();
        String[] facebook = args(nativeCall("nativeOnLoginSuccess"));
        Map<String, String> request = last(serverCalls("login-sdk.example/facebook"));
        // The Facebook request carries the SDK's current access token and the same timeStamp
        // handed to the game.
        assertEquals(FacebookSdk.getCurrentAccessToken().token + " " + facebook[1], request.get("accessToken") + " " + request.get("timeStamp"));
        assertTrue(screen.isFinishing());
        // A Facebook login marks the user as bound; the guest login below clears it.
        assertTrue(UserInformation.getInstance().isBind());

        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        SDKLoginActivity again = openNextActivity(SDKLoginActivity.class);
        again.findViewById(R.id.ivDirect).performClick();
        String[] guest = args(nthLogin(2));
        assertEquals(last(serverCalls("login-sdk.example/direct_login")).get("timeStamp"), guest[1]);
        // The guest login yields a different account id than the Facebook one.
        assertNotEquals(facebook[2], guest[2]);
        assertFalse(UserInformation.getInstance().isBind());
        // The guest welcome toast names "GUEST", and the Facebook login before it counts toward
        // none.
        waitFor("the guest welcome", () -> welcomed("GUEST", 1));
        assertTrue(again.isFinishing());
    }

    @Test
    public void riverSdkApiGuestAndFacebookLoginAnswerAsTheButtonsAndNeedANetwork() {
        GameActivity game = startGameAsGuest();
        String guestId = args(nativeCall("nativeOnLoginSuccess"))[2];
        RiverSDKApi api = new RiverSDKApi("gm99");
        List<String> results = Collections.synchronizedList(new ArrayList<>());

        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the API must answer at once, which is why results.get(0) is read
        // without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        int guests = serverCalls("login-sdk.example/direct_login").size();
        api.sqSDKGuestLogin(game, (code, map) -> results.add(code + " " + map.get("msg")));
        assertEquals("10001 " + game.getString(R.string.a1_network_error_notice), results.get(0));
        // The offline call sent no guest request.
        assertEquals(guests, serverCalls("login-sdk.example/direct_login").size());

        shadowOf(cm).setActiveNetworkInfo(network);
        api.sqSDKGuestLogin(game, (code, map) -> results.add(code + " " + map.get("userType") + " " + map.get("userId")));
        waitFor("the guest login", () -> results.size() == 2);
        // Code 1 with ANYNOMOUS_TYPE and the same userId as the game's own guest login: the API
        // reuses the guest account.
        assertEquals("1 ANYNOMOUS_TYPE " + guestId, results.get(1));

        api.sqSDKFacebookLogin(game, (code, map) -> results.add(code + " " + map.get("userType") + " " + map.get("timeStamp")));
        waitFor("the Facebook login", () -> results.size() == 3);
        Map<String, String> request = last(serverCalls("login-sdk.example/facebook"));
        assertEquals(FacebookSdk.getCurrentAccessToken().token, request.get("accessToken"));
        // The API answer carries the timeStamp of the Facebook request it made.
        assertEquals("1 FACEBOOK_TYPE " + request.get("timeStamp"), results.get(2));
    }

    @Test
    public void rememberPasswordFillsTheScreenOnlyWhileOnAndCloseClosesIt() {
        startGame();
        DPSAnySdkPlatformBridge.login();
        register(openNextActivity(SDKLoginActivity.class), "pw1");

        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        SDKLoginActivity screen = openNextActivity(SDKLoginActivity.class);
        // A registration with remember left on stores the password, which fills the field on the
        // next open.
        assertEquals("pw1", ((EditText) screen.findViewById(R.id.etPassword)).getText().toString());
        assertTrue(screen.findViewById(R.id.ivRecord).isSelected());
        screen.findViewById(R.id.tvRecordInfo).performClick();
        assertFalse(screen.findViewById(R.id.ivRecord).isSelected());
        assertFalse(DAO.isRecord(screen));
        // Turning remember off also clears the stored last password.
        assertEquals("", DAO.getLastLoginPwd(screen));
        screen.findViewById(R.id.ivClose).performClick();
        assertTrue(screen.isFinishing());

        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        screen = openNextActivity(SDKLoginActivity.class);
        // After remember was turned off and the screen closed, the next open fills no account and
        // keeps the button disabled.
        assertEquals("", ((EditText) screen.findViewById(R.id.etAccount)).getText().toString());
        assertFalse(screen.findViewById(R.id.btnLogin).isEnabled());
        screen.findViewById(R.id.ivRecord).performClick();
        assertTrue(DAO.isRecord(screen));
    }

    @Test
    public void accountListPicksDeletesAndEmpties() {
        startGame();
        DPSAnySdkPlatformBridge.login();
        String first = register(openNextActivity(SDKLoginActivity.class), "pw1");
        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        String second = register(openNextActivity(SDKLoginActivity.class), "pw2");

        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        SDKLoginActivity screen = openNextActivity(SDKLoginActivity.class);
        EditText account = screen.findViewById(R.id.etAccount);
        EditText password = screen.findViewById(R.id.etPassword);
        // The field shows the most recently registered account.
        assertEquals(second, account.getText().toString());
        ListView list = openAccountList(screen);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the first account, so the list puts the newest account first; picking it fills
        // both its name and stored password.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(first, account.getText().toString());
        assertEquals("pw1", password.getText().toString());

        ListView rows = openAccountList(screen);
        // Deleting row 0 removes the second account from storage.
        rows.getChildAt(0).findViewById(R.id.ivDeleteAccount).performClick();
        assertEquals(1, DAO.getAllAccountInfo(screen).size());
        assertEquals(first, DAO.getAllAccountInfo(screen).get(0).getUsername());
        // The adapter redraws after a delete, so the rows are polled before row 0 is reused.
        waitFor("the list redrawn", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.ivDeleteAccount).performClick();
        assertEquals(0, DAO.getAllAccountInfo(screen).size());
        assertEquals("", account.getText().toString() + password.getText());
        assertEquals(View.GONE, screen.findViewById(R.id.ivAccountList).getVisibility());
        // Deleting the last account empties both fields, hides the list button and clears the
        // stored last account.
        assertEquals("", DAO.getLastLoginAccount(screen));
    }

    @Test
    public void privacyDialogAgreeIsStoredCancelClosesAndForgotPasswordOpensItsPage() {
        startGame();
        DPSAnySdkPlatformBridge.login();
        SDKLoginActivity screen = openNextActivity(SDKLoginActivity.class);
        // The privacy dialog shows on the first open; cancelling finishes the screen and stores no
        // agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPrivacyCancel).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(DAO.getPrivacyStatus(screen));

        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        screen = openNextActivity(SDKLoginActivity.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.tvPrivacyAgree).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(DAO.getPrivacyStatus(screen));
        // Agreeing stores the choice and keeps the login screen open.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ivQuestion).performClick();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(SDKWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The forgot-password button opens a web view on the passport page.
        assertTrue(page.getStringExtra("URL").startsWith("https://passport.sdkvendor.example/center/m_forgot_pwd"));

        DPSAnySdkPlatformBridge.sdkPresentLoginView();
        openNextActivity(SDKLoginActivity.class);
        // Once agreed, a new screen shows no privacy dialog, so the latest dialog is still the old
        // one.
        assertEquals(privacy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchAccountLogsOutFirstThenTheNewLoginReachesTheGame() {
        startGameAsGuest();
        DPSAnySdkPlatformBridge.switchAccount();
        SDKLoginActivity screen = openNextActivity(SDKLoginActivity.class);
        // The logout happens before the screen shows.
        assertFalse(DPSAnySdkPlatformBridge.sdkhasLogin());
        screen.findViewById(R.id.ivFB).performClick();
        String[] login = args(nthLogin(2));
        assertEquals(last(serverCalls("login-sdk.example/facebook")).get("timeStamp"), login[1]);
        assertTrue(DPSAnySdkPlatformBridge.sdkhasLogin());
        // The switch logs out without sending the game nativeOnLogOutSuccess; the game only gets
        // the new login.
        assertTrue(natives("nativeOnLogOutSuccess").isEmpty());
    }

    @Test
    public void logoutDropsTheFloatViewAndItsCachesThenTellsTheGame() {
        GameActivity game = startGameAsGuest();
        assertTrue(DPSAnySdkPlatformBridge.sdkhasLogin());
        DPSAnySdkPlatformBridge.reportLoginServer("s1", "r1", "Hero");
        // Waits until the function list, web float URL and push token are all cached, so the
        // checks after logout prove they were cleared rather than never set.
        waitFor("the cached function list and push token", () -> DAO.getFloatViewFunInfo(game) != null
                && !DAO.getWebFloatViewUrl(game).isEmpty() && !new FirebaseDao().getFirebaseToken(game).isEmpty());

        DPSAnySdkPlatformBridge.logout();
        nativeCall("nativeOnLogOutSuccess");
        assertFalse(DPSAnySdkPlatformBridge.sdkhasLogin());
        assertFalse(FloatViewManager.getInstance().isInit());
        assertNull(FloatViewManager.getInstance().getRoleData());
        assertNull(DAO.getFloatViewFunInfo(game));
        // The concatenation is empty only if both the web float URL and the push token were
        // cleared.
        assertEquals("", DAO.getWebFloatViewUrl(game) + new FirebaseDao().getFirebaseToken(game));
    }

    @Test
    public void reportLoginServerSavesTheRoleSendsItAndRunsTheInGameSteps() {
        // Saves a leftover purchase before start so the in-game resupply step has an order to
        // offer.
        PurchaseFileUtils.saveDataInFile(app(), new ResupplyPurchaseInfo("https://pay.example/google_play/callback", "order1",
                Collections.singletonMap("orderId", "order1")));
        // Notifications are disabled so the permission notice is due once the role is reported.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        GameActivity game = startGameAsGuest();
        String account = DAO.getLoginAccount(game);

        DPSAnySdkPlatformBridge.reportLoginServer("s1", "r1", "Hero");
        // addServer must carry the logged-in account together with the reported server, role id
        // and role name.
        waitFor("addServer", () -> serverCalls("svc-one.example/addServer").stream().anyMatch(c -> account.equals(c.get("loginName"))
                && "s1 r1 Hero".equals(c.get("gameServerId") + " " + c.get("roleId") + " " + c.get("roleName"))));
        // The server takes the report only when its sign covers the secret key.
        waitFor("the report taken", () -> ShadowLog.getLogsForTag("GM99SDKApi").stream()
                .anyMatch(log -> log.msg.equals("sqSDKReportServerCode onSuccess")));
        // The role is stored through the DAO and also handed to the float view.
        assertEquals("s1 r1 Hero", DAO.getServerId(game) + " " + DAO.getRoleId(game) + " " + DAO.getRoleName(game));
        RoleData role = FloatViewManager.getInstance().getRoleData();
        assertEquals("s1 r1 Hero", role.getServerId() + " " + role.getRoleId() + " " + role.getRoleName());
        // in-game resupply of the purchase left over, the notification permission notice, the push token upload
        assertTrue(dialogShowing(game.getString(R.string.r1_sdk_ingame_resupply_tips)));
        assertTrue(dialogShowing(game.getString(R.string.a1_sdk_notice_permission_dialog_content)));
        waitFor("the push token upload", () -> !new FirebaseDao().getFirebaseToken(game).isEmpty());
        // The token upload carries the logged-in userId.
        assertEquals(DAO.getUserId(game), last(serverCalls("svc-three.example/game_message/collect_token")).get("userId"));
    }

    private static List<String> natives(String start) {
        // Keeps the recorded native calls whose text starts with the given name.
        return ShadowDPSAnySdkPlatformBridge.calls.stream().filter(c -> c.startsWith(start)).collect(Collectors.toList());
    }

    private static List<String> logins() {
        return natives("nativeOnLoginSuccess");
    }

    private static String nthLogin(int n) {
        // n counts from 1; waits until at least n logins have reached the game, then returns the
        // nth.
        waitFor("login " + n, () -> logins().size() >= n);
        return logins().get(n - 1);
    }

    /** A native call's arguments. */
    private static String[] args(String call) {
        // Takes the text between the first '(' and the last character and splits on ", ", e.g.
        // "nativeOnLoginSuccess(abc, 1000, 42)" gives ["abc", "1000", "42"].
        return call.substring(call.indexOf('(') + 1, call.length() - 1).split(", ");
    }

    private static Map<String, String> last(List<Map<String, String>> calls) {
        // Throws on an empty list, so callers use it only after a matching request was seen.
        return calls.get(calls.size() - 1);
    }

    private static Dialog openRegister(SDKLoginActivity screen) {
        screen.findViewById(R.id.btnOpenRegister).performClick();
        // The dialog is read as the latest one right after the click, so the click must show it
        // before returning.
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, String account, String pwd, String confirm) {
        ((EditText) dialog.findViewById(R.id.etRegAccount)).setText(account);
        ((EditText) dialog.findViewById(R.id.etRegPassword)).setText(pwd);
        ((EditText) dialog.findViewById(R.id.etRegConfirmPwd)).setText(confirm);
    }

    /** Registers a new account in the screen's register dialog; returns its name once the game has the login. */
    private static String register(SDKLoginActivity screen, String pwd) {
        String name = "user" + System.nanoTime();
        // Counting first lets nthLogin(before + 1) wait for this registration's own login, not an
        // earlier one.
        int before = logins().size();
        Dialog dialog = openRegister(screen);
        fill(dialog, name, pwd, pwd);
        dialog.findViewById(R.id.btnRegister).performClick();
        nthLogin(before + 1);
        return name;
    }

    private static ListView openAccountList(SDKLoginActivity screen) {
        screen.findViewById(R.id.ivAccountList).performClick();
        // The account list lives in a popup, so it is found through the latest popup's content
        // view.
        ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lvAccountList);
        // The rows are laid out later than the click, and callers index them with getChildAt, so
        // this waits until every adapter item has a row.
        waitFor("the account rows", () -> list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    /** The function list requests made for user. */
    private static long listRequests(String user) {
        // The params value is JSON text; the match needs only "user":" followed by the start of
        // the name, with no closing quote.
        return serverCalls("eventsapi.sdkvendor.example/sdk/execute").stream().filter(c -> "get_sdk_param".equals(c.get("action"))
                && c.get("params").contains("\"user\":\"" + user)).count();
    }

    /** Whether count welcome toasts naming the account (or its start) were shown. */
    private static boolean welcomed(String account, int count) {
        // Only toasts with a custom view count; their tvAccount text must contain the account, and
        // at least count of them must have been shown.
        return shadowOf(app()).getShownToasts().stream().filter(t -> t.getView() != null
                && ((TextView) t.getView().findViewById(R.id.tvAccount)).getText().toString().contains(account)).count() >= count;
    }

    private static boolean dialogShowing(String text) {
        // Matches only dialogs still showing whose tv_content text equals the given text exactly.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_content) != null
                && text.equals(((TextView) d.findViewById(R.id.tv_content)).getText().toString()));
    }
}
