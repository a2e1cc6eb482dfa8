/*
 * Centered confirmation popup with a title, a message and either a single confirm button or a
 * confirm/cancel pair. Views are looked up in onCreateContentView and kept in fields that the
 * chained setters write to, so setMessage and the button-text setters work only after the content
 * view exists. Setting a cancel listener switches to the two-button row. Confirm clicks go to the
 * listener if one is set and otherwise just dismiss.
 */
package cn.galrafen.cmaker.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.utils.StringUtils;

import razerdp.basepopup.BasePopupWindow;

public class RemindDialog extends BasePopupWindow {


    /**
     * tvSure is the lone confirm button; tvSure_ is the confirm button inside llBtnContainer, next
     * to tvCancel.
     */
    private TextView tvSure,tvCancel,tvSure_;
    private TextView tvTitle,tvContent;
    private LinearLayout llBtnContainer;

    private OnSureClickListener onSureClickListener;
    private OnCancelClickListener onCancelClickListener;

    public interface OnSureClickListener{
        void onSureClicked(RemindDialog dialog);
    }

    public interface OnCancelClickListener{
        void onCancelClicked(RemindDialog dialog);
    }

    public RemindDialog(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_remind);
        tvTitle = view.findViewById(R.id.tv_content_title);
        tvContent = view.findViewById(R.id.tv_content01);
        llBtnContainer = view.findViewById(R.id.ll_btn);
        tvSure_ = view.findViewById(R.id.tv_sure_);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSure = view.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the popup closes itself; with one, the listener receives this
                // dialog and decides whether to dismiss it.
                if (onSureClickListener==null){
                    dismiss();
                }else{
                    onSureClickListener.onSureClicked(RemindDialog.this);
                }
            }
        });

        // Behaves exactly like the single confirm button, so either layout confirms the same way.
        tvSure_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSureClickListener==null){
                    dismiss();
                }else{
                    onSureClickListener.onSureClicked(RemindDialog.this);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cancel listener the cancel button does nothing; the row holding it is
                // only made visible by setOnCancelClickListener.
                if (onCancelClickListener!=null){
                    onCancelClickListener.onCancelClicked(RemindDialog.this);
                }
            }
        });
        return view;
    }

    public RemindDialog setMessage(String title,String content){
        if (StringUtils.isEmpty(title)){
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setText(title);
        }
        if (StringUtils.isEmpty(content)){
            tvTitle.setVisibility(View.GONE);
            tvContent.setText(title);
        }else{
            tvContent.setText(content);
        }
        return this;
    }

    /**
     * Both confirm buttons get the text because which one is visible depends on whether a cancel
     * listener has been set.
     */
    public RemindDialog setSureBtnText(String s){
        tvSure.setText(s);
        tvSure_.setText(s);
        return this;
    }

    public RemindDialog setCancelBtnText(String s){
        tvCancel.setText(s);
        return this;
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
    }

    public RemindDialog setOnSureClickListener(OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
        return this;
    }

    /**
     * Besides storing the listener, this shows llBtnContainer and hides the single tvSure; passing
     * null still switches the layout.
     */
    public RemindDialog setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
        llBtnContainer.setVisibility(View.VISIBLE);
        tvSure.setVisibility(View.GONE);
        return this;
    }
}
