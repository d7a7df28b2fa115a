// Replacement for the image picker library's gallery item (no served version has these members).
package com.giljulio.imagepicker.model;

import android.net.Uri;

public class Image {
    public final Uri mUri;
    public boolean isSelected;

    public Image(Uri uri, int orientation) {
        mUri = uri;
    }
}
