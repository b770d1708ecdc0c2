package com.brirolor.auction.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.activity.base.BaseRxActvity;
import com.brirolor.auction.activity.base.Interfaces;
import com.brirolor.auction.bus.EventMessageReceivedGCM;
import com.brirolor.auction.bus.EventNeedToWebRequery;
import com.brirolor.auction.db.KlumbaDBClient;
import com.brirolor.auction.fragment.AuctionFragment_;
import com.brirolor.auction.fragment.ConversationsFragment_;
import com.brirolor.auction.fragment.EventsFragment_;
import com.brirolor.auction.fragment.FavoritesFragment_;
import com.brirolor.auction.fragment.MyBidsFragment;
import com.brirolor.auction.fragment.MyBidsFragment_;
import com.brirolor.auction.fragment.base.Interfaces.ScrollableFragment;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.Server200Exception;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.network.model.CountData;
import com.brirolor.auction.network.model.ThreadData;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.rx.SingleTerminateSubscriber;
import com.brirolor.auction.util.CommonUtils;
import com.brirolor.auction.util.Dialogs;
import com.brirolor.auction.util.LiqpayHelper;
import com.brirolor.auction.util.imge.CircleTransform;
import com.pushtorefresh.storio.sqlite.Changes;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;
import it.sephiroth.android.library.bottomnavigation.TextBadgeProvider;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * The main screen: five tabs in a ViewPager driven by the bottom navigation, the side menu, and the
 * FAB the auction and my-lots tabs use. The extras open a thread, a tab, a lot or my lots; they are
 * read on first creation and on every new intent.
 */
