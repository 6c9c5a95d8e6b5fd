/*
 * Sign-out confirmation dialog. Cancel only closes it. Confirm closes it, logs out of Facebook
 * through TmacFB, clears the login account and resets user data, turns off auto login in
 * preferences, and then calls the registered logout callback with null, so listeners run after the
 * state is cleared.
 */
package com.sylavik.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.utils.TmacFB;

public class LogoutDialog extends Dialog implements View.OnClickListener{
	
	private Context mContext;
	private TextView tvCancel;
	private TextView tvConfirm;

	public LogoutDialog(Context context) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		initView();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(tvCancel)){
			dismiss();
		}else if(v.equals(tvConfirm)){
			dismiss();
			// 退出Facebook
			TmacFB.getInstance().logoutByFB();
			UserInformation.getInstance().setLoginAccount(null);
			UserInformation.getInstance().initUserInformation();
			SharedPreferencesHelper.getInstance().setAutoLoginFlag(mContext, false);
			// The callback is looked up at click time, so it must already be set on
			// UjoyCallbackInstance when Confirm is pressed.
			UjoyCallbackInstance.getInstance().getLogoutCallBack()
							.callback(null);
		}
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.ujoy_dialog_logout, null);
		setContentView(view);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		
		tvCancel.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

}
