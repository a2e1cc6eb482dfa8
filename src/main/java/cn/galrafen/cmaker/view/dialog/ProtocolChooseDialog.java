/*
 * Centered popup with two text links. Each link closes the popup and opens H5Activity on a bundled
 * HTML page from the app assets, passing the page address and a header title as extras.
 * BasePopupWindow calls onCreateContentView to inflate dialog_protocol_choose and wire up the
 * links.
 */
package cn.galrafen.cmaker.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.galrafen.cmaker.R;
import cn.galrafen.cmaker.ui.about.H5Activity;

import razerdp.basepopup.BasePopupWindow;

public class ProtocolChooseDialog extends BasePopupWindow {


    public ProtocolChooseDialog(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_protocol_choose);

        TextView tvUserProtocol = view.findViewById(R.id.tv_user_protocol);
        TextView tvPrivateProtocol = view.findViewById(R.id.tv_private_protocol);

        tvUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first so it is already closed when the page opens.
                dismiss();
                Intent intent = new Intent(getContext(), H5Activity.class);
                // H5Activity receives the asset page address under the "url" key and the header
                // text under the "title" key.
                intent.putExtra("url","file:///android_asset/web/user_protocol.html");
                intent.putExtra("title","用户服务协议");
                getContext().startActivity(intent);
            }
        });

        tvPrivateProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(getContext(), H5Activity.class);
                intent.putExtra("url","file:///android_asset/web/private_protocol.html");
                intent.putExtra("title","隐私政策");
                getContext().startActivity(intent);
            }
        });
        return view;
    }


}