@EActivity(R.layout.main_activity)
public class MainActivity extends BaseRxActvity implements Interfaces.TabActivity, Interfaces.FABAcivity,
        Interfaces.OnBackPressedActivity, Interfaces.MessengerActionListener {

    /**
     * Page indexes are fixed: every tab fragment checks getCurrentPage() against its own index.
     */
    public static final int PAGE_AUCTION = 0;
    public static final int PAGE_MESSAGES = 1;
    public static final int PAGE_EVENTS = 2;
    public static final int PAGE_MY_BIDS = 3;
    public static final int PAGE_FAVORITES = 4;
    private static final int PAGE_COUNT = 5;

    @Bean
    KlumbaApiClient apiClient;
    @Bean
    KlumbaDBClient dbClient;

    @ViewById(R.id.viewPager)
    ViewPager viewPager;
    @ViewById(R.id.bottomNavigation)
    BottomNavigation bottomNavigation;
    @ViewById(R.id.fabSpeedDial)
    FabSpeedDial fabSpeedDial;

    /**
     * -1 (or false) means the extra was not given. Each one is reset once handled, because a new
     * intent without the key leaves the field as it was.
     */
    @Extra
    long threadId = -1;
    @Extra
    boolean fromNotification = false;
    @Extra
    int openTab = -1;
    @Extra
    long lotId = -1;
    @Extra
    boolean showMyLotExtra = false;
    @Extra
    boolean refreshMyLotExtra = false;

    private final List<Interfaces.OnBackPressedListener> onBackPressedListeners = new ArrayList<>();
    MainPagerAdapter pagerAdapter;
    boolean restoredState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the extras were handled already and are not acted on again.
        restoredState = savedInstanceState != null;
    }

    @AfterViews
    void init() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // All five tabs stay alive, so switching tabs does not reload them.
        viewPager.setOffscreenPageLimit(PAGE_COUNT - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bottomNavigation.setSelectedIndex(position, true);
                // Posted so the events tab has marked its rows read before they are counted.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEventsBadge();
                    }
                });
            }
        });
        bottomNavigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {
            @Override
            public void onMenuItemSelect(int itemId, int position, boolean fromUser) {
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onMenuItemReselect(int itemId, int position, boolean fromUser) {
                // setSelectedIndex from onPageSelected also lands here, with fromUser false.
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fromUser && fragment instanceof ScrollableFragment) {
                    ((ScrollableFragment) fragment).OnScrollToTop();
                }
            }
        });

        // The events tab saves what it loads into the event table; the badge follows that table.
        dbClient.db().observeChangesInTable("event")
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Changes>bindSingleUntilDestroyEvent())
                .subscribe(new Action1<Changes>() {
                    @Override
                    public void call(Changes changes) {
                        updateEventsBadge();
                    }
                });

        if (tvUserNameSide != null) {
            tvUserNameSide.setText(Application.getUserName());
        }
        if (ivAvatarSide != null) {
            Glide.with(this).load(Application.getUserAvatar()).transform(new CircleTransform(this)).into(ivAvatarSide);
        }

        if (!restoredState) {
            handleExtras();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // MainActivity_ re-reads the extras in setIntent.
        setIntent(intent);
        handleExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateEventsBadge();
        updateMessagesBadge();
    }

    /**
     * One extra is acted on, in this order: thread, lot, tab, my lots. A notification that names no
     * thread and no tab (several threads) opens the messages tab.
     */
    void handleExtras() {
        Timber.d("handleExtras: thread %d lot %d tab %d myLots %b fromNotification %b", threadId, lotId, openTab, showMyLotExtra, fromNotification);
        if (threadId != -1) {
            showThread(threadId);
        } else if (lotId != -1) {
            LotActivity_.intent(this).auctionIteId(lotId).start();
        } else if (openTab != -1) {
            setCurrentPage(openTab);
        } else if (showMyLotExtra) {
            final boolean refresh = refreshMyLotExtra;
            // Posted, so on a fresh start the pager has created the my bids tab first.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    showMyLots(refresh);
                }
            });
        } else if (fromNotification) {
            setCurrentPage(PAGE_MESSAGES);
        }
        threadId = -1;
        lotId = -1;
        openTab = -1;
        showMyLotExtra = false;
        refreshMyLotExtra = false;
        fromNotification = false;
    }

    /**
     * The thread comes from the local database, or else from the server.
     */
    void showThread(long threadId) {
        ConversationThread thread = dbClient.getThread(threadId);
        if (thread != null) {
            onShowConversation(thread);
            return;
        }
        showBlockingLoader();
        apiClient.get().getThread(threadId)
                .compose(this.<GenericAnswer<ThreadData>>bindSingleUntilDestroyEvent().<GenericAnswer<ThreadData>>forSingle())
                .map(new Func1<GenericAnswer<ThreadData>, ConversationThread>() {
                    @Override
                    public ConversationThread call(GenericAnswer<ThreadData> threadDataGenericAnswer) {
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
                        MainActivity.this.hideBlockingLoader();
                    }

                    @Override
                    public void doOnError(Throwable throwable) {
                        MainActivity.this.onError(throwable);
                    }

                    @Override
                    public void doOnSuccess(ConversationThread thread) {
                        if (thread != null) {
                            dbClient.db().put().object(thread).prepare().executeAsBlocking();
                            onShowConversation(thread);
                        }
                    }
                });
    }

    /**
     * Switches to the my bids tab and shows my lots there. With refresh the list is reloaded after
     * the switch.
     */
    public void showMyLots(boolean refresh) {
        setCurrentPage(PAGE_MY_BIDS);
        final MyBidsFragment fragment = (MyBidsFragment) pagerAdapter.getFragment(PAGE_MY_BIDS);
        if (fragment != null) {
            fragment.showMyLots();
            if (refresh) {
                // Posted after the switch that showMyLots posts, so the reload is for my lots.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onRefreshPulled();
                    }
                });
            }
        }
    }

    /**
     * Called when a list was scrolled back to the top: the bottom navigation is shown again.
     */
    public void onScrollToTop() {
        bottomNavigation.setExpanded(true, true);
    }

    void updateEventsBadge() {
        setBadge(R.id.menuBottomEvents, dbClient.getEventsUnreadedCount());
    }

    /**
     * Errors are dropped, the badge keeps its last value.
     */
    void updateMessagesBadge() {
        apiClient.get().getThreadsUnreadCount()
                .compose(this.<GenericAnswer<CountData>>bindSingleUntilDestroyEvent().<GenericAnswer<CountData>>forSingle())
                .subscribe(new SingleTerminateSubscriber<GenericAnswer<CountData>>() {
                    @Override
                    public void doOnSuccess(GenericAnswer<CountData> answer) {
                        if ((answer.errors == null || answer.errors.length == 0) && answer.getData() != null) {
                            setBadge(R.id.menuBottomMessages, answer.getData().count);
                        }
                    }

                    @Override
                    public void doOnError(Throwable throwable) {
                    }
                });
    }

    /**
     * A count of 0 removes the badge. The provider keeps the value until the items exist.
     */
    void setBadge(int menuItemId, long count) {
        TextBadgeProvider provider = (TextBadgeProvider) bottomNavigation.getBadgeProvider();
        provider.setValue(menuItemId, count > 0 ? String.valueOf(count) : null);
    }

    public void onEventMainThread(EventMessageReceivedGCM event) {
        updateMessagesBadge();
    }

    public void onEventMainThread(EventNeedToWebRequery event) {
        if (event.requeryThreadsList) {
            updateMessagesBadge();
        }
        if (event.requeryEventsList) {
            updateEventsBadge();
        }
    }

    // region Interfaces.TabActivity
    @Override
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position, false);
    }
    // endregion

    @Override
    public FabSpeedDial getFAB() {
        return fabSpeedDial;
    }

    // region Interfaces.OnBackPressedActivity
    @Override
    public void addOnBackPressedListener(Interfaces.OnBackPressedListener onBackPressedListener) {
        onBackPressedListeners.add(onBackPressedListener);
    }

    @Override
    public void addOnBackPressedListener(Interfaces.OnBackPressedListener onBackPressedListener, int index) {
        onBackPressedListeners.add(index, onBackPressedListener);
    }

    @Override
    public void removeOnBackPressedListener(Interfaces.OnBackPressedListener onBackPressedListener) {
        onBackPressedListeners.remove(onBackPressedListener);
    }

    /**
     * Listeners are asked in list order; the first that returns true consumes the press.
     */
    @Override
    public void onBackPressed() {
        for (Interfaces.OnBackPressedListener listener : new ArrayList<>(onBackPressedListeners)) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
    // endregion

    // region Interfaces.MessengerActionListener
    @Override
    public void onShowConversation(ConversationThread chat) {
        ConversationActivity_.intent(this).thread(chat).start();
    }

    @Override
    public void onShowConversations() {
        setCurrentPage(PAGE_MESSAGES);
    }
    // endregion

    // region side menu
    @Override
    public void onShowAddFunds() {
        LiqpayHelper.createAddFundsDialog(MainActivity.this, MainActivity.this, MainActivity.this).show();
    }

    @Override
    public void onShowSettings() {
        PrefActivity_.intent(this).start();
    }

    @Override
    public void onShowAbout() {
        Dialogs.createInfoDialog(this, "Версия " + getVersionName(), getString(R.string.app_name)).show();
    }

    /**
     * Opens a mail app with the version and device filled in; the user picks the address.
     */
    @Override
    public void onSendBugReport() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": сообщение об ошибке");
        intent.putExtra(Intent.EXTRA_TEXT, "Версия " + getVersionName() + "\n"
                + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n\n");
        startActivity(Intent.createChooser(intent, "Сообщить об ошибке"));
    }

    @Override
    public void onShareApp() {
        startActivity(CommonUtils.createShareTextIntent("https://play.google.com/store/apps/details?id=" + getPackageName()));
    }

    @Override
    public void onLogout() {
        Application.logOut(this, "user");
    }
    // endregion

    String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Keeps the fragment of each page, including the ones the FragmentManager restored, so
     * showMyLots and re-selection can reach them.
     */
    static class MainPagerAdapter extends FragmentPagerAdapter {
        private final SparseArray<Fragment> fragments = new SparseArray<>();

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_AUCTION:
                    return AuctionFragment_.builder().build();
                case PAGE_MESSAGES:
                    return ConversationsFragment_.builder().build();
                case PAGE_EVENTS:
                    return EventsFragment_.builder().build();
                case PAGE_MY_BIDS:
                    return MyBidsFragment_.builder().build();
                default:
                    return FavoritesFragment_.builder().build();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        Fragment getFragment(int position) {
            return fragments.get(position);
        }
    }
}
