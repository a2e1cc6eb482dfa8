/*
 * Keeps one pending request's settings (crop, compress, limit, capture target) in fields, starts
 * the system picker or camera, and on the matching result turns each returned image into a local
 * file, processes it and reports through one listener call. The settings must be set before the
 * pick or capture call, since process reads them when the result arrives, and they survive
 * activity recreation only if the host forwards onSaveInstanceState and onCreate.
 */
package cn.galrafen.imagepicklibrary.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.galrafen.imagepicklibrary.model.CompressConfig;
import cn.galrafen.imagepicklibrary.model.CropOptions;
import cn.galrafen.imagepicklibrary.model.TImage;
import cn.galrafen.imagepicklibrary.model.TResult;
import cn.galrafen.imagepicklibrary.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the album or captures one with the camera for an activity, then crops
 * (centred, to the requested aspect) and compresses them in-process and hands the result files to
 * the listener. The activity forwards its results here through {@link #onActivityResult}.
 */
public class TakePhoto {

    /**
     * Implemented by the host activity, which also hands out its TakePhoto through getTakePhoto;
     * only the three take methods are called from here.
     */
    public interface TakeResultListener {
        TakePhoto getTakePhoto();

        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    /**
     * Only results with these request codes are handled; onActivityResult returns at once for any
     * other, so the host's own request codes must differ.
     */
    private static final int REQUEST_PICK = 1901;
    private static final int REQUEST_CAPTURE = 1902;

    private final Activity activity;
    private final TakeResultListener listener;
    /**
     * These five fields describe the current request and are the ones written by
     * onSaveInstanceState; limit starts at 1 and pick never stores less.
     */
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;
    private CropOptions cropOptions;
    private Uri captureUri;
    private int limit = 1;

    public TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Compress every result to the config's limits. The flag asks for a progress dialog; the work
     * here is done at once on the calling thread, so none is shown.
     */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    public void onPickMultiple(int limit) {
        pick(limit, null);
    }

    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        pick(limit, options);
    }

    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri, null);
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        capture(outPutUri, options);
    }

    private void pick(int limit, CropOptions options) {
        // A limit of 0 or below becomes 1. Above 1 the multi-select content picker is used;
        // otherwise the single-image picker on the media store.
        this.limit = Math.max(limit, 1);
        this.cropOptions = options;
        Intent intent;
        if (this.limit > 1) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        start(intent, REQUEST_PICK);
    }

    private void capture(Uri outPutUri, CropOptions options) {
        // onActivityResult reads the photo from this saved Uri rather than from the result intent.
        this.captureUri = outPutUri;
        this.cropOptions = options;
        Uri target = outPutUri;
        // Only file Uris get their folder created; on Android 7 and later they are also wrapped in
        // a FileProvider content Uri, while other Uris go to the camera unchanged.
        if ("file".equals(outPutUri.getScheme())) {
            File file = new File(outPutUri.getPath());
            file.getParentFile().mkdirs();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // file:// Uris may not leave the app from Android 7 on.
                target = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            }
        }
        // The grant flags let the camera app write to a content Uri it does not own.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, target)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the intent, the listener gets takeFail with an empty result.
            listener.takeFail(new TResult(), e.getMessage());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        TResult result = new TResult();
        try {
            List<File> files = new ArrayList<>();
            if (requestCode == REQUEST_PICK) {
                List<Uri> uris = new ArrayList<>();
                // Several picks come as ClipData, cut at limit: choosing 5 with limit 3 keeps the
                // first 3. A single pick comes as the data Uri.
                if (data != null && data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount() && uris.size() < limit; i++) {
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data != null && data.getData() != null) {
                    uris.add(data.getData());
                }
                // Picked images are copied into the app cache so that process can overwrite them
                // without touching the originals.
                for (Uri uri : uris) {
                    files.add(copyToCache(uri));
                }
            } else if ("file".equals(captureUri.getScheme())) {
                // A file Uri capture is used in place, so processing rewrites the camera's output
                // file itself.
                files.add(new File(captureUri.getPath()));
            } else {
                files.add(copyToCache(captureUri));
            }
            // Only the first file is checked for existence and non-zero size; no files at all also
            // counts as a failure.
            if (files.isEmpty() || !files.get(0).isFile() || files.get(0).length() == 0) {
                throw new IOException("没有得到图片");
            }
            // Files are processed in order; if one throws, takeFail gets the result holding the
            // images added before it.
            for (File file : files) {
                process(file);
                result.addImage(new TImage(file.getAbsolutePath()));
            }
        } catch (Exception e) {
            listener.takeFail(result, e.getMessage() != null ? e.getMessage() : e.toString());
            return;
        }
        listener.takeSuccess(result);
    }

    private File copyToCache(Uri uri) throws IOException {
        String type = activity.getContentResolver().getType(uri);
        // PNG is detected from the MIME type, or from a .png path ending only when no type is
        // known; everything else is saved as .jpg, and that extension later picks the encoder in
        // process.
        boolean png = "image/png".equals(type) || (type == null && String.valueOf(uri.getPath()).toLowerCase().endsWith(".png"));
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        File file = new File(dir, System.nanoTime() + (png ? ".png" : ".jpg"));
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("无法读取 " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * Turns the image upright, crops and compresses it, writing the result over the file. A file
     * that needs none of this is left as it is.
     */
    private void process(File file) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decodes only the header to get the size without allocating pixels; a non-positive size
        // means the file is not a readable image.
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("不是图片");
        }
        int degrees = takePhotoOptions != null && takePhotoOptions.isCorrectImage() ? exifDegrees(file) : 0;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        CompressConfig compress = compressConfig;
        // Compression is needed when the file is larger than maxSize bytes or its longest side
        // exceeds maxPixel.
        boolean compressNeeded = compress != null && (file.length() > compress.getMaxSize() || longest > compress.getMaxPixel());
        // With no crop, no rotation and no compression needed, the file keeps its original bytes.
        if (cropOptions == null && degrees == 0 && !compressNeeded) {
            return;
        }
        int target = compress != null ? compress.getMaxPixel() : 4096;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Largest power-of-two sample that keeps the longest side at or above target: 4000 with
        // target 1000 goes 1, 2, 4 and stops because 4000/8 is 500, so it decodes at 1000.
        while (longest / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("图片解码失败");
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (cropOptions != null) {
            if (cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int cw = w;
                // Widest crop of the wanted aspect that fits: for 1000 x 800 at 1:1, ch is 1000,
                // too tall, so the crop becomes 800 x 800 starting at x 100, y 0. The long cast
                // keeps the product from overflowing int.
                int ch = (int) ((long) w * cropOptions.getAspectY() / cropOptions.getAspectX());
                if (ch > h) {
                    ch = h;
                    cw = (int) ((long) h * cropOptions.getAspectX() / cropOptions.getAspectY());
                }
                bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
            }
            if (cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
                // Scales down to fit outputX by outputY keeping proportions; fit never enlarges,
                // so a smaller crop stays as it is.
                bitmap = fit(bitmap, cropOptions.getOutputX(), cropOptions.getOutputY(), 1f);
            }
        }
        if (compress != null) {
            bitmap = fit(bitmap, compress.getMaxPixel(), compress.getMaxPixel(), 1f);
        }
        // The file extension chooses the format; PNG ignores the quality value.
        boolean png = file.getName().toLowerCase().endsWith(".png");
        int quality = 90;
        byte[] bytes = encode(bitmap, png, quality);
        // Until the bytes fit maxSize, JPEG first drops quality 90, 80 and so on down to 10, then
        // shrinks the bitmap to 80% per round; PNG only shrinks. It stops once either side is 16
        // pixels or less, even if still too large.
        while (compress != null && bytes.length > compress.getMaxSize() && bitmap.getWidth() > 16 && bitmap.getHeight() > 16) {
            if (!png && quality > 10) {
                quality -= 10;
            } else {
                bitmap = fit(bitmap, bitmap.getWidth(), bitmap.getHeight(), 0.8f);
            }
            bytes = encode(bitmap, png, quality);
        }
        // The final bytes replace the file's contents; its name and extension stay the same.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static Bitmap fit(Bitmap bitmap, int maxW, int maxH, float extra) {
        // scale is the smaller fit ratio capped at 1, times extra: 2000 x 1000 into 1000 x 1000
        // gives 0.5 and 1000 x 500; with the bitmap's own size and extra 0.8 it gives 80%. Sides
        // never drop below 1.
        float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight())) * extra;
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static byte[] encode(Bitmap bitmap, boolean png, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static int exifDegrees(File file) {
        try {
            // Only the three plain rotations are mapped; flipped or transposed orientations count
            // as upright.
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // No readable EXIF (e.g. a PNG): the image is taken as upright.
            return 0;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Restores the pending request after the activity was recreated; it must run before
        // onActivityResult so the crop, compress and capture settings are back in place.
        if (savedInstanceState != null) {
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("takephoto_compress");
            takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takephoto_options");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto_crop");
            captureUri = savedInstanceState.getParcelable("takephoto_capture_uri");
            limit = savedInstanceState.getInt("takephoto_limit", 1);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("takephoto_compress", compressConfig);
        outState.putSerializable("takephoto_options", takePhotoOptions);
        outState.putSerializable("takephoto_crop", cropOptions);
        outState.putParcelable("takephoto_capture_uri", captureUri);
        outState.putInt("takephoto_limit", limit);
    }
}
