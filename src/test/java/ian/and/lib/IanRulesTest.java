package ian.and.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The password hash sent to the server and the checks on the payment and account forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IanApplication.class)
public class IanRulesTest {
    @Test
    public void md5hashIsZeroPaddedLowercaseHexOfUtf8() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", IanEncryption.md5hash("a"));
        assertEquals("cd504c7c56a3821206c416fb5460f384", IanEncryption.md5hash("비밀번호"));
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
        assertTrue(IanStringUtil.isValidPhoneNumber("0111235678"));
        assertFalse(IanStringUtil.isValidPhoneNumber("012-1234-5678"));
        assertFalse(IanStringUtil.isValidPhoneNumber("010-12-5678"));
        assertFalse(IanStringUtil.isValidPhoneNumber("010-1234-56789"));
        assertFalse(IanStringUtil.isValidPhoneNumber(""));
    }

    @Test
    public void lengthCheckIncludesBothBoundsAndCountsNullAsEmpty() {
        assertTrue(IanStringUtil.lengthCheck("a", 1, 30));
        assertTrue(IanStringUtil.lengthCheck("123456789012345678901234567890", 1, 30));
        assertFalse(IanStringUtil.lengthCheck("1234567890123456789012345678901", 1, 30));
        assertFalse(IanStringUtil.lengthCheck("", 1, 30));
        assertFalse(IanStringUtil.lengthCheck(null, 1, 30));
    }
}
