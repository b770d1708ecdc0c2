/*
 * Decides which thread to show and then attaches the conversation fragment for it. A thread extra
 * is used directly. Otherwise, for a userInfo extra, the thread is looked up in the local database
 * by user id, and then fetched from the server. The server result, or a placeholder thread built
 * from userInfo, is saved locally before use. Once the toolbar is filled, a timer polls the other
 * user's online status every two minutes; it pauses in onStop and resumes in onStart.
 */
package com.brirolor.auction.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.BaseRxActvity;
import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.fragment.ConversationFragment;
import com.brirolor.auction.fragment.ConversationFragment_;
import com.brirolor.auction.fragment.LargeImagePagerFragment;
import com.brirolor.auction.fragment.LargeImagePagerFragment_;
import com.brirolor.auction.fragment.base.NetworkRxFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.Server200Exception;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.OnlinesData;
import com.brirolor.auction.network.model.ThreadData;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.ViewUtils;
import com.brirolor.auction.view.TimerTask;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

import rx.functions.Func1;

import timber.log.Timber;

/**
 * Activity containing conversation fragment. Also shows the other user's name and online status
 * in the toolbar.
 */

@EActivity(R.layout.conversation_activity)
public class ConversationActivity extends BaseRxActvity implements Interfaces.LargeImageDisplayerActivity {

    private static final String TAG = "ConversationActivity";

    /**
     * Set in setup, either to the fragment found by its tag or to a newly added one.
     */
    ConversationFragment conversationFragment;
    private boolean newIntent = false;

    @Bean
    KlumbaApiClient apiClient;
    @Bean
    KlumbaDBClient dbClient;

    /**
     * One of userInfo or thread is expected; when only the thread is given, setup builds userInfo
     * from it.
     */
    @Extra
    UserInfo userInfo = null;
    @Extra
    ConversationThread thread;
    /**
     * Passed on to the conversation fragment when it is first created.
     */
    @Extra
    String startPhrase;


    @AfterViews
    void init() {
        Log.d(TAG, "init: thread " + thread);
        Log.d(TAG, "init: userInfo " + userInfo);
        // Three paths: a thread extra goes straight to setup; a local database hit goes to setup;
        // a miss triggers a server request and calls setup asynchronously from the success
        // callback.
        if (thread == null && userInfo != null) {
            thread = dbClient.getThreadByUserId(userInfo.userId);
            if (thread == null) {
                // Blocks the UI while the thread is fetched; the terminate callback hides the
                // loader again.
                showBlockingLoader();
                // Bound to the destroy event, so the callbacks do not reach an activity that has
                // already been destroyed.
                apiClient.get().getThreadByUserId(userInfo.userId)
                        .compose(this.<GenericAnswer<ThreadData>>bindSingleUntilDestroyEvent().<GenericAnswer<ThreadData>>forSingle())
                        .map(new Func1<GenericAnswer<ThreadData>, ConversationThread>() {
                            @Override
                            public ConversationThread call(GenericAnswer<ThreadData> threadDataGenericAnswer) {
                                // A response that arrives with a non-empty errors array is turned
                                // into Server200Exception, so it goes to doOnError instead of
                                // being treated as a thread.
                                if (threadDataGenericAnswer.errors != null && threadDataGenericAnswer.errors.length != 0) {
                                    throw new Server200Exception(threadDataGenericAnswer);
                                } else {
                                    return threadDataGenericAnswer.getData().thread;
                                }
                            }
                        })
                        .subscribe(new SingleTerminateSubscriber<ConversationThread>() {
                            @Override
                            public void doOnTerminate() {
                                ConversationActivity.this.hideBlockingLoader();
                            }

                            @Override
                            public void doOnError(Throwable throwable) {
                                ConversationActivity.this.onError(throwable);
                            }

                            @Override
                            public void doOnSuccess(ConversationThread thread) {
                                ConversationActivity.this.thread = thread;
                                // A missing thread or a thread id of 0 or less is replaced by a
                                // placeholder with id 0, carrying the name, avatar and user id
                                // from userInfo, so the fragment always gets a thread.
                                if (ConversationActivity.this.thread == null || ConversationActivity.this.thread.id <= 0) {
                                    ConversationActivity.this.thread = new ConversationThread(0, true, 0, "", userInfo.userName, false, userInfo.userImageUrl);
                                    ConversationActivity.this.thread.userId = userInfo.userId;
                                }
                                // Stores the thread, placeholder included, in the local database
                                // synchronously, before setup runs.
                                dbClient.db().put().object(ConversationActivity.this.thread).prepare().executeAsBlocking();
                                ConversationActivity.this.setup(ConversationActivity.this.thread);
                            }
                        });
            } else {
                setup(thread);
            }
        } else {
            setup(thread);
        }
        setupActionBar();
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
    }

