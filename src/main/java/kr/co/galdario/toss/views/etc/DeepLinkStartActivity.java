/*
 * Entry activity for incoming links: it forwards the Intent's data string to IntroActivity_ as a
 * deep link and then closes itself.
 */
package kr.co.galdario.toss.views.etc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.IntroActivity_;

public class DeepLinkStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            Intent intent = getIntent();
            String link = intent.getDataString();
            // With no data there is nothing to forward. The early return still runs the finally
            // block, so the activity closes either way.
            if (link == null || link.length() == 0) {
                return;
            }
            IntroActivity_.intent(this)
                    .deepLink(link)
                    .start();
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, and finish still follows.
            log.error(e);
        } finally {
            finish();
        }
    }
}
