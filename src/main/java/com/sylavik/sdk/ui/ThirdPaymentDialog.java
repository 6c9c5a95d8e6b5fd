/*
 * Dialog offering two payment routes and a close icon. The Google Play route reads a pending
 * purchase's fields from the "UpgradeAppBillingCache" preferences and passes them all to
 * InAppBillingManager.buy. The other route opens EntranceActivity in browser mode on the recharge
 * page. Each button dismisses the dialog before acting, and a touch outside also cancels it.
 */
package com.sylavik.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.api.IntentType;
import com.sylavik.sdk.inappbilling.InAppBillingManager;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.WebViewUtil;

public class ThirdPaymentDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView ivClose;
    private View layoutGp, layoutUjoy;

    public ThirdPaymentDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        initView();
        // A touch outside the dialog closes it without choosing a route.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivClose)) {
            dismiss();
        } else if (v.equals(layoutGp)) {// 进行GP支付
            dismiss();
            SharedPreferences preference = mContext.getSharedPreferences(
                    "UpgradeAppBillingCache", Context.MODE_PRIVATE);
            // Every value is read with a default, so a missing key gives the default here instead
            // of throwing. For example, requestCode falls back to 1.
            String productId = preference.getString("productId", "");
            int requestCode = preference.getInt("requestCode", 1);
            String price = preference.getString("price", "");
            String serverId = preference.getString("serverId", "");
            String roleName = preference.getString("roleName", "");
            String roleLevel = preference.getString("roleLevel", "");
            String numofCoins = preference.getString("numofCoins", "");
            String outOrderId = preference.getString("outOrderId", "");
            String remark = preference.getString("remark", "");
            String roleId = preference.getString("roleId", "");
            preference.edit().commit();
            // The ten cached values are passed in the order buy declares them, so they must stay
            // in this order.
            InAppBillingManager.getInstance().buy(productId, requestCode,
                    price, serverId, roleName, roleLevel, numofCoins,
                    outOrderId, remark, roleId);
        } else if (v.equals(layoutUjoy)) {// 进行ujoy充值
            dismiss();
            // The recharge page is reached through EntranceActivity in browser mode, with
            // WebType.RECHARGE choosing the page.
            Intent intent = new Intent(mContext, EntranceActivity.class);
            intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
            intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.RECHARGE);
            mContext.startActivity(intent);
        }
    }

    private void initView() {
        // The layout is inflated without a parent and set as the content, and the three views are
        // then found inside it.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.ujoy_dialog_thirdpayment, null);
        setContentView(view);

        ivClose = (ImageView) view.findViewById(R.id.ivClose);
        layoutGp = view.findViewById(R.id.layoutGp);
        layoutUjoy = view.findViewById(R.id.layoutUjoy);

        ivClose.setOnClickListener(this);
        layoutGp.setOnClickListener(this);
        layoutUjoy.setOnClickListener(this);
    }

}
