// Stand-in for com.zzhoujay.richtext (not served by any registry): the kinds of source RichText renders.
package com.zzhoujay.richtext;

public enum RichType {
    html, markdown
}
