/*
 * Static helpers for Android views: unit conversion from cached display metrics, soft-keyboard
 * control, image size probing, downsampled decoding and temp-file saving, Bundle storage of a
 * SparseBooleanArray, height animations for expanding and collapsing, grayscale filtering, view id
 * generation and popup menu styling. init must run before the unit conversions and popup styling,
 * which read the static metrics it stores. The animations set a view's layout height on each frame
 * and call requestLayout, and some post a delayed step that fixes the final height or visibility
 * after the animation's duration.
 */
package com.brirolor.auction.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class ViewUtils {

    /**
     * Set only by init; null until then.
     */
    private static DisplayMetrics metrics;

    public static void init(Context appContext) {
        metrics = appContext.getResources().getDisplayMetrics();
    }

    /**
     * Truncates toward zero: 10 dp at density 1.5 gives 15 px, and 1 dp at density 0.75 gives 0.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale, so the result follows that
     * setting.
     */
    public static float pxToSp(int px) {
        return px / metrics.scaledDensity;
    }

    /**
     * Flags of 0 make a plain, non-forced request.
     */
    public static void showKeyboard(View v, Context context) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * Skips and logs when the view or its window token is missing, since without a token there is
     * no window to hide input from.
     */
    public static void hideKeyboard(View v, Context context) {
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            Timber.i("hideKeyboard: current view or token were null");
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager im = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Reads only the image header, so no pixels are allocated; the result is null when the file
     * cannot be decoded as an image.
     */
    public static String getMimeType(File f) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

//Decode image size only to check size
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), opt);

