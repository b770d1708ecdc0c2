/*
 * Renders an Opinion as a row with a delete button, a thumbs-up or thumbs-down icon, the text, the
 * date, the author's name and avatar, and up to five attached images. Clicks are not handled here
 * but posted to the default EventBus. The delete button posts EventDeleteOpinClicked with the
 * bound opinion. An image posts EventImageClicked with its slot index and the opinion's image
 * list. The ViewHolder builds the tinted icons and the slot-to-view-id mapping once in its
 * constructor. bind then resets every view on each call, because RecyclerView reuses holders
 * across opinions.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventDeleteOpinClicked;
import com.brirolor.auction.bus.EventImageClicked;
import com.brirolor.auction.network.model.LotImage;
import com.brirolor.auction.network.model.Opinion;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.util.DateUtil;
import com.brirolor.auction.view.UserAvatar;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OpinViewItem extends GenericAbstractItem<Opinion, OpinViewItem, OpinViewItem.ViewHolder> {


    public OpinViewItem(Opinion Opinion) {
        super(Opinion);
    }

    //The bindView method where we will bind our data to the view items
    @Override
    public void bindView(ViewHolder ViewHolder, List<Object> payloads) {
        super.bindView(ViewHolder, payloads);
        ViewHolder.bind(getModel(), payloads);
    }

    //return the unique id for this adapterItem
    @Override
    public long getIdentifier() {
        return getModel().id;
    }

    //return the type. This is needed for the internal logic to find related views
    @Override
    public int getType() {
        return 1;
    }

    //the layout resource for this adapterItem
    @Override
    public int getLayoutRes() {
        return R.layout.opin_item;
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    //The viewHolder used for this adapterItem. This viewHolder is always reused by the RecyclerView so scrolling is blazing fast
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        UserAvatar userAvatar;
        TextView tvText;
        TextView tvDate;
        TextView tvUserName;
        ImageView ivIco;
        ImageView ivImage1, ivImage2, ivImage3, ivImage4, ivImage5;
        /**
         * The five image views in fixed slot order 0 to 4. The slot index is also the index into
         * the opinion's image list.
         */
        ImageView[] images;
        /**
         * Maps each slot index to its view id. The click listener looks up the clicked view's id
         * here to find which slot was tapped.
         */
        SparseIntArray imagesIds;

        Drawable positive, negative;

        int redColor = Color.parseColor("#ff5467");
        int greenColor = Color.parseColor("#00AA00");
        int blueColor = Color.parseColor("#006bc8");

        /**
         * One listener is shared by all five image slots. It reads the opinion bound most
         * recently, so it posts data for whatever the holder currently shows.
         */
        ImageView.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys were appended in order 0 to 4, so the position returned by indexOfValue
                // equals the slot number. For example, tapping ivOpin3 yields 2.
                int pos = imagesIds.indexOfValue(v.getId());
                EventBus.getDefault().post(new EventImageClicked(pos, object.getImages()));
            }
        };

        public ViewHolder(View view) {
            super(view);

            ibDeleteOpin = (ImageButton) view.findViewById(R.id.bDelOpinion);
            // Tints the delete button blue, drawing the color over the icon's own pixels.
            ibDeleteOpin.setColorFilter(blueColor, PorterDuff.Mode.SRC_ATOP);

            this.ibDeleteOpin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the opinion bound at click time, not the one bound when the listener
                    // was created.
                    EventBus.getDefault().post(new EventDeleteOpinClicked(object));
                }
            });

            this.tvText = (TextView) view.findViewById(R.id.tvOpinText);
            this.tvDate = (TextView) view.findViewById(R.id.tvDate);
            this.tvUserName = (TextView) view.findViewById(R.id.tvAuthorName);
            this.ivIco = (ImageView) view.findViewById(R.id.ivOpinIco);
            this.userAvatar = (UserAvatar) view.findViewById(R.id.uaAuthor);

            this.ivImage1 = (ImageView) view.findViewById(R.id.ivOpin1);
            this.ivImage2 = (ImageView) view.findViewById(R.id.ivOpin2);
            this.ivImage3 = (ImageView) view.findViewById(R.id.ivOpin3);
            this.ivImage4 = (ImageView) view.findViewById(R.id.ivOpin4);
            this.ivImage5 = (ImageView) view.findViewById(R.id.ivOpin5);

            this.images = new ImageView[] {
                    ivImage1, ivImage2, ivImage3, ivImage4, ivImage5
            };

            this.imagesIds = new SparseIntArray();
            for (int i = 0; i < this.images.length; i++) {
                // Registers the same shared listener on every slot, so all image clicks go through
                // the id lookup.
                imagesIds.append(i, images[i].getId());
                images[i].setOnClickListener(imageClickListener);
            }

            // The thumb icons are white, so a MULTIPLY filter gives green for positive and red for
            // negative.
            positive = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_thumb_up_white_18dp, null);
            positive.setColorFilter(greenColor, PorterDuff.Mode.MULTIPLY);
            negative = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_thumb_down_white_18dp, null);
            negative.setColorFilter(redColor, PorterDuff.Mode.MULTIPLY);

        }

        ImageButton ibDeleteOpin;

        private Opinion object;

        public void bind(Opinion object, List<Object> payloads) {
            this.object = object;
            // INVISIBLE rather than GONE keeps the button's space, so row layout does not shift
            // with delete rights.
            ibDeleteOpin.setVisibility(object.canDelete() ? View.VISIBLE : View.INVISIBLE);

            ivIco.setImageDrawable(object.isNegative ? negative : positive);
            //bind the data to these views
            tvText.setText(object.text);
            // The date is in seconds and is scaled to milliseconds for formatting.
            tvDate.setText(DateUtil.getFormattedDateTime(object.date * 1000, "d MMM yyyy"));

            tvUserName.setText(object.authorName);

            // A fresh UserInfo is built from the opinion's author fields on each bind.
            userAvatar.setUserInfo(new UserInfo(object.authorId, object.authorName, object.authorAvatar, object.isUserOnline));

            // A null or empty image list hides all five slots.
            if (object.getImages() == null || object.getImages().size() == 0) {
                for (ImageView image : this.images) {
                    image.setVisibility(View.GONE);
                }
            }
            else {
                // Slots with a matching image are shown and loaded, and the rest are hidden. For
                // example, with two images, slots 0 and 1 are visible and slots 2 to 4 are gone.
                // Only the first five images are ever shown.
                for (int i = 0; i < this.images.length; i++) {

                    if (object.getImages().size() > i) {
                        LotImage imgUrl = object.getImages().get(i);
                        this.images[i].setVisibility(View.VISIBLE);
                        Glide.with(this.images[i].getContext()).load(imgUrl.image).into(this.images[i]);
                    }
                    else {
                        this.images[i].setVisibility(View.GONE);
                    }
                    this.images[i].invalidate();
                }
            }
        }

    }

    protected static class ItemViewHolderFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new
            ItemViewHolderFactory();
}
