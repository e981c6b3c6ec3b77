/*
 * Exercises AudioRecorder's static recording API as the engine uses it: a permission check that
 * asks for RECORD_AUDIO when it is missing, a private doStart reached by reflection, stop, and
 * then playback of the written file. The recorder and player are read from AudioRecorder's private
 * static fields, so their Robolectric shadow states can be checked after each call.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.dorterix.dragoncity.AppHarness;
import com.pellalix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The engine checks the permission, records through JNI's doStart, stops and plays. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        activity = AppHarness.startGame();
    }

    @Test
    public void recordStopAndPlayTheRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission denied, the check returns false and, as the next assertion shows,
        // asks the activity for RECORD_AUDIO.
        assertFalse(AudioRecorder.hasAudioPermission());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(AudioRecorder.hasAudioPermission());

        assertTrue(doStart());
        // The recorder is captured while it records, so its state can still be read after stop
        // releases it.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field("mediaRecorder"));
        String path = activity.getExternalCacheDir().getAbsolutePath() + "/record.amr";
        assertEquals(path, recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Starting again while a recording runs is refused with false.
        assertFalse("a second start while recording", doStart());
        assertEquals(path, AudioRecorder.stop());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // stop gives an empty string when nothing is recording.
        assertEquals("nothing records now", "", AudioRecorder.stop());

        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; this one lasts 1000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(AudioRecorder.playRecord(path));
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field("mediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        AudioRecorder.stopPlayRecord();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // stopPlayRecord also clears the player field.
        assertNull(field("mediaPlayer"));
    }

    @Test
    public void aFileThatCannotBePlayedGivesFalse() {
        // The registered IOException makes this data source fail, and playRecord reports that as
        // false.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/missing.amr"), new IOException("missing"));
        assertFalse(AudioRecorder.playRecord("/missing.amr"));
    }

    private static boolean doStart() throws Exception {
        Method method = AudioRecorder.class.getDeclaredMethod("doStart");
        method.setAccessible(true);
        // The receiver is null because doStart is static.
        return (Boolean) method.invoke(null);
    }

    private static Object field(String name) throws Exception {
        Field field = AudioRecorder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
