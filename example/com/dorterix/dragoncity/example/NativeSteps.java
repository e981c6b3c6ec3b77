/*
 * Plays the device side for the native-access steps: the permission dialog, the camera or gallery
 * app, the crop app, a media provider for content uris, and the local notification service with
 * its alarm. run dispatches on the step name. The picture steps need a fixed order of calls:
 * installMediaProvider, the pick call, the permission answer if a new request appeared,
 * playPictureApp, playCrop, then an idle of the main looper. The static lastRecording carries the
 * path of the last stopped recording to a later play without an argument. MediaProvider.files maps
 * the ids that the provider hands out back to files, and fileOf reads it.
 */
package com.dorterix.dragoncity.example;

import static com.dorterix.dragoncity.example.EngineExample.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;

import com.pellalix.MainActivity;
import com.pellalix.nativeaccess.AudioRecorder;
import com.pellalix.nativeaccess.ImagePickListener;
import com.pellalix.nativeaccess.ImagePicker;
import com.pellalix.nativeaccess.LocalNotification.DataParcelable;
import com.pellalix.nativeaccess.LocalNotification.LocalNotificationServer;
import com.pellalix.nativeaccess.LocalNotification.MyData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Steps record, stop, play[=path], stopplay, camera=BIGxSMALL, photo=BIGxSMALL, notify=SECONDS:TYPE.
 * Also plays the rest of the phone (for the tests too): the user, media provider, camera, gallery, crop.
 */
public final class NativeSteps {
    private NativeSteps() {}

    /**
     * Path from the last stop that returned one; an empty stop result keeps the previous path, and
     * play with no arg uses it, which stays empty until some stop returns a path.
     */
    private static String lastRecording = "";

