/*
 * A UserAvatar view that inflates its layout into itself once, binds the ivAvatar and ivOnline
 * image views, and saves userInfo along with the normal view state. Each constructor registers the
 * instance as a listener on its own notifier. onFinishInflate then inflates the layout and fires
 * that notifier, which calls onViewChanged to look up and assign the two views. The build
 * factories call onFinishInflate themselves, because it only runs on its own when the view is
 * inflated from XML.
 */
package com.brirolor.auction.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirolor.auction.R;
import com.brirolor.auction.network.model.UserInfo;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserAvatar_
    extends UserAvatar
    implements OnViewChangedListener
{

    // View.findViewById is final and generic on current SDKs, so the views are handed on through this.
    private final HasViews views_ = new HasViews() {
        @Override
        public android.view.View findViewById(int id) {
            return UserAvatar_.this.findViewById(id);
        }
    };

    /**
     * Guards against inflating twice when onFinishInflate runs more than once, for example when
     * build calls it and the framework calls it again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String INSTANCE_STATE_KEY = "instanceState";

    public UserAvatar_(Context context) {
        super(context);
        init_();
    }

    public UserAvatar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UserAvatar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Creates the view in code and calls onFinishInflate at once, so the layout exists and the
     * image fields are bound before the caller uses them.
     */
    public static UserAvatar build(Context context) {
        UserAvatar_ instance = new UserAvatar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.conversation_toolbar_avatar_lay, this);
            onViewChangedNotifier_.notifyViewChanged(views_);
        }
        // Runs after binding, so the parent's own onFinishInflate already sees ivAvatar and
        // ivOnline assigned.
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call adds listeners to whichever notifier is current, so this
        // instance's notifier is swapped in, used, and the previous one put back. Other views
        // being built are left untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static UserAvatar build(Context context, AttributeSet attrs) {
        UserAvatar_ instance = new UserAvatar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static UserAvatar build(Context context, AttributeSet attrs, int defStyle) {
        UserAvatar_ instance = new UserAvatar_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the inflated layout lacks either id, the matching field becomes null; a view of
        // another type would throw ClassCastException.
        this.ivAvatar = ((ImageView) hasViews.findViewById(R.id.ivAvatar));
        this.ivOnline = ((ImageView) hasViews.findViewById(R.id.ivOnline));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's state is nested under INSTANCE_STATE_KEY so the same Bundle can also carry
        // this view's own fields.
        Parcelable instanceState = super.onSaveInstanceState();
        final Bundle bundle_ = new Bundle();
        bundle_.putParcelable(INSTANCE_STATE_KEY, instanceState);
        saveInstanceState(bundle_);
        return bundle_;
    }

    private void saveInstanceState(Bundle bundle_){
        bundle_.putParcelable("userInfo", this.userInfo);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state_) {
        // Expects the Bundle built by onSaveInstanceState; any other Parcelable here makes the
        // cast fail.
        final Bundle bundle_  = ((Bundle) state_);
        Parcelable instanceState = bundle_.getParcelable(INSTANCE_STATE_KEY);
        super.onRestoreInstanceState(instanceState);
        this.userInfo = ((UserInfo) bundle_.getParcelable("userInfo"));
    }

}
