/*
 * Decodes local image files into bitmaps scaled down to a size cap, for the ImageWorker base
 * class. processBitmap(Object, boolean) overrides the ImageWorker hook and unwraps an ImageData
 * into the path-based processBitmap. That method picks a 400x400 cap or a screen-sized cap and
 * calls decodeSampledBitmapFromFile. decodeSampledBitmapFromFile reads only the bounds first, gets
 * a sample size from calculateInSampleSize, then decodes the pixels. getCacheBitmap checks the
 * base class's image cache before falling back to an unscaled decode.
 */
package com.lannerio.android.utils.localcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannerio.android.AppContext;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.UIUtils;

import java.io.File;

public class ImageFetcher extends ImageWorker {
    private static final String TAG = ImageFetcher.class.getSimpleName();
    public static final int DEFAULT_MAX_IMAGE_WIDTH = 400;
    public static final int DEFAULT_MAX_IMAGE_HEIGHT = 400;

    private File mRootDirectory;

    public ImageFetcher(final Context context) {
        super(context);
        // Root directory for getFileForKey, taken from ImageLoader's disk cache path for this
        // context.
        mRootDirectory = new File(ImageLoader.getDiskCacheDirPath(context));
    }

    /**
     * Returns null when the file is missing or decoding runs out of memory. The source flag raises
     * the cap from 400x400 to AppContext's screen size.
     */
    private Bitmap processBitmap(final String localpath, final boolean isSourceBitmap) {
        final File file = new File(localpath);
        Bitmap bitmap = null;
        try {
            if (file != null && file.exists()) {
                if (!isSourceBitmap)
                    bitmap = decodeSampledBitmapFromFile(file.toString(), DEFAULT_MAX_IMAGE_WIDTH,
                            DEFAULT_MAX_IMAGE_HEIGHT);
                else
                    bitmap = decodeSampledBitmapFromFile(file.toString(), AppContext.mScreenWidth,
                            AppContext.mScreenHeight);
            }
        } catch (final OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;
    }

    public File getFileForKey(final String key) {
        // The argument is passed through hashKeyForDisk here. An ImageData key is already a hash,
        // so passing one would hash it a second time.
        return new File(mRootDirectory, UIUtils.hashKeyForDisk(key));
    }

    public Bitmap decodeSampledBitmapFromFile(final String filename, final int reqWidth,
            final int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // This must be reset, or the second decode would again return bounds and no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(filename, options);
        } catch (final OutOfMemoryError oume) {
            LogUtils.e(TAG, oume.toString());
            // Retries once at a coarser scale, at least a quarter. A second OutOfMemoryError is not
            // caught here; processBitmap(String, boolean) catches it.
            options.inSampleSize = Math.max(4, options.inSampleSize * 2);
            bitmap = BitmapFactory.decodeFile(filename, options);
        }
        return bitmap;
    }

    public int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {
        // Starts from the smaller side's ratio, then raises the factor until the pixel count is at
        // most twice the requested area. For a 1600x1200 image with a 400x400 request:
        // round(1200/400) = 3, and 1,920,000 / 9 = 213,333, which is under the 320,000 cap, so the
        // result is 3.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height)
                inSampleSize = Math.round((float) height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) width / (float) reqWidth);
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
                inSampleSize++;
        }
        return inSampleSize;
    }

    @Override
    protected Bitmap processBitmap(final Object data, boolean isDisplaySourceImage) {
        // The source flag is read from the ImageData's isDiaplaySourceImage, not from the
        // parameter. A null ImageData returns null.
        final ImageData imagedata = (ImageData) data;
        return imagedata != null ? processBitmap(imagedata.localpath, imagedata.isDiaplaySourceImage)
                : null;
    }

    public Bitmap getCacheBitmap(final String localPath) {
        final ImageData data = new ImageData(localPath);
        // On a cache miss the file is decoded at full size with no sampling, and the result is not
        // stored in the cache.
        Bitmap bitmap = getImageCache().getBitmap(data.key);
        if (bitmap == null)
            bitmap = BitmapFactory.decodeFile(localPath);
        return bitmap;
    }
}
