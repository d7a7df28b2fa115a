// Replacement for the image picker library's thumbnail fetcher (not served): decodes a picture
// from its Uri, scaled down to about the given size, off the main thread, and shows it.
package com.giljulio.imagepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageInternalFetcher {
    private final Context mContext;
    private final int mImageSize;

    public ImageInternalFetcher(Context context, int imageSize) {
        mContext = context.getApplicationContext();
        mImageSize = imageSize;
    }

    public void loadImage(final Object data, final ImageView imageView) {
        imageView.setTag(data);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decode(Uri.parse(data.toString()));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && data.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= mImageSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = open(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new java.io.File(uri.getPath()));
        }
        return mContext.getContentResolver().openInputStream(uri);
    }
}
