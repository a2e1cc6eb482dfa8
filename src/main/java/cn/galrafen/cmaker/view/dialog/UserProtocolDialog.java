/*
 * Centered consent popup that cannot be closed by touching outside or pressing back, so the user
 * has to press one of its buttons. Its text is the protocol_remind string with two clickable
 * ranges. Every button and link click is forwarded to a single OnOptionClickListener, which
 * receives this popup and decides what happens, including dismissal.
 */
package cn.galrafen.cmaker.view.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.galrafen.cmaker.R;

import razerdp.basepopup.BasePopupWindow;

public class UserProtocolDialog extends BasePopupWindow {
    private OnOptionClickListener onOptionClickListener;

    public UserProtocolDialog(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        setAllowDismissWhenTouchOutside(false);
        setBackPressEnable(false);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_user_protocol);
        Button sure = view.findViewById(R.id.tv_sure);
        Button cancel = view.findViewById(R.id.tv_exit);
        TextView protocol = view.findViewById(R.id.tv_protocol);

        // A transparent highlight hides the colored background that appears while a link is
        // pressed.
        protocol.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        SpannableString spannableString = new SpannableString(getContext().getString(R.string.protocol_remind));
        // The first link forwards to onServerClick; updateDrawState paints it in colorPrimary and
        // removes the default underline.
        ClickableSpan server = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (onOptionClickListener!=null){
                    onOptionClickListener.onServerClick(UserProtocolDialog.this);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan secret = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (onOptionClickListener!=null){
                    onOptionClickListener.onSecretClick(UserProtocolDialog.this);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        };
        // The offsets are fixed character positions in protocol_remind, so changing that string,
        // including any localized text of it, requires updating them; an end past the string
        // length makes setSpan throw.
        spannableString.setSpan(server,43,51, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(secret,52,58, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would never receive clicks.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());
        protocol.setText(spannableString);
        // Buttons do not dismiss the popup themselves; with no listener set, clicking them does
        // nothing.
        sure.setOnClickListener(v -> {
            if (onOptionClickListener!=null){
                onOptionClickListener.onSureClick(this);
            }
        });
        cancel.setOnClickListener(v -> {
            if (onOptionClickListener!=null){
                onOptionClickListener.onCancelClick(this);
            }
        });
        return view;
    }

    public UserProtocolDialog setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
        return this;
    }

    public interface OnOptionClickListener{
        void onSureClick(UserProtocolDialog popupWindow);
        void onCancelClick(UserProtocolDialog popupWindow);
        void onServerClick(UserProtocolDialog popupWindow);
        void onSecretClick(UserProtocolDialog popupWindow);
    }
}
