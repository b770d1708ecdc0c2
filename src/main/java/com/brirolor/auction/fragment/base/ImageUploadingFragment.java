/*
 * Manages up to five lot photos in a three-column grid with a trailing add tile, and uploads them
 * one at a time. Photos come from the lot returned by getLotInfo, from the picker-then-crop flow
 * that ends in photoAdded, or from restored state. Dragging reorders them and a delete event
 * removes one. The images list is the shared state: it follows the adapter's order, and an entry
 * with a non-empty name counts as uploaded. Each EventLotPhotoUploaded updates the matching entry
 * and either starts the next upload or calls the finish hook.
 */
package com.brirolor.auction.fragment.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Toast;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.CropActivity;
import com.brirolor.auction.activity.CropActivity_;
import com.brirolor.auction.adapter.LotUploadedImagesAdapter;
import com.brirolor.auction.adapter.adapterItem.LotUploadedImageAddViewItem;
import com.brirolor.auction.adapter.adapterItem.LotUploadedImageViewItem;
import com.brirolor.auction.bus.EventLotPhotoUploaded;
import com.brirolor.auction.bus.EventSendingProgress;
import com.brirolor.auction.bus.EventUploadImageDelete;
import com.brirolor.auction.network.model.MyLotInfo;
import com.brirolor.auction.network.model.PhotoAddedInfo;
import com.brirolor.auction.push.LotAddImageService_;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.NetUtil;
import com.brirolor.auction.util.ViewUtils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.FooterAdapter;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import timber.log.Timber;

@EFragment
public class ImageUploadingFragment extends EventBaseFragment {

    /**
     * Request code for the storage permission, matched again in onRequestPermissionsResult.
     */
    private static final int DISK_PERMISSIONS_REQUEST = 1;

    /**
     * Kept in the same order as the adapter's models, because the drag and delete handling change
     * both by the same position or object. It is saved and restored across recreation.
     */
    @InstanceState
    protected ArrayList<PhotoAddedInfo> images = new ArrayList<>();
    private RecyclerView rvImages;
    LotUploadedImagesAdapter adapter;

    @AfterViews
    protected void initImageUploadViews() {
        // getRvImages returns null by default, so a subclass must override it. The layout manager
        // is set without a null check.
        rvImages = getRvImages();

        int numberOfColumns = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numberOfColumns, GridLayoutManager.VERTICAL, false);
        rvImages.setLayoutManager(layoutManager);

        rvImages.setItemAnimator(new DefaultItemAnimator());

