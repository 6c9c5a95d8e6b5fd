/*
 * Two-button confirmation dialog that reuses the ujoy_dialog_logout layout and replaces its
 * content with upgrade text. Cancel only dismisses. Confirm dismisses and then opens
 * EntranceActivity in browser mode on the UPDATE web page.
 */
package com.sylavik.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.api.IntentType;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.WebViewUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;

    public UpdateDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(tvCancel)) {
            dismiss();
        } else if (v.equals(tvConfirm)) {// 打开更新页面
            dismiss();
            Intent intent = new Intent(mContext, EntranceActivity.class);
            intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
            intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.UPDATE);
            mContext.startActivity(intent);
        }
    }

    private void initView() {
        // The logout layout is reused here. Only the body text is changed, so the button labels
        // come from that layout.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.ujoy_dialog_logout, null);
        setContentView(view);

        tvContent = (TextView) view.findViewById(R.id.tvContent);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

        tvContent.setText(R.string.toast_upgrade_info);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

}
