/*
 * Turns Firebase data messages into system notifications. onMessageReceived bumps a notification
 * counter kept in shared preferences. When the payload has a "message" entry, it passes that text
 * and the optional "image" URL to sendNotification. That method builds an intent for
 * NotificacaoPush with the text, the image URL and the emBackground result, waits for Glide to
 * fetch the image, and posts a notification. The notification uses a big-picture style when the
 * image arrived and a big-text style otherwise, and the counter value serves as both the
 * PendingIntent request code and the notification id.
 */
package com.briratia.torresfood.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briratia.torresfood.NotificacaoPush;
import com.briratia.torresfood.R;
import com.briratia.torresfood.global.Config;

import java.util.concurrent.ExecutionException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Set by onMessageReceived before sendNotification reads it, so the two must run in that
     * order.
     */
    private int notificationId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String messageBody = "";

        SharedPreferences sharedPreferences = getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);

        // The counter is read, incremented and stored back before the payload is checked, so
        // messages without "message" still use up an id. Starting from the default 0, the first
        // message gets id 1.
        notificationId = sharedPreferences.getInt("id_notificacao",0);
        ++notificationId;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("id_notificacao",notificationId);
        editor.apply();

        if(remoteMessage.getData().get("message") != null){
            messageBody = remoteMessage.getData().get("message");
            sendNotification(messageBody,remoteMessage.getData().get("image"));
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Log.d(TAG, "Notification Message Body: " + messageBody);

    }

    private void sendNotification(String messageBody,String urlImage) {

        Intent intent = new Intent(this, NotificacaoPush.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mensagem",messageBody);
        intent.putExtra("imagem",urlImage);

        // Lets NotificacaoPush know whether the app was off screen when the message arrived.
        if(emBackground(this)){
            intent.putExtra("background",true);
        }else{
            intent.putExtra("background",false);
        }

        // Using the counter as request code keeps each notification's PendingIntent separate, so a
        // later message does not overwrite the extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId , intent,PendingIntent.FLAG_ONE_SHOT);

        Bitmap bitmap = null;

        try {
            // get() blocks until Glide delivers the full-size bitmap. If loading fails or the
            // thread is interrupted, the exception is caught and bitmap stays null, leaving the
            // big-text style in place.
            bitmap = Glide.with(this)
                    .asBitmap()
                    .load(urlImage)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        String channelId = "my_channel_id_01";
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setTicker("Nova mensagem de "+ getString(R.string.app_name)+"!")
                        .setColor(Color.RED)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Lollipop and later the icons set above are replaced by the ic_launcher_2 ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_2);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher_2));
        }

        // A downloaded image swaps the big-text style for a big picture, with the message moved to
        // the summary line.
        if(bitmap != null){
            notificationBuilder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(getString(R.string.app_name))
                            .setSummaryText(messageBody)
            );
        }

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "My Notifications";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id matches the one given to the builder, and the channel is created
            // again with that id on every message.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{500});
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Distinct ids mean each message adds a notification instead of replacing the previous
        // one.
        notificationManager.notify(notificationId , notificationBuilder.build());

    }

    /**
     * True when the app's own process is not in the foreground, for example while another app is
     * on screen.
     */
    public static boolean emBackground (Context context) {
        ActivityManager.RunningAppProcessInfo processo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processo);
        // Only IMPORTANCE_FOREGROUND counts as in front, so a process that is merely visible also
        // returns true.
        return processo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

}
