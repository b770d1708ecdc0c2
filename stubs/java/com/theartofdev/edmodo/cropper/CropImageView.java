// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper), not served by the registry:
// only the members this app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image with a movable, resizable crop frame. Drag inside the frame to move it, drag a
 * corner to resize it.
 */
public class CropImageView extends View {

    private static final int MAX_DECODE_SIZE = 2048;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private Bitmap bitmap;
    /** Crop window in bitmap coordinates. */
    private final RectF cropRect = new RectF();
    private int pendingRotation;

    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    private int dragCorner = -1; // 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom, 4 move
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return decode(uri);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result == null) {
                    return;
                }
                bitmap = result;
                cropRect.set(0, 0, result.getWidth(), result.getHeight());
                cropRect.inset(result.getWidth() * 0.1f, result.getHeight() * 0.1f);
                int rotation = pendingRotation;
                pendingRotation = 0;
                if (rotation != 0) {
                    rotateImage(rotation);
                }
                invalidate();
            }
        }.execute();
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContext().getContentResolver().openInputStream(uri);
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (decoded == null) {
            return null;
        }
        int degrees = 0;
        if ("file".equals(uri.getScheme())) {
            int orientation = new ExifInterface(uri.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        }
        if (degrees == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    /**
     * Rotates the image and the crop window by the given degrees (a multiple of 90).
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            pendingRotation += degrees;
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        matrix.mapRect(cropRect);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * Writes the crop window, scaled down to fit reqWidth x reqHeight, to the file as JPEG.
     */
    public boolean saveCroppedImageToFile(File file, int reqWidth, int reqHeight) throws IOException {
        if (bitmap == null) {
            return false;
        }
        int x = Math.max(0, Math.round(cropRect.left));
        int y = Math.max(0, Math.round(cropRect.top));
        int w = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width()));
        int h = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height()));
        if (w <= 0 || h <= 0) {
            return false;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
        float factor = Math.min(1f, Math.min((float) reqWidth / w, (float) reqHeight / h));
        if (factor < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * factor)),
                    Math.max(1, Math.round(h * factor)), true);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    private void updateScale() {
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateScale();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF frame = new RectF(cropRect);
        matrix.mapRect(frame);
        float right = offsetX + bitmap.getWidth() * scale;
        float bottom = offsetY + bitmap.getHeight() * scale;
        canvas.drawRect(offsetX, offsetY, right, frame.top, dimPaint);
        canvas.drawRect(offsetX, frame.bottom, right, bottom, dimPaint);
        canvas.drawRect(offsetX, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
        float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.right, frame.bottom,
                frame.left, frame.bottom};
        for (int i = 0; i < corners.length; i += 2) {
            canvas.drawCircle(corners[i], corners[i + 1], handleRadius / 3, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateScale();
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = findCorner(x, y, handleRadius / scale);
                lastX = x;
                lastY = y;
                return dragCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                return true;
            default:
                return true;
        }
    }

    private int findCorner(float x, float y, float radius) {
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top, cropRect.right,
                cropRect.bottom, cropRect.left, cropRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i * 2]) <= radius && Math.abs(y - corners[i * 2 + 1]) <= radius) {
                return i;
            }
        }
        return cropRect.contains(x, y) ? 4 : -1;
    }

    private void drag(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float min = 3 * handleRadius / scale;
        RectF r = cropRect;
        if (dragCorner == 4) {
            dx = Math.max(-r.left, Math.min(width - r.right, dx));
            dy = Math.max(-r.top, Math.min(height - r.bottom, dy));
            r.offset(dx, dy);
            return;
        }
        if (dragCorner == 0 || dragCorner == 3) {
            r.left = Math.max(0, Math.min(r.right - min, r.left + dx));
        } else {
            r.right = Math.min(width, Math.max(r.left + min, r.right + dx));
        }
        if (dragCorner == 0 || dragCorner == 1) {
            r.top = Math.max(0, Math.min(r.bottom - min, r.top + dy));
        } else {
            r.bottom = Math.min(height, Math.max(r.top + min, r.bottom + dy));
        }
    }
}
