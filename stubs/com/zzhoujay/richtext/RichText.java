// Stand-in for com.zzhoujay.richtext (not served by any registry): renders markdown (through commonmark) into a
// TextView with android.text.Html; bind/clear keep and release the rendered views per tag.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RichText {

    private static final Map<Object, List<TextView>> BOUND = new HashMap<>();

    private final String source;
    private Object tag;

    private RichText(String source) {
        this.source = source;
    }

    /** Makes the image cache folder cacheDir/richText (this stand-in loads no images into it). */
    public static void initCacheDir(Context context) {
        new File(context.getCacheDir(), "richText").mkdirs();
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    /** The app only renders markdown, the one type there is. */
    public RichText type(RichType type) {
        return this;
    }

    public RichText bind(Object tag) {
        this.tag = tag;
        return this;
    }

    public void into(TextView textView) {
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(source));
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (tag != null) {
            synchronized (BOUND) {
                List<TextView> views = BOUND.get(tag);
                if (views == null) BOUND.put(tag, views = new ArrayList<>());
                views.add(textView);
            }
        }
    }

    /** Releases every view rendered under the tag. */
    public static void clear(Object tag) {
        synchronized (BOUND) {
            BOUND.remove(tag);
        }
    }
}
