/*
 * Runs ImagePicker's camera and gallery flows through MainActivity. A pick asks for permissions,
 * NativeSteps answers them and plays the picture app and the crop screen, and the listener gets
 * the saved big and small image paths. Finished picks reach the listener through the main looper,
 * so each case idles it before reading picks. A denied permission, a second pick while one is
 * pending, a cancelled camera and an empty gallery result each reach the listener with null paths.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.dorterix.dragoncity.AppHarness;
import com.dorterix.dragoncity.example.NativeSteps;
import com.pellalix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Camera and gallery picks, their permissions and results coming through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * Each callback path is stored as "path WxH" or as "null", so one list records both the result
     * and the image size.
     */
    private final List<String> picks = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        activity = AppHarness.startGame();
        NativeSteps.installMediaProvider();
    }

    @Test
    public void cameraAndGalleryPicksAreCroppedThenSavedInBothSizesOnTheMainThread() throws Exception {
        // 300 and 100 are the big and small sizes, and both saved images come out square at those
        // sizes.
        ImagePicker.pickFromCamera(300, 100, this::picked);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        NativeSteps.answerPermissions(activity, true);
        // A 600x400 picture still ends as 300x300 and 100x100 after the crop; the 300x500 one
        // below ends as 240x240 and 60x60.
        NativeSteps.playPictureApp(activity, Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        NativeSteps.playCrop(activity);
        assertTrue("the listener waits for the main looper", picks.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        String cache = activity.getExternalCacheDir() + "/";
        assertEquals(Arrays.asList(cache + "avatar_big.jpg 300x300", cache + "avatar_small.jpg 100x100"), picks);
        // The camera's temporary file is gone once the pick is done.
        assertFalse(new File(cache + "camera").exists());

        picks.clear();
        ImagePicker.pickFromPhoto(240, 60, this::picked);
        NativeSteps.playPictureApp(activity, Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));
        NativeSteps.playCrop(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(cache + "avatar_big.jpg 240x240", cache + "avatar_small.jpg 60x60"), picks);
    }

    @Test
    public void aDeniedPermissionABusyPickerACancelledCameraAndAnEmptyGalleryResultGiveNulls() {
        ImagePicker.pickFromCamera(300, 100, this::picked);
        NativeSteps.answerPermissions(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please open permission", ShadowToast.getTextOfLatestToast());
        // A denied permission shows a toast and calls the listener with two nulls.
        assertEquals(Arrays.asList("null", "null"), picks);

        picks.clear();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ImagePicker.pickFromCamera(300, 100, this::picked);
        ImagePicker.pickFromPhoto(300, 100, (big, small) -> picks.add("busy " + big));
        // The second pick is refused with null at once, before any looper idle, while the first
        // one keeps waiting.
        assertEquals(Arrays.asList("busy null"), picks);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The first pick's capture intent is answered with RESULT_CANCELED, which gives two nulls.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("busy null", "null", "null"), picks);

        picks.clear();
        ImagePicker.pickFromPhoto(300, 100, this::picked);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK with no data intent counts as an empty result.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("null", "null"), picks);
    }

    private void picked(String big, String small) {
        for (String path : new String[] {big, small}) {
            // Each saved file is decoded, so the entry records the real pixel size and not just
            // the path.
            Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
            picks.add(path == null ? "null" : path + " " + image.getWidth() + "x" + image.getHeight());
        }
    }
}
