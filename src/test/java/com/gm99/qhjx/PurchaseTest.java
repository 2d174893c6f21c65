/*
 * Drives purchases through the bridge's payOff inside Robolectric and checks three things: what
 * the game is answered through the recorded native calls, which screen or dialog the SDK opens,
 * and which requests reach the pay server. Each test starts the game in one of three states (not
 * logged in, guest, or a freshly registered account) and then calls pay. pay spaces calls past the
 * SDK's fast-click window using the shared lastPay time and records the game order id in lastCp.
 * purchaseScreen, deliveries and savedOrders then use lastCp to find the purchase's intent, its
 * delivery requests and the orders saved on disk for resupply. resetSwitches puts the billing and
 * delivery switches back after every test.
 */
package com.gm99.qhjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;
import com.gm99.host.ShadowDPSAnySdkPlatformBridge;
import com.standin.googleplay.PlayStoreBilling;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Purchases as the game asks for them (the bridge's payOff), against the stand-in pay server and
 * the Google Play billing stand-in (unpaid unless a test switches it).
 */
public class PurchaseTest extends SdkTest {
    /** When this test class last called payOff: the SDK ignores a purchase inside CommonUtils' fast-click window. */
    private static long lastPay;
    /** The game's order id of the last payOff, unique in the test run. */
    private static String lastCp;

    /**
     * Runs after each test, failed ones included, because the billing switches and the system
     * property are process-wide and would otherwise carry into the next test.
     */
    @After
    public void resetSwitches() {
        PlayStoreBilling.setPaid(false);
        PlayStoreBilling.setSigningKey(null);
        System.clearProperty("standin.pay.deliver");
    }

    @Test
    public void notLoggedInAnswersCode2AndASecondPayOffInsideTheFastClickWindowIsIgnored() {
        startGame();
        // Waits out the window started by an earlier test's payOff, so the first call here counts
        // and only the second one falls inside the window.
        waitOutFastClickWindow();
        DPSAnySdkPlatformBridge.payOff("r1", "Hero", "30", "s1", "gem60", "cp-a", "", 1);
        // Issued straight after the first with another order id, inside the fast-click window, so
        // the SDK drops it; the single answer counted below shows this.
        DPSAnySdkPlatformBridge.payOff("r1", "Hero", "30", "s1", "gem60", "cp-b", "", 1);
        // Set by hand because these two calls bypass pay, so the later pay still waits out this
        // window.
        lastPay = System.currentTimeMillis();

        assertEquals("nativeOnPyOfFailture(2, " + text("a1_toast_login_info") + ")", nativeCall("nativeOnPy"));
        // Gives a late answer to the second call time to arrive before exactly one answer is
        // counted.
        runFor(500);
        assertEquals(1, payAnswers().size());

        // A properly spaced call while still logged out gets the same code 2, so the first answer
        // came from the login check and not from the window.
        pay("s1", "gem60", 1);
        assertEquals("nativeOnPyOfFailture(2, " + text("a1_toast_login_info") + ")", nativeCall("nativeOnPy"));
    }

    @Test
    public void unboundGuestIsAskedToBindConfirmOpensTheBindPageCancelAnswersMinusOne() {
        startGameAsGuest();
        pay("s1", "gem60", 1);
        // Confirm on the bind prompt starts the passport bind page, whose URL carries a query
        // string after the path.
        dialog(UpdateDialog.class).findViewById(R.id.tv_confirm).performClick();
        ActivityController<SDKWebViewActivity> page = nextScreen(SDKWebViewActivity.class);
        assertTrue(page.getIntent().getStringExtra("URL").startsWith(GM99URLConstant.PASSPORT_HOST + GM99URLConstant.UPDATE_URL + "?"));
        // Closing the bind page answers the purchase as cancelled with -1 instead of continuing
        // it.
        page.pause().stop().destroy();
        assertEquals("nativeOnPyOfFailture(-1, " + text("a1_sdk_cancel_text") + ")", nativeCall("nativeOnPy"));

        pay("s1", "gem60", 1);
        dialog(UpdateDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertEquals("nativeOnPyOfFailture(-1, " + text("a1_sdk_cancel_text") + ")", nativeCall("nativeOnPy"));
        // Cancel on the prompt starts no screen at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void boundAccountBuysOnGooglePlayAndUnpaidTheScreenAnswersTheStoresCodeAndCloses() {
        String account = startGameRegistered();
        pay("s1", "gem60", 1);
        // Billing is unpaid by default, so building the purchase screen ends with the store's
        // failure code being sent to the game.
        Activity screen = purchaseScreen("s1", PurchaseInfo.IN_APP).get();

        assertEquals("nativeOnPyOfFailture(-1005, " + text("r1_billing_cancelled") + ")", nativeCall("nativeOnPy"));
        assertTrue(screen.isFinishing());
        // Server calls from earlier tests stay in the log, so this purchase's order request is
        // picked out by the registered account's name.
        Map<String, String> order = serverCalls("pay.example/google_play/submit").stream()
                .filter(c -> account.equals(c.get("loginAccount"))).findFirst().get();
        assertEquals("gem60", order.get("productId"));
        assertEquals("USD", order.get("localCurrency"));
        assertTrue(Long.parseLong(order.get("localMoney")) > 0);
        // A registered account is bound, so no bind check is sent for it during this purchase.
        assertTrue(serverCalls("svc-one.example/check_bind").stream().noneMatch(c -> account.equals(c.get("loginName"))));
        // An unpaid purchase sends no delivery request under this order's id prefix.
        assertTrue(deliveries(null).isEmpty());
    }

    @Test
    public void openThirdPartyPaymentOffersGooglePlayTheRechargePageAndAClose() {
        startGameRegistered();
        // The route is chosen on the third-party status stored by the last isMobileOpen2 answer,
        // so the first purchase on this server still goes to Google Play.
        pay("tp1", "gem60", 1);
        purchaseScreen("tp1", PurchaseInfo.IN_APP);
        // Waits for the first purchase's failure answer, which is matched by its prefix, so the
        // next pay starts a new purchase.
        nativeCall("nativeOnPyOfFailture(-1005");
        Application app = RuntimeEnvironment.getApplication();
        // The status is saved by an asynchronous answer, so it is polled instead of read once.
        waitFor("the open third-party status", () -> GM99PurchaseDao.getInstance().getThridPaymentStatus(app));

        pay("tp1", "gem60", 1);
        // With the status open, payOff shows a chooser dialog instead of starting the purchase
        // screen at once.
        dialog(Dialog.class).findViewById(R.id.layout_google_play).performClick();
        Intent googlePlay = shadowOf(app).getNextStartedActivity();
        // The Google Play choice starts the same SDKLoginActivity hosting GM99PurchaseView that a
        // closed status starts directly.
        assertEquals(GM99PurchaseView.class.getName(), googlePlay.getStringExtra(SDKLoginActivity.IVIEW_CLASS_PATH));

        pay("tp1", "gem60", 1);
        dialog(Dialog.class).findViewById(R.id.layout_third_payment).performClick();
        ActivityController<SDKWebViewActivity> page = nextScreen(SDKWebViewActivity.class);
        assertTrue(page.getIntent().getStringExtra("URL").startsWith(GM99URLConstant.MSTORE_HOST + GM99URLConstant.PURCHASE_MOBILE + "?"));
        page.pause().stop().destroy();
        // Closing the recharge page answers 10007 with the page-closed text.
        assertEquals("nativeOnPyOfFailture(10007, " + text("r1_thrid_payment_close") + ")", nativeCall("nativeOnPy"));
        // A later page opened without a callback of its own does not answer the purchase again.
        ShadowDPSAnySdkPlatformBridge.calls.clear();
        GM99WebViewUtil.openWebView(game.get(), WebViewUtil.WebType.FIND_PWD, null);
        nextScreen(SDKWebViewActivity.class).pause().stop().destroy();
        runFor(300);
        assertTrue(ShadowDPSAnySdkPlatformBridge.calls.isEmpty());

        pay("tp1", "gem60", 1);
        // Closing the chooser itself is a plain cancel with -1.
        dialog(Dialog.class).findViewById(R.id.ivClose).performClick();
        assertEquals("nativeOnPyOfFailture(-1, " + text("a1_sdk_cancel_text") + ")", nativeCall("nativeOnPy"));
    }

    @Test
    public void paidInAppPurchaseIsOrderedBoughtAndDelivered() throws Exception {
        startGameRegistered();
        PlayStoreBilling.setPaid(true);
        // Type 0 ends up as PurchaseInfo.IN_APP just as type 1 does in the other tests, which
        // purchaseScreen asserts.
        pay("s1", "gem300", 0);
        Activity screen = purchaseScreen("s1", PurchaseInfo.IN_APP).get();

        assertEquals("nativeOnPyOfSuccess()", nativeCall("nativeOnPy"));
        Map<String, String> delivery = deliveries(null).get(0);
        JSONObject bought = new JSONObject(delivery.get("purchaseData"));
        // The store's purchase data carries the SDK's order id as its developer payload, tying the
        // delivery to the order.
        assertEquals(delivery.get("orderId"), bought.getString("developerPayload"));
        // retry 0 marks the first delivery attempt.
        assertEquals("0", delivery.get("retry"));
        // An in-app purchase carries no autoRenewing flag, unlike the subscription below.
        assertFalse(bought.has("autoRenewing"));
        assertTrue(screen.isFinishing());
        // A delivered order leaves no file saved for resupply.
        assertTrue(savedOrders().isEmpty());
    }

    @Test
    public void aPurchaseNotSignedWithTheAppsLicenceKeyFailsVerificationAndIsNotDelivered() {
        startGameRegistered();
        PlayStoreBilling.setPaid(true);
        // The purchase is signed with a key other than the app's licence key, so the signature
        // check fails.
        PlayStoreBilling.setSigningKey("another-licence-key");
        pay("s1", "gem60", 1);
        Activity screen = purchaseScreen("s1", PurchaseInfo.IN_APP).get();

        assertEquals("nativeOnPyOfFailture(-1003, " + text("r1_billing_verify_failed") + ")", nativeCall("nativeOnPy"));
        assertTrue(screen.isFinishing());
        // Gives any late delivery time to show up before asserting that there is none.
        runFor(300);
        assertTrue(deliveries(null).isEmpty());
    }

    @Test
    public void subscriptionPurchaseTypeTwoIsBoughtAsASubscriptionAndDelivered() throws Exception {
        startGameRegistered();
        PlayStoreBilling.setPaid(true);
        // Type 2 becomes PurchaseInfo.SUBSCRIPTION, and the store marks the purchase as
        // auto-renewing.
        pay("s1", "vip_month", 2);
        purchaseScreen("s1", PurchaseInfo.SUBSCRIPTION).get();

        assertEquals("nativeOnPyOfSuccess()", nativeCall("nativeOnPy"));
        assertTrue(new JSONObject(deliveries(null).get(0).get("purchaseData")).getBoolean("autoRenewing"));
    }

    @Test
    public void unreachableDeliveryIsSavedRetriedMaxResupplyTimesThenOffersContactService() {
        startGameRegistered();
        PlayStoreBilling.setPaid(true);
        // Makes every delivery request fail as unreachable for this test.
        System.setProperty("standin.pay.deliver", "down");
        pay("s1", "gem60", 1);
        purchaseScreen("s1", PurchaseInfo.IN_APP).get();

        // Confirming the resupply prompt retries the delivery; when the retries also fail, a
        // ResupplyDialog with the contact-service text follows.
        dialogSaying("r1_sdk_purchase_resupply_tips").findViewById(R.id.tv_confirm).performClick();
        ResupplyDialog remind = dialogSaying("r1_sdk_contact_service_tips");
        assertEquals(text("r1_sdk_retry_later"), ((TextView) remind.findViewById(R.id.tv_cancel)).getText().toString());
        String orderId = deliveries(null).get(0).get("orderId");
        // retry values 0 to 3: the first attempt plus three retries, matching the 3 retries
        // recorded in the saved file below.
        assertEquals("0, 1, 2, 3", deliveries(orderId).stream().map(c -> c.get("retry")).collect(Collectors.joining(", ")));
        waitFor("the saved order", () -> savedOrders().size() == 1);
        // Saved order files are named "purchase_" followed by the order id.
        assertEquals("purchase_" + orderId, savedOrders().get(0).getFileName());
        assertEquals(3, savedOrders().get(0).getRetryTime());

        // Confirming the contact prompt sends no further delivery (the count stays at four) and
        // answers the game with a network error.
        remind.findViewById(R.id.tv_confirm).performClick();
        assertEquals("nativeOnPyOfFailture(10001, " + text("r1_network_error") + ")", nativeCall("nativeOnPy"));
        assertEquals(4, deliveries(orderId).size());
    }

    @Test
    public void refusedDeliveryIsSavedAndDeliveredFromTheInGameDialogAtTheNextStart() throws Exception {
        startGameRegistered();
        PlayStoreBilling.setPaid(true);
        System.setProperty("standin.pay.deliver", "refuse");
        pay("s1", "gem60", 1);
        purchaseScreen("s1", PurchaseInfo.IN_APP).get();
        // The dialog cannot be cancelled: Back leaves it open and the purchase unanswered.
        ResupplyDialog resupply = dialogSaying("r1_sdk_purchase_resupply_tips");
        // Back is tried so the test can show that it neither closes the dialog nor answers the
        // game.
        resupply.onBackPressed();
        runFor(200);
        assertTrue(resupply.isShowing());
        assertTrue(payAnswers().isEmpty());
        String orderId = deliveries(null).get(0).get("orderId");
        waitFor("the saved order", () -> savedOrders().size() == 1);
        // Cleared before the restart so the resupply delivery can succeed.
        System.clearProperty("standin.pay.deliver");

        // The game is closed with the order undelivered and started again; the account logs in by itself.
        freshSdk();
        startGame();
        DPSAnySdkPlatformBridge.login();
        nativeCall("nativeOnLoginSuccess");
        // Reporting the server and role after the automatic login brings up the in-game resupply
        // prompt for the saved order.
        DPSAnySdkPlatformBridge.reportLoginServer("s1", "r1", "Hero");
        dialogSaying("r1_sdk_ingame_resupply_tips").findViewById(R.id.tv_confirm).performClick();

        waitFor("the second delivery", () -> deliveries(orderId).size() == 2);
        // The resupply is sent as retry 1 of the same order id.
        assertEquals("1", deliveries(orderId).get(1).get("retry"));
        waitFor("the delivered order's file deleted", () -> savedOrders().isEmpty());
        // Success is read from the ResupplyTask log line that holds the server's result 1 together
        // with this order id.
        waitFor("the server's delivery", () -> ShadowLog.getLogsForTag("ResupplyTask").stream()
                .anyMatch(l -> l.msg.contains("\"result\":1") && l.msg.contains(orderId)));
    }

    // ---- helpers ----

    /** Calls payOff as the game does, once the fast-click window of the last call is over; clears earlier native calls. */
    private static void pay(String serverId, String productId, int purchaseType) {
        waitOutFastClickWindow();
        // Cleared so that nativeCall and payAnswers see only this purchase's answers.
        ShadowDPSAnySdkPlatformBridge.calls.clear();
        // nanoTime keeps every game order id distinct within the run, which lets deliveries and
        // purchaseScreen match this call alone.
        lastCp = "cp-" + System.nanoTime();
        DPSAnySdkPlatformBridge.payOff("r1", "Hero", "30", serverId, productId, lastCp, "extra", purchaseType);
        lastPay = System.currentTimeMillis();
    }

    private static void waitOutFastClickWindow() {
        // With the last call at time T, this waits until T + FAST_CLICK_INTERVAL + 10 ms; the
        // extra 10 ms keeps the next call clear of the window's edge, and a negative wait means
        // the window is long over, so nothing is run.
        long wait = lastPay + CommonUtils.FAST_CLICK_INTERVAL + 10 - System.currentTimeMillis();
        if (wait > 0) {
            runFor(wait);
        }
    }

    /** Registers a new account on the login screen (registered accounts are bound); returns its name. */
    private static String startGameRegistered() {
        startGame();
        DPSAnySdkPlatformBridge.login();
        // Opens the register dialog from the login screen.
        openNextActivity(SDKLoginActivity.class).findViewById(R.id.btnOpenRegister).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        // nanoTime gives each call a new account name.
        String name = "buyer" + System.nanoTime();
        ((TextView) register.findViewById(R.id.etRegAccount)).setText(name);
        ((TextView) register.findViewById(R.id.etRegPassword)).setText("secret1");
        ((TextView) register.findViewById(R.id.etRegConfirmPwd)).setText("secret1");
        register.findViewById(R.id.btnRegister).performClick();
        // Waits until the game is told that the login succeeded.
        nativeCall("nativeOnLoginSuccess");
        return name;
    }

    /** The Google Play purchase screen the SDK started for this purchase, opened as Android would. */
    private static ActivityController<SDKLoginActivity> purchaseScreen(String serverId, int purchaseType) {
        // Returns the controller, so callers use get() to reach the created activity.
        ActivityController<SDKLoginActivity> screen = nextScreen(SDKLoginActivity.class);
        assertEquals(GM99PurchaseView.class.getName(), screen.getIntent().getStringExtra(SDKLoginActivity.IVIEW_CLASS_PATH));
        // The purchase info must carry this call's server, lastCp order id and type, proving the
        // screen belongs to the latest payOff.
        PurchaseInfo info = (PurchaseInfo) screen.getIntent().getSerializableExtra(PurchaseView.PURCHASEINFO);
        assertEquals(serverId, info.getServerId());
        assertEquals(lastCp, info.getCpOrderId());
        assertEquals(purchaseType, info.getPurchaseType());
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialog(Class<T> type) {
        // Polls until the newest dialog is of the wanted type and showing; an older dialog still
        // on top keeps the wait going.
        waitFor("a " + type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    /** The ResupplyDialog showing the text of the string resource given. */
    private static ResupplyDialog dialogSaying(String textName) {
        // The content text is matched too, because the same ResupplyDialog class shows the
        // resupply, contact-service and in-game prompts.
        waitFor(textName, () -> ShadowDialog.getLatestDialog() instanceof ResupplyDialog && ShadowDialog.getLatestDialog().isShowing()
                && text(textName).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()));
        return (ResupplyDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> payAnswers() {
        // Answers the game got for purchases, both success and failure calls.
        return ShadowDPSAnySdkPlatformBridge.calls.stream().filter(c -> c.startsWith("nativeOnPy")).collect(Collectors.toList());
    }

    /** Delivery requests the pay server got for the order; null: for the last payOff's order (its ids start "GM<gameId>-<timeStamp>-"). */
    private static List<Map<String, String>> deliveries(String orderId) {
        // Finds this purchase's order request by lastCp and builds the SDK order id prefix from
        // it, e.g. gameId 34 and timeStamp 123 give "GM34-123-"; with no order request the prefix
        // "?" is used, which the order ids are expected not to start with.
        String prefix = serverCalls("pay.example/google_play/submit").stream().filter(c -> lastCp.equals(c.get("cpOrderId")))
                .map(c -> "GM" + c.get("gameId") + "-" + c.get("timeStamp") + "-").findFirst().orElse("?");
        return serverCalls("pay.example/google_play/callback").stream()
                .filter(c -> orderId == null ? c.get("orderId").startsWith(prefix) : orderId.equals(c.get("orderId")))
                .collect(Collectors.toList());
    }

    private static List<ResupplyPurchaseInfo> savedOrders() {
        // Orders saved to files for later resupply.
        return PurchaseFileUtils.getAllPurchaseInfo(RuntimeEnvironment.getApplication());
    }
}
