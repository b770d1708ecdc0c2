package com.brirolor.auction;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.auction.activity.CreateLotActivity_;
import com.brirolor.auction.activity.CropActivity_;
import com.brirolor.auction.activity.MainActivity_;
import com.brirolor.auction.fragment.CreateLotFragment_;
import com.brirolor.auction.network.KlumbaApi;
import com.brirolor.auction.network.KlumbaApiClient;
import com.brirolor.auction.network.KlumbaApiClient_;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.network.model.MyItem;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.payment.LiqpaymentService_;
import com.brirolor.auctionstub.Server;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import rx.Single;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create and republish a lot, its photos and crop, the draft, and the LiqPay top-up. */
public class CreateLotTest extends AppTest {
    /** A stand-in of this class's own, so the lots it publishes and the money it spends stay out of other tests. */
    private static Server own;

    @Before
    public void pointAppAtOwnStandIn() throws Exception {
        synchronized (CreateLotTest.class) {
            if (own == null) {
                own = Server.start(0, null);
            }
        }
        Application.setCurrentApiBaseUrl(app(), own.baseUrl());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void lotPublishedWithTwoPhotosIsListedWithThem() throws Exception {
        CreateLotActivity_ a = open("ivan@example.com", "ivan123", newLot());
        assertEquals("Детский аукцион", a.getSupportActionBar().getTitle());
        File red = addPhoto(a, picture(Color.RED), false);
        File blue = addPhoto(a, picture(Color.BLUE), false);
        fill(a, "Конструктор на 300 деталей", 32, "100");
        assertEquals("Разместить за 5 грн", text(a, R.id.bPublish));
        publish(a);
        waitFor("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(MainActivity_.SHOW_MY_LOT_EXTRA_EXTRA, false));
        assertTrue(a.isFinishing());

        MyItem mine = answer(api().getMyLots(0)).data.get(0);
        assertEquals("Конструктор на 300 деталей", mine.aucTitle);
        AuctionItem lot = answer(api().getAuctionItem(mine.aucId)).auctionItem;
        assertEquals(2, lot.getImages().size());
        assertArrayEquals(Files.readAllBytes(red.toPath()), download(lot.getImages().get(0).image));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), download(lot.getImages().get(1).image));
    }

