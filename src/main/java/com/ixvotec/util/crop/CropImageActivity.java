/*
 * onCreate reads the destination and a downsampled bitmap and finishes at once if either is
 * missing, before any layout is set. Both buttons finish through onClick, but only the done button
 * runs saveCrop first. saveCrop sets RESULT_OK only after a successful write, so every other path
 * leaves the default canceled result.
 */
package com.ixvotec.util.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.chino.znmod4.R;
import com.ixvotec.util.CMLog;
import com.ixvotec.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen that Crop opens: the user places the frame over the picture (the intent's data)
 * and taps OK. The chosen part, scaled down to the maximum size if larger, is written as a JPEG to
 * the MediaStore.EXTRA_OUTPUT URI, and the screen answers RESULT_OK with an intent holding that
 * URI. Cancel, back, or a picture that can't be read or written answer RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CropImageActivity";
    /** The picture is loaded at most this many pixels on its longer side. */
    private static final int MAX_LOAD_SIZE = 2048;

    private CropImageView mCropView;
    private Bitmap mBitmap;
    private Uri mDestination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mDestination = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        mBitmap = loadBitmap(intent.getData());
        if (mBitmap == null || mDestination == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_crop_image);
        mCropView = (CropImageView) findViewById(R.id.crop_image);
        // With no aspect extra, the frame keeps the bitmap's own ratio; for example, 1600x1200
        // gives 1.333.
        mCropView.setImage(mBitmap, intent.getFloatExtra(Crop.EXTRA_ASPECT,
                (float) mBitmap.getWidth() / mBitmap.getHeight()));
        findViewById(R.id.crop_done).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_done) {
            saveCrop();
        }
        // finish runs after saveCrop, so any result it set is delivered; cancel finishes with no
        // result set.
        finish();
    }

    private Bitmap loadBitmap(Uri source) {
        if (source == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so the full picture is not decoded at this
        // step.
        options.inJustDecodeBounds = true;
        decode(source, options);
        // Non-positive sizes mean the bounds could not be read, for example from an unreadable
        // stream or a file that is not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits: 5000 px needs 4, since 5000/2 = 2500
        // is still over 2048 and 5000/4 = 1250 fits.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_LOAD_SIZE) {
            sampleSize *= 2;
        }
        // Fresh options clear inJustDecodeBounds, so the second pass decodes real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(source, options);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(source);
            // With inJustDecodeBounds set, this returns null and fills only the options' out
            // fields.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            CMLog.error(TAG, "cannot read " + source + ": " + e.getMessage());
            return null;
        } finally {
            FileUtils.close(in);
        }
    }

    private void saveCrop() {
        Rect rect = mCropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
        int maxWidth = getIntent().getIntExtra(Crop.EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(Crop.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0 && maxHeight > 0) {
            // The smaller ratio keeps proportions: 1000x500 into 400x400 gives min(0.4, 0.8) =
            // 0.4, so the result is 400x200.
            float scale = Math.min((float) maxWidth / cropped.getWidth(), (float) maxHeight / cropped.getHeight());
            // Only shrinks; a crop already within the limit is kept as it is.
            if (scale < 1f) {
                // Math.max(1, ...) stops a very thin crop from rounding to a zero-pixel side.
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                        Math.max(1, Math.round(cropped.getHeight() * scale)), true);
            }
        }
        OutputStream out = null;
        boolean written = false;
        try {
            // A file URI is written directly by its path; other schemes go through the
            // ContentResolver.
            out = ContentResolver.SCHEME_FILE.equals(mDestination.getScheme())
                    ? new FileOutputStream(mDestination.getPath())
                    : getContentResolver().openOutputStream(mDestination);
            // Quality is 100; written stays false if no stream opened or compression failed.
            written = out != null && cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException | SecurityException e) {
            CMLog.error(TAG, "cannot write " + mDestination + ": " + e.getMessage());
        } finally {
            FileUtils.close(out);
        }
        if (written) {
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, mDestination));
        }
    }
}