        // Builds the adapter in a later main-thread message rather than straight away.
        // setListAdapter itself does nothing when the view is null.
        rvImages.post(new Runnable() {
            @Override
            public void run() {
                setListAdapter();
            }
        });
    }


    private void setListAdapter() {

        if (rvImages != null) {

            // Every tile, images and add tile alike, is 120 dp wide, converted here to pixels.
            int itemWidth = ViewUtils.dpToPx(120);

            FooterAdapter<LotUploadedImageAddViewItem> footerAdapter = new FooterAdapter<>();
            final FastAdapter<LotUploadedImageViewItem> fastAdapter = new FastAdapter<>();

            fastAdapter.withSelectable(true);
            fastAdapter.withPositionBasedStateManagement(false);

            adapter = new LotUploadedImagesAdapter(itemWidth);

            // Chains the image adapter, a footer adapter holding the add tile and the FastAdapter
            // into one RecyclerView adapter, so the add tile comes after the last image.
            rvImages.setAdapter(adapter.wrap(footerAdapter.wrap(fastAdapter)));

            MyLotInfo lotInfo = getLotInfo();
            if (lotInfo != null) {
                String[] filenames = lotInfo.imagesNames == null ? new String[0] : lotInfo.imagesNames.split(",");

                // Fills from the lot only while the list is still empty, so entries restored from
                // saved state are not added a second time.
                if (images.size() == 0) {

                    if (lotInfo.imagePaths != null) {
                        for (String imagePath : lotInfo.imagePaths) {
                            PhotoAddedInfo addedInfo = new PhotoAddedInfo();
                            addedInfo.localFile = new File(imagePath);
                            images.add(addedInfo);
                        }
                    }


                    //add images for only 5 images
                    for (int i = 0; i < Math.min(5, filenames.length); i++) {
                        // Remote photos are paired by index, the i-th URL with the i-th
                        // comma-separated name, so imageUrls needs at least as many entries as the
                        // names used. With seven names, only the first five are added and the
                        // toast below is shown.
                        PhotoAddedInfo addedInfo = new PhotoAddedInfo(lotInfo.imageUrls.get(i), lotInfo.imageUrls.get(i), filenames[i]);
                        images.add(addedInfo);
                    }

                    if (filenames.length > 5) {
                        Toast.makeText(getContext(), "Использованы первые 5 фото", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // The adapter starts from the entries collected above. Later changes go to the adapter
            // and the list side by side, in photoAdded, the drag callback and the delete handler.
            adapter.setModel(images);

            final View.OnClickListener addClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("addClickListener: images size %d", images.size());
                    // Checks the five-photo limit before opening the picker. photoAdded repeats
                    // the check when a cropped photo arrives.
                    if (images.size() >= 5) { //limit here 5
                        Toast.makeText(getContext(), "Можно добавить только 5 фото", Toast.LENGTH_LONG).show();
                    } else {
                        showPhotoChooser();
                    }
                }
            };


            footerAdapter.add(new LotUploadedImageAddViewItem(itemWidth).withClickListener(addClickListener));


            SimpleDragCallback dragCallback = new SimpleDragCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, new ItemTouchCallback() {
                @Override
                public boolean itemTouchOnMove(int oldPosition, int newPosition) {
                    Timber.d("itemTouchOnMove() called with: " + "oldPosition = [" + oldPosition + "], newPosition = [" + newPosition + "] total " + adapter.getAdapterItemCount());
                    boolean result = true;
                    // The position equal to the image count is the add tile just past the last
                    // image, so a drag from it or onto it is refused. With three images at 0 to 2
                    // and the tile at 3, a move from 3 to 1 returns false.
                    if (oldPosition == adapter.getAdapterItems().size() || newPosition == adapter.getAdapterItems().size()) {
                        result = false;
                    } else {
                        // The adapter items and the images list are swapped with the same
                        // positions, so both keep one order.
                        Collections.swap(adapter.getAdapterItems(), oldPosition, newPosition); // change position
                        fastAdapter.notifyAdapterItemMoved(oldPosition, newPosition);
                        Collections.swap(images, oldPosition, newPosition);
                    }

                    return result;
                }
            });


            ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
            touchHelper.attachToRecyclerView(rvImages);
        }
    }

    /**
     * Runs on the main thread 200 ms after the call. The limit is checked again here. The new
     * photo goes to the end of both the adapter and the list without a name, so it counts as not
     * yet uploaded.
     */
    @UiThread(delay = 200)
    protected void photoAdded(@NonNull File file) {
        if (images.size() >= 5) {
            Toast.makeText(getContext(), "Невозможно добавить больше 5 фото", Toast.LENGTH_LONG).show();
        } else {
            PhotoAddedInfo addedInfo = new PhotoAddedInfo();
            addedInfo.localFile = file;
            Timber.d("photoAdded: before images %d adapter %d", images.size(), adapter.getAdapterItemCount());
            adapter.addModel(addedInfo);
            images.add(addedInfo);
            Timber.d("photoAdded: after  images %d adapter %d", images.size(), adapter.getAdapterItemCount());
        }
    }

    protected void uploadPhoto(File file){
        // Calls the subclass hook first, then hands the file to LotAddImageService_ through its
        // intent builder.
        onPhotoUploadStarting();
        LotAddImageService_.intent(getContext()).uploadPhoto(file).start();
    }

    /**
     * Counts entries with a non-empty name. getNextFileToUpload treats entries without one as
     * still to be sent.
     */
    protected int getUploadedPhotosCount() {
        int count = 0;

        for (PhotoAddedInfo image : images) {
            if (image != null && image.name != null && image.name.length() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Combines per-photo progress into one figure in which each finished photo adds 100. With two
     * photos uploaded and 300 of 1200 units of the current one sent, the current part is 25 and
     * the total is 225. A total of zero gives 0 for the current part instead of a division by
     * zero.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onEvent(EventSendingProgress event) {
        if (event != null) {
            // percent of the current photo already sent
            int currentProgressPart = (int) (event.total > 0 ? event.progress * 100 / event.total : 0);
            int totalProgressFinal = getUploadedPhotosCount() * 100 + currentProgressPart;
            onPhotoUploadProgressChanged(totalProgressFinal);
        }
    }

    public void onEvent(EventUploadImageDelete event) {
        int pos = adapter.getModels().indexOf(event.uploadedLotImage);
        adapter.remove(pos);
        images.remove(event.uploadedLotImage);
    }

    /**
     * Events without photo info are ignored. Every entry whose local file equals the event's file
     * is replaced by the event's info. If any entry still lacks a name, the next file is uploaded;
     * otherwise onAllPhotoUploadFinished runs. Photos therefore go up one after another, in list
     * order.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onEvent(EventLotPhotoUploaded event) {
        if (event.photoAddedInfo != null){
            //find in all images by file
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).localFile != null) {
                    if (images.get(i).localFile.equals(event.photoAddedInfo.localFile)) {
                        images.set(i, event.photoAddedInfo);
                        Timber.d("onEvent: updated %s", images.get(i));
                    }
                }
            }

            Timber.d("onEvent() called with: image size %d eventLotPhotoUploaded = [%s]", images.size(), event);
            if (images.size() != getUploadedPhotosCount()){
                uploadPhoto(getNextFileToUpload());
            }else {
                onAllPhotoUploadFinished();
            }

        }

    }

    /**
     * Returns the local file of the first entry in list order that has no name, or null when every
     * entry has one.
     */
    protected File getNextFileToUpload() {
        File result = null;

        for (PhotoAddedInfo image : images) {
            if (image.name == null || image.name.length() == 0) {
                result = image.localFile;
                break;
            }
        }

        return result;
    }

    //callbacks
    protected void uploadNextImage(){

    }

    /**
     * Hook called just before each upload is started.
     */
    protected void onPhotoUploadStarting() {
    }

    /**
     * Receives the combined figure from the progress event: 100 per finished photo plus the
     * percent of the current one.
     */
    protected void onPhotoUploadProgressChanged(int currentProgress) {
    }

    /**
     * Called when an upload event leaves no entry without a name.
     */
    protected void onAllPhotoUploadFinished() {

    }

    /**
     * Returns no lot by default, so the grid starts without preloaded photos.
     */
    protected MyLotInfo getLotInfo() {
        return null;
    }

    protected RecyclerView getRvImages() {
        return null;
    }

    /**
     * Bound to the bAddPhoto button, and also reached from the add tile and from a granted
     * permission result. Without a network an error dialog is shown. Without the storage
     * permission a request is made, and the chooser opens later from onRequestPermissionsResult.
     */
    @Click(R.id.bAddPhoto)
    public void showPhotoChooser() {
        if (!NetUtil.isNetworkAvailable(getContext())) {
            Dialogs.createErrorDialog(getActivity(), getContext().getString(R.string.dialog_error_no_internet)).show();
        } else {
            if (isPemissionGranted()) {
                EasyImage.openChooserWithDocuments(this, getString(R.string.photo_chooser_title), 0);
            }
        }
    }

    boolean isPemissionGranted(){
        // When the permission is missing, asks for it and returns false. The answer arrives in
        // onRequestPermissionsResult under DISK_PERMISSIONS_REQUEST.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission is NOT already granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DISK_PERMISSIONS_REQUEST);
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == DISK_PERMISSIONS_REQUEST) {
            // Only exactly one granted result reopens the chooser. A denied or cancelled request,
            // which can come with an empty array, shows a toast instead.
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                showPhotoChooser();
            } else {
                Toast.makeText(getActivity(), "Необходимо разрешение для выбора фото", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CROP_CODE is the request code used to start CropActivity_ below. Its result carries the
        // cropped File under "result_path".
        if (requestCode == CropActivity.REQUEST_CROP_CODE && resultCode == Activity.RESULT_OK) {
            File file = (File) data.getSerializableExtra("result_path");
            Timber.d("onActivityResult: %s", file);
            photoAdded(file);
        }

        // Every result is also handed to EasyImage, whose callbacks deal with the picker. A picked
        // file is sent to CropActivity_ under REQUEST_CROP_CODE, which leads back to the crop
        // branch above.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Timber.e(e, "onImagePickerError: %s", source);
                Toast.makeText(getContext(), getString(R.string.photo_chooser_error) + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                CropActivity_.intent(ImageUploadingFragment.this)
                        .fileToCrop(imageFile)
                        .resultFileName(null)
                        .startForResult(CropActivity.REQUEST_CROP_CODE);
            }
        });
    }

    protected int getImagesCount() {
        return images.size();
    }

    /**
     * Joins the non-null names with commas and drops the trailing comma. Names "a", null, "b" give
     * "a,b"; no names at all give null rather than an empty string.
     */
    public String getWebImagesNamesString() {
        StringBuilder imagesStringBuilder = new StringBuilder();
        for (int i = 0; i < getImagesCount(); i++) {
            if (images.get(i).name != null) {
                imagesStringBuilder.append(images.get(i).name).append(",");
            }
        }
        return imagesStringBuilder.length() > 0 ? imagesStringBuilder.substring(0, imagesStringBuilder.length() - 1) : null;
    }

    /**
     * Absolute paths of the entries that have a local file, in list order.
     */
    public List<String> getLocalImagesPaths() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).localFile != null) {
                out.add(images.get(i).localFile.getAbsolutePath());
            }
        }
        return out;
    }

    /**
     * URLs of the entries that have one, in list order.
     */
    public List<String> getWeblImagesUrls() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).url != null) {
                out.add(images.get(i).url);
            }
        }
        return out;
    }
}