    // the five-photo rule
    @Test
    public void photosAreReorderedByDragDeletedAndCappedAtFive() throws Exception {
        CreateLotActivity_ a = open("ivan@example.com", "ivan123", newLot());
        List<String> paths = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN}) {
            paths.add(addPhoto(a, picture(color), false).getPath());
        }
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.rvImages);
        grid.findViewById(R.id.ibAdd).performClick();
        assertEquals("Можно добавить только 5 фото", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        drag(grid, 0, 1);
        assertEquals(Arrays.asList(paths.get(1), paths.get(0), paths.get(2), paths.get(3), paths.get(4)),
                form(a).getLocalImagesPaths());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        waitFor("the grid without it", () -> grid.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList(paths.get(0), paths.get(2), paths.get(3), paths.get(4)), form(a).getLocalImagesPaths());
    }

    @Test
    public void cropperRotatesAndCropsThePickedPhotoIntoANewFile() throws Exception {
        CreateLotActivity_ a = open("ivan@example.com", "ivan123", newLot());
        File picked = picture(Color.RED);
        File cropped = addPhoto(a, picked, true);
        assertNotEquals(picked, cropped);
        Bitmap result = BitmapFactory.decodeFile(cropped.getPath());
        // 300x200 turned a quarter, less the frame's tenth on each side
        assertEquals(160, result.getWidth());
        assertEquals(240, result.getHeight());
        assertEquals(Arrays.asList(cropped.getPath()), form(a).getLocalImagesPaths());
    }

    @Test
    public void draftIsSavedOnLeavingAndResumedNextTime() throws Exception {
        signIn("ivan@example.com", "ivan123");
        ActivityController<CreateLotActivity_> first = Robolectric.buildActivity(CreateLotActivity_.class, newLot()).setup();
        CreateLotActivity_ a = first.get();
        form(a);
        edit(a, R.id.etTitle, "Кукла-пупс");
        choose(a, R.id.sCategory, 3);
        choose(a, R.id.sSubCategory, 32);
        edit(a, R.id.etPrice, "80");
        first.pause().stop().destroy();

        ActivityController<CreateLotActivity_> second = Robolectric.buildActivity(CreateLotActivity_.class, newLot()).setup();
        CreateLotActivity_ again = second.get();
        waitFor("the draft prompt", () -> dialog() != null);
        assertEquals("Вы хотите продолжить создание лота 'Кукла-пупс'?", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        form(again);
        waitFor("the draft's price", () -> "80".equals(text(again, R.id.etPrice)));
        assertEquals("Кукла-пупс", text(again, R.id.etTitle));
        assertEquals(3, ((Spinner) again.findViewById(R.id.sCategory)).getSelectedItemId());
        assertEquals(32, ((Spinner) again.findViewById(R.id.sSubCategory)).getSelectedItemId());

        // the resumed draft publishes as a new lot, and none is offered afterwards
        addPhoto(again, picture(Color.GREEN), false);
        fill(again, "Кукла-пупс", 32, "80");
        publish(again);
        waitFor("the main screen", () -> shadowOf(again).getNextStartedActivity() != null);
        second.pause().stop().destroy();
        assertEquals("Кукла-пупс", answer(api().getMyLots(0)).data.get(0).aucTitle);
        assertTrue(app().getSharedPreferences("prefs_lot_draft", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void republishingPrefillsTheFormFromMyLotAndPostsIt() throws Exception {
        signIn("ivan@example.com", "ivan123");
        ActivityController<CreateLotActivity_> screen = Robolectric.buildActivity(CreateLotActivity_.class,
                CreateLotActivity_.intent(app()).rePublishLotId(25).get()).setup();
        CreateLotActivity_ a = screen.get();
        form(a);
        waitFor("the lot's price", () -> "700".equals(text(a, R.id.etPrice)));
        assertEquals("Куртка осенняя", text(a, R.id.etTitle));
        assertEquals(1, ((Spinner) a.findViewById(R.id.sCategory)).getSelectedItemId());
        assertEquals(11, ((Spinner) a.findViewById(R.id.sSubCategory)).getSelectedItemId());
        assertEquals(111, ((Spinner) a.findViewById(R.id.sType)).getSelectedItemId());
        assertTrue(checked(a, "Пол", 1L));
        assertFalse(checked(a, "Пол", 2L));
        assertTrue(checked(a, "Состояние", 0L));
        assertTrue(checked(a, "Размеры", 98L));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvImages)).getAdapter().getItemCount());

        RadioGroup types = (RadioGroup) a.findViewById(R.id.rgPriceType);
        waitFor("lot types", () -> types.getChildCount() > 0);
        types.getChildAt(0).performClick();
        publish(a);
        // the user leaves while the lot is being posted
        screen.pause().stop();
        waitFor("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        AuctionItem lot = answer(api().getAuctionItem(25)).auctionItem;
        assertTrue(lot.endTime > System.currentTimeMillis() / 1000);
        assertEquals(1, lot.getImages().size());
    }

    @Test
    public void topUpGoesThroughLiqpayAndAnAlarmChecksThePayment() throws Exception {
        CreateLotActivity_ a = open("olena@example.com", "olena123", newLot());
        edit(a, R.id.etPrice, "100");
        Button addFunds = (Button) a.findViewById(R.id.bAddFunds);
        waitFor("the top-up offer", () -> addFunds.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Недостаточно средств"));
        addFunds.performClick();
        AlertDialog topUp = dialog();
        ((EditText) find(topUp.getWindow().getDecorView(), EditText.class)).setText("100");
        topUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the checkout", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertTrue(checkout.getDataString().startsWith(own.baseUrl().replace("api/", "liqpay/checkout/?data=")));
        runStartedServices();
        assertEquals("Ожидаем подтверждения вашего платежа от банка", paymentNotice());

        // the stand-in never reports the payment paid: the alarm's check leaves it pending
        checkOnAlarm();
        assertEquals("Ожидаем подтверждения вашего платежа от банка", paymentNotice());
        assertEquals(1, alarms().getScheduledAlarms().size());

        bankConfirmsPayments();
        checkOnAlarm();
        assertEquals("Платёж подтверждён, деньги зачислены", paymentNotice());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    // 1039 on opening offers a top-up; the screen closes after it
    @Test
    public void withNoMoneyTheScreenOffersATopUpAndClosesAfterIt() throws Exception {
        CreateLotActivity_ a = open("taras@example.com", "taras123", newLot());
        waitFor("the error", () -> dialog() != null);
        AlertDialog error = dialog();
        assertTrue(message(error).contains("Недостаточно средств на счёте"));
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(error, dialog());
        assertFalse(a.isFinishing());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    // 1040 on opening closes the screen
    @Test
    public void bannedUserSeesWhyAndTheScreenCloses() throws Exception {
        CreateLotActivity_ a = open("petro@example.com", "petro123", newLot());
        waitFor("the error", () -> dialog() != null);
        assertTrue(message(dialog()).contains("Размещение лотов для вас недоступно"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    // the rules the form checks before anything is sent
    @Test
    public void formRefusesEmptyTitlePriceAndCategoryAndTheServerRefusesAZeroPrice() throws Exception {
        CreateLotActivity_ a = open("ivan@example.com", "ivan123", newLot());
        edit(a, R.id.etDescr, "Без названия");
        publish(a);
        assertEquals("Не все поля заполены", ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.error_field_empty), ((EditText) a.findViewById(R.id.etTitle)).getError().toString());
        assertEquals("Введите цену", ((EditText) a.findViewById(R.id.etPrice)).getError().toString());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Color.RED, ((TextView) ((Spinner) a.findViewById(R.id.sCategory)).getSelectedView()).getCurrentTextColor());
        assertNull(shadowOf(app()).peekNextStartedService());
        assertFalse(a.isFinishing());

        edit(a, R.id.etPrice, "0");
        waitFor("the price error", () -> dialog() != null);
        assertTrue(message(dialog()).contains("Укажите цену лота"));
        assertEquals(0, ((RadioGroup) a.findViewById(R.id.rgPriceType)).getChildCount());
    }

    @Test
    public void leavingAsksFirstAndThenDropsTheDraft() throws Exception {
        signIn("ivan@example.com", "ivan123");
        ActivityController<CreateLotActivity_> screen = Robolectric.buildActivity(CreateLotActivity_.class, newLot()).setup();
        CreateLotActivity_ a = screen.get();
        form(a);
        edit(a, R.id.etTitle, "Коляска");
        a.onBackPressed();
        assertEquals("Все изменения будут утеряны. Выйти ?", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        screen.pause().stop().destroy();
        assertTrue(app().getSharedPreferences("prefs_lot_draft", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void rulesLinkOpensTheAuctionRules() throws Exception {
        CreateLotActivity_ a = open("ivan@example.com", "ivan123", newLot());
        TextView rules = (TextView) a.findViewById(R.id.tvAuctionRules);
        Spanned text = (Spanned) rules.getText();
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("правилами", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(rules);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(own.baseUrl().replace("api/", "rules/"), browser.getDataString());
        assertEquals(200, ((HttpURLConnection) new URL(browser.getDataString()).openConnection()).getResponseCode());
    }

    // ---------------------------------------------------------------------------------- helpers

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent newLot() {
        return CreateLotActivity_.intent(app()).get();
    }

    /** Signs in and opens the screen as the app does; waits for the form when it comes. */
    private static CreateLotActivity_ open(String email, String password, Intent intent) throws Exception {
        signIn(email, password);
        CreateLotActivity_ a = Robolectric.buildActivity(CreateLotActivity_.class, intent).setup().get();
        waitFor("the form or an error", () -> dialog() != null
                || a.getSupportFragmentManager().findFragmentByTag("CreateLotFragment") != null);
        if (dialog() == null) {
            form(a);
        }
        return a;
    }

    private static CreateLotFragment_ form(CreateLotActivity_ a) throws Exception {
        waitFor("the form with its photo grid", () -> a.findViewById(R.id.rvImages) != null
                && a.findViewById(R.id.rvImages).findViewById(R.id.ibAdd) != null);
        return (CreateLotFragment_) a.getSupportFragmentManager().findFragmentByTag("CreateLotFragment");
    }

    private static AlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void edit(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static KlumbaApi api() {
        return KlumbaApiClient_.getInstance_(app()).get();
    }

    private static <T> T answer(Single<GenericAnswer<T>> call) throws Exception {
        AtomicReference<T> data = new AtomicReference<>();
        call.subscribe(answer -> data.set(answer.getData()), error -> { });
        waitFor("the stand-in's answer", () -> data.get() != null);
        return data.get();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A 300x200 picture in one colour, where a gallery keeps it. */
    private static File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("gallery-", ".png", app().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The add tile, the picker handing back the file as the system does, then the cropper (turned
     * once if asked) and its result back to the form. Returns the cropped file.
     */
    private static File addPhoto(CreateLotActivity_ a, File picked, boolean rotate) throws Exception {
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.rvImages);
        int before = grid.getAdapter().getItemCount();
        waitFor("the add tile", () -> grid.findViewById(R.id.ibAdd) != null);
        grid.findViewById(R.id.ibAdd).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent toCrop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity_.class.getName(), toCrop.getComponent().getClassName());

        CropActivity_ crop = Robolectric.buildActivity(CropActivity_.class, toCrop).setup().get();
        ThreadPoolExecutor decoder = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the picture in the cropper", () -> decoder.getActiveCount() == 0 && decoder.getQueue().isEmpty());
        ShadowLooper.idleMainLooper();
        if (rotate) {
            crop.findViewById(R.id.fabRotate).performClick();
        }
        crop.findViewById(R.id.fabCrop).performClick();
        assertTrue(crop.isFinishing());
        Intent result = shadowOf(crop).getResultIntent();
        shadowOf(a).receiveResult(toCrop, shadowOf(crop).getResultCode(), result);
        waitFor("the photo in the grid", () -> grid.getAdapter().getItemCount() == before + 1);
        return (File) result.getSerializableExtra("result_path");
    }

    private static void choose(Activity a, int spinnerId, long categoryId) throws Exception {
        Spinner spinner = a.findViewById(spinnerId);
        waitFor("category " + categoryId, () -> spinner.getVisibility() == View.VISIBLE && position(spinner, categoryId) > 0);
        spinner.setSelection(position(spinner, categoryId));
        waitFor("category " + categoryId + " chosen", () -> spinner.getSelectedItemId() == categoryId);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static int position(Spinner spinner, long id) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    private static boolean checked(Activity a, String group, long key) {
        ViewGroup params = a.findViewById(R.id.llCreateLotCustomParams);
        return ((CompoundButton) params.findViewWithTag(group).findViewWithTag(key)).isChecked();
    }

    /** Title, text, a toy category, condition "new", the price and the first lot type. */
    private static void fill(Activity a, String title, long subcategory, String price) throws Exception {
        edit(a, R.id.etTitle, title);
        edit(a, R.id.etDescr, "Все детали на месте");
        choose(a, R.id.sCategory, 3);
        choose(a, R.id.sSubCategory, subcategory);
        ViewGroup params = a.findViewById(R.id.llCreateLotCustomParams);
        waitFor("the condition choice", () -> params.findViewWithTag("Состояние") != null);
        params.findViewWithTag("Состояние").findViewWithTag(1L).performClick();
        edit(a, R.id.etPrice, price);
        RadioGroup types = a.findViewById(R.id.rgPriceType);
        waitFor("lot types", () -> types.getChildCount() > 0);
        types.getChildAt(0).performClick();
    }

    /** The button ignores taps within 3 s of the last one, and the clock here starts near zero. */
    private static void publish(Activity a) {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        a.findViewById(R.id.bPublish).performClick();
    }

    /** Long press on one photo, move it a little past the other one's centre, let go. */
    private static void drag(RecyclerView grid, int from, int to) {
        View a = grid.findViewHolderForAdapterPosition(from).itemView;
        View b = grid.findViewHolderForAdapterPosition(to).itemView;
        float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
        float x1 = b.getLeft() + b.getWidth() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int step = 1; step <= 4; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 + 10 - x0) * step / 4, y0 + (y1 - y0) * step / 4, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static View find(View root, Class<? extends View> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the payment alarm; its receiver starts the status check, which runs as the system would. */
    private static void checkOnAlarm() throws Exception {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent check = shadowOf(app()).peekNextStartedService();
        assertEquals(LiqpaymentService_.ACTION_ON_CHECK_CURRENT_PAYMENT, check.getAction());
        runStartedServices();
    }

    private static String paymentNotice() {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(null, -5);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Only a test turns a payment paid: the stand-in's status answer (always unpaid) is rewritten to 1. */
    private static void bankConfirmsPayments() throws Exception {
        KlumbaApiClient client = KlumbaApiClient_.getInstance_(app());
        Field http = KlumbaApiClient.class.getDeclaredField("httpClient");
        http.setAccessible(true);
        http.set(null, ((OkHttpClient) http.get(null)).newBuilder().addInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            return !chain.request().url().encodedPath().endsWith("/payments/status/") ? response
                    : response.newBuilder().body(ResponseBody.create(response.body().contentType(),
                    "{\"errors\": [], \"data\": {\"status\": 1}}")).build();
        }).build());
        Field api = KlumbaApiClient.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(client, null);
    }
}
