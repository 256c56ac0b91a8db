// Stand-in for Cloud Storage for Firebase (not served here): objects are files in a folder of the
// app named after the configured bucket (FirebaseApp's options). It starts holding images/mona.png,
// the shared default picture, as a plain placeholder image.
package com.google.firebase.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FirebaseStorage {
    final Context context;
    final File root;

    private FirebaseStorage(FirebaseApp app) {
        context = app.getApplicationContext();
        root = new File(context.getFilesDir(), app.getOptions().getStorageBucket());
        File mona = new File(root, "images/mona.png");
        if (!mona.exists()) {
            mona.getParentFile().mkdirs();
            Bitmap placeholder = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(Color.rgb(120, 144, 156));
            try (FileOutputStream out = new FileOutputStream(mona)) {
                placeholder.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(FirebaseApp.getInstance());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
