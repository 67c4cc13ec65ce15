/*
 * Drives a host Activity through getting one square picture: it opens the camera or the gallery,
 * sends the chosen image to a crop screen, rescales the cropped result to 400 pixels and copies it
 * into app-private storage, then reports success or failure to a listener. The host must forward
 * its activity results and permission results to onActivityResult and onRequestPermissionsResult,
 * which route on the request codes declared here. The camera output and the crop output share one
 * temp file on external storage. mPictureUri carries the source image across a storage-permission
 * request.
 */
package com.ixvotec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixvotec.share.IActivityResult;
import com.ixvotec.util.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One instance serves one host Activity and must stay alive from starting a picker until its
 * result arrives, since the source Uri is kept in a field.
 */
public class PictureSelector implements IActivityResult {
    /**
     * Side length in pixels used for the crop limits, the system crop output and the final rescale
     * in confirmPhotoWH.
     */
    public static final int CROP_PHOTO_WIDTH = 400;
    /**
     * The same file name serves the external temp file and the private copy from getSaveFile, so
     * each place holds one picture at a time and each new pick overwrites it.
     */
    public static final String SHARE_CD_BG_NAME = "share_CD_bg.jpg";

    /**
     * Request codes routed by onActivityResult; a host that forwards all its results here must not
     * reuse these values for its own requests.
     */
    public static final int REQUEST_SELECT_IMAGE = 1002;
    public static final int REQUEST_CROP_IMAGE = 1003;
    public static final int REQUEST_OPEN_CAMERA = 1004; //打开相机的requestcode
    public static final int REQUEST_CROP_PICTURE_CUSTOM = 1005; //裁剪的requestcode


    /**
     * Codes handled by onRequestPermissionsResult: a grant under the first opens the camera, and a
     * grant under the second resumes cropping of mPictureUri.
     */
    public static final int REQUEST_CAMERA_PERMISSION=60000;
    public static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION=60001;


    private Activity mActivity;
    /**
     * Source image to crop, set from the gallery result or the camera temp file and read again
     * when the storage permission is granted later.
     */
    private Uri mPictureUri;
    /**
     * Last source opened, REQUEST_OPEN_CAMERA or REQUEST_SELECT_IMAGE, or -1 before either.
     */
    private int mPictureSelType;

    //监听图片改变事件
    private IPictureChanged mIPictureChanged = null;

    public PictureSelector(Activity activity) {
        mPictureSelType = -1;
        mActivity = activity;
    }

