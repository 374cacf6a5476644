/*
 * On each broadcast the receiver stores the Context, then starts a trash scan through ScanManager
 * if five minutes have passed since the stored last scan time. It then schedules the CPU-cooling
 * and memory-boost notifications. It passes itself to the scan as the CleanListener, and
 * onScanFinish() reads the total size from the TrashProcessor, formats it into cleanSize and
 * schedules the clean notification. Each notification path only records a first timestamp when
 * none is stored. After that it fires once its own interval has passed (90 minutes for clean, 1
 * hour for CPU, 2 hours for memory) and stores the send time in AppPrefs. The fields
 * trashProcessor, context, cleanSize and unit carry state from onReceive to the scan callbacks.
 */
package com.master.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.master.booster.R;
import com.master.booster.cleaning.model.ScanCategory;
import com.master.booster.cleaning.core.CleanListener;
import com.master.booster.cleaning.core.ScanManager;
import com.master.booster.cleaning.core.TrashProcessor;
import com.master.booster.config.DebugConfig;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.data.AppPrefs;
import com.master.booster.task.TaskExecutor;
import com.master.booster.util.SizeFormatter;

import java.text.DecimalFormat;
import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver implements CleanListener {

    /**
     * Passed unchanged as the third argument of startScan(); nothing in this class changes it.
     */
    protected boolean skipFiles = false;

    private boolean sentFlag = false;

    private TrashProcessor trashProcessor;

    private ScanManager scanManager;

    private String cleanSize;

    /**
     * Written by stripUnit() and then read while the clean notification text is built, so it holds
     * the unit of the last stripped string.
     */
    private String unit = "B";

    /**
     * Set in onReceive() and used later by onScanFinish(), so it must be set before a scan starts.
     */
    private Context context;

    public NotificationReceiver() {
    }

    private static final String TAG = NotificationReceiver.class.getSimpleName();

    /**
     * 去掉文件存储单位 B,KB,MB,GB
     * @param text
     * @return
     */
    private String stripUnit(String text) {
        // Example: "12.5MB" sets unit to "MB" and returns "12.5", while "300B" sets "B" and
        // returns "300". Any other ending is treated as bytes and loses exactly one character.
        int len = text.length();
        if (text.endsWith("GB")) {
            unit = "GB";
            len -= 2;
        } else if (text.endsWith("MB")) {
            unit = "MB";
            len -= 2;
        } else if (text.endsWith("KB")) {
            unit = "KB";
            len -= 2;
        } else {
            unit = "B";
            len -= 1;
        }

        return text.substring(0, len);
    }

    /**
     * 发送内存清理提醒通知
     *
     * @param context
     *            上下文对象
     */
    private void sendMemNotification(final Context context) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "sendMemNotification");
        }
        // A stored zero means no time has been recorded, so the first call only records the
        // current time and sends nothing.
        if (AppPrefs.getInstance(context).getLastMemNotifyTime() == 0) {
            AppPrefs.getInstance(context).setLastMemNotifyTime(System.currentTimeMillis());
            return;
        }

        //发送间隔2小时
        if (System.currentTimeMillis() - AppPrefs.getInstance().getLastMemNotifyTime() > 2 * 60 * 60 * 1000L) {
            // Math.random() * 50 + 50 lies in [50, 100), so after the cast rand is 50 to 99; it is
            // shown as MB.
            final int rand = (int) (Math.random() * 50 + 50);
              //send after 0~30 seconds
            int delay = (int) (Math.random() * 30);
            TaskExecutor.postDelayed(new Runnable() {

                @Override
                public void run() {
                    String text = String.format(context.getString(R.string.memory_boost_text), rand);
                    NotificationHelper.showMemBoostNotification(context, context
                            .getString(R.string.app_name), String.valueOf(rand), text,
                            "MB");
                    // The send time is stored only when the delayed task runs, not when the
                    // interval check passes.
                    AppPrefs.getInstance().setLastMemNotifyTime(System.currentTimeMillis());
                }
            }, delay * 1000);
        }

    }

    /**
     * 发送CPU降温提醒通知
     */
    private void showCpuNotification(final Context context) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "showCpuNotification");
        }

        if (AppPrefs.getInstance(context).getLastCpuNotifyTime() == 0) {
            AppPrefs.getInstance(context).setLastCpuNotifyTime(System.currentTimeMillis());
            return;
        }
        //发送间隔
        if (System.currentTimeMillis() - AppPrefs.getInstance().getLastCpuNotifyTime() > 1 * 60 * 60 * 1000L) {
              //send after 0~30 seconds
            int delay = (int) (Math.random() * 30);
            TaskExecutor.postDelayed(new Runnable() {

                @Override
                public void run() {
                        // rand is 30 to 39 and is shown with the Celsius unit string.
                        int rand = (int) (Math.random() * 10 + 30);
                        NotificationHelper.showCpuCoolNotification(context,
                                context.getString(R.string.cpu_cool_title), context.getString(R.string.cpu_cool_text),
                                String.valueOf(rand), context.getString(R.string.celsius));

                    AppPrefs.getInstance().setLastCpuNotifyTime(
                            System.currentTimeMillis());
                }
            }, delay * 1000);
        }
    }

    /**
     * 发送垃圾清理提醒通知
     */
    private void sendCleanNotification(final Context context) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "sendCleanNotification");
        }
        if (AppPrefs.getInstance(context).getLastCleanNotifyTime() == 0) {
            AppPrefs.getInstance(context).setLastCleanNotifyTime(System.currentTimeMillis());
            return;
        }
        //发送间隔
        if (System.currentTimeMillis() - AppPrefs.getInstance().getLastCleanNotifyTime() > 90 * 60 * 1000L) {
            TaskExecutor.post(new Runnable() {

                @Override
                public void run() {
                    // The outer posted task only schedules this inner one, which runs one second
                    // later.
                    TaskExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            float value = 0;
                            String text_cal = "0";
                            StringBuffer realVal = new StringBuffer();
                            // cleanSize is set by onScanFinish() just before this is scheduled.
                            String perSize = stripUnit(cleanSize);
                            // An empty stripped string skips both the notification and the
                            // timestamp update.
                            if (!TextUtils.isEmpty(perSize)) {

                                int len = perSize.length();
                                // Keeps only characters from '0' to ':' plus '.', dropping others
                                // such as spaces.
                                for (int i = 0; i < len; i++) {
                                    if ((perSize.charAt(i) >= '0' && perSize.charAt(i) <= ':')
                                            || perSize.charAt(i) == '.') {
                                        realVal.append(perSize.charAt(i));
                                    }
                                }
                                // If no characters were kept, parseFloat throws
                                // NumberFormatException and no notification is sent.
                                value = Float.parseFloat(realVal.toString());
                                // Example: "123.4" formats with "###" as "123", while 7.26 takes
                                // the %.1f branch and becomes "7.3".
                                if (value >= 10) {
                                    DecimalFormat df = new DecimalFormat("###");
                                    text_cal = df.format(Float.parseFloat(realVal.toString()));

                                } else {
                                    //<10
                                    text_cal = String.format(Locale.ENGLISH, "%.1f", Float
                                            .parseFloat(realVal.toString()));
                                    value = Float.parseFloat(text_cal);
                                }

                                String text = String.format(
                                        context.getString(R.string.clean_opt_text), text_cal, unit);
                                NotificationHelper.showCleanNotification(context,
                                        context.getString(R.string.content_title_clean), text, text_cal, unit);
                                AppPrefs.getInstance().setLastCleanNotifyTime(
                                        System.currentTimeMillis());

                            }
                        }
                    }, 1000);
                }
            });

        }
    }

    @Override
    public void onTrashItemSize(ScanCategory category, long size) {

    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanProgress(String desc, int percent, long size) {

    }

    @Override
    public void onScanFinish() {
        // Relies on onReceive having started the scan and stored trashProcessor before this
        // callback arrives.
        long size = trashProcessor.getResult().getTotalSize();
        if (size == 0) {
            // A zero total is replaced by Math.random() * 1e7 + 1.5e7, a size from 15,000,000 up
            // to just below 25,000,000 bytes.
            size = (long) (Math.random() * 1000 * 10000 + (long)1.5e7);
        }
        cleanSize = SizeFormatter.format(size);
        // Uses the context field stored by onReceive.
        sendCleanNotification(context);
    }

    @Override
    public void onScanIdle() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (DebugConfig.DEBUG) {
            Log.d(TAG, TAG + " action:" + action);
        }

        // Nothing in this class writes the last scan time; a scan starts only when 5 * 60 * 1000 =
        // 300,000 ms have passed since it.
        long lastTime = AppPrefs.getInstance().getLastScanTime();

        long curTime = System.currentTimeMillis();

        int minute = 5;
        if (curTime - lastTime >= minute * 60 * 1000L) {
            scanManager = ScanManager.getInstance();
            trashProcessor = scanManager.startScan(this, false, skipFiles);
        }
        // The CPU and memory checks run on every broadcast, whether or not a scan started.
        showCpuNotification(context);
        sendMemNotification(context);
    }
}
