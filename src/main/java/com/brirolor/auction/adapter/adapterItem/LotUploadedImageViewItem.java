package com.brirolor.auction.adapter.adapterItem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventUploadImageDelete;
import com.brirolor.auction.network.model.PhotoAddedInfo;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * List item showing one photo attached to a lot. The photo is either a local file or an already
 * uploaded image with a thumbUrl.
 */
public class LotUploadedImageViewItem extends GenericAbstractItem<PhotoAddedInfo, LotUploadedImageViewItem, LotUploadedImageViewItem.ViewHolder> {


    public LotUploadedImageViewItem(PhotoAddedInfo UserInfo, int width) {
        super(UserInfo);
        this.width = width;
    }

    //The bindView method where we will bind our data to the view items
    @Override
    public void bindView(ViewHolder ViewHolder, List<Object> payloads) {
        super.bindView(ViewHolder, payloads);
        ViewHolder.bind(getModel());
    }

    //return the unique id for this adapterItem
    @Override
    public long getIdentifier() {
        // The id is the hash of localFile when it is set, otherwise the hash of name. In the
        // second case name must not be null, or this throws.
        return getModel().localFile != null ? getModel().localFile.hashCode() : getModel().name.hashCode();
    }

    //return the type. This is needed for the internal logic to find related views
    @Override
    public int getType() {
        return 1;
    }

    //the layout resource for this adapterItem
    @Override
    public int getLayoutRes() {
        return R.layout.lot_uploaded_image;
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    //The viewHolder used for this adapterItem. This viewHolder is always reused by the RecyclerView so scrolling is blazing fast
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivImage, ivDelete;

        private PhotoAddedInfo model;

        public ViewHolder(View view) {
            super(view);
            this.ivImage = (ImageView) view.findViewById(R.id.ivImage);
            this.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
        }

        public void bind(PhotoAddedInfo model) {

            this.model = model;
            // The local file takes precedence over thumbUrl whenever it is set.
            Glide.with(ivImage.getContext()).load(model.localFile == null ? model.thumbUrl : model.localFile).into
                    (ivImage);

            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This posts the model from the latest bind, so a recycled holder reports the photo it
            // currently shows.
            EventBus.getDefault().post(new EventUploadImageDelete(model));
        }
    }

    protected static class ItemViewHolderFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            // Every cell is forced square at the shared static width, which is the value passed to
            // the most recently constructed item.
            v.getLayoutParams().height = width;
            v.getLayoutParams().width = width;
            return new ViewHolder(v);
        }
    }

    /**
     * This is static, so all items and holders share it, and every constructor call overwrites it.
     */
    static int width;

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new
            ItemViewHolderFactory();
}
