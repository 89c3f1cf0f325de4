/*
 * Handles incoming Firebase Cloud Messaging messages by logging each one and posting a
 * notification that opens SplashActivity when tapped. The title and icon are fixed. The text is
 * the body of the message's notification payload, or null when the message has none. Every message
 * uses notification ID 6539 and request code 6539, so a new message replaces a notification that
 * is still shown rather than adding another.
 */
package usb.otg.file.manager.usb.file.transfer.AppcompanyCommon;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import usb.otg.file.manager.usb.file.transfer.R;

public class FireMsgService extends FirebaseMessagingService
{
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        Log.d("Msg", "Message received [" + remoteMessage + "]");

        Intent intent = new Intent(this, SplashActivity.class);
        // If SplashActivity is already in the task, activities above it are cleared instead of a
        // second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From Android 12 on, a PendingIntent must declare its mutability; older versions get a
        // one-shot, immutable intent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            pendingIntent = PendingIntent.getActivity(this,
                    6539 /* Request code */,
                    intent,
                    PendingIntent.FLAG_MUTABLE
            );

        } else {
            pendingIntent = PendingIntent.getActivity(this,
                    6539 /* Request code */,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.icon128);
        // The large icon is decoded from the same drawable as the small icon on every message.
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon128))
                .setContentTitle("OTG Checker: OTG USB Connector")
                .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
        // From Android 8 on, a notification without a channel is dropped.
        mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        // Reusing the fixed ID makes the system update any existing notification from this service
        // instead of posting a new one.
        mNotificationManager.notify( 6539 /* ID of notification */, mBuilder.build() );
    }
}
