/*
 * Shows fileToCrop in a crop view with a rotate button, and saves the cropped area to the cache
 * directory when the crop button is pressed. The result is always RESULT_OK, carrying the cropped
 * file or, if saving failed, the original file under RESULT_FILE_KEY.
 */
package com.brirolor.auction.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brirolor.auction.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.crop_activity)
public class CropActivity extends Activity {
    public static final String RESULT_FILE_KEY = "result_path";
    public static final int REQUEST_CROP_CODE = 1845;
    @ViewById(R.id.ivCrop)
    CropImageView cropView;
    @Extra
    File fileToCrop;
    /**
     * The default fixed name means each crop overwrites the same cache file; a null name makes a
     * new temp file prefixed "lot-" instead.
     */
    @Extra
    String resultFileName = "brirolorCropped.jpg";
    @ViewById(R.id.fabCrop)
    View cropButton;

    @AfterViews
    void init() {
        cropView.setImageUriAsync(Uri.fromFile(fileToCrop));
        cropButton.setVisibility(View.VISIBLE);
    }

    @Click(R.id.fabRotate)
    void rotate() {
        cropView.rotateImage(-90);
    }

    @Click(R.id.fabCrop)
    public void onCropClicked() {
        File resultFile;
        boolean croped = false;
        try {
            if (resultFileName == null) {
                resultFile = File.createTempFile("lot-", ".jpg", getCacheDir());
            } else {
                resultFile = new File(getCacheDir(), resultFileName);
            }
            croped = cropView.saveCroppedImageToFile(resultFile, 1000, 1000);
        } catch (Throwable e) {
            resultFile = null;
        }
        Intent data = new Intent();
        if (croped) {
            data.putExtra(RESULT_FILE_KEY, resultFile);
        } else {
            data.putExtra(RESULT_FILE_KEY, fileToCrop);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
