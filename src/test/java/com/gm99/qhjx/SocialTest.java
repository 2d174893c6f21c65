/*
 * Drives the SDK's social calls through DPSAnySdkPlatformBridge as the game would, and checks
 * three kinds of outcome: the native callback strings the shadowed bridge records, the requests
 * the test server logged (read through serverCalls), and the messages FacebookWrapper logs. Each
 * test logs in first, or on purpose does not. The server's request log lasts for the whole run, so
 * tests count requests before acting and compare against those counts. Clearing
 * ShadowDPSAnySdkPlatformBridge.calls between steps matters because nativeCall returns the first
 * matching callback. FacebookSdk.cancelNextDialog makes the next Facebook dialog cancel, which
 * drives the failure paths.
 */
package com.gm99.qhjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.gm99.host.ShadowDPSAnySdkPlatformBridge;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.facebook.social.adapter.SocialItemListAdapter;
import com.lanrato.riversdk.core.model.UserInformation;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7: the Facebook achievement share, the social center, friends, invites, the share to a
 * social app and the deep link, each started from the bridge as the game calls it.
 */
public class SocialTest extends SdkTest {
    /**
     * Keys as serverCalls matches them: the host, a slash, then the path.
     */
    private static final String TIME = "social.example/common/time";
    private static final String UPLOAD = "social.example/ingame/get_share_content";
    private static final String REWARD = "social.example/ingame/get_share_reward";

    /**
     * Writes a real 8x8 PNG into the app's cache dir so the share gets an existing, decodable
     * file; each call overwrites the same file.
     */
    private File picture() throws Exception {
        File pic = new File(app().getCacheDir(), "achievement.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", pic);
        return pic;
    }