//get the mime type
        return opt.outMimeType;
    }

    /**
     * Opens the stream twice, once for bounds and once to decode. The sample size doubles while
     * both halved sides stay at or above maxSideSize: 4000x3000 with a limit of 1000 halves once
     * to 2000x1500, then stops because 750 is under 1000, giving inSampleSize 2.
     */
    public static Bitmap decodeUri(Context context, Uri selectedImage, int maxSideSize) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(in, null, o);
        closeQuietly(in);

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < maxSideSize || height_tmp / 2 < maxSideSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        in = context.getContentResolver().openInputStream(selectedImage);
        try {
            return BitmapFactory.decodeStream(in, null, o2);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Close failures are printed and ignored so a cleanup error never replaces the caller's
     * result.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a new temp file in the cache directory. Errors
     * are printed, not thrown: the result is null if the file could not be created, and otherwise
     * the file is returned even if writing failed.
     */
    public static File saveAvatarToTempFolder(Context context, Bitmap bitmapImage) {
        FileOutputStream fos = null;
        File destination = null;
        try {

            File dir = context.getCacheDir();
            destination = File.createTempFile("avatar", ".jpg", dir);
            fos = new FileOutputStream(destination);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return destination;

    }

    /**
     * Stores keys and values as parallel arrays under key + "_keys" and key + "_vals", in the
     * array's index order.
     */
    public static void writeSparceBooleanArrayToBundle(Bundle b, SparseBooleanArray ba, String key) {
        int[] keys = new int[ba.size()];
        boolean[] vals = new boolean[ba.size()];
        for (int j = 0; j < keys.length; j++) {
            keys[j] = ba.keyAt(j);
            vals[j] = ba.valueAt(j);
        }
        b.putIntArray(key + "_keys", keys);
        b.putBooleanArray(key + "_vals", vals);
    }

    /**
     * Expects both arrays stored under the same key by writeSparceBooleanArrayToBundle, of equal
     * length.
     */
    public static SparseBooleanArray readSparceBooleanArrayToBundle(Bundle b, String key) {
        int[] keys = b.getIntArray(key + "_keys");
        boolean[] vals = b.getBooleanArray(key + "_vals");
        SparseBooleanArray sp = new SparseBooleanArray(keys.length);
        for (int i = 0; i < keys.length; i++) {
            sp.put(keys[i], vals[i]);
        }
        return sp;
    }

    public static void collapse(final View v) {
        ViewUtils.collapse(v, 1f);
    }


    /**
     * Pass a float factor such as 1f; an int argument selects collapse(View, int) instead. A null
     * or GONE view is only logged with a printed stack trace. Duration in ms equals the height in
     * dp: 300 px at density 2 gives 150 ms, and a factor of 0.5 makes it 75 ms. The height ends at
     * 0 and visibility is left unchanged.
     */
    public static void collapse(final View v, float timeCoeff) {
        if (v == null || v.getVisibility() == View.GONE) {
            Timber.d("View was null or gone!");
            new IllegalArgumentException().printStackTrace();
        } else {
            final int initialHeight = v.getMeasuredHeight();

            DropDownAnim a = new DropDownAnim(v, initialHeight, false);
            long duration = (long) (initialHeight / v.getContext().getResources().getDisplayMetrics().density);
            a.setDuration((long) (duration * timeCoeff));
            v.startAnimation(a);
        }
    }

    /**
     * Scales the layout height between 0 and targetHeight by interpolated time: for targetHeight
     * 200 at time 0.25 it gives 50 when expanding and 150 when collapsing.
     */
    public static class DropDownAnim extends Animation {
        private final View view;
        private final int targetHeight;
        private final boolean down;

        /**
         * @param view         to be animated
         * @param targetHeight to animate to
         * @param down         true to expand, false to collapse
         */
        public DropDownAnim(View view, int targetHeight, boolean down) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.down = down;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            if (down) {
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = (int) (targetHeight * (1 - interpolatedTime));
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Passes -3 as finalHeight, so the height the animation reaches is kept.
     */
    public static void expand(final View v) {
        expand(v, null, -3);
    }

    /**
     * Measures the natural height using the fixed layout width, or the parent's width, exact for
     * MATCH_PARENT and as an upper bound otherwise, with unbounded height. The view is made
     * VISIBLE and grown from its current height at 1 dp per ms; progressListener, if given,
     * receives each interpolated time. A finalHeight other than -3, such as WRAP_CONTENT, is
     * applied 100 ms after the duration.
     */
    public static void expand(final View v, final AnimationProgressListener progressListener, final int finalHeight) {
        if (v == null) {
            Timber.d("View was null");
            new IllegalArgumentException().printStackTrace();
        } else {

            int lpWidth = v.getLayoutParams().width;
            int widthSpec = lpWidth >= 0
                    ? View.MeasureSpec.makeMeasureSpec(lpWidth, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(),
                    lpWidth == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targtetHeight = v.getMeasuredHeight();
            // Changing the layout height does not change getHeight, which the next line still
            // reads from the last layout.
            if (v.getHeight() == 0) {
                v.getLayoutParams().height = 1;
            }
            final int initialHeight = v.getHeight();

            v.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                int newH = initialHeight;

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Linear growth: from 0 to a measured 300 px, time 0.5 gives 150 and time 1
                    // gives exactly the measured height.
                    newH = (int) (initialHeight + (targtetHeight - initialHeight) * interpolatedTime);
                    v.getLayoutParams().height = interpolatedTime == 1 ? targtetHeight : newH;
                    if (interpolatedTime == 1 && targtetHeight != -3) {
                        v.getLayoutParams().height = targtetHeight;
                    }
                    v.requestLayout();
                    if (progressListener != null) {
                        progressListener.onTransformation(interpolatedTime);
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // -3 means: keep the height reached by the animation
                    if (finalHeight != -3) {
                        v.getLayoutParams().height = finalHeight;
                        v.requestLayout();
                    }
                }
            }, a.getDuration() + 100);
            v.startAnimation(a);
        }
    }

    /**
     * анимация сворачивания-разворачвиания на опред высоту
     */
    public static void collapse(final View v, final int desiredHeight) {
        // Moves from the measured height to desiredHeight: from 400 to 100, time 0.5 gives 400 -
        // 150 = 250. A desiredHeight of 0 sets GONE on the last frame instead of height 0, and the
        // delayed step 200 ms after the duration sets GONE again.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (desiredHeight == 0 && interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) ((initialHeight - desiredHeight) * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (desiredHeight == 0) {
                    v.setVisibility(View.GONE);
                }
            }
        }, a.getDuration() + 200);
        v.startAnimation(a);
    }

    /**
     * Mutates and returns the drawable passed in rather than a copy.
     */
    public static Drawable convertToGrayscale(Drawable drawable) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);

        return drawable;
    }

    // Source of ids for generateViewId(); values suitable for View#setId(int)
    // that do not collide with ids generated at build time by aapt for R.id.
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * The compareAndSet loop retries when another thread moved the counter first, so concurrent
     * callers get distinct values until the wrap; the value before the increment is returned, so
     * the first call gives 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    /**
     * The Context overload is used below API 23, where the single-argument one is unavailable.
     */
    public static void setTextAppearance(TextView tv, @StyleRes int appearance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv.setTextAppearance(tv.getContext(), appearance);
        } else {
            tv.setTextAppearance(appearance);
        }
    }


    public interface AnimationProgressListener {
        void onTransformation(float interpolatedTime);
    }

    /**
     * Colors every item title black with a span, then shows the popup. Reflection reads
     * PopupMenu's private mPopup and that helper's own mPopup list popup, sets its width to 170 dp
     * and shows it again so the width applies. If a field or method is missing or a call fails,
     * the popup is shown again and a warning is logged.
     */
    public static void showAndstylePopupMenu(PopupMenu popup) {

        for (int i = 0; i < popup.getMenu().size(); i++) {
            SpannableString s = new SpannableString(popup.getMenu().getItem(i).getTitle());
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            popup.getMenu().getItem(i).setTitle(s);
        }

        popup.show();

        try {
            Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            Field mPopupList = menuPopupHelper.getClass().getDeclaredField("mPopup");
            mPopupList.setAccessible(true);
            Object mListPopup = mPopupList.get(menuPopupHelper);

            Class[] argTypes = new Class[]{int.class};

            Class listPopupClass = mListPopup.getClass();
            if (listPopupClass != null) {
                int newWidth = dpToPx(170);
                Method setWidth = listPopupClass.getDeclaredMethod("setWidth", argTypes);
                setWidth.invoke(mListPopup, newWidth);

                Method show = listPopupClass.getDeclaredMethod("show");
                show.invoke(mListPopup);
            }
        } catch (Exception e) {
            popup.show();
            Timber.w(e, "Unable to force offset");
        }
    }

}
