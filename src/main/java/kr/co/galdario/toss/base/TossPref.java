/*
 * Declares the keys and defaults of the app's AndroidAnnotations preference file, which TossPref_
 * implements; each method name is the stored key. UNIQUE scope gives a single file named TossPref.
 * Methods without a default annotation fall back to empty strings, zero or false.
 */
package kr.co.galdario.toss.base;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * SharedPreference<br />
 * TossApp 내부에서 사용
 */
@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface TossPref {

    /**
     * Defaults to true, so it reads true until something writes false.
     */
    @DefaultBoolean(true)
    boolean isFirstRun();

    String accessToken();

    String signupType();

    String email();

    String deviceToken();

    String snsToken();
    String snsId();

    String storeLink();


    public int registeredVersion();

    public float lastConfirmedVersion();
    public boolean noticeNeverOpenToday();
    public String lastNoticeMD5();
    @DefaultLong(0L)
    public long lastVersionCheckTime();
    @DefaultBoolean(true)
    public boolean isPushShow();

    @DefaultInt(0)
    public int devLevel(); // 개발자 옵션 레벨

    /**
     * Defaults to an empty JSON array, so a fresh install parses as no entries.
     */
    @DefaultString("[]")
    public String searchHistoryJson();

    @DefaultString("[]")
    public String homeCardOrderJson();

    @DefaultBoolean(false)
    public boolean isShownPlaycard();

    @DefaultBoolean(false)
    public boolean isShownComplaincard();

    @DefaultBoolean(false)
    public boolean isShownTutorialcard();

    @DefaultLong(0L)
    public long installedTime();

    @DefaultBoolean(false)
    public boolean isShownProductListTutorial();
}