    /**
     * Camera and gallery results go on to cropping, and a crop result ends the flow; a cancel,
     * missing data or missing temp file reports false with a null path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mPictureUri = data.getData();
                    startPhotoZoomCustomWithPermissionCheck(mPictureUri);
                } else {
                    notifySelectImageResult(false, null);
                }
                break;
            case REQUEST_CROP_IMAGE:
            case REQUEST_CROP_PICTURE_CUSTOM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The crop step wrote its output to this temp file, so the result is read from
                    // here and not from the returned Intent.
                    File file = tempCameraFile();
                    if (file.exists()) {
                        File saveFile = getSaveFile();
                        try {
                            // Resizing runs before the copy so that the private copy also has the
                            // 400-pixel size.
                            confirmPhotoWH(file.getAbsolutePath());
                            FileUtils.copyFile(file, saveFile);
                            notifySelectImageResult(true, file.getAbsolutePath());
                            if (mIPictureChanged != null) {
                                mIPictureChanged.onPictureChanged(true, file.getAbsolutePath());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed resize or copy still reports success with the temp path,
                            // since the temp file keeps the cropped image.
                            notifySelectImageResult(true, file.getAbsolutePath());
                            if (mIPictureChanged != null) {
                                mIPictureChanged.onPictureChanged(true, file.getAbsolutePath());
                            }
                        }
                    } else {
                        notifySelectImageResult(false, null);
                    }
                } else {
                    notifySelectImageResult(false, null);
                }
                break;
            case REQUEST_OPEN_CAMERA: //打开相机
                // Only the result code is checked, because the photo is read from the temp file
                // passed as EXTRA_OUTPUT and not from data.
                if (resultCode == Activity.RESULT_OK) {
                    File file = tempCameraFile();
                    if(file.exists()){
                        // The crop source and the crop output are then the same temp file.
                        mPictureUri = Uri.fromFile(file);
                        startPhotoZoomCustomWithPermissionCheck(mPictureUri);
                    } else {
                        notifySelectImageResult(false, null);
                    }
                } else {
                    notifySelectImageResult(false, null);
                }

                break;
        }
    }

    /**
     * Only the first grant result is read, since each request asks for one permission; a denial
     * neither proceeds nor notifies the listener.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    openCamera();
                }
                break;
            case REQUEST_READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    startPhotoZoomCustom(mPictureUri);
                }
                break;
        }
    }

    /**
     * Without the storage permission, cropping resumes later from mPictureUri and not from
     * photoUri, so callers should pass the Uri already stored there, as onActivityResult does.
     */
    public void startPhotoZoomCustomWithPermissionCheck(Uri photoUri) {
        if (Commons.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            startPhotoZoomCustom(photoUri);
        }else {
            Commons.requestPermissions(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE,REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    public void openCameraWithPermissionCheck() {
        if (Commons.checkSelfPermission(Manifest.permission.CAMERA)){
            openCamera();
        }else {
            Commons.requestPermissions(mActivity, Manifest.permission.CAMERA,REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        try {
            // Creating the temp file first gives the camera an existing path to write to.
            File tempFile = tempCameraFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            Commons.startActivityForResult(mActivity, intent, REQUEST_OPEN_CAMERA);
            // Set only after the camera starts; any exception is logged and the type stays
            // unchanged.
            mPictureSelType = REQUEST_OPEN_CAMERA;
        } catch (Exception e) {
            CMLog.debug("Camera", "exception " + e.getMessage());
        }
    }

    /**
     * 打开图库
     */
    public void openGallery() {
        // Called for its side effect of creating the directory and file that the later crop writes
        // into.
        tempCameraFile();
        Intent getAlbum = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Commons.startActivityForResult(mActivity, getAlbum, REQUEST_SELECT_IMAGE);
        mPictureSelType = REQUEST_SELECT_IMAGE;
    }

    private File getSaveFile() {
        // getFileStreamPath resolves the name inside the app's private files directory.
        return mActivity.getFileStreamPath(SHARE_CD_BG_NAME);
    }

    /**
     * 相机拍照后的照片存储的位置
     */
    private File tempCameraFile() {
        // The path is fixed, so every call returns the same file and each capture or crop
        // overwrites the previous one.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "piano2/" + SHARE_CD_BG_NAME); //将要保存图片的路径
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // A failed create is only printed and the file is still returned; callers check exists()
        // before reading it.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private void confirmPhotoWH(String path) {
        //压缩图片
        BitmapFactory.Options opts=new BitmapFactory. Options();
        // The first pass reads only the dimensions; a width of exactly 400 skips rewriting,
        // whatever the height.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth == CROP_PHOTO_WIDTH) {
            return;
        }
        // Otherwise the image is decoded fully, scaled to 400 by 400 and written back over the
        // same path as JPEG at quality 100; for example a 1000 by 1000 crop becomes 400 by 400. A
        // file that fails to decode is left as it is.
        opts.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        if (bm != null) {
            Bitmap result = Bitmap.createScaledBitmap(bm, CROP_PHOTO_WIDTH, CROP_PHOTO_WIDTH, true);
            FileOutputStream bos = null; // 输出流
            try {
                bos = new FileOutputStream(path);
                result.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //裁剪图片
    public void startPhotoZoom(Uri uri, File file) {
        // Starts the system crop screen for a square 400 by 400 JPEG written to file. Its result
        // arrives under REQUEST_CROP_IMAGE, where onActivityResult reads tempCameraFile, so file
        // must be that temp file for the result to be found.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //com.android.camera.action.CROP这个action是指打开系统自带的图片裁剪功能
        intent.putExtra("crop", "true");//可裁剪
        intent.putExtra("aspectX", 1);// 是宽高的比例，这里设置的是正方形
        intent.putExtra("aspectY", 1);
        //aspectX aspectY 是宽高的比例
        intent.putExtra("outputX", CROP_PHOTO_WIDTH);
        intent.putExtra("outputY", CROP_PHOTO_WIDTH);
        //outputX outputY 是裁剪图片宽高
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded",true);
        // With return-data false the image goes only to the EXTRA_OUTPUT file, not into the result
        // Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        Commons.startActivityForResult(this.mActivity, intent, REQUEST_CROP_IMAGE);
    }

    public void startPhotoZoomCustom(Uri uri) {
        // The crop output is the shared temp file, which onActivityResult reads back under
        // REQUEST_CROP_PICTURE_CUSTOM.
        Intent intent = Crop.of(uri, Uri.fromFile(tempCameraFile())).asSquare().withMaxSize(CROP_PHOTO_WIDTH, CROP_PHOTO_WIDTH).getIntent(this.mActivity);
        Commons.startActivityForResult(this.mActivity, intent, REQUEST_CROP_PICTURE_CUSTOM);
    }

    public void notifySelectImageResult(boolean success, String path) {
        // Without a listener the result is dropped.
        if (mIPictureChanged != null) {
            mIPictureChanged.onPictureChanged(success, path);
        }
    }

    public void setOnPictureChangedListener(IPictureChanged pictureChanged) {
        // Replaces any earlier listener; passing null turns notifications off.
        mIPictureChanged = pictureChanged;
    }

    /**
     * Receives true with the picture path, or false with a null path.
     */
    public interface IPictureChanged {
        void onPictureChanged(boolean success, String path);
    }


}
