/*
 * Groups the callback contracts a host activity can implement: showing images, chaining back
 * presses, tabs, the speed-dial button, messenger and login navigation, and error and progress
 * display. BaseActvity implements the error and progress contracts by delegating them to injected
 * helpers.
 */
package com.brirolor.auction.activity.base;

import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.LotImage;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.util.List;

public class Interfaces {

    /**
     * Private so the holder is never instantiated; it serves only as a namespace for the nested
     * interfaces.
     */
    private Interfaces() {
    }

    public interface LotImagesDisplayerActivity {
        void onShowImages(List<LotImage> images, int lotImagePosition);
    }

    public interface LargeImageDisplayerActivity {
        void onShowImage(String url);
    }

    public interface OnBackPressedListener {
        /**
         * @return true if the event handled.
         * false if further actions are needed to handle the event.
         */
        boolean onBackPressed();
    }

    /**
     * Keeps a list of back-press listeners; the overload with an index lets a caller choose where
     * in that list a listener goes.
     */
    public interface OnBackPressedActivity {
        void addOnBackPressedListener(OnBackPressedListener onBackPressedListener);

        void addOnBackPressedListener(OnBackPressedListener onBackPressedListener, int index);

        void removeOnBackPressedListener(OnBackPressedListener onBackPressedListener);
    }

    public interface TabActivity {
        int getCurrentPage();

        void setCurrentPage(int position);
    }

    public interface FABAcivity {
        FabSpeedDial getFAB();
    }

    public interface MessengerActionListener {
        void onShowConversation(ConversationThread chat);

        void onShowConversations();
    }


    public interface OnAuthActionListener {
        void onShowLogin();

        void onShowEmailLogin();

        void onShowPasswordReset();

        void onShowSocialLogin(int networkId, boolean isReg);

        void onLoginSuccessful();

        void onShowRegistartion();

        void onShowSocialRegistartion(int i, boolean logOut);

        void onRegSuccessful();
    }

    /**
     * canDisplayError lets a caller ask before calling showError; BaseActvity answers it through
     * its NetworkErrorHandler.
     */
    public interface NetworkErrorDisplayActivity {
        boolean canDisplayError();

        void showError(String e, int code);

        void onError(Throwable throwable);
    }

    /**
     * showProgress reports a value against a maximum, for example 3 with maxProgress 10, while the
     * intermediate and blocking variants carry no amount; each show call has a matching hide.
     */
    public interface ProgressDisplayActivity {
        void showIntermediateProgress();

        void hideIntermediateProgress();

        void showProgress(int progress, int maxProgress);

        void hideProgress();

        void showBlockingLoader();

        void hideBlockingLoader();
    }
}
