/*
 * Keeps undelivered purchases as files in one private folder. Saving serializes a
 * ResupplyPurchaseInfo into the file named by its getFileName(). Reading deserializes every file
 * in the folder. Deleting removes a file by that same name, so the file name is the key linking
 * the three calls. Every method is static synchronized on the class, so within one process a save,
 * a read and a delete never interleave. Every path goes through getDir, which creates the folder
 * on first use.
 */
package com.lanrato.riversdk.core.resupply.util;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps undelivered purchases as serialized ResupplyPurchaseInfo files, one per purchase named by
 * its getFileName(), in the app's private files folder, so they survive a restart.
 */
public class PurchaseFileUtils {
    public static final String TAG = "PurchaseFileUtils";
    /**
     * Files already saved under this folder name are no longer found if the name changes.
     */
    private static final String DIR_NAME = "river_sdk_resupply";

    private static synchronized File getDir(Context context) {
        File dir = new File(context.getFilesDir(), DIR_NAME);
        // A failed mkdirs is only logged. A later save then fails and returns false, and a read
        // finds no files and returns an empty list.
        if (!dir.exists() && !dir.mkdirs()) {
            LogHelper.e(TAG, "cannot create " + dir);
        }
        return dir;
    }

    /**
     * Writes (or rewrites) the purchase's file; false when it has no file name or writing fails.
     */
    public static synchronized boolean saveDataInFile(Context context, ResupplyPurchaseInfo purchaseInfo) {
        if (context == null || purchaseInfo == null || StringVerifyUtil.isEmpty(purchaseInfo.getFileName())) {
            return false;
        }
        // Saving the same file name again truncates and replaces the earlier file.
        File file = new File(getDir(context), purchaseInfo.getFileName());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(purchaseInfo);
            LogHelper.i(TAG, "saveDataInFile " + file.getName());
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "saveDataInFile error", e);
            return false;
        }
    }

    /**
     * Every saved purchase; a file that cannot be read is logged and skipped.
     */
    public static synchronized List<ResupplyPurchaseInfo> getAllPurchaseInfo(Context context) {
        List<ResupplyPurchaseInfo> list = new ArrayList<>();
        File[] files = getDir(context).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // Any exception skips that one file, including a ClassCastException from a file
            // holding another type. The list follows listFiles order, which is unspecified.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                list.add((ResupplyPurchaseInfo) in.readObject());
            } catch (Exception e) {
                LogHelper.e(TAG, "getAllPurchaseInfo cannot read " + file.getName(), e);
            }
        }
        return list;
    }

    public static synchronized boolean deleteFile(Context context, String fileName) {
        if (context == null || StringVerifyUtil.isEmpty(fileName)) {
            return false;
        }
        File file = new File(getDir(context), fileName);
        // delete also returns false when the file does not exist.
        boolean deleted = file.delete();
        LogHelper.i(TAG, "deleteFile " + fileName + " deleted = " + deleted);
        return deleted;
    }
}
