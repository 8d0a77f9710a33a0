package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for EasyImage (pl.aprilapps.easyphotopicker, served from JitPack only): the chooser
 * between the gallery and the camera, and the handling of its result. The device's gallery and
 * camera answer the chooser; the result is handed back as a file in the app's cache holding the
 * image behind the content Uri the chosen app returned (or the camera's thumbnail when it
 * returned no Uri).
 */
public class EasyImage {

    /** The chooser's request code; it fits the 16 bits a support Fragment may use. */
    private static final int REQ_SOURCE_CHOOSER = (1 << 14) | 0x2B60;
    private static final String KEY_TYPE = "pl.aprilapps.easyphotopicker.type";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);
    }

    /**
     * Opens the system chooser over the gallery and the camera; the answer comes back to the
     * fragment's onActivityResult. The type is kept until the result is handled.
     */
    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        Context context = fragment.getContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_TYPE, type).apply();

        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooser = Intent.createChooser(gallery, chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        fragment.startActivityForResult(chooser, REQ_SOURCE_CHOOSER);
    }

    /**
     * Handles the chooser's result (other request codes and a cancelled pick are ignored): the
     * picked image is copied into the cache and handed to onImagePicked; a failure goes to
     * onImagePickerError.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_SOURCE_CHOOSER || resultCode != Activity.RESULT_OK) {
            return;
        }
        int type = PreferenceManager.getDefaultSharedPreferences(activity).getInt(KEY_TYPE, 0);
        Uri uri = data == null ? null : data.getData();
        ImageSource source = uri != null ? ImageSource.GALLERY : ImageSource.CAMERA;
        try {
            File dir = new File(activity.getCacheDir(), "EasyImage");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File file = new File(dir, "picked_" + System.currentTimeMillis() + ".jpg");
            if (uri != null) {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("No image behind " + uri);
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            } else {
                Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
                if (!(thumbnail instanceof Bitmap)) {
                    throw new IOException("The chooser returned no image");
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
            }
            callbacks.onImagePicked(file, source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }
}