    private void setup(ConversationThread thread) {
        // When the activity was opened with a thread only, userInfo is built from the thread's
        // user fields, so showProfile has a user to pass.
        if (this.userInfo == null) {
            this.userInfo = new UserInfo(thread.userId, thread.userName, thread.userAvatarUrl, thread.userOnline);
        }
        Log.d("GCMPushInterceptor", "setup() called with: thread = [" + thread + "]");
        setToolbarData(thread);

        // After recreation, the fragment manager has already restored the fragment under this tag.
        // Swapping its thread avoids adding a second copy into flContent.
        this.conversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentByTag("ConversationFragmentTAG");
        if (this.conversationFragment != null) {
            this.conversationFragment.swapThread(thread);
        } else {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            this.conversationFragment = ConversationFragment_.builder().thread(thread).startPhrase(startPhrase).build();
            fragmentTransaction.add(R.id.flContent, this.conversationFragment, "ConversationFragmentTAG").commit();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the slide-in-from-left enter animation while the activity opens.
        overrideTranslation(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        overrideTranslation(true);
        super.onBackPressed();
    }

    /**
     * Hides the keyboard before closing. The exit animation is set after super.finish(), so it
     * applies to this closing transition.
     */
    @Override
    public void finish() {
        ViewUtils.hideKeyboard(this);
        super.finish();
        overrideTranslation(true);
    }

    /**
     * true uses hold with slide-out-right, for leaving; false uses slide-in-left with hold, for
     * opening.
     */
    private void overrideTranslation(boolean backPressed) {
        if (backPressed) {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.hold);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: ");
        this.newIntent = true;
        super.onNewIntent(intent);
    }

    @Override
    protected void setupSideMenu() {
        // No side menu in this activity.
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Inflates the custom title layout only when the toolbar does not already contain the
        // user-name view, so repeated calls do not add it twice.
        if (getToolbar() == null || getToolbar().findViewById(R.id.tvToolbarUserName) == null) {
            final View toolbarAvatarLay = LayoutInflater.from(this).inflate(R.layout.conversation_toolbar_title_lay, getToolbar(), false);
            getToolbar().addView(toolbarAvatarLay);
        }
    }

    /**
     * Shows the user's name and online badge, makes the name open the profile, and creates the
     * online-status timer once for the activity's lifetime.
     */
    void setToolbarData(ConversationThread newThread) {

        getToolbar().findViewById(R.id.tvToolbarUserOnline).setVisibility(newThread.userOnline ? View.VISIBLE : View.GONE);
        ((TextView) getToolbar().findViewById(R.id.tvToolbarUserName)).setText(newThread.userName);
        getToolbar().findViewById(R.id.tvToolbarUserName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile();
            }
        });
        if (this.timerTask == null) {
            // Two minutes converted to milliseconds gives a 120000 ms polling interval.
            this.timerTask = new TimerTask(TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES)) {
                @Override
                public void onUpdateTimer() {
                    refreshOnline();
                }
            };
            this.timerTask.start();
        }
    }

    private TimerTask timerTask;

    /**
     * Stops polling while the activity is not visible; onStart resumes it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.timerTask != null) {
            this.timerTask.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.timerTask != null) {
            this.timerTask.resume();
        }
    }

    private void showProfile() {
        ProfileActivity_.intent(this).userInfo(this.userInfo).start();
    }

    @OptionsItem(android.R.id.home)
    void onTopbarBackPressed() {
        onBackPressed();

    }

    @Override
    public void onShowImage(String url) {
        // Only one image overlay exists at a time. If the fragment is already present, the new url
        // is ignored. The overlay goes on the back stack, so Back closes it first.
        LargeImagePagerFragment imageFrag = (LargeImagePagerFragment) getSupportFragmentManager().findFragmentByTag("LargeImagePagerFragment");
        if (imageFrag == null) {
            imageFrag = LargeImagePagerFragment_.builder().imageUrl(url).build();
            getSupportFragmentManager().beginTransaction().add(R.id.flBigImage, imageFrag, "LargeImagePagerFragment").addToBackStack(null).commit();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * REUSE runs the body directly when already on the UI thread, and posts it there otherwise, so
     * network callbacks can call it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setUserOnline(boolean isOnline) {
        if (getToolbar() != null && thread != null) {
            this.thread.userOnline = isOnline;
            getToolbar().findViewById(R.id.tvToolbarUserOnline).setVisibility(thread.userOnline ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshOnline() {
        if (thread != null) {
            Timber.d("refreshOnline: ");
            // Asks the server for the status of this thread's user, bound to the activity's
            // destroy event and wrapped with the shared network conditions.
            apiClient.get().getOnlineStatuses(String.valueOf(this.thread.userId))
                    .compose(this.<OnlinesData>bindSingleUntilDestroyEvent().forSingle())
                    .compose(NetworkRxFragment.<OnlinesData>applyNetworkConditionsSingle())
                    .subscribe(new SingleTerminateSubscriber<OnlinesData>() {
                        @Override
                        public void doOnSuccess(OnlinesData data) {
                            boolean isOnline = false;
                            // The user counts as online only if the first returned id equals the
                            // thread's user id. For example, ids [42] with userId 42 show the
                            // badge, while a null or empty list hides it.
                            if (data != null && data.onlineUsersIdss != null && data.onlineUsersIdss.size() > 0) {
                                if (data.onlineUsersIdss.get(0) == thread.userId)
                                    isOnline = true;
                                else
                                    isOnline = false;
                            }
                            setUserOnline(isOnline);
                        }

                        @Override
                        public void doOnError(Throwable throwable) {

                        }
                    });
        }
    }

    @Override
    protected AlertDialog createErrorDialog(Throwable error, String message, int code) {
        AlertDialog dialog = super.createErrorDialog(error, message, code);
        // For error code 1046 only, dismissing the error dialog also closes the conversation.
        if (code == 1046) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ConversationActivity.this.finish();
                }
            });
        }
        return dialog;
    }
}
