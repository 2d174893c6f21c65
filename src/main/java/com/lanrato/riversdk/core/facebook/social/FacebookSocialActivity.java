/*
 * Shows the Facebook social center. onCreate reads both extras bundles and builds the three list
 * items, with each item's red point read from preferences keyed by server, role and tag. A click
 * marks that item as chosen, stores that it has been seen, clears the friends list and shows a
 * working text. It then starts the matching FacebookWrapper call. Each call's outcome comes back
 * through a ContentCallback, which writes into the single content TextView. onActivityResult must
 * forward to FacebookWrapper, or the Facebook flows started here never report back.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.SocialItemListAdapter;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The Facebook social center: a list of items (invite friends, friends in game, share) beside a
 * content area that shows what the chosen item did. Extras: PARAMS_BUNDLE (serverId, roleId,
 * roleName, appId) and REQUEST_BUNDLE (FBSOCIAL_APP_HOST, SECRETKEY). An item shows a red point until
 * the role first chooses it.
 */
public class FacebookSocialActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String TAG = "FacebookSocialActivity";
    public static final String TAG_INVITE = "invite";
    public static final String TAG_FRIENDS = "friends";
    public static final String TAG_SHARE = "share";
    /**
     * Preferences file holding one boolean per server, role and tag, set once that item has been
     * chosen.
     */
    private static final String PREFS = "fb_social_center";

    private Bundle mParams;
    private Bundle mRequest;
    private final List<SocialItemViewParams> mItems = new ArrayList<>();
    private SocialItemListAdapter mAdapter;
    private TextView mTvContent;
    private ListView mLvFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mParams = getIntent().getBundleExtra("PARAMS_BUNDLE");
        mRequest = getIntent().getBundleExtra("REQUEST_BUNDLE");
        // prefKey and getShareLink read both bundles with no null check, so without them the
        // activity ends before any view is set.
        if (mParams == null || mRequest == null) {
            LogHelper.e(TAG, "onCreate PARAMS_BUNDLE or REQUEST_BUNDLE is missing!");
            finish();
            return;
        }
        setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_activity"));
        mTvContent = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_fb_social_content"));
        mLvFriends = (ListView) findViewById(ResourceUtils.getResourceId(this, "lv_fb_social_friends"));
        findViewById(ResourceUtils.getResourceId(this, "tv_fb_social_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Resource names follow the tag: "invite" gives icon "i1_sdk_fb_social_invite_icon" and
        // name "i1_sdk_fb_social_invite". The red point shows while the stored flag is still
        // false.
        for (String tag : new String[]{TAG_INVITE, TAG_FRIENDS, TAG_SHARE}) {
            mItems.add(new SocialItemViewParams("i1_sdk_fb_social_" + tag + "_icon", "i1_sdk_fb_social_" + tag, tag,
                    !getPrefs().getBoolean(prefKey(tag), false)));
        }
        mAdapter = new SocialItemListAdapter(this, mItems);
        ListView lvItems = (ListView) findViewById(ResourceUtils.getResourceId(this, "lv_fb_social_items"));
        lvItems.setAdapter(mAdapter);
        lvItems.setOnItemClickListener(this);
        showText("i1_sdk_fb_social_hint");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mItems directly, because the adapter was built on this same list in
        // this order.
        SocialItemViewParams chosen = mItems.get(position);
        for (SocialItemViewParams item : mItems) {
            // Compared by identity, so exactly one item ends up checked.
            item.setItemCheckState(item == chosen);
        }
        chosen.setShowRedpoint(false);
        // Written asynchronously with apply; from the next onCreate for this server and role, the
        // item has no red point.
        getPrefs().edit().putBoolean(prefKey(chosen.getViewTag()), true).apply();
        mAdapter.notifyDataSetChanged();
        // Drops the previous friends list, so a list shows only while the friends item is the
        // latest one chosen.
        mLvFriends.setAdapter(null);
        showText("i1_sdk_fb_social_working");

        String tag = chosen.getViewTag();
        String roleName = mParams.getString("roleName");
        String serverId = mParams.getString("serverId");
        if (TAG_INVITE.equals(tag)) {
            FacebookWrapper.getInstance().inviteFriends(this, getResString("i1_sdk_fb_social_invite_title"),
                    getString(ResourceUtils.getStringId(this, "i1_sdk_fb_social_invite_message"), roleName, serverId),
                    new ContentCallback<String>("i1_sdk_fb_social_invite_sent"));
        } else if (TAG_FRIENDS.equals(tag)) {
            // Built with no done text because onSuccess is overridden here; failure and cancel
            // still use the inherited handlers.
            FacebookWrapper.getInstance().getFriends(this, new ContentCallback<JSONArray>(null) {
                @Override
                public void onSuccess(JSONArray friends) {
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < friends.length(); i++) {
                        // optString gives "" for a friend with no "name" field, so that row is
                        // blank instead of missing.
                        names.add(friends.optJSONObject(i).optString("name"));
                    }
                    // The count is formatted into the string resource; an empty array gives 0 and
                    // an empty list.
                    mTvContent.setText(getString(ResourceUtils.getStringId(FacebookSocialActivity.this, "i1_sdk_fb_social_friends_count"), names.size()));
                    mLvFriends.setAdapter(new ArrayAdapter<>(FacebookSocialActivity.this, android.R.layout.simple_list_item_1, names));
                }
            });
        } else if (TAG_SHARE.equals(tag)) {
            // Title and description are formatted with the role name (and server id); the link
            // comes from getShareLink.
            FacebookWrapper.getInstance().facebookShare(this,
                    getString(ResourceUtils.getStringId(this, "i1_sdk_fb_social_share_title"), roleName),
                    getString(ResourceUtils.getStringId(this, "i1_sdk_fb_social_share_description"), roleName, serverId),
                    "", getShareLink(), new ContentCallback<String>("i1_sdk_fb_social_share_done"));
        }
    }

    /**
     * The role's page on the social app host: "share" with appId, serverId, roleId, roleName,
     * timestamp and their sign (WebRequestUtil.getSignature with SECRETKEY).
     */
    private String getShareLink() {
        RequestEntity entity = new RequestEntity(mParams);
        // Epoch seconds, put in before the sign is computed so the sign covers it.
        entity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        entity.put("sign", WebRequestUtil.getSignature(entity, mRequest.getString("SECRETKEY")));
        // "share" is appended to the host string as is, so any separating slash must already be in
        // FBSOCIAL_APP_HOST.
        Uri.Builder builder = Uri.parse(mRequest.getString("FBSOCIAL_APP_HOST") + "share").buildUpon();
        for (String key : new String[]{"appId", "serverId", "roleId", "roleName", "timestamp", "sign"}) {
            // A missing value is sent as an empty parameter, so all six keys always appear, in
            // this order.
            builder.appendQueryParameter(key, entity.get(key) == null ? "" : entity.get(key));
        }
        return builder.build().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook share and invite dialogs started from this activity deliver their
        // result.
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    private String prefKey(String tag) {
        // For serverId "s1", roleId "r9" and tag "share" this gives "s1_r9_share", so each role on
        // each server keeps its own red points.
        return mParams.getString("serverId") + "_" + mParams.getString("roleId") + "_" + tag;
    }

    private String getResString(String name) {
        return getString(ResourceUtils.getStringId(this, name));
    }

    private void showText(String name) {
        mTvContent.setText(getResString(name));
    }

    /**
     * Shows a Facebook call's outcome in the content area: the done text, the cancel text or the
     * failure message.
     */
    private class ContentCallback<T> implements FacebookWrapper.FBCallback<T> {
        /**
         * String resource name shown on success; null for the friends callback, whose onSuccess
         * writes its own text.
         */
        private final String mDoneText;

        ContentCallback(String doneText) {
            mDoneText = doneText;
        }

        @Override
        public void onSuccess(T result) {
            LogHelper.i(TAG, "social item done: " + result);
            showText(mDoneText);
        }

        @Override
        public void onFailed(int code, String msg) {
            LogHelper.w(TAG, "social item failed code=" + code + " msg=" + msg);
            // The failure message is shown as received, not through a string resource.
            mTvContent.setText(msg);
        }

        @Override
        public void onCancel() {
            // Cancel replaces the working text with the cancelled text.
            showText("i1_sdk_fb_social_cancelled");
        }
    }
}
