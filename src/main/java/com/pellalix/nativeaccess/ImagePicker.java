/*
 * Lets the user take a picture with the camera or choose one from the gallery, then crops it to a
 * square in the system crop Activity. It saves two scaled JPEG copies of the result in the
 * external cache folder. The static block routes activity results and permission results from
 * MainActivity into this class. A pick then runs as a chain: permission check, camera or gallery
 * Activity, crop Activity, then onCropImage, with each step linked by a request code. Only one
 * pick runs at a time, its state lives in the static fields, and InvokeListener ends it with both
 * file paths or two nulls.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.pellalix.IActivityListener;
import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;
import com.pellalix.utility.Scheduler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Photo picking from Gallery or Camera
 */
public final class ImagePicker
{
  /**
   * These request codes tell onActivityResult which step of the chain a result belongs to. Codes
   * other than these three are ignored here.
   */
  private static final int ACTIVITY_REQ_PHOTO = 181;
  private static final int ACTIVITY_REQ_CAMERA = 182;
  private static final int ACTIVITY_REQ_CROP_PHOTO = 183;

  /**
   * Codes for permission requests, answered through onRequestPermissionsResult. The camera code
   * resumes the capture and the photo code resumes the gallery step.
   */
  private static final int CAMERA_PERMISSION_REQUEST = 191;
  private static final int PHOTO_PICK_PERMISSION_REQUEST = 192;

  /**
   * Non-null while a pick is in progress. pickFromCamera and pickFromPhoto refuse a second pick
   * until InvokeListener clears it.
   */
  private static ImagePickListener pickListener;
  /**
   * The file the camera is told to write to. onPickFromCamera crops this Uri instead of reading
   * the result Intent.
   */
  private static Uri cameraUri;

  /**
   * imagePickSize is the crop output edge and the width of avatar_big.jpg, and imageScaleSize is
   * the width of avatar_small.jpg. They are kept for the steps that run after a permission dialog
   * or an Activity returns.
   */
  private static int imagePickSize, imageScaleSize;

