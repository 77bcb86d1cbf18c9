// Stand-in for SimpleCropView's CropImageView: shows a picked image, rotates it, crops its centred square.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import unnamed.CropCallback;
import unnamed.CropRequest;

public class CropImageView extends ImageView {

    /**
     * Only CIRCLE_SQUARE exists here; SimpleCropView's CropMode also offers modes such as FREE,
     * SQUARE and CIRCLE that change the frame's shape.
     */
    public enum CropMode { CIRCLE_SQUARE }

    public enum RotateDegrees {
        /**
         * Only two rotations are defined here, whereas SimpleCropView's RotateDegrees also has 180
         * and 270 degree values in both directions.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /** Longest side a picked image is decoded at. */
    private static final int MAX_SIDE = 2048;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shade = new Path();
    private volatile Bitmap image;
    private CropRequest loading;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** CIRCLE_SQUARE, the only mode, is always drawn. */
    public void setCropMode(CropMode mode) {
    }

    /** Decodes the image off the main thread, shows it, then calls the request's callback. */
    public CropRequest load(final Uri uri) {
        final CropRequest request = new CropRequest();
        final Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        loading = request;
        invalidate();
        new Thread(() -> {
            Bitmap bitmap = null;
            Throwable error = null;
            try {
                bitmap = decode(context, uri);
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            final Bitmap result = bitmap;
            final Throwable failure = error;
            main.post(() -> {
                if (loading == request) {
                    loading = null;
                }
                if (result != null) {
                    setImageBitmap(result);
                }
                invalidate();
                CropCallback callback = request.getCallback();
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    callback.onSuccess();
                } else {
                    callback.onError(failure);
                }
            });
        }, "crop-load").start();
        return request;
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void rotateImage(RotateDegrees degrees) {
        Bitmap current = image;
        if (current == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true));
    }

    /** The centred square of the image as it is rotated now; null before an image is shown. */
    public Bitmap getCroppedBitmap() {
        Bitmap current = image;
        if (current == null) {
            return null;
        }
        // The frame is always the centred square of the whole image, and no touch handling moves
        // it; in SimpleCropView the user drags and resizes the frame before cropping.
        int side = Math.min(current.getWidth(), current.getHeight());
        return Bitmap.createBitmap(current, (current.getWidth() - side) / 2, (current.getHeight() - side) / 2, side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap current = image;
        if (current != null && loading == null) {
            // The crop frame: the centred square with its circle, the rest shaded.
            RectF shown = new RectF(0, 0, current.getWidth(), current.getHeight());
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
            float half = Math.min(shown.width(), shown.height()) / 2f;
            float cx = shown.centerX(), cy = shown.centerY();
            shade.reset();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(shown, Path.Direction.CW);
            shade.addCircle(cx, cy, half, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawPath(shade, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        } else if (loading != null && loading.isShowProgress()) {
            // A turning arc while the image loads.
            float r = 24 * getResources().getDisplayMetrics().density;
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 6);
            paint.setColor(Color.WHITE);
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, (SystemClock.uptimeMillis() / 3) % 360, 270, false, paint);
            postInvalidateOnAnimation();
        }
    }
}
