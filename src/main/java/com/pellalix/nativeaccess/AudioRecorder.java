/*
 * Records microphone audio to one AMR-NB file in the external cache folder and plays audio files
 * back, using one static MediaRecorder and one static MediaPlayer. A recording runs from doStart,
 * which builds a recorder only when none exists, until stop, which releases it and returns the
 * file's path. playRecord replaces any current player, and stopPlayRecord releases it.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;

import java.io.IOException;

public final class AudioRecorder
{
  private static MediaRecorder mediaRecorder;
  private static MediaPlayer mediaPlayer;

  /**
   * On M and later, a missing grant starts a request with code 0 and returns false at once,
   * without waiting for the user's answer, so the caller has to check again later. Earlier
   * versions grant at install time, so this returns true.
   */
  public static boolean hasAudioPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Activity activity = MainActivity.Get();
      int check = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
      Debugger.LogI("RECORD_AUDIO Start");
      if (check != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        Debugger.LogI("RECORD_AUDIO end");
        return false;
      }
      return true;
    }
    return true;
  }

  /**
   * Returns true only when a new recording started. It returns false when a recorder already
   * exists or when prepare or start throws.
   */
  private static boolean doStart() {

    Debugger.LogI("RECORD_AUDIO doStart");
    if (mediaRecorder == null) {
      Debugger.LogI("RECORD_AUDIO doStart");
      String dataPath = FileUtil.externalCacheDir();
      String filePath;
      if (!FileUtil.isDirectoryExist(dataPath))
        FileUtil.addDirectory(dataPath);
      // The same record.amr name is used every time, so each recording overwrites the previous
      // one. stop builds the same path again.
      filePath = dataPath + "record.amr";
      mediaRecorder = new MediaRecorder();
      // The setters run in the order MediaRecorder requires: audio source, then output format,
      // then output file and encoder, all before prepare.
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
      mediaRecorder.setOutputFile(filePath);
      mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      try {
        mediaRecorder.prepare();
        mediaRecorder.start();
        return true;
      } catch (Exception e) {
        Log.e("AudioRecorder", e.getMessage());
        return false;
      }
    }
    return false;
  }

  public static boolean playRecord(String fileName) {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    mediaPlayer = new MediaPlayer();
    try {
      mediaPlayer.setDataSource(fileName);
      mediaPlayer.prepare();
      mediaPlayer.start();
      // Only IOException is caught and reported as false.
      mediaPlayer.setLooping(false);
    } catch (IOException e) {
      Log.e("PlayRecord", "播放失败");
      return false;
    }
    return true;
  }

  public static void stopPlayRecord() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * Returns the recorded file's path, or an empty string when no recording is active.
   */
  public static String stop() {
    if (mediaRecorder != null) {
      mediaRecorder.stop();
      mediaRecorder.release();
      mediaRecorder = null;
      return FileUtil.externalCacheDir() + "record.amr";
    }
    return "";
  }

}
