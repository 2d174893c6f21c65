/*
 * Singleton that queues unfinished purchases as resupply tasks and drives the confirm dialogs that
 * run them. Stored purchases loaded by init become REINGAME tasks, which
 * showReInGameResupplyDialog offers to run without any result callback. showPurchaseResupplyDialog
 * instead keeps the caller's action in mAction and replaces the queue with one PURCHASE task that
 * is also saved to file. Confirming runs that task: success and cancel go to mAction, while
 * failure opens a remind dialog whose buttons lead to contact service or a failure report. The
 * queue and mAction are shared by every caller of the single instance.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import java.util.List;

import org.json.JSONObject;

public class ResupplyManager {


    public static final String TAG = "ResupplyManager";

    /**
     * Shared by the stored-purchase, in-game and purchase flows; every dialog and every run works
     * on this one queue.
     */
    private QueueManager mQueueManager = new QueueManager();

    /**
     * Holds the action of the latest showPurchaseResupplyDialog call, and dialog buttons read it
     * when clicked, not when shown. When it is null, the purchase-run callbacks and the remind
     * buttons finish the activity instead.
     */
    private OnContactServiceAction<JSONObject> mAction;

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance. The second
     * check inside the lock stops two threads that both saw null from each creating one.
     */
    private static volatile ResupplyManager instance;

    private ResupplyManager() {

    }

    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 存储补充任务
     */
    public synchronized void init(final Context context) {
        // Loading runs on the executor, so synchronized covers only the submission. Stored
        // purchases, queued as REINGAME tasks, may arrive after init returns.
        SDKExecutorService.getInstance().submit(new Runnable() {
            public void run() {
                List<ResupplyPurchaseInfo> purchaseInfoList = PurchaseFileUtils.getAllPurchaseInfo(context);
                if (purchaseInfoList != null && purchaseInfoList.size() > 0) {
                    for (ResupplyPurchaseInfo purchaseInfo : purchaseInfoList) {
                        ResupplyTask resupplyTask = new ResupplyTask(ResupplyTask.REINGAME, purchaseInfo);
                        mQueueManager.add(resupplyTask);
                    }
                }
            }
        });
    }

    /**
     * 存储补充任务
     */
    private synchronized void insertResupplyInfo(Context context, ResupplyPurchaseInfo purchaseInfo) {
        // With a null purchaseInfo nothing is queued, so confirming the purchase dialog that
        // follows runs no task.
        if (purchaseInfo == null || mQueueManager == null) return;
        // A fresh purchase is a PURCHASE task and goes to index 0, ahead of any stored tasks. It is
        // also written to file in the background.
        ResupplyTask resupplyTask = new ResupplyTask(ResupplyTask.PURCHASE, purchaseInfo);
        mQueueManager.insert(resupplyTask, 0);
        writePurchaseInfoInFile(context.getApplicationContext(), purchaseInfo);
    }

    /**
     * 存储购买订单信息到文件
     */
    public void writePurchaseInfoInFile(final Context context, final ResupplyPurchaseInfo purchaseInfo) {
        // The write runs on the executor and this method returns at once, so the file may not yet
        // hold the purchase when the queued task executes.
        SDKExecutorService.getInstance().submit(new Runnable() {
            public void run() {
                PurchaseFileUtils.saveDataInFile(context.getApplicationContext(), purchaseInfo);
            }
        });
    }

    public void showReInGameResupplyDialog(final Activity activity) {
        // Posts to the UI thread because dialogs must be built there; exceptions while showing are
        // only printed and reach no callback.
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        showReInGameDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showReInGameDialog(final Activity activity) {
        // Shows nothing when the queue is empty, for example before init's background load has
        // added any stored purchase.
        if (mQueueManager != null && mQueueManager.getQueueSize() > 0
                && CommonUtils.isValidActivity(activity)) {
            LogHelper.e(TAG, "show dialog");
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, new OnBtnClickListener() {
                        @Override
                        public void onConfirm() {
                            doReInGameResupply(activity);
                        }

                        // Dismissing pops nothing, so the stored tasks stay queued and a later
                        // call can offer them again.
                        @Override
                        public void onCancel() {

                        }
                    }).show();
        }
    }

    private void doReInGameResupply(final Activity activity) {
        if (mQueueManager == null) return;
        // Drains the queue on the calling thread, handing each task the queue itself and no
        // callback, so no result from this flow reaches mAction.
        while (mQueueManager.getQueueSize() > 0) {
            LogHelper.i(TAG, "doReInGameResupply queue size = " + mQueueManager.getQueueSize());
            ResupplyTask resupplyTask = mQueueManager.pop();
            resupplyTask.execute(activity, mQueueManager);
        }
    }

    public void showPurchaseResupplyDialog(final Activity activity, final ResupplyPurchaseInfo purchaseInfo, OnContactServiceAction<JSONObject> action) {
        this.mAction = action;
        // mAction is stored first, so with an invalid activity it stays set while no dialog
        // appears and it receives no call.
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        showPurchaseDialog(activity, purchaseInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while building the dialog is reported right away with the
                        // exception message.
                        if (mAction != null) {
                            mAction.onResupplyFailure(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void showPurchaseDialog(final Activity activity, ResupplyPurchaseInfo purchaseInfo) {
        // Clearing first means the run covers only this purchase; any REINGAME tasks loaded by
        // init are dropped from the queue.
        mQueueManager.clear();
        insertResupplyInfo(activity, purchaseInfo);
        if (CommonUtils.isValidActivity(activity)) {
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, new OnBtnClickListener() {
                        @Override
                        public void onConfirm() {
                            doPurchaseResupply(activity);
                        }

                        @Override
                        public void onCancel() {
                            // Unlike the remind dialog, cancelling here with a null mAction leaves
                            // the activity open.
                            if (mAction != null) {
                                mAction.onResupplyCancel();
                            }
                        }
                    }).show();
        }
    }

    private void doPurchaseResupply(final Activity activity) {
        if (mQueueManager == null) return;
        while (mQueueManager.getQueueSize() > 0) {
            LogHelper.i(TAG, "doPurchaseResupply queue size = " + mQueueManager.getQueueSize());
            ResupplyTask resupplyTask = mQueueManager.pop();
            // Each popped task gets its own callback. Success and cancel end the flow through
            // mAction, while failure goes to the remind dialog rather than straight to mAction.
            resupplyTask.execute(activity, mQueueManager, new ResupplyCallback<JSONObject>() {
                public void onResupplySuccess(JSONObject jsonObject) {
                    if (mAction != null) {
                        mAction.onResupplySuccess(jsonObject);
                    } else if (activity != null) {
                        activity.finish();
                    }
                }

                public void onResupplyFailure(String error) {
                    // The error is carried into the remind dialog so its retry-later button can
                    // report it.
                    showRemindDialog(activity, error);
                }

                @Override
                public void onResupplyCancel() {
                    if (mAction != null) {
                        mAction.onResupplyCancel();
                    } else if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
    }


    public void showRemindDialog(final Activity activity, final String error) {
        if (CommonUtils.isValidActivity(activity)) {
            // Hops to the main thread through the executor before building the dialog; if showing
            // fails, the original error goes straight to mAction.
            SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                public void run() {
                    try {
                        showRemind(activity, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mAction != null) {
                            mAction.onResupplyFailure(error);
                        }
                    }
                }
            });
        }
    }

    private void showRemind(final Activity activity, final String error) {
        if (CommonUtils.isValidActivity(activity)) {
            // Confirm is the contact-service button and cancel is the retry-later button. With
            // PurchaseView as mAction, both end in a failure result and the activity finishing.
            new ResupplyDialog(activity).setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"), new OnBtnClickListener() {
                                @Override
                                public void onConfirm() {
                                    if (mAction != null) {
                                        mAction.onContactService();
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (mAction != null) {
                                        mAction.onResupplyFailure(error);
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            }).show();
        }
    }


}
