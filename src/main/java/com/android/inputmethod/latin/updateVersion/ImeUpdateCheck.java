/*
 * Polls a remote JSON document for a version code and posts a notification once for each new
 * remote version. scheduleUpdateChecks starts a helper thread that schedules a weekly checkTimer
 * task. The first tick of that task starts downloadThread, which schedules a weekly downloadTimer
 * task that sends the HTTP GET. The response goes through checkVersion, which writes
 * remoteVersion, a field the success handler then reads. The preference key
 * "keyboard_current_version" holds the last version that was notified, so the same version is not
 * announced twice.
 */
package com.android.inputmethod.latin.updateVersion;

import android.content.Context;
import android.content.SharedPreferences;

import cz.msebera.android.httpclient.Header;

import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ImeUpdateCheck {


    //设置信息的prefs文件
    private final String prefsName = "com.android.inputmethod.latin.prefs";

    //Updater 功能所需参数
    private Context context;
    private NotificationMaker notificationMaker;
    private SharedPreferences prefs;
    private Timer checkTimer;//checkTimer 用来设置检测的频率 Timer在类的开始时创建
    private Timer downloadTimer;//downloadTimer 用来设置download的开启时间 Timer在类开始时创建
    private Timer extraTimer;
    private boolean timerStarted;//是否已经开始过timer
    /**
     * Set on the first checkTimer tick so that downloadThread is started at most once; starting a
     * Thread twice throws IllegalThreadStateException.
     */
    private boolean downloadStarted = false;
    private Thread downloadThread;
    private Thread checkTimerThread;
    /**
     * Holds the last version code that checkVersion parsed, with its dots removed, or -1 until a
     * response parses. The success handler reads it.
     */
    private int remoteVersion = -1;
    public ImeUpdateCheck(Context context) {//构造函数
        this.context = context;
        timerStarted = false;
        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        checkTimer = new Timer();
        downloadTimer = new Timer();
        extraTimer = new Timer();
        notificationMaker = new NotificationMaker(this.context);

    }

    /**
     * A repeated call skips the check timer but still replaces downloadThread with a new,
     * unstarted thread.
     */
    public void scheduleUpdateChecks() {
        if (timerStarted == false) {

            checkTimerThread = new Thread() {
                @Override
                public void run() {
                    // The first run comes 5000 ms after scheduling and then repeats every
                    // 1000*60*60*24*7 = 604,800,000 ms, which is seven days.
                    checkTimer.schedule(new TimerTask() {//创建Timer 在一个确定的时间执行 （可以指定延迟执行 执行周期 重复）
                        public void run() {//设置task作为timer的任务执行
                            if (!downloadStarted) {
                                // The tick starts downloadThread only if it has been assigned by
                                // then. It marks downloadStarted in either case.
                                if (downloadThread != null)
                                    downloadThread.start();
                                downloadStarted = true;
                            }
                        }
                    }, 5000l, 1000l * 60l * 60l * 24l * 7l);
                }
            };
            checkTimerThread.start();

            timerStarted = true;
        }

        // run() only schedules a task, so the HTTP work happens on the downloadTimer thread and
        // not on this short-lived thread.
        downloadThread = new Thread() {
            @Override
            public void run() {
                // This task has the same 5 s delay and weekly period, so the first request goes
                // out about 5 s after the first checkTimer tick.
                downloadTimer.schedule(new TimerTask() {
                    public void run() {
                        //路径地址
                        UpdateHttpClientProvider.getClient().get("http://updates.example/keyboard/update/Keyboard_new.json", null, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                                // checkVersion must run first because it sets remoteVersion, which
                                // the comparison and the stored value below use.
                                if (checkVersion(response)) {
                                    String updateStr = getUpdateMessage();
                                    // Example: stored "42" and a remote "4.3" give remoteVersion
                                    // 43. Since "43" differs from "42", the code notifies and
                                    // stores "43", and the next weekly poll stays quiet.
                                    if (!prefs.getString("keyboard_current_version", "").equals("" + remoteVersion)) {
                                        showNotification(null, null, updateStr, null);
                                        prefs.edit().putString("keyboard_current_version", "" + remoteVersion).apply();
                                    }
                                }
                            }

                            // Failures are ignored, and the next attempt waits for the next weekly
                            // tick.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            }

                        });
                    }

                }, 5000l, 1000l * 60l * 60l * 24l * 7l);
            }
        };
    }

    /**
     * Returns true only when the remote code is greater than the local code divided by 10.
     * Example: local 421 gives 42, and remote "4.3" gives 43, so the result is true. A missing key
     * or a non-numeric value is printed and yields false.
     */
    public boolean checkVersion(JSONObject json) {
        boolean updateCheck = false;
        String newVersion;
        Integer i_newVersion;
        int version = EventLogger.getAppVersionCode();
        // Integer division drops the last digit of the local version code before the comparison.
        int current_version = version / 10;
        try {
            newVersion = json.getString("versionCode").replace(".", "");
            i_newVersion = Integer.valueOf(newVersion);
            remoteVersion = Integer.valueOf(newVersion);
            if (i_newVersion > current_version) {//检测是否有新的版本
                // Seeds the stored key with the local version, which gives the onSuccess
                // comparison a baseline.
                if (prefs.getString("keyboard_current_version", "") == "") {
                    prefs.edit().putString("keyboard_current_version", "" + current_version).apply();
                }
                updateCheck = true;
            } else {
                updateCheck = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateCheck;

    }

    /**
     * Null arguments are passed through, so NotificationMaker applies its own defaults for icon,
     * title and sound.
     */
    public void showNotification(String iconPath, String title, String updateMsg, String ringtone) {
        notificationMaker.postNotification(iconPath, title, updateMsg, ringtone);
    }

    public String getUpdateMessage() {
        return "There are new updates in Keyboard!";
    }
}
