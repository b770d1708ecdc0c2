/*
 * A toolbar avatar for one user: a round picture plus an online marker. A tap or long press opens
 * a popup to start a conversation with the user or view their profile. setUserInfo binds the user,
 * toggles the marker and loads the image through Glide. The popup reads the current userInfo field
 * when an item is chosen, so rebinding needs no rebuild. The child views are bound after the
 * annotated layout is inflated, and the user survives instance-state saving.
 */
package com.brirolor.auction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.ConversationActivity_;
import com.brirolor.auction.activity.ProfileActivity_;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.util.imge.CircleTransform;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.conversation_toolbar_avatar_lay)
public class UserAvatar extends FrameLayout {

    @ViewById
    ImageView ivOnline;
    @ViewById
    ImageView ivAvatar;

    @InstanceState
    UserInfo userInfo;

    PopupMenu popupMenu;
    /**
     * When set before setUserInfo, images load with this disk strategy, bypass the memory cache,
     * and are fitted before being cropped round.
     */
    public DiskCacheStrategy diskCacheStrategy = null;

    public UserAvatar(Context context) {
        super(context);
        init();
    }

    public UserAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (userInfo == null) {
                    // Returning false when there is no user leaves the long press unconsumed.
                    return false;
                }
                getPopupMenu().show();

                return true;
            }
        });



        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    return;
                }
                getPopupMenu().show();
            }
        });
    }


    public PopupMenu getPopupMenu() {
        if (popupMenu == null) {
            // Built on first use and anchored to the picture. Item ids 1 and 2 are matched in the
            // click handler below.
            popupMenu = new PopupMenu(getContext(), ivAvatar);
            popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, "Написать сообщение");
            popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, "Открыть профиль");

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 1:
                            // writing to yourself is not supported
                            if (userInfo.userId == Application.getUserId_2()) {
                                Toast.makeText(getContext(), "Такой функционал отсутствует", Toast.LENGTH_LONG).show();
                                return true;
                            }
                            ConversationActivity_.intent(getContext()).userInfo(userInfo).start();
                            return true;
                        case 2:
                            ProfileActivity_.intent(getContext()).userInfo(userInfo).start();
                            return true;
                        default:
                            return false;
                    }
                }
            });
        } else {
            // A reused menu closes any showing instance before the caller shows it again.
            popupMenu.dismiss();
        }
        return popupMenu;
    }

    String getAuthorUrl() {
        // Appends userName to a fixed base address, so userInfo must be set first.
        return "https://auction.example/users/" + userInfo.userName;
    }

    public void setUserOnline(boolean isOnline) {
        // Writes into the bound user, so this needs setUserInfo first; with no user bound it
        // throws NullPointerException.
        userInfo.isUserOnline = isOnline;
        ivOnline.setVisibility(isOnline ? VISIBLE : INVISIBLE);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // userInfo must be non-null. The online marker is set from it before the image request
        // starts.
        setUserOnline(userInfo.isUserOnline);
        if (diskCacheStrategy != null) {
            Glide.with(getContext())
                    .load(userInfo.userImageUrl)
                    .diskCacheStrategy(diskCacheStrategy)
                    .skipMemoryCache(true)
                    .transform(new FitCenter(getContext()), new CircleTransform(getContext()))
                    .into(ivAvatar);
        } else {
            // Without a strategy, Glide's default caching applies and only the round crop is used.
            Glide.with(getContext())
                    .load(userInfo.userImageUrl)
                    .transform(new CircleTransform(getContext()))
                    .into(ivAvatar);
        }
    }
}
