/*
 * A dialog whose only own behavior is filling one text view with the given rules and dismissing
 * itself on a click.
 */
package com.sylavik.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sylavik.sdk.R;

/**
 * 活动规则对话框：显示规则文字，点关闭、点外部或按返回键关闭
 */
public class RuleDialog extends Dialog implements View.OnClickListener {

	public RuleDialog(Context context, String ruleText) {
		super(context, R.style.dialog_style);
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.ujoy_dialog_rule);
		((TextView) findViewById(R.id.tvRule)).setText(ruleText);
		findViewById(R.id.btnClose).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// Only the close button has this listener, so any click that arrives here closes the
		// dialog.
		dismiss();
	}
}
