/*
 * Shows the installed version beside the latest version held by the app instance and, when the
 * installed one is older, turns the button into a store link. Both versions are parsed as doubles
 * and compared numerically once the views are bound. The screen also hides a mode switch: three
 * taps and then two long presses on the version card open a dialog that stores a dev level of 0, 1
 * or 2 and then ends the process.
 */
package kr.co.galdario.toss.views.settings;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.TossApp_;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.AppVersion;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_version_info)
public class AppVersionFragment extends TossNavigationFragment {
    @ViewById(R.id.currentVersion)
    TextView currentTextView;
    @ViewById(R.id.appVersion)
    TextView appTextView;
    @ViewById(R.id.updateBtn)
    Button updateBtn;

    @Override
    public String screenName() {
        return "VersionInfo";
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        getHeader().setTitle(getString(R.string.versionInfo));

        PackageInfo info = null;
        double thisVersion;

        // A NameNotFoundException skips everything below, so the texts keep their layout values
        // and the button gets no listener.
        try {
            info = getActivity().getPackageManager().getPackageInfo(TossApp.packageName, 0);

            thisVersion = Double.valueOf(info.versionName);
            AppVersion aVersion = TossApp_.getInstance().getVersion();

            currentTextView.setText(getString(R.string.latestVersion) + aVersion.getCurrent());
            appTextView.setText(getString(R.string.appVersion) + thisVersion);

            // Equal or newer counts as current. With latest 1.5 and installed 1.4, the test 1.5 <=
            // 1.4 is false, so the update branch runs; with 1.5 installed, the OK text shows and
            // no listener is attached.
            if(Double.valueOf(aVersion.getCurrent()) <= thisVersion){
                updateBtn.setText( getString(R.string.versionOK) );
            }

            else {
                updateBtn.setText(getString(R.string.needUpdate));
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GA.event(GAEventCategory.Version, GAEventAction.UpdateClick, null);

                        // On Play builds the market: URI opens the store app; if nothing handles
                        // it, the ActivityNotFoundException falls back to the web page for the
                        // same package id. Other store types open the link saved in preferences.
                        if (TossApp.STORE_TYPE == TossApp.StoreType.GooglePlayStore) {
                            String appPackageName = TossApp.packageName;
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TossApp.getInstance().pref.storeLink().get())));
                        }
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gesture counters for the hidden mode switch, shared by the tap and long-press handlers.
     */
    int modeChagneShortTouchCount = 0;
    int modeChagneLongTouchCount = 0;

    @Click(R.id.appVersionCardView)
    void versionClick() {
        // Every tap cancels the long presses counted so far, so the long presses must come
        // straight after the taps.
        modeChagneShortTouchCount ++;
        modeChagneLongTouchCount = 0;
    }

    @LongClick(R.id.appVersionCardView)
    void versionLongClick() {
        // Long presses count only after exactly three taps; any other tap count restarts the
        // sequence. Trace: three taps give short 3, the first long press gives long 1, and the
        // second gives long 2 and opens the dialog. A fourth tap makes short 4, and the next long
        // press resets it to 0.
        if(modeChagneShortTouchCount == 3) {
            modeChagneLongTouchCount ++;
        } else {
            modeChagneShortTouchCount = 0;
        }

        if(modeChagneLongTouchCount == 2) {
            modeChange();
        }
    }

    /**
     * Each button stores its dev level (production 0, stage 1, prestage 2) and then calls
     * shutdown, so the choice applies only from a new process.
     */
    void modeChange() {
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setPositiveButton("production", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), "production mode", Toast.LENGTH_LONG).show();
                        getPref().edit().devLevel().put(0).apply();
                        shutdown();
                    }
                })
                .setNeutralButton("stage", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), "stage mode", Toast.LENGTH_LONG).show();
                        getPref().edit().devLevel().put(1).apply();
                        shutdown();
                    }
                })
                .setNegativeButton("prestage", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), "prestage mode", Toast.LENGTH_LONG).show();
                        getPref().edit().devLevel().put(2).apply();
                        shutdown();
                    }
                })
                .show();
    }

    /**
     * Sends the user to the home screen, finishes the activity and kills the app's own process, so
     * the next launch begins in a fresh process.
     */
    void shutdown() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        getActivity().finish(); // 엑티비티 종료

        try {
            android.os.Process.killProcess(android.os.Process.myPid());

        } catch (Exception e){

        }
    }
}