  static
  {
    // Registered once, when the class is first loaded, and from then on it receives every activity
    // and permission result MainActivity passes on.
    MainActivity.ListenActivityEvents(new IActivityListener(){public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      ImagePicker.onActivityResult(requestCode, resultCode, data);
    }
      @Override
      public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
          ImagePicker.onRequestPermissionsResult(requestCode,permissions,grantResults);
      }
    });
  }

  /**
   * Pick image from camera
   *
   * @param listener : pick image listener
   */
  public static void pickFromCamera(final int imagePickSize, final int imageScaleSize, final ImagePickListener listener)
  {
    // A busy picker answers the new listener with two nulls on the main thread and leaves the
    // running pick untouched.
    if (pickListener != null)
    {
      Scheduler.runOnMainThread(new Runnable(){public void run()
      {
        listener.onPick(null, null);
      }
      });
      return;
    }

    pickListener = listener;
    ImagePicker.imagePickSize = imagePickSize;
    ImagePicker.imageScaleSize = imageScaleSize;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Activity activity = MainActivity.Get();
          try {
              Debugger.LogI("ContextCompat has checkCallPhonePermission");

              int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
              int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
              int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
              // The capture starts right away only when camera, write and read permissions are all
              // granted. Otherwise the answer comes back as CAMERA_PERMISSION_REQUEST and resumes
              // in onRequestPermissionsResult.
              if (cameraPermission == PackageManager.PERMISSION_GRANTED
                      && writePermission == PackageManager.PERMISSION_GRANTED
                      && readPermission == PackageManager.PERMISSION_GRANTED)
              {
                  pickFromCameraInternal(imagePickSize, imageScaleSize, pickListener);
              }
              else
              {
                  ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA
                          , Manifest.permission.WRITE_EXTERNAL_STORAGE
                          , Manifest.permission.READ_EXTERNAL_STORAGE
                  }, CAMERA_PERMISSION_REQUEST);
              }
          } catch (Exception e) {
              // If the permission check throws, the capture is tried anyway.
              pickFromCameraInternal(imagePickSize, imageScaleSize, pickListener);
          }

      } else {
          Debugger.LogI("222222222 Build version sdk_INI = "+String.valueOf(Build.VERSION.SDK_INT));
          pickFromCameraInternal(imagePickSize, imageScaleSize, pickListener);
      }
  }

  private static void pickFromCameraInternal(int imagePickSize, int imageScaleSize, final ImagePickListener listener) {
      Activity activity = MainActivity.Get();
      try
      {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
              StrictMode.setVmPolicy(builder.build());
              builder.detectFileUriExposure();
          }

          mkDir();

          String path = FileUtil.externalCacheDir() + "camera/";
          // A millisecond timestamp names each capture, so captures do not overwrite one another
          // in the camera folder.
          String imagePath = path + System.currentTimeMillis() + ".jpg";

          cameraUri = Uri.fromFile(new File(imagePath));
          Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
          activity.startActivityForResult(cameraIntent, ACTIVITY_REQ_CAMERA);
      }
      catch (Exception e)
      {
          Log.e("ImagePicker", String.valueOf(e.getMessage()));
          // Any failure ends the pick with nulls, which also frees pickListener for the next pick.
          InvokeListener(null, null);
      }
  }

  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
      switch (requestCode)
      {
          case CAMERA_PERMISSION_REQUEST:
              boolean granted = true;
              int index = 0;
              // The step continues only if every entry is granted. For example, results {0, -1},
              // where -1 is PERMISSION_DENIED, log the second permission, show a toast and end the
              // pick with nulls. An empty array leaves granted true, so the capture starts.
              for (int result : grantResult) {
                  if (result != PackageManager.PERMISSION_GRANTED) {
                      Log.e("ImagePicker", "onRequestPermissionsResult Dont Granted in CAMERA_PERMISSION_REQUEST permission=" + permissions[index]);
                      granted = false;
                  }
                  index++;
              }
              if (granted)
              {
                  pickFromCameraInternal(imagePickSize,imageScaleSize,pickListener);
              }
              else
              {
                  Toast.makeText(MainActivity.Get(), "Please open permission",
                          Toast.LENGTH_SHORT).show();
                  InvokeListener(null, null);
              }
              break;
          case PHOTO_PICK_PERMISSION_REQUEST:
              boolean granted2 = true;
              int i = 0;
              // Uses the same all-granted rule as the camera case, but a full grant opens the
              // gallery instead.
              for (int result : grantResult) {
                  if (result != PackageManager.PERMISSION_GRANTED) {
                      Log.e("ImagePicker", "onRequestPermissionsResult Dont Granted in PHOTO_PICK_PERMISSION_REQUEST permission=" + permissions[i]);
                      granted2 = false;
                  }
                  i++;
              }
              if (granted2)
              {
                  pickFromPhotoInternal();
              }
              else
              {
                  Toast.makeText(MainActivity.Get(), "Please open permission",
                          Toast.LENGTH_SHORT).show();
                  InvokeListener(null, null);
              }
              break;
      }
  }

  /**
   * Pick photo from photo gallery
   *
   * @param listener : pick image listener
   */
  public static void pickFromPhoto(final int imagePickSize, final int imageScaleSize, final ImagePickListener pickListener)
  {
    // Unlike pickFromCamera, a busy picker answers the new listener with nulls right away, on the
    // calling thread.
    if (ImagePicker.pickListener != null)
    {
      pickListener.onPick(null, null);
      return;
    }

    ImagePicker.pickListener = pickListener;
    ImagePicker.imagePickSize = imagePickSize;
    ImagePicker.imageScaleSize = imageScaleSize;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Activity activity = MainActivity.Get();
        try {
            Debugger.LogI("ContextCompat has checkSelfPermission");

            Class<?> contextCompat = Class.forName("ContextCompat");
            contextCompat.newInstance();
            contextCompat.getDeclaredMethod("checkSelfPermission", Activity.class, String.class);

            int writePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // A missing storage permission is requested. The gallery then opens from
            // onRequestPermissionsResult once both are granted.
            if (writePermission != PackageManager.PERMISSION_GRANTED
                    || readPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, PHOTO_PICK_PERMISSION_REQUEST);
            }

        } catch (Exception e) {
            // An exception anywhere in the try, including the reflective lookup, sends the user
            // straight to the gallery without a permission request.
            Debugger.LogI("ContextCompat Does not have checkSelfPermission");
            pickFromPhotoInternal();
        }
    }else{
        pickFromPhotoInternal();
    }
  }
  private static void pickFromPhotoInternal() {
      try
      {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
              StrictMode.setVmPolicy(builder.build());
              builder.detectFileUriExposure();
          }
          Activity activity = MainActivity.Get();
          // ACTION_PICK over the external images table lets the user choose a gallery picture. The
          // chosen picture's content Uri comes back in the result Intent.
          Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
          photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
          activity.startActivityForResult(photoIntent, ACTIVITY_REQ_PHOTO);
      }
      catch (Exception e)
      {
          Log.e("ImagePicker ERROR", String.valueOf(e.getMessage()));
          InvokeListener(null, null);
      }
  }

  /**
   * Each Activity result is sent to the handler for its step: photo or camera, then crop.
   * Exceptions are printed, and the listener gets nulls, which also clears the pending pick.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.i("ImagePicker", "onActivityResult, requestCode= " + requestCode +
            ",resultCode=" + resultCode);

    try
    {
      switch (requestCode)
      {
        case ACTIVITY_REQ_PHOTO:
          onPickFromPhoto(resultCode, data);
          break;
        case ACTIVITY_REQ_CAMERA:
          onPickFromCamera(resultCode, data);
          break;
        case ACTIVITY_REQ_CROP_PHOTO:
          onCropImage(resultCode, data);
          break;
        default:
          break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      InvokeListener(null, null);
    }
  }

  private static void onPickFromPhoto(int resultCode, Intent data)
  {
    if (Activity.RESULT_OK != resultCode)
    {
      Log.e("ImagePicker", "ACTIVITY_REQ_PHOTO not completion: " + resultCode);
      InvokeListener(null, null);
      return;
    }

    // The Uri from the result Intent goes straight to the crop step.
    cropImage(data.getData());
  }

  private static void onPickFromCamera(int resultCode, Intent data)
  {
    if (Activity.RESULT_OK != resultCode)
    {
      Log.e("ImagePicker", "ACTIVITY_REQ_CAMERA not completion: " + resultCode);
      InvokeListener(null, null);
      return;
    }

    // The shot is taken from cameraUri, because EXTRA_OUTPUT told the camera to write it there.
    cropImage(cameraUri);
  }

  private static String cropImagePath;

  private static void mkDir() {
      String path = FileUtil.externalCacheDir() + "camera/";
      File file = new File(path);
      // mkdirs also creates any missing parent folders.
      if( !file.exists()  && !file.isDirectory()){
          file.mkdirs();
      }

  }

  private static void cropImage(Uri imageUri)
  {
    try
    {
      // If no Activity answers this crop action, startActivityForResult throws and the catch ends
      // the pick with nulls.
      final Intent cropIntent = new Intent("com.android.camera.action.CROP");
      cropIntent.setType("image/*");
      Activity activity = MainActivity.Get();
      PackageManager packageManager = activity.getPackageManager();
      mkDir();
      // The crop writes to a fixed name in the camera folder, and onCropImage reads it back from
      // there.
      cropImagePath = FileUtil.externalCacheDir() + "camera/imagepicker.jpg";
      Uri cropImageUri = Uri.fromFile(new File(cropImagePath));
      cropIntent.setDataAndType(imageUri, "image/*");
      cropIntent.putExtra("crop", "true");
      // Equal aspect values and outputX and outputY set to imagePickSize ask for a square, so an
      // imagePickSize of 300 asks for a 300 by 300 result. With return-data false and EXTRA_OUTPUT
      // set, the cropper is asked to write the file rather than return a bitmap in the Intent.
      cropIntent.putExtra("aspectX", 1);
      cropIntent.putExtra("aspectY", 1);
      cropIntent.putExtra("outputX", imagePickSize);
      cropIntent.putExtra("outputY", imagePickSize);
      cropIntent.putExtra("scale", true);
      cropIntent.putExtra("return-data", false);
      cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
      cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
      cropIntent.putExtra("noFaceDetection", true);

      activity.startActivityForResult(cropIntent, ACTIVITY_REQ_CROP_PHOTO);

    }
    catch ( Exception e)
    {
      Log.e("ImagePicker", "cropImage:" + e.getMessage());
      InvokeListener(null, null);
    }
  }

  private static void onCropImage(int resultCode, Intent data) throws Exception
  {
    if (Activity.RESULT_OK != resultCode)
    {
      Log.e("ImagePicker", "ACTIVITY_REQ_CROP_PHOTO failed with code: " + resultCode);
      InvokeListener(null, null);
      return;
    }

    // decodeFile returns null if the crop output is missing, and then scaleAndSaveImage throws;
    // onActivityResult reports that as nulls.
    Bitmap bmp = BitmapFactory.decodeFile(cropImagePath);

    String path = FileUtil.externalCacheDir();
    // Both outputs have fixed names in the cache folder, so each pick overwrites the previous
    // avatar files.
    String pickFilePath = path + "avatar_big.jpg";
    String scaleFilePath = path + "avatar_small.jpg";

    // The same decoded bitmap feeds both sizes, so each copy is scaled from the crop result and
    // not from the other copy.
    scaleAndSaveImage(bmp, ImagePicker.imagePickSize, pickFilePath);
    scaleAndSaveImage(bmp, ImagePicker.imageScaleSize, scaleFilePath);

    // The listener is told before the camera folder is cleaned up. The reported files sit outside
    // that folder, so the cleanup does not touch them.
    InvokeListener(pickFilePath, scaleFilePath);

    // Hands the camera folder, which held the captures and the crop file, to
    // FileUtil.delDirectory.
    FileUtil.delDirectory(path + "camera/");
  }

  private static void InvokeListener(final String pickImgPath, final String scaleImgPath)
  {
    // The listener is read and cleared before the post. The picker is free for a new pick at once,
    // and a second report for the same pick finds no listener.
    final ImagePickListener listener = pickListener;
    pickListener = null;
    if (listener != null)
    {
      Scheduler.runOnMainThread(new Runnable(){public void run()
      {
        listener.onPick(pickImgPath, scaleImgPath);
      }
      });
    }
  }

  private static void scaleAndSaveImage(Bitmap bitmap, int targetWidth,
                                       String filePath) throws Exception
  {
    // Width and height share one factor, which keeps the aspect ratio. A 600 by 600 crop with
    // targetWidth 200 gives a scale of 0.333 and a 200 by 200 result, and a 400 by 200 bitmap with
    // 200 gives 200 by 100.
    float scale = ((float) targetWidth) / bitmap.getWidth();
    Matrix m = new Matrix();
    m.postScale(scale, scale);
    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
      bitmap.getHeight(), m, true);

    File file = new File(filePath);
    // Creates any missing parent folders and the file before the stream opens. FileOutputStream
    // truncates a file that already exists.
    file.getParentFile().mkdirs();
    file.createNewFile();
    FileOutputStream fos = new FileOutputStream(file);
    // Saved as JPEG at quality 80. The stream is closed even if compress or flush throws.
    try
    {
      scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
      fos.flush();
    }
    finally
    {
      fos.close();
    }
  }
}
