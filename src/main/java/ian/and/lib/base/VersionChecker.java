/*
 * Checks the running app's version against info that a subclass fetches. Unless forced, the check
 * runs at most once per four hours in each process. versionChecking records the time and fetches
 * the info on a background task; check then moves to the UI thread to compare. An installed
 * version below the available one shows a notice and opens the link. A version below the current
 * one that was not skipped before prompts the user. Otherwise, or after a skip, the success
 * callback fires. Any exception fires the failure callback, or, if there is none, shows a notice
 * and closes the activity.
 */
package ian.and.lib.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import ian.and.lib.etc.IFunction;

import java.util.Date;

public abstract class VersionChecker {

    /**
     * Static, so every checker in the process shares one last-check time.
     */
    static Long lastVersionCheckTime = 0L;
    Long lastVersionCheckingTime = new Date().getTime();
    private boolean isVersionCheckingTime() {
        long now = System.currentTimeMillis();
        // Four hours in ms: 1000*60*60*4 = 14,400,000. The base is the last check any checker
        // ran, forced or not, and zero before the first, so the first unforced check runs.
        return now - lastVersionCheckTime > 1000 * 60 * 60 * 4;
    }

    /**
     * Both callbacks may stay null; each use checks before firing.
     */
    IFunction onSuccess = null;
    IFunction onFailure = null;
    Activity context;
    /**
     * Default texts; setMessages replaces all five at once.
     */
    protected String forceAlertMsg = "현재 버전으로는 실행할 수 없습니다. 업데이트를 위해 이동합니다.";
    protected String askAlertMsg = "최신버전이 존재합니다. 업데이트를 위해 이동 하시겠습니까?";
    protected String moveMsg = "이동";
    protected String skipMsg = "이번 버전 무시";
    protected String failMsg = "버전정보를 불러오지 못했습니다. 잠시 후 다시 시도해주세요";

    public VersionChecker(Activity context) {
        this.context = context;
        // init runs inside this constructor, before any subclass field initializers have run.
        init();
    }

    public void setVersionCheckCallback(IFunction onSuccess, IFunction onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    public void versionChecking(boolean force) {
        if (force == true || isVersionCheckingTime() == true) {
            // The time is stored before the fetch, so even a failed fetch waits the full interval.
            lastVersionCheckTime = System.currentTimeMillis();
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // Runs off the UI thread, so onVersionChecking may block; check moves back to
                    // the UI thread by itself.
                    AppVersionInfo info = onVersionChecking();
                    check(info);

                    return null;
                }
            };
            task.execute();
        }
    }

    public void setMessages(String forceAlert, String askAlert, String move, String skip, String fail) {
        forceAlertMsg = forceAlert;
        askAlertMsg = askAlert;
        moveMsg = move;
        skipMsg = skip;
        failMsg = fail;
    }

    protected abstract double getLastConfirmVersion();

    protected abstract void setLastConfirmVersion(Double version);

    protected abstract void init();

    protected abstract AppVersionInfo onVersionChecking();

    protected void check(final AppVersionInfo versionInfo) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo i = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
                    // versionName must parse as a number such as "1.2"; a name like "1.2.3" throws
                    // and takes the failure path.
                    double thisVersion = Double.valueOf(i.versionName);
                    // Unboxing a null field, or a null versionInfo, throws here and also ends in
                    // the failure path.
                    double current = versionInfo.current;
                    double available = versionInfo.available;
                    final String link = versionInfo.link;

                    // Checked first, so falling below available wins over the skip rule. With 1.0
                    // installed, available 1.1 and current 1.5, the user is sent to the link.
                    if (thisVersion < available) {
                        Toast.makeText(context, forceAlertMsg, Toast.LENGTH_SHORT).show();
                        moveToLink(link);
                    } else if (thisVersion < current && current != Double.valueOf(getLastConfirmVersion())) {
                        new AlertDialog.Builder(context)
                                .setMessage(askAlertMsg)
                                .setPositiveButton(moveMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Leaving for the link fires no success callback, because
                                        // moveToLink finishes the activity.
                                        moveToLink(link);
                                    }
                                })
                                .setNegativeButton(skipMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        setLastConfirmVersion(current);
                                        if (onSuccess != null)
                                            onSuccess.onFire();
                                    }
                                }).show();
                    } else {
                        if (onSuccess != null)
                            onSuccess.onFire();
                    }
                } catch (Exception e) {
                    if (onFailure != null)
                        onFailure.onFire();
                    else {
                        Toast.makeText(context, failMsg, Toast.LENGTH_SHORT).show();
                        context.finish();
                    }
                }
            }
        });
    }

    private void moveToLink(final String link) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        // In the forced branch, a failed start, such as no app for the link, falls into check's
        // catch.
        context.startActivity(i);
        context.finish();
    }

    /**
     * Plain holder that subclasses fill; both versions are compared as decimals.
     */
    public static class AppVersionInfo {
        public Double current;
        public Double available;
        public String link;
    }
}
