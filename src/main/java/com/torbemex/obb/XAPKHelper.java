/*
 * Reads the expansion-file list and server settings from the obbfile XML resource, then has
 * Cocos2dxHelper prepare each file, tracking per-file completion and reporting one overall
 * ObbSetupState to a listener. All state is static: init must run first, because it sets the
 * activity and fills the file list and the base info used by every other method. It also saves and
 * restores the file list through a Bundle, and posts signed startup marks to the configured stage
 * server on a background thread.
 */
package com.torbemex.obb;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import com.gm99.qhjx.R;
import com.google.android.vending.expansion.downloader.Helpers;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.xmlpull.v1.XmlPullParserException;

public class XAPKHelper {
    /**
     * One entry per XAPKFile tag; mPath is filled by setupObbFiles so asynchronous callbacks can
     * find their entry, and mCompleted marks it ready.
     */
    private static class XAPKFileData {
        public final String mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public final int mMode;
        public String mPath;
        public boolean mCompleted;

        XAPKFileData(String isMain, int fileVersion, long fileSize, int mode) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
            mMode = mode;
            mPath = "";
            mCompleted = false;
        }
    }

    public interface ObbSetupListener {
        public void onObbSetupCompleted(int state);
    }

    /**
     * Static state shared by every method; sActivity stays null until init runs.
     */
    private static Activity sActivity = null;
    private static List<XAPKFileData> xAPKS = new ArrayList<XAPKFileData>();
    private static Map<String, String> cocosAppConf = new HashMap<String, String>();
    private static String baseInfo;
    private static boolean sInited = false;

    public static void init(Activity activity) {
        sActivity = activity;
        // The guard stops a second init from parsing the XML again and duplicating xAPKS, though
        // sActivity is still replaced by the newer activity.
        if (!sInited) {
            loadObbfileXml();

            // A JSON body without outer braces, frozen at the time of the first init; getMarkData
            // appends the mark field to it.
            baseInfo = "\"Timestamp\":\"" + String.valueOf(System.currentTimeMillis() / 1000l) + "\","
                    + "\"UniqueId\":\"" + getUniqueId(sActivity) + "\","
                    + "\"MODEL\":\"" + SystemUtil.getSystemModel() + "\","
                    + "\"MANUFACTURER\":\"" + SystemUtil.getDeviceBrand() + "\","
                    + "\"VERSION\":\"" + SystemUtil.getSystemVersion() + "\"";

            sInited = true;
        }
    }

    private static boolean loadObbfileXml() {
        XmlResourceParser xrp = sActivity.getResources().getXml(R.xml.obbfile);
        try {
            int eventType = xrp.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_TAG:
                        // fileVersion, fileSize and mode must be present and numeric, or valueOf
                        // throws NumberFormatException, which the catches below do not handle;
                        // isMain stays a string and is later read with Boolean.valueOf, so
                        // anything but "true" means false.
                        if (xrp.getName().equals("XAPKFile")) {
                            String isMain = xrp.getAttributeValue(null, "isMain");
                            String fileVersion = xrp.getAttributeValue(null, "fileVersion");
                            String fileSize = xrp.getAttributeValue(null, "fileSize");
                            String mode = xrp.getAttributeValue(null, "mode");

                            XAPKFileData data = new XAPKFileData(isMain, Integer.valueOf(fileVersion), Long.valueOf(fileSize), Integer.valueOf(mode));
                            xAPKS.add(data);
                        }

                        // Missing platform or stageUrl attributes are stored as null, which send
                        // checks for.
                        if (xrp.getName().equals("Info")) {
                            cocosAppConf.put("platform", xrp.getAttributeValue(null, "platform"));
                            cocosAppConf.put("stageUrl", xrp.getAttributeValue(null, "stageUrl"));
                        }

                        break;
                }
                eventType = xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Records each file's save path, then asks Cocos2dxHelper to prepare it in that entry's mode.
     * The callback can arrive later: success marks every entry with that path complete and reports
     * the recomputed overall state, while failure reports PERMISSION.
     */
    public static int setupObbFiles(final ObbSetupListener listener) {
        for (XAPKFileData data : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(sActivity, Boolean.valueOf(data.mIsMain), data.mFileVersion);
            String saveFileName = Helpers.generateSaveFileName(sActivity, fileName);
            data.mPath = saveFileName;

            boolean result = Cocos2dxHelper.setupObbFile(sActivity, saveFileName, data.mMode, "", new Cocos2dxHelper.ObbSetupListener() {
                @Override
                public void onObbSetupCompleted(String path, boolean success, String message) {
                    if (success) {
                        for (XAPKFileData data : xAPKS) {
                            if (data.mPath.equals(path)) {
                                data.mCompleted = true;
                            }
                        }

                        if (null != listener) {
                            listener.onObbSetupCompleted(obbSetupFinished());
                        }
                    } else {
                        if (null != listener) {
                            listener.onObbSetupCompleted(ObbSetupState.PERMISSION);
                        }
                    }
                }
            });

            // ZIP entries count as done as soon as setupObbFile returns true, without waiting for
            // the callback.
            if (data.mMode == ObbSetupState.ZIP && result) {
                data.mCompleted = true;
            }
        }

        // State right after every setup has started: with a ZIP file that returned true and a
        // MOUNT file still pending, this returns MOUNT.
        return obbSetupFinished();
    }

    /**
     * The first incomplete entry in list order decides the result: MOUNT or UNZIP map to
     * themselves and any other mode to ZIP. If all entries are complete, or the list is empty, it
     * returns COMPLETED. The check runs under the class lock.
     */
    private static int obbSetupFinished() {
        synchronized(XAPKHelper.class) {
            for (XAPKFileData data : xAPKS) {
                if (!data.mCompleted) {
                    if (data.mMode == ObbSetupState.MOUNT) {
                        return ObbSetupState.MOUNT;
                    }
                    if (data.mMode == ObbSetupState.UNZIP) {
                        return ObbSetupState.UNZIP;
                    }

                    return ObbSetupState.ZIP;
                }
            }

            return ObbSetupState.COMPLETED;
        }
    }

    /**
     * True only when every configured file exists with the size from the XML; an empty list yields
     * true.
     */
    public static boolean expansionFilesDelivered() {
        for (XAPKFileData data : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(sActivity, Boolean.valueOf(data.mIsMain), data.mFileVersion);
            if (!Helpers.doesFileExist(sActivity, fileName, data.mFileSize, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts setup again for each saved file but passes no listener, so no state is reported and
     * the mCompleted flags in xAPKS are left unchanged. A missing array is skipped, and each
     * element is assumed to be an XAPKFile.
     */
    public static void restoreFromSavedState(Bundle bundle) {
        final Parcelable[] xAPKFiles = bundle.getParcelableArray("XAPKFile");
        if (null != xAPKFiles) {
            for (Parcelable p : xAPKFiles) {
                XAPKFile xAPKFile = (XAPKFile) p;

                String fileName = Helpers.getExpansionAPKFileName(sActivity, Boolean.valueOf(xAPKFile.mIsMain), xAPKFile.mFileVersion);
                String saveFileName = Helpers.generateSaveFileName(sActivity, fileName);

                Cocos2dxHelper.setupObbFile(sActivity, saveFileName, xAPKFile.mMode, "", null);
            }
        }
    }

    /**
     * Saves mode, main flag and version under the key that restoreFromSavedState reads; the
     * password is stored empty, and the path and completion flag are not kept.
     */
    public static void onSaveInstanceState(Bundle outState) {
        if (xAPKS == null) {
            return;
        }

        final int length = xAPKS.size();
        final XAPKFile[] xAPKFiles = new XAPKFile[length];

        for (int i=0; i<length; i++) {
            XAPKFileData data = xAPKS.get(i);
            xAPKFiles[i] = new XAPKFile(data.mMode, data.mIsMain, data.mFileVersion, "");
        }

        outState.putParcelableArray("XAPKFile", xAPKFiles);
    }

    /**
     * PERMISSION reports a failed setup callback; ZIP is also the fallback for any unknown pending
     * mode.
     */
    public static class ObbSetupState {
        public static final int PERMISSION = -1;
        public static final int ZIP = 0;
        public static final int MOUNT = 1;
        public static final int UNZIP = 2;
        public static final int COMPLETED = 3;
    }

    /**
     * Returns lowercase hex, two characters per byte (32 in all), with a single digit padded, so
     * 0x0a becomes "0a". Empty or null input returns "".
     */
    private static String md5(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(value.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sorts the caller's list in place by name, joins each name and value with no separators,
     * wraps the result in the same constant on both sides and hashes it with md5.
     */
    private static String genSign(List<NameValuePair> nvps) {
        Collections.sort(nvps, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair o1, NameValuePair o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        String temp = "";
        for (NameValuePair nameValuePair : nvps) {
            temp += nameValuePair.getName() + nameValuePair.getValue();
        }

        // With the pairs from send, the sorted order is appid, data, platform, timestamp, giving
        // "appid…data…platform…timestamp…" between the two constants.
        String sign = "YOUR_SIGN_KEY" + temp + "YOUR_SIGN_KEY";
        sign = md5(sign);
        return sign;
    }

    /**
     * getMarkData runs on the caller's thread and reads baseInfo, so init must have run first. The
     * request runs on a new thread and the method returns at once, and nothing is sent when no
     * stageUrl was configured.
     */
    public static synchronized void send(final String mark) {
        final String data = getMarkData(mark);
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                final String stageUrl = cocosAppConf.get("stageUrl");
                if (stageUrl == null) {
                    return;
                }

                final String url = stageUrl + "/startup.php";
                final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
                if (cocosAppConf.get("platform") != null) {
                    nvps.add(new BasicNameValuePair("platform", cocosAppConf.get("platform")));
                } else {
                    nvps.add(new BasicNameValuePair("platform", "dev"));
                }
                // This is the request time in seconds, separate from the init-time Timestamp
                // inside data.
                nvps.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis() / 1000l)));
                nvps.add(new BasicNameValuePair("data", data));

                // The sign is computed before its own pair is added, so it covers only the four
                // pairs above, and the form body goes out in sorted order with sign last.
                String sign = genSign(nvps);
                nvps.add(new BasicNameValuePair("sign", sign));

                // Each phase is limited to 5000 ms; a timeout or any other failure is caught below
                // and only printed.
                RequestConfig rc = RequestConfig.custom()
                        .setConnectionRequestTimeout(5000)
                        .setConnectTimeout(5000)
                        .setSocketTimeout(5000).build();
                CloseableHttpClient httpClient = HttpClients.custom()
                        .setDefaultRequestConfig(rc)
                        .build();
                HttpPost httpPost = new HttpPost(url);
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "utf-8");
                    httpPost.setEntity(entity);

                    CloseableHttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity responseEntity = httpResponse.getEntity();
                    String responseString = EntityUtils.toString(responseEntity);
                    EntityUtils.consume(responseEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Hashes ANDROID_ID joined with Build.SERIAL into a 32-character hex id.
     */
    public static String getUniqueId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        return md5(deviceId + serial);
    }

    /**
     * Returns baseInfo plus a mark field, still without outer braces: the mark "start" adds
     * ,"mark":"start" to the end.
     */
    public static String getMarkData(String mark) {
        return baseInfo + ","
                + "\"mark\":\"" + mark + "\"";
    }
}
