/*
 * Produces Bitmaps from several sources: an HTTP URL, a Base64 string, a resource id or file path,
 * a Drawable, or by drawing a View. It also encodes Bitmaps to PNG or JPEG bytes. The view and URL
 * methods are reached through a lazily created singleton, and the encoding helpers are static.
 * Both compression helpers lower JPEG quality step by step until the output fits a limit measured
 * in kilobytes of 1024 bytes.
 */
package cn.galrafen.cmaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class BitmapUtils {

    /**
     * Created on the first getInstance call and read outside the lock by the first check.
     */
    private static BitmapUtils instance = null;

    private BitmapUtils() {
    }

    /**
     * The lock is taken only while instance is still null. The second check stops two threads that
     * both passed the first check from each creating an object.
     */
    public static BitmapUtils getInstance() {
        if (instance == null) {
            synchronized (BitmapUtils.class) {
                if (instance == null)
                    instance = new BitmapUtils();
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty URL, a malformed URL, an I/O failure, or data BitmapFactory cannot
     * decode. The request runs on the calling thread.
     */
    public Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap decodeGroupViewAsBitmap(ViewGroup viewGroup) {
        if (viewGroup == null) {
            //对于空布局直接生成一个空图片
            return Bitmap.createBitmap(560, 560, Bitmap.Config.ARGB_8888);
        }

        //取整个viewGroup的“长”为图片的“长”
        int width = viewGroup.getWidth();
        //选取viewGroup内布局最高的部分的高度作为图片的高度
        int height = 0;
        // The bitmap height is that of the tallest direct child, not the view group's own height.
        // For example, children 120, 300 and 80 px high give 300. The if/else works as a running
        // maximum.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (height == 0) {
                height = viewGroup.getChildAt(i).getHeight();
            } else {
                height = Math.max(height, viewGroup.getChildAt(i).getHeight());
            }
        }
        // Bitmap.createBitmap throws if width or height is zero, so the group must be laid out and
        // have at least one child of nonzero height.
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        viewGroup.draw(c);

        return returnedBitmap;
    }

    public Bitmap decodeViewAsBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view take its natural size whatever its parent. It is then
        // laid out at the origin, and the drawing cache is copied into a new bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    //获取view指定位置的指定大小的截图
    public Bitmap decodeViewAsBitmap(View view, Rect rect) {
        // Width and height are computed before the origin is clamped. Example: rect (-10, 0, 90,
        // 50) on an 80 px wide view gives width 100, left 0, then width clipped to 80. The passed
        // rect is modified in place.
        int rectWidth = rect.right - rect.left;
        int rectHeight = rect.bottom - rect.top;

        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }

        if (rect.left + rectWidth > view.getWidth()) {
            rectWidth = view.getWidth() - rect.left;
        }
        if (rect.top + rectHeight > view.getHeight()) {
            rectHeight = view.getHeight() - rect.top;
        }
        // Null means the rect lies wholly outside the view.
        if (rectWidth <= 0 || rectHeight <= 0) {
            return null;
        }
        Bitmap bitmapdraw = loadBitmapFromView(view);
        return Bitmap.createBitmap(bitmapdraw, rect.left, rect.top, rectWidth, rectHeight);
    }


    //view转截图
    public Bitmap loadBitmapFromView(View v) {
        // Draws the view at its current laid-out size, so the view must already have nonzero width
        // and height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    //string to bitmap
    public static Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Invalid Base64 throws IllegalArgumentException, which is caught below and leaves
            // null. Bytes that are not an image also give null from decodeByteArray.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //bitmap to byte
    public static byte[] bitmapToByte(Bitmap bitmap) {
        //以字节形式输出
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //转换
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    //drawable转为bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Works only when the drawable is a BitmapDrawable; any other type throws
        // ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        return bitmapDrawable.getBitmap();
    }

    public static byte[] bitmap2BytesWithCompress(Bitmap bm,int maxkb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first attempt is lossless PNG. While it exceeds maxkb, the loop switches to JPEG at
        // quality 100, 90, …, 10, then 8, 6, 4, 2, 0, and stops after encoding at 0. The size test
        // uses whole kilobytes, so 2047 bytes counts as 1.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;

        while (baos.toByteArray().length / 1024 >maxkb) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            //质量已降到最低，不再继续压缩
            if (options <= 0) break;
            if(options<=10) options=options-2;else
            options = options-10;

        }

        return baos.toByteArray();
    }

    public static Bitmap compressBitmap(Bitmap bmp, float kb) {
        // The input is returned unchanged when it is null or already within kb at JPEG quality
        // 100.
        if (bmp == null || getSizeOfBitmap(bmp) <= kb)
            return bmp;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality drops by 4 per pass through 96, 92, …, 4. When it reaches 0 the loop exits
        // without encoding again, so the quality-4 output is kept.
        while (baos.toByteArray().length / 1024f > kb) {
            options -= 4;
            if (options <= 0) {
                break;
            }
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // Decoding the JPEG bytes yields a new bitmap with the same pixel dimensions.
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
    }

    /**
     * Returns whole kilobytes of the JPEG-100 encoding, truncated, not the bitmap's size in
     * memory.
     */
    private static long getSizeOfBitmap(Bitmap bitmapOrg) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return bytes.length / 1024L;
    }

    public static Bitmap getBitmapWithDiffType(Context context, Object strokeUri) {
        String image = String.valueOf(strokeUri);
        try {
            // The string form is first tried as a resource id. NumberFormatException sends other
            // values to the URL or file branches.
            return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(image));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if(image.startsWith("http")){
                try {
                    // For values starting with "http", Glide loads the full-size bitmap and get()
                    // blocks until it finishes or fails.
                    return Glide.with(context).load(strokeUri).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (ExecutionException | InterruptedException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            else{
                return BitmapFactory.decodeFile(String.valueOf(strokeUri));
            }
        }
    }
}
