// Stand-in for com.zzhoujay.richtext (not served by any registry): the kind of source RichText renders.
package com.zzhoujay.richtext;

public enum RichType {
    markdown
}