    /** Runs the step and returns true, or returns false when the step is not one of these. */
    static boolean run(MainActivity activity, String step, String arg) throws Exception {
        switch (step) {
            case "record":
                // The permission dialog is answered only when the permission is missing, and the
                // permission is checked again afterwards.
                boolean granted = AudioRecorder.hasAudioPermission();
                if (!granted) {
                    answerPermissions(activity, true);
                    granted = AudioRecorder.hasAudioPermission();
                }
                // The engine calls the private doStart through JNI.
                Method doStart = AudioRecorder.class.getDeclaredMethod("doStart");
                // setAccessible is needed because doStart is private; it is invoked with no target
                // object.
                doStart.setAccessible(true);
                // && short-circuits, so without the permission doStart is never invoked and false
                // is printed.
                say("permission " + granted + ", doStart: " + (granted && (Boolean) doStart.invoke(null)));
                return true;
            case "stop":
                String path = AudioRecorder.stop();
                lastRecording = path.isEmpty() ? lastRecording : path;
                say("stop: \"" + path + "\"");
                return true;
            case "play":
                String file = arg.isEmpty() ? lastRecording : arg;
                // Robolectric's media player shadow accepts only data sources it has media info
                // for, so the file is registered as 3000 ms long with no preparation delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
                say("playRecord " + file + ": " + AudioRecorder.playRecord(file));
                return true;
            case "stopplay":
                AudioRecorder.stopPlayRecord();
                return true;
            case "camera":
            case "photo":
                installMediaProvider();
                // An arg such as "800x200" gives 800 and 200 as the first and second size
                // arguments of the pick call.
                String[] sizes = arg.split("x");
                // The last request from before the pick is kept so that a new request made by the
                // pick can be told apart by reference; only then is a dialog answered.
                PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                ImagePickListener listener = (big, small) -> say("onPick " + big + " " + width(big) + ", " + small + " " + width(small));
                if (step.equals("camera")) {
                    ImagePicker.pickFromCamera(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]), listener);
                } else {
                    ImagePicker.pickFromPhoto(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]), listener);
                }
                if (shadowOf(activity).getLastRequestedPermission() != asked) {
                    answerPermissions(activity, true);
                }
                // The camera or gallery returns a blank 640x480 ARGB bitmap; with no outputX,
                // playCrop then makes a 480x480 square of it.
                playPictureApp(activity, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
                playCrop(activity);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            case "notify":
                String[] st = arg.split(":", 2);
                // notify=30 gives a notification due in 30 s with type once; notify=30:TYPE passes
                // TYPE instead.
                notifyIn(activity, Integer.parseInt(st[0]), st.length > 1 ? st[1] : "once");
                return true;
            default:
                return false;
        }
    }

    /** The user answers the last permission dialog, and the system tells MainActivity. */
    public static void answerPermissions(Activity activity, boolean grant) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        say("permission dialog " + Arrays.toString(request.requestedPermissions) + (grant ? " granted" : " denied"));
        // A new int array is zero-filled and 0 is PERMISSION_GRANTED, so a grant needs no fill; a
        // denial fills -1, which is PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granting on the application's shadow also makes later permission checks pass, not
            // only this one callback.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, -1);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The camera app (writes EXTRA_OUTPUT) or the gallery app (returns the chosen picture's uri). */
    public static void playPictureApp(Activity activity, Bitmap picture) throws Exception {
        // Takes the next started-for-result intent from the activity's queue, so this must run
        // before playCrop takes the crop request after it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera request carries EXTRA_OUTPUT and gets the picture written there and a result
        // without data; a gallery request gets gallery.jpg in the files dir, scanned into the
        // media store, and its uri comes back as the result's data.
        Uri chosen = output != null ? null
                : MediaStore.scanFile(activity.getContentResolver(), new File(activity.getFilesDir(), "gallery.jpg"));
        save(picture, output != null ? output : chosen);
        say(request.getAction() + ": " + (output != null ? output : chosen));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, chosen == null ? null : new Intent().setData(chosen));
    }

    /** The crop app: a centred square of the picture, outputX wide, written to EXTRA_OUTPUT. */
    public static void playCrop(Activity activity) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap in = BitmapFactory.decodeFile(fileOf(crop.getData()).getPath());
        // For a 640x480 input, side is 480 and the square starts at x 80, y 0; it is then scaled
        // to outputX, or kept at 480 when outputX is absent.
        int side = Math.min(in.getWidth(), in.getHeight());
        int out = crop.getIntExtra("outputX", side);
        Bitmap square = Bitmap.createBitmap(in, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side);
        save(Bitmap.createScaledBitmap(square, out, out, true), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        say("crop " + crop.getData() + " to " + out + "x" + out);
        // The result carries no data; the cropped file is at the uri the requester gave in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static void save(Bitmap bitmap, Uri uri) throws Exception {
        try (FileOutputStream out = new FileOutputStream(fileOf(uri))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static File fileOf(Uri uri) {
        // A file uri maps to its path; any other uri is read as one of MediaProvider's ids, and
        // its id is the index into the files list.
        return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : MediaProvider.files.get((int) ContentUris.parseId(uri));
    }

    private static String width(String path) {
        // Decodes the picture only to print its width; a null path gives an empty string.
        return path == null ? "" : BitmapFactory.decodeFile(path).getWidth() + "px";
    }

    /** The media provider, which Intent asks for a content uri for the camera's file uri (targetSdk 28). */
    public static void installMediaProvider() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private static final class MediaProvider extends ContentProvider {
        /**
         * Static so that fileOf can map ids back: id n is the n-th path passed to call, and
         * nothing here clears the list, so ids keep growing across steps.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Each call records its path argument and returns a content uri whose id is that
            // file's index, so the first call gives id 0; the method name is not looked at.
            files.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
            return out;
        }

        /**
         * The remaining operations answer with null or 0; only call and getType give data.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Carries the intent through a Parcel, as the system does from the caller to a service. */
    public static Intent throughSystem(Intent intent) {
        // Write, rewind, read back: without setDataPosition(0) the read would start at the end of
        // what was written.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Makes one entry due the given number of seconds from now and starts LocalNotificationServer
     * with it. If an alarm was scheduled, it sends that alarm's intent to the same service
     * instance, then prints the notification it posted and the next alarm.
     */
    private static void notifyIn(MainActivity activity, int seconds, String type) {
        MyData entry = new MyData();
        entry.title = "Dragon City";
        entry.body = "Your dragons are hungry";
        entry.type = type;
        entry.pacageName = activity.getPackageName();
        // Multiplying by 1000L keeps the product in long arithmetic, so a large seconds value does
        // not overflow int.
        entry.timestamp = System.currentTimeMillis() + seconds * 1000L;
        Intent start = new Intent(activity, LocalNotificationServer.class)
                .putExtra("DataParcelable", new DataParcelable(new ArrayList<>(List.of(entry))));
        // The start intent goes through a Parcel first, so the service reads the DataParcelable
        // from an unmarshalled copy, as it would on a device.
        ServiceController<LocalNotificationServer> service =
                Robolectric.buildService(LocalNotificationServer.class, throughSystem(start)).create().startCommand(0, 1);
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        say("alarm: " + inSeconds(alarm));
        if (alarm != null) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // The fired intent goes to the same service as its second start; its id extra, or 0
            // when absent, picks the notification that is read back.
            service.withIntent(fired).startCommand(0, 2);
            Bundle shown = shadowOf(activity.getSystemService(NotificationManager.class))
                    .getNotification(fired.getIntExtra("id", 0)).extras;
            say("notification: " + shown.getCharSequence(Notification.EXTRA_TITLE) + " / " + shown.getCharSequence(Notification.EXTRA_TEXT));
            say("next alarm: " + inSeconds(shadowOf(alarms).peekNextScheduledAlarm()));
        }
        service.destroy();
    }

    private static String inSeconds(ScheduledAlarm alarm) {
        // Adding 500 ms before dividing rounds to the nearest second: 29 600 ms left prints "in 30
        // s".
        return alarm == null ? "none" : "in " + (alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000 + " s";
    }
}
