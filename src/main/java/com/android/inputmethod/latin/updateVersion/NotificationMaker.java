/*
 * Builds and posts one update notification that opens a fixed store page when tapped.
 * postNotification fills in defaults for null arguments: the launcher bitmap, the app name as
 * title and the default sound. It then hands the pieces to buildNotification and posts the result
 * under id 0. decodeBitmap loads an icon from a file path.
 */
package com.android.inputmethod.latin.updateVersion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;

import com.brinedor.wallpaperkeyboard.R;

public class NotificationMaker {

    String tag = "NotificationMaker";

    private Context context = null;
    public NotificationMaker(Context context){
        this.context=context;
    }

    /**
     * A null iconPath, title or ringtone each falls back to a default. updateMsg becomes the
     * content text unchanged.
     */
    public void postNotification(String iconPath,String title,String updateMsg,String ringtone){

        // Any failure here is printed and nothing is posted.
        try {

            Bitmap largeIconObj=null;

            if(iconPath==null){

                // The cast expects a bitmap drawable. Any other type throws inside the try, so
                // nothing is posted.
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher_keyboard);

                largeIconObj = drawable.getBitmap();
            }else{
                // decodeBitmap returns null for an unreadable file, and the notification then has
                // no large icon.
                largeIconObj=NotificationMaker.decodeBitmap(iconPath);}

            long when=System.currentTimeMillis();
            String tickerText=title;
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            Uri uri=Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.wallpaperkeyboard");

            Intent ic=new Intent(Intent.ACTION_VIEW,uri);
            ic.putExtra("LocalPush", true);
            ic.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // With request code 0 and FLAG_UPDATE_CURRENT, every post reuses the same
            // PendingIntent and refreshes its extras.
            PendingIntent pic=PendingIntent.getActivity(context, 0,ic,PendingIntent.FLAG_UPDATE_CURRENT);

            if(tickerText==null)
                tickerText=context.getString(R.string.english_ime_name);

            Uri ringtoneUri=null;

            if(ringtone!=null){
                ringtoneUri=Uri.parse(ringtone);
            }

            Notification notiObj=NotificationMaker.buildNotification(context, pic, tickerText, updateMsg,R.drawable.ic_launcher_keyboard,largeIconObj,ringtoneUri);


            // Removes the notification once the user taps it.
            notiObj.flags|=Notification.FLAG_AUTO_CANCEL;

            // The default sound is added only when no custom ringtone was given; a custom ringtone
            // is set through setSound in buildNotification.
            if(ringtoneUri==null)
                notiObj.defaults|=Notification.DEFAULT_SOUND;

            // Both calls use id 0, so each new post replaces the previous update notification.
            nm.cancel(0);
            nm.notify(0, notiObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when decodeFile fails or throws, and the exception is dropped.
     */
    public static Bitmap decodeBitmap(String path){
        Bitmap bitmap = null;
        try{
            bitmap = BitmapFactory.decodeFile(path);
        }catch (Exception e){
        }
        return bitmap;
    }

    @SuppressLint( "NewApi" )
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static protected Notification buildNotification (Context context, PendingIntent intent, String tickerText,String updateMsg,int iconID, Bitmap icon,Uri ringtone){

        // The two branches differ only in setSound.
        if(ringtone==null){
            return new Notification.Builder(context)
                    .setContentTitle(tickerText)
                    .setContentText(updateMsg)
                    .setContentIntent(intent)
                    .setSmallIcon(iconID)
                    .setLargeIcon(icon)
                    .build();
        }else{
            return new Notification.Builder(context)
                    .setContentTitle(tickerText)
                    .setContentText(updateMsg)
                    .setContentIntent(intent)
                    .setSmallIcon(iconID)
                    .setLargeIcon(icon)
                    .setSound(ringtone)
                    .build();
        }
    }
}
