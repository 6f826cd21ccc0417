package kr.co.galdario.toss.views;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tapjoy.Tapjoy;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import ian.and.lib.etc.IFunction;

import java.io.IOException;
import java.util.Date;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.GCMService;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.TossApp_;
import kr.co.galdario.toss.base.TossPref_;
import kr.co.galdario.toss.base.structure.TossBaseFragmentActivity;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 인트로 액티비티
 */
@EActivity(R.layout.activity_intro)
public class IntroActivity extends TossBaseFragmentActivity {
    @Extra("push")
    boolean isPushStart = false;

    @Extra("deepLink")
    String deepLink = null;
    @Extra("pushType")
    String pushType = null;
    @ViewById(R.id.progressContainer)
    LinearLayout progressContainer;

    @Override
    public String screenName() {
        return "Intro";
    }

    // GCM
    TossPref_ pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionChecker = null;
        pref = TossApp.getInstance().pref;
        // Tapjoy Setup
        Tapjoy.connect(this, "YOUR_TAPJOY_SDK_KEY");
    }

    @Override
    protected void onAfterViews() {
        //DEBUG 일때 스테이지 클라이언트인지 프리 스테이지 클라이언트인지 안내해주자
        int devLevel = TossApp.getInstance().pref.devLevel().getOr(0);
        // Level 0, the default, shows no toast.
        if (devLevel == 1) {
            Toast.makeText(this, "Stage Mode Client", Toast.LENGTH_LONG).show();
        } else if (devLevel == 2) {
            Toast.makeText(this, "Prestage Mode Client", Toast.LENGTH_LONG).show();
        }
        //이벤트 잡아놓자
        if (isPushStart) {
            //1. 푸시로 시작
            try {
                // valueOf throws for a null or unknown pushType; the empty catch then drops the
                // start event with no logging.
                GCMService.PushType t = GCMService.PushType.valueOf(pushType);
                switch (t) {
                    case NewItem:
                    case Toss:
                        GA.event(GAEventCategory.AppStart, GAEventAction.NewItemsPush, null);
                        break;
                    case Notice:
                        GA.event(GAEventCategory.AppStart, GAEventAction.NoticePush, null);
                        break;
                }
            } catch (Exception e) {

            }
        } else if (deepLink != null && deepLink.length() > 0) {
            //2. 딥링크로 시작
            GA.event(GAEventCategory.AppStart, GAEventAction.DeepLink, null);
        } else {
            //3. 아이콘으로 시작
            GA.event(GAEventCategory.AppStart, GAEventAction.Icon, null);
        }
        //뱃지 초기화
        TossApp.setBadge(this, 0);
        ProgressBar p = new ProgressBar(this);
        p.setIndeterminateDrawable(new CircularProgressDrawable.Builder(this)
                .color(getResources().getColor(R.color.main))
                .sweepSpeed(1f)
                .style(CircularProgressDrawable.STYLE_ROUNDED).build());
        progressContainer.addView(p);

        // Zero means no install time has been stored yet, so the time is written only on the first
        // launch.
        long t = TossApp.getInstance().pref.installedTime().getOr(0l);
        if (t == 0) {
            //최초 한번만... 설치 시간을 기록한다
            TossApp.getInstance().pref.edit().installedTime().put(new Date().getTime()).apply();
        }
        // The first callback continues startup with the GCM check; the second closes this screen.
        checker.setVersionCheckCallback(new IFunction() {
            @Override
            public Object onFire(Object... objects) {
                GCMCheck();
                return null;
            }
        }, new IFunction() {
            @Override
            public Object onFire(Object... objects) {
                finish();
                return null;
            }
        });
        checker.versionChecking(true);
    }

    /**
     * 로그인 스크린으로 이동
     */
    public void goToLogin() {
        // Also sets isFirstRun when next() calls this, so the flag is written twice on that path.
        TossPref_ pref = TossApp_.getInstance().pref;
        pref.isFirstRun().put(false);
        AccountActivity_.intent(this).type(AccountActivity.AccountViewType.Login).start();
        finish();
    }

    public void next() {
        TossPref_ pref = TossApp_.getInstance().pref;
        pref.isFirstRun().put(false);
        if (getAPI().loginCheck() == false) {
            //로그인 정보가 없는 상태이면 로그인 스크린을 보여주자

            goToLogin();
        } else {
            //로그인 정보 있으면 메인으로 넘어가야함
            MainActivity_.IntentBuilder_ intent = MainActivity_.intent(this);
            // The deep link is forwarded only when the user is logged in; the login path drops it.
            if (deepLink != null && deepLink.length() > 0) {
                intent.deepLink(deepLink);
            }
            intent.start();
            finish();
        }
    }

    /**
     * Every branch ends in next(), either directly or after registerGCM finishes, so startup
     * always proceeds.
     */
    private void GCMCheck() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            String regid = getRegistrationId(this);

            if (regid.isEmpty()) {
                // Runs on a background thread, and next() is then called from that thread.
                registerGCM();
            } else {
                String msg = "Device registered, registration ID=" + regid;
                log.info(msg);
                next();
            }
        } else {
            log.info("No valid Google Play Services APK found.");
            // 가지고 있던 토큰이 있으면 일단 지우고 시작...
            pref.edit().deviceToken().put("").apply();
            next();
        }
    }

    /**
     * Background 에서 실행됨.
     * GCM 서버와 통신하는 작업을 백그라운드에서 돌리도록 한다.
     */
    @Background
    public void registerGCM() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        try {
            String regid = gcm.register("YOUR_GCM_SENDER_ID");

            // Persist the regID - no need to register again.
            pref.edit().deviceToken().put(regid).apply();
            // The version code is stored with the token so getRegistrationId can tell when the app
            // was updated.
            pref.edit().registeredVersion().put(getAppVersion(this)).apply();

            String msg = "Device registered, registration ID=" + regid;
            log.info(msg);
        } catch (IOException ex) {
            // 이게 실패해도 그냥... 넘어가자 ㅡ,ㅡ
            pref.edit().deviceToken().put("").apply();

            ex.printStackTrace();
        }

        // Reached whether registration succeeded or failed.
        next();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        String registrationId = pref.deviceToken().getOr("");
        // The literal string "null" is treated the same as no registration.
        if (registrationId.isEmpty() || registrationId.equalsIgnoreCase("null")) {
            log.info("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = pref.registeredVersion().getOr(Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            log.info("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(TossApp.packageName, 0);
            // Used as the registration version marker in the preferences.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * PlayServer 사용가능 여부 체크
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog is shown, but false is still returned, so startup continues behind it
                // without GCM.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                log.info("can't use google service!!");
            }
            return false;
        }
        return true;
    }
}
