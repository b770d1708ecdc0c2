/*
 * Shows a lot's images full screen in a zoomable slider and lets the user save the current image
 * to the gallery. Slides come from the lotImages argument or, when that is absent, from a single
 * imageUrl, and the slider opens at startPos. Saving checks the write permission first. If the
 * permission is missing, the fragment may show a rationale dialog and then requests it, keeping
 * the URL in waitingPermissionUrl so the result callback can resume. With the permission granted,
 * Glide downloads the original file behind a progress dialog, and the file is added to the
 * gallery.
 */
package com.brirolor.auction.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.ZoomableSliderView;
import com.brirolor.auction.R;
import com.brirolor.auction.fragment.base.AnalyticsFragment;
import com.brirolor.auction.network.model.LotImage;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.large_image_pager_fragment)
public class LargeImagePagerFragment extends AnalyticsFragment {

    public static final String TAG = "LargeImagePagerFragment";

    @ViewById(R.id.slider) SliderLayout sliderLayout;
    @ViewById(R.id.indicator) PagerIndicator indicator;
    @FragmentArg boolean showBackButton = false;
    /**
     * lotImages takes precedence; imageUrl is used only when lotImages is null, and startPos is
     * the slide shown first.
     */
    @FragmentArg ArrayList<LotImage> lotImages;
    @FragmentArg String imageUrl;
    @FragmentArg int startPos = 0;

    @AfterViews
    void init() {
        if(lotImages == null && imageUrl != null) {
            lotImages = new ArrayList<>();
            // A lone URL becomes a one-item list, so the slider code below handles both cases.
            lotImages.add(new LotImage(imageUrl, 0));
        }
        sliderLayout.setCustomIndicator(indicator);
        // The indicator is attached before slides are added.
        updateimageAdapter(lotImages);
    }

    @Click(R.id.share)
    void share() {
        // The button saves the image of the slide on screen rather than sharing it.
        String url = sliderLayout.getCurrentSlider().getUrl();
        saveUrlToGallery(url);
    }

    /**
     * Matched in onRequestPermissionsResult to recognize this fragment's request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private void requestWritePermission(String url) {
        // The URL is stored before asking, because the permission result carries no URL.
        waitingPermissionUrl = url;
        requestPermissions(
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty result, as from a cancelled request, is treated as a denial. On a
                // grant, saveUrlToGallery checks again and this time takes the download branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveUrlToGallery(waitingPermissionUrl);
                    waitingPermissionUrl = null;
                } else {
                    Toast.makeText(getActivity(), "Сохранение невозможно", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes go to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }


    private void saveUrlToGallery(String url) {
        int hasWritePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale (the user refused before), an explanation
            // dialog is shown first. The request is made only on OK; Cancel leaves without asking.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestWritePermission(url);
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setMessage("Вы должны разрешить приложению запись")
                        .setPositiveButton("OK", listener)
                        .setNegativeButton("Cancel", null);
                builder.create().show();
                return;
            } else {
                // No rationale is asked for on the first request or after a permanent refusal, so
                // the request is made directly.
                requestWritePermission(url);
            }
        } else {
            // The dialog cannot be cancelled and is dismissed only once the download is ready or has failed.
            final ProgressDialog savingPhotoProgressDialog = Dialogs.createProgressDialog(getContext(), "Фото сохраняется");
            savingPhotoProgressDialog.setIndeterminate(true);
            savingPhotoProgressDialog.setCancelable(false);
            savingPhotoProgressDialog.setMax(0);
            savingPhotoProgressDialog.setProgressPercentFormat(null);
            savingPhotoProgressDialog.show();
            // SIZE_ORIGINAL in both dimensions downloads the full file without resizing, and it is
            // delivered as a local File.
            Glide.with(getContext()).load(url).downloadOnly(new SimpleTarget<File>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {

                    // The file goes to the gallery twice: through ImageUtils, and through
                    // MediaStore.insertImage under the name image_ plus the current milliseconds.
                    ImageUtils.addImageToGallery(resource.getPath(), getContext());

                    try {
                        String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), resource.getPath(), "image_" + System.currentTimeMillis(), null);
                        Timber.d("onResourceReady: %s", url);
                    } catch (FileNotFoundException e) {
                        // A missing file is only logged, and the dialog is still dismissed with
                        // the saved message.
                        e.printStackTrace();
                    }
                    savingPhotoProgressDialog.dismiss();
                    Toast.makeText(getContext(), "Фото сохранено в галерею", Toast.LENGTH_LONG).show();

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On failure the dialog is dismissed and the cannot-save message is shown
                    // instead.
                    Timber.e(e, "onLoadFailed");
                    savingPhotoProgressDialog.dismiss();
                    Toast.makeText(getContext(), "Сохранение невозможно", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Kept in the saved instance state, so the URL survives recreation between the permission
     * request and its result.
     */
    @InstanceState String waitingPermissionUrl = null;


    @Click(R.id.backButton)
    void OnBack() {
        getActivity().onBackPressed();
    }

    private void updateimageAdapter(List<LotImage> list) {
        // A null or empty list, or a slider not yet bound, leaves the slider unchanged.
        if(list == null || list.size() == 0 || sliderLayout == null)
            return;
        // Existing slides are cleared so repeated calls do not duplicate them.
        sliderLayout.removeAllSliders();
        for (LotImage image : list) {
            ZoomableSliderView textSliderView = new ZoomableSliderView(getContext());
            // Image loads use a Glide request manager tied to this fragment's lifecycle.
            textSliderView.withRequestManager(Glide.with(this));
            textSliderView
                    .image(image.image)
                    .setScaleType(BaseSliderView.ScaleType.CenterInside);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setCurrentPosition(startPos, false);
        // The indicator is told about startPos directly, so it matches the page set without
        // animation.
        indicator.onPageSelected(startPos);
    }

}
