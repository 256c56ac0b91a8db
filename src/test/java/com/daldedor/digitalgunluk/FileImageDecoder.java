package com.daldedor.digitalgunluk;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/** Robolectric's legacy ImageDecoder lacks API 35's file-descriptor source (ImageView.setImageURI of a file): read it as a stream. */
@Implements(value = ImageDecoder.class, minSdk = 35)
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
        return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, source);
    }
}
