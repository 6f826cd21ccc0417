/*
 * Pins down small library rules under Robolectric: the MD5 helper's hex form, the version
 * checker's throttle on unforced checks, and the email, mobile number and length validators. Each
 * test calls the helper or one checker directly with fixed inputs and compares the results with
 * fixed answers.
 */
package ian.and.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ian.and.lib.base.VersionChecker;

/** The password hash sent to the server, the checks on the payment and account forms, and how often screens check the version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IanApplication.class)
public class IanRulesTest {
    @Test
    public void md5hashIsZeroPaddedLowercaseHexOfUtf8() {
        // The expected digest starts with a zero digit and has only lowercase letters, so a
        // leading zero nibble must survive the hex conversion.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", IanEncryption.md5hash("a"));
        // A Hangul input checks that the string is turned into UTF-8 bytes before it is hashed.
        assertEquals("cd504c7c56a3821206c416fb5460f384", IanEncryption.md5hash("비밀번호"));
    }

    /** A screen's unforced version check runs when none has run yet, then not again within the interval. */
    @Test
    public void unforcedVersionCheckRunsFirstThenWaitsOutTheInterval() throws Exception {
        // The last check time is a static field shared by every checker in the process, so it is
        // reset to zero here. Otherwise a check run earlier in the process could still fall inside
        // the interval, and the first call below would be skipped.
        Field last = VersionChecker.class.getDeclaredField("lastVersionCheckTime");
        last.setAccessible(true);
        last.set(null, 0L);
        // AsyncTask work now runs inline on the calling thread, so the counter is already updated
        // when versionChecking returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final int[] checks = {0};
        VersionChecker checker = new VersionChecker(Robolectric.buildActivity(Activity.class).setup().get()) {
            @Override protected double getLastConfirmVersion() { return 0; }
            @Override protected void setLastConfirmVersion(Double version) { }
            @Override protected void init() { }
            @Override protected AppVersionInfo onVersionChecking() { checks[0]++; return null; }
        };
        // Trace: an unforced check with no recorded time runs (1); an unforced check right after
        // it is inside the interval (still 1); a forced check runs regardless (2).
        checker.versionChecking(false);
        assertEquals(1, checks[0]);
        checker.versionChecking(false);
        assertEquals(1, checks[0]);
        checker.versionChecking(true);
        assertEquals(2, checks[0]);
    }

    @Test
    public void emailCheck() {
        assertTrue(IanStringUtil.isValidEmail("kim.toss@mail.co.kr"));
        assertFalse(IanStringUtil.isValidEmail("kim@"));
        assertFalse(IanStringUtil.isValidEmail("kim mail.com"));
        assertFalse(IanStringUtil.isValidEmail(null));
    }

    @Test
    public void koreanMobileNumberCheck() {
        assertTrue(IanStringUtil.isValidPhoneNumber("010-1234-5678"));
        // Dashes are optional, and the 011 prefix is accepted like 010, while 012 is rejected.
        assertTrue(IanStringUtil.isValidPhoneNumber("0111235678"));
        assertFalse(IanStringUtil.isValidPhoneNumber("012-1234-5678"));
        assertFalse(IanStringUtil.isValidPhoneNumber("010-12-5678"));
        assertFalse(IanStringUtil.isValidPhoneNumber("010-1234-56789"));
        assertFalse(IanStringUtil.isValidPhoneNumber(""));
    }

    @Test
    public void lengthCheckIncludesBothBoundsAndCountsNullAsEmpty() {
        assertTrue(IanStringUtil.lengthCheck("a", 1, 30));
        // Thirty characters sit exactly on the upper bound and pass; the thirty-one below fail.
        assertTrue(IanStringUtil.lengthCheck("123456789012345678901234567890", 1, 30));
        assertFalse(IanStringUtil.lengthCheck("1234567890123456789012345678901", 1, 30));
        assertFalse(IanStringUtil.lengthCheck("", 1, 30));
        assertFalse(IanStringUtil.lengthCheck(null, 1, 30));
    }
}