    /** The last message FacebookWrapper logged that starts with start. */
    private static String wrapperLog(String start) {
        // Scans from the newest entry backwards, so when a test shares several times the latest
        // matching message wins; returns null when nothing matches.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookWrapper");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith(start)) {
                return logs.get(i).msg;
            }
        }
        return null;
    }

    @Test
    public void achievementShareUploadsThePictureSharesTheLinkAndTakesTheReward() throws Exception {
        startGameAsGuest();
        // These counts are baselines taken after login, so requests from earlier tests or from the
        // login itself don't affect the checks.
        int times = serverCalls(TIME).size();
        int uploads = serverCalls(UPLOAD).size();
        int rewards = serverCalls(REWARD).size();

        // The request id 7 comes back in the callback, r1 reaches the upload as roleId, and Hero
        // appears in the share title.
        DPSAnySdkPlatformBridge.sdkFacebookShareWithAchievementId(7, "ach9", picture().getPath(), "s1", "r1", "Hero");

        assertEquals("nativeOnShareSuccess(7)", nativeCall("nativeOnShare"));
        // Each share makes exactly one more request to the time endpoint.
        assertEquals(times + 1, serverCalls(TIME).size());
        // The signed upload went through: the server checks the sign and needs the "pic" file.
        Map<String, String> upload = serverCalls(UPLOAD).get(uploads);
        // Indexing by the earlier count picks the first upload made after the baseline.
        assertEquals("ach9", upload.get("achievementId"));
        assertEquals("r1", upload.get("roleId"));
        assertEquals("34", upload.get("gameId"));
        assertEquals(UserInformation.getInstance().getLoginAccount(), upload.get("loginAccount"));
        // The link the server answered is what went to Facebook, and its token came back for the reward.
        Map<String, String> reward = serverCalls(REWARD).get(rewards);
        String share = wrapperLog("share app=facebook");
        // The token in the shared URL is the one the reward request carried; the trailing space
        // shows that the URL ends right after the token.
        assertTrue(share, share.contains("title=Hero reached achievement ach9 url=https://fbapps.example/share/" + reward.get("token") + " "));
        // The post id has the form text, underscore, digits (for example 123_456), and the reward
        // request carries it.
        assertTrue(reward.get("postId"), reward.get("postId").matches(".+_\\d+"));
    }

    @Test
    public void achievementShareWithAMissingPictureOrACancelFailsWithoutAReward() throws Exception {
        startGameAsGuest();
        int uploads = serverCalls(UPLOAD).size();
        int rewards = serverCalls(REWARD).size();

        DPSAnySdkPlatformBridge.sdkFacebookShareWithAchievementId(3, "ach1", app().getCacheDir() + "/none.png", "s1", "r1", "Hero");
        // A path that does not exist fails before any upload, with code 0, the request id 3 and
        // the localised r1_sdk_file_not_exists text.
        assertEquals("nativeOnShareFailture(0, 3, " + text("r1_sdk_file_not_exists") + ")", nativeCall("nativeOnShare"));
        assertEquals(uploads, serverCalls(UPLOAD).size());

        // Without this clear, nativeCall would find the failure for id 3 again, since it returns
        // the first match.
        ShadowDPSAnySdkPlatformBridge.calls.clear();
        FacebookSdk.cancelNextDialog = true;
        DPSAnySdkPlatformBridge.sdkFacebookShareWithAchievementId(4, "ach1", picture().getPath(), "s1", "r1", "Hero");
        // A cancel happens after the upload, so it fails with code -1 and the text cancel while
        // the upload count still grows by one.
        assertEquals("nativeOnShareFailture(-1, 4, cancel)", nativeCall("nativeOnShare"));
        assertEquals(uploads + 1, serverCalls(UPLOAD).size());

        // An empty picture: the server refuses the upload, and its msg reaches the game.
        ShadowDPSAnySdkPlatformBridge.calls.clear();
        File empty = new File(app().getCacheDir(), "empty.png");
        // A zero-length file exists, so it passes the existence check and its upload reaches the
        // server, which refuses it.
        empty.createNewFile();
        DPSAnySdkPlatformBridge.sdkFacebookShareWithAchievementId(5, "ach1", empty.getPath(), "s1", "r1", "Hero");
        assertEquals("nativeOnShareFailture(0, 5, no picture uploaded)", nativeCall("nativeOnShare"));
        assertEquals(uploads + 2, serverCalls(UPLOAD).size());
        // None of the three failures made a reward request.
        assertEquals(rewards, serverCalls(REWARD).size());
    }

    @Test
    public void socialCenterListsItsItemsAndShowsTheChosenOnesFriends() throws Exception {
        startGameAsGuest();
        DPSAnySdkPlatformBridge.sdkPresentFacebookSocialCenterWithRoleId("s1", "r1", "Hero");

        FacebookSocialActivity center = openNextActivity(FacebookSocialActivity.class);
        // The center gets two bundles: the role under PARAMS_BUNDLE and the social host under
        // REQUEST_BUNDLE.
        assertEquals("r1", center.getIntent().getBundleExtra("PARAMS_BUNDLE").getString("roleId"));
        assertEquals("https://social.example/", center.getIntent().getBundleExtra("REQUEST_BUNDLE").getString("FBSOCIAL_APP_HOST"));
        ListView items = center.findViewById(R.id.lv_fb_social_items);
        SocialItemListAdapter adapter = (SocialItemListAdapter) items.getAdapter();
        assertEquals(3, adapter.getCount());
        // Row 1 is the friends item; before any row is chosen, its red point shows and its
        // selector is hidden.
        View friendsRow = adapter.getView(1, null, items);
        assertEquals(text("i1_sdk_fb_social_friends"), ((TextView) friendsRow.findViewById(R.id.tv_item_text)).getText().toString());
        assertEquals(View.VISIBLE, friendsRow.findViewById(R.id.iv_red_point).getVisibility());
        assertEquals(View.INVISIBLE, friendsRow.findViewById(R.id.iv_item_selector).getVisibility());

        // Clicks the friends row at position 1 with id 1, as a player's tap would.
        items.performItemClick(friendsRow, 1, 1);

        ListView friends = center.findViewById(R.id.lv_fb_social_friends);
        // The friends list gets its adapter only once the answer has arrived, so a null adapter
        // means the list is still loading.
        waitFor("the friends", () -> friends.getAdapter() != null);
        TextView content = center.findViewById(R.id.tv_fb_social_content);
        assertTrue(friends.getAdapter().getCount() >= 2);
        // The content line is the formatted count string for however many friends came back.
        assertEquals(app().getString(R.string.i1_sdk_fb_social_friends_count, friends.getAdapter().getCount()), content.getText().toString());
        // A fresh getView shows the adapter's new state: the chosen row loses its red point and
        // shows its selector, while row 0 stays unselected.
        View chosen = adapter.getView(1, null, items);
        assertEquals(View.INVISIBLE, chosen.findViewById(R.id.iv_red_point).getVisibility());
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.iv_item_selector).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(0, null, items).findViewById(R.id.iv_item_selector).getVisibility());
    }

    @Test
    public void socialCenterBeforeLoginOnlyToasts() {
        startGame();
        DPSAnySdkPlatformBridge.sdkPresentFacebookSocialCenterWithRoleId("s1", "r1", "Hero");

        // Without a login, the call only shows the a1_toast_login_info toast and starts no
        // activity.
        waitFor("the toast", () -> text("a1_toast_login_info").equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void friendsCancelledThenFound() throws Exception {
        startGameAsGuest();
        FacebookSdk.cancelNextDialog = true;
        DPSAnySdkPlatformBridge.sdkGetFacebookInGameFriendInfo();
        // The first request is cancelled, giving code -1 and the text cancel.
        assertEquals("nativeOnGetFacebookFriendsFailture(-1, cancel)", nativeCall("nativeOnGetFacebookFriends"));

        ShadowDPSAnySdkPlatformBridge.calls.clear();
        DPSAnySdkPlatformBridge.sdkGetFacebookInGameFriendInfo();
        String call = nativeCall("nativeOnGetFacebookFriends");
        // A success carries a JSON array and then an empty second argument, hence the check for
        // the ending "], )".
        assertTrue(call, call.startsWith("nativeOnGetFacebookFriendsSuccess([") && call.endsWith("], )"));
        // Cutting from just after the first parenthesis to the final ", )" leaves only the array
        // text.
        JSONArray friends = new JSONArray(call.substring(call.indexOf('(') + 1, call.lastIndexOf(", )")));
        assertTrue(friends.length() >= 2);
        assertFalse(friends.getJSONObject(0).getString("id").isEmpty());
    }

    @Test
    public void inviteSentOrCancelled() {
        startGameAsGuest();
        DPSAnySdkPlatformBridge.sdkFacebookInviteFriendWithTitle("Join me", "Come and play");
        assertEquals("nativeOnInviteFacebookFriendSuccess()", nativeCall("nativeOnInviteFacebookFriend"));

        ShadowDPSAnySdkPlatformBridge.calls.clear();
        FacebookSdk.cancelNextDialog = true;
        DPSAnySdkPlatformBridge.sdkFacebookInviteFriendWithTitle("Join me", "Come and play");
        assertEquals("nativeOnInviteFacebookFriendFailture(-1, cancel)", nativeCall("nativeOnInviteFacebookFriend"));
    }

    @Test
    public void shareToSocialAppGoesThroughFacebookMessengerOrLine() throws Exception {
        startGameAsGuest();
        String icon = picture().getPath();
        DPSAnySdkPlatformBridge.sdkShareToSocialAPP(5, "u2", "inv42", 0, "https://game.example/i/42", icon);
        assertEquals("nativeOnShareSuccess(5)", nativeCall("nativeOnShare"));
        // socialType 0 shares to facebook, with the title, url and picture logged exactly as
        // given.
        assertEquals("share app=facebook title=inv42 url=https://game.example/i/42 picture=" + icon, wrapperLog("share app="));

        ShadowDPSAnySdkPlatformBridge.calls.clear();
        // socialType 1 shares to messenger; an empty picture path still succeeds.
        DPSAnySdkPlatformBridge.sdkShareToSocialAPP(6, "u2", "inv43", 1, "https://game.example/i/43", "");
        assertEquals("nativeOnShareSuccess(6)", nativeCall("nativeOnShare"));
        assertTrue(wrapperLog("share app=").startsWith("share app=messenger title=inv43 "));

        // Any other socialType is Line, which must be installed.
        ShadowDPSAnySdkPlatformBridge.calls.clear();
        DPSAnySdkPlatformBridge.sdkShareToSocialAPP(7, "u2", "inv44", 2, "Come play", "");
        // While no activity resolves a send intent to the jp.naver.line.android package, the share
        // fails with code 0 and the localised r1_sdk_line_not_installed text.
        assertEquals("nativeOnShareFailture(0, 7, " + text("r1_sdk_line_not_installed") + ")", nativeCall("nativeOnShare"));

        Intent send = new Intent(Intent.ACTION_SEND).setPackage("jp.naver.line.android").setType("text/plain");
        ResolveInfo line = new ResolveInfo();
        line.activityInfo = new ActivityInfo();
        line.activityInfo.packageName = "jp.naver.line.android";
        line.activityInfo.name = "jp.naver.line.android.ShareActivity";
        // Registering a resolver for a text/plain ACTION_SEND to that package makes the same share
        // succeed.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, line);
        ShadowDPSAnySdkPlatformBridge.calls.clear();
        DPSAnySdkPlatformBridge.sdkShareToSocialAPP(7, "u2", "inv44", 2, "Come play", "");
        assertEquals("nativeOnShareSuccess(7)", nativeCall("nativeOnShare"));
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals("jp.naver.line.android", sent.getPackage());
        // The started intent's text is the title and the link text joined by a newline.
        assertEquals("inv44\nCome play", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deepLinkOfTheLaunchIntentReachesTheGameAndIsKept() {
        String url = "https://game.example/invite?from=u2";
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(url), app(), GameActivity.class);
        // Building the activity with an ACTION_VIEW intent and a data URI, instead of calling
        // startGame, gives the game a launch deep link.
        Robolectric.buildActivity(GameActivity.class, launch).setup();

        assertEquals("nativeGetDeepLink(" + url + ")", nativeCall("nativeGetDeepLink"));
        // Besides the callback, the link is kept on UserInformation with the deep-link flag set to
        // 1.
        assertEquals(1, UserInformation.getInstance().getDeeplinkFlag());
        assertEquals(url, UserInformation.getInstance().getDeepLinkURL());
    }

    @Test
    public void startWithoutDeepLinkOnlyLogs() {
        startGame();
        // With no link the bridge only logs a "no deep link" result; waiting for that log ensures
        // the lookup has finished before the check below.
        waitFor("the log", () -> ShadowLog.getLogsForTag("DPSAnySdkPlatformBridge").stream()
                .anyMatch(log -> log.msg.contains("onResult msg=no deep link")));
        assertFalse(ShadowDPSAnySdkPlatformBridge.calls.stream().anyMatch(c -> c.startsWith("nativeGetDeepLink")));
    }
}
