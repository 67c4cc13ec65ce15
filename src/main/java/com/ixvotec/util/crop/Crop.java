package com.ixvotec.util.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent that opens the in-app crop screen (CropImageActivity) on a picture. The
 * screen writes the chosen part as a JPEG to the destination URI and answers RESULT_OK.
 */
public class Crop {
    static final String EXTRA_ASPECT = "crop_aspect";
    static final String EXTRA_MAX_WIDTH = "crop_max_width";
    static final String EXTRA_MAX_HEIGHT = "crop_max_height";

    private final Intent mCropIntent;

    private Crop(Uri source, Uri destination) {
        mCropIntent = new Intent();
        mCropIntent.setData(source);
        mCropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * The crop frame is a square. Without this it keeps the picture's own proportions.
     */
    public Crop asSquare() {
        mCropIntent.putExtra(EXTRA_ASPECT, 1f);
        return this;
    }

    /**
     * A larger crop is scaled down, keeping its proportions, to fit width x height pixels.
     */
    public Crop withMaxSize(int width, int height) {
        mCropIntent.putExtra(EXTRA_MAX_WIDTH, width);
        mCropIntent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public Intent getIntent(Context context) {
        mCropIntent.setClass(context, CropImageActivity.class);
        return mCropIntent;
    }
}
