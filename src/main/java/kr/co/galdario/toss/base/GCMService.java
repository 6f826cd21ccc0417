/*
 * Handles push messages that GCMReceiver forwards, on the IntentService worker thread. For a
 * regular message it asks ApiManager for a toss link keyed by the pushed id. It then posts either
 * a notice notification, with an optional downloaded picture, or, when the push has no message
 * text, a summary built from per-category counts in a JSON array, which also sets the app badge.
 * The worker blocks on a latch until the asynchronous callbacks finish, and only then releases the
 * wake lock that GCMReceiver took.
 */
package kr.co.galdario.toss.base;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.response.TosslinkResponse;
import kr.co.galdario.toss.views.IntroActivity_;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

public class GCMService extends IntentService {
    /**
     * Every notify call uses this id, so a newer notification replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 1;

    public static final String TAG = "TOSS-GCM";

    public GCMService() {
        // IntentService uses this name for its worker thread.
        super("TOSSGCMService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
        /*
         * Filter messages based on message type; any message types not
         * handled here are ignored.
         */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors and deleted-message notices are only logged; no notification is
                // posted.
                Log.e(TAG, extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG, extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Payload fields arrive as strings. A missing id maps to item 0 before the link
                // request.
                final String msg = extras.getString("message", null);
                final String title = extras.getString("title", null);
                final String id = extras.getString("id", null);
                final int itemId = id == null ? 0 : Integer.parseInt(id);
                final String imageUrl = extras.getString("image", null);
                // JSON array of objects with Name and Count, read only when the push has no
                // message text.
                final String counts = extras.getString("counts");
                ApiManager api = ApiManager.getInstance();
                // The callbacks answer on the main thread; this worker thread waits for them at the
                // end, so the wake lock is released only once the notification work is done.
                final CountDownLatch done = new CountDownLatch(1);
                // Each path through these callbacks counts the latch down once, so the await below
                // can return.
                api.getTosslink(itemId, new ApiResponse<TosslinkResponse>() {
                    @Override
                    public void onSuccess(TosslinkResponse result) {
                        final String tossLink = result.getTossLink();
                        // A message text marks a notice push; without one the push is treated as a
                        // count update.
                        if (msg != null) {
                            try {
                                if (imageUrl == null) {
                                    sendNotification(msg, title, null, tossLink, PushType.Notice);
                                } else {
                                    // The picture loads asynchronously, so this listener is what
                                    // releases the latch on this path.
                                    ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            sendNotification(msg, title, loadedImage, tossLink, PushType.Notice);
                                            done.countDown();
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            sendNotification(msg, title, null, tossLink, PushType.Notice);
                                            done.countDown();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            // A cancelled load posts nothing but still releases
                                            // the latch.
                                            done.countDown();
                                        }
                                    });
                                    // Returning skips the countDown at the end of onSuccess.
                                    // Falling through would release the wake lock before the image
                                    // arrives.
                                    return;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            try {
                                int newItemcount = 0;
                                int tossCount = 0;

                                JSONArray array = new JSONArray(counts);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    // Example:
                                    // [{Name:"TOTAL_TOSS",Count:2},{Name:"A",Count:3},{Name:"",Count:1}]
                                    // gives tossCount 2 and newItemcount 4, since an empty or
                                    // missing Name also adds to newItemcount. A missing Count
                                    // throws and skips the rest.
                                    String name = obj.optString("Name", "");
                                    int count = obj.getInt("Count");
                                    if (name.isEmpty() == false && "TOTAL_TOSS".equalsIgnoreCase(name)) {
                                        tossCount = count;
                                    } else {
                                        newItemcount += count;
                                    }
                                }

                                // The badge shows only new items, not the toss total, and is set
                                // even when that sum is zero.
                                TossApp.setBadge(getApplicationContext(), newItemcount);

                                StringBuilder msgBuilder = new StringBuilder("");
                                // The type stays Toss unless new items exist. With both counts it
                                // becomes NewItem, and the two lines are joined by a newline.
                                PushType pushType = PushType.Toss;
                                if (newItemcount != 0) {
                                    msgBuilder.append(String.format(getString(R.string.pushMsg_newItem), newItemcount));
                                    pushType = PushType.NewItem;
                                }

                                if (tossCount != 0) {
                                    if (newItemcount != 0) {
                                        msgBuilder.append("\n");
                                    }
                                    msgBuilder.append(String.format(getString(R.string.pushMsg_toss), tossCount));
                                }

                                // When both counts are zero, nothing is posted.
                                if (!msgBuilder.toString().isEmpty()) {
                                    sendNotification(msgBuilder.toString(), title, null, null, pushType);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        done.countDown();
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Errors with a status below 400 are not logged. Either way the latch is
                        // released.
                        if (error.getStatusCode() >= 400) {
                            Log.i(TAG, "Network Error: " + error.getMessage());
                        }
                        done.countDown();
                    }
                });

                // This runs right after the request is queued, usually before any callback.
                Log.i(TAG, "Received: " + extras.toString());
                try {
                    // Waits with no timeout until one callback path counts down.
                    done.await();
                } catch (InterruptedException e) {
                    // On interruption the worker stops waiting and goes on to release the wake
                    // lock.
                    e.printStackTrace();
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String title, Bitmap image, String deepLink, PushType pushType) {
        // Posting is skipped when the push preference is off. An unset preference counts as on.
        if (TossApp_.getInstance().pref.isPushShow().getOr(true) == false) {
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, IntroActivity_.class);
        // The launch carries a push flag and the PushType name. The link is added only for notice
        // pushes, because count pushes pass null.
        intent.putExtra("push", true);
        intent.putExtra("pushType", pushType.name());
        if (deepLink != null) {
            intent.putExtra("deepLink", deepLink);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent
        // whose extras are replaced by the newest ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The first value is the delay before vibrating, the second the vibration length, both in
        // milliseconds.
        long[] vibe = {500, 500};

        // Count pushes may omit a title, so the app name fills in.
        if (title == null) {
            title = getString(R.string.app_name);
        }

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.favicon)
                        .setLargeIcon(bm)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setVibrate(vibe)
                        .setLights(Color.BLUE, 500, 500)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

        // Without a picture, BigTextStyle lets a two-line count summary expand. With one, the
        // message moves to the summary text under the image.
        if (image == null) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        } else {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(msg)
                    .bigPicture(image));
        }

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Constants travel as their name() string in the launch intent, so renaming one changes the
     * value the receiver sees.
     */
    public static enum PushType {
        NewItem,
        Toss,
        Notice
    }
}
