// Stand-in for EasyImage (com.github.jkwiecien:EasyImage), not served by the registry: only the members this app
// calls.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens one chooser offering the document/gallery pickers and the camera apps, and hands the
 * picked image back as a File in the app's cache directory. The camera writes through a
 * FileProvider with authority {@code <package>.easyphotopicker.fileprovider} whose paths include
 * {@code <cache-path name="easyimage" path="EasyImage/"/>}.
 */
public class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static final String AUTHORITY_SUFFIX = ".easyphotopicker.fileprovider";
    /** Fits the 16 bits a support Fragment allows for request codes. */
    static final int REQ_SOURCE_CHOOSER = 0x3e11;

    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera_file";
    private static final String KEY_CAMERA_URI = "camera_uri";

    public static void openChooserWithDocuments(Fragment fragment, String chooserTitle, int type) {
        Context context = fragment.getContext();
        Intent documents = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*");
        Intent chooser = Intent.createChooser(documents, chooserTitle);
        SharedPreferences.Editor editor = prefs(context).edit().putInt(KEY_TYPE, type);

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> cameraApps = context.getPackageManager()
                .queryIntentActivities(camera, PackageManager.MATCH_DEFAULT_ONLY);
        if (!cameraApps.isEmpty()) {
            File photo = new File(pickerDir(context), "camera-" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, photo);
            int grant = Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
            List<Intent> cameraIntents = new ArrayList<>();
            for (ResolveInfo info : cameraApps) {
                ActivityInfo activity = info.activityInfo;
                context.grantUriPermission(activity.packageName, uri, grant);
                cameraIntents.add(new Intent(camera)
                        .setComponent(new ComponentName(activity.packageName, activity.name))
                        .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .addFlags(grant));
            }
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Intent[cameraIntents.size()]));
            editor.putString(KEY_CAMERA_FILE, photo.getPath()).putString(KEY_CAMERA_URI, uri.toString());
        } else {
            editor.remove(KEY_CAMERA_FILE).remove(KEY_CAMERA_URI);
        }
        editor.apply();
        fragment.startActivityForResult(chooser, REQ_SOURCE_CHOOSER);
    }

    /**
     * Results for request codes other than the chooser's are ignored.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        if (requestCode != REQ_SOURCE_CHOOSER) {
            return;
        }
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        String cameraPath = prefs.getString(KEY_CAMERA_FILE, null);
        Uri picked = data == null ? null : data.getData();
        boolean fromCamera = picked == null || picked.toString().equals(prefs.getString(KEY_CAMERA_URI, null));
        ImageSource source = fromCamera ? ImageSource.CAMERA : ImageSource.DOCUMENTS;

        if (resultCode != Activity.RESULT_OK) {
            if (cameraPath != null) {
                new File(cameraPath).delete();
            }
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            File file;
            if (fromCamera) {
                file = cameraPath == null ? null : new File(cameraPath);
                if (file == null || file.length() == 0) {
                    throw new IOException("No photo was taken");
                }
            } else {
                if (cameraPath != null) {
                    new File(cameraPath).delete();
                }
                file = new File(pickerDir(activity), "picked-" + System.currentTimeMillis() + ".jpg");
                copy(activity, picked, file);
            }
            callbacks.onImagePicked(file, source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static void copy(Context context, Uri uri, File file) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static File pickerDir(Context context) {
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        return dir;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
