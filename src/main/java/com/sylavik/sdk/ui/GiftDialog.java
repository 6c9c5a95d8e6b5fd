/*
 * A reward dialog that shows a drawable and three lines of text, spans the full display width, is
 * centered, and closes on a tap on its body, on its close button or outside it.
 */
package com.sylavik.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.sdk.R;

/**
 * 自定义奖励对话框.
 */
public class GiftDialog extends Dialog implements View.OnClickListener {
  
  private View dialogLayout;
  private ImageView ivGiftLogo;
  private TextView tvNumOfGift;
  private TextView tvNumOfInvite;
  private TextView tvGiftDetail;
  private Button btnCloseDialog;

  /**
   * 构造方法
   * @param context 上下文
   * @param logo 图片
   * @param giftInfo 奖励信息
   */
  public GiftDialog(Context context, Drawable logo, String[] giftInfo) {
    super(context, R.style.dialog_style);
    // The content must be set here so that initView's findViewById calls find the layout's views.
    setContentView(R.layout.ujoy_dialog_gift);
    
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // Sets the dialog width to the display's full width in pixels, overriding the style's width.
    params.width = getDeviceWidth(context);
    window.setAttributes(params);
    window.setGravity(Gravity.CENTER);
    
    initView(logo, giftInfo);
    setCanceledOnTouchOutside(true);
  }

  /**
   * 初始化控件
   *
   * @param logo 图片
   * @param giftInfo 奖励信息
   */
  private void initView(Drawable logo, String[] giftInfo) {
    dialogLayout = findViewById(R.id.dialogLayout);
    ivGiftLogo = (ImageView) findViewById(R.id.ivGiftLogo);
    tvNumOfGift = (TextView) findViewById(R.id.tvNumOfGift);
    tvNumOfInvite = (TextView) findViewById(R.id.tvNumOfInvite);
    tvGiftDetail = (TextView) findViewById(R.id.tvGiftDetail);
    btnCloseDialog = (Button) findViewById(R.id.btnCloseDialog);

    // The root layout is a click target too, so a tap anywhere on the dialog body that no child
    // handles closes it.
    dialogLayout.setOnClickListener(this);
    btnCloseDialog.setOnClickListener(this);

    ivGiftLogo.setImageDrawable(logo);
    
    // giftInfo needs at least three entries, shown in tvNumOfGift, tvNumOfInvite and tvGiftDetail
    // in that order; a shorter array throws ArrayIndexOutOfBoundsException.
    tvNumOfGift.setText(giftInfo[0]);
    tvNumOfInvite.setText(giftInfo[1]);
    tvGiftDetail.setText(giftInfo[2]);
  }

  /**
   * 点击响应事件
   *
   * @param v View
   */
  @Override
  public void onClick(View v) {
    if (v.equals(dialogLayout) || v.equals(btnCloseDialog)) {
      dismiss();
    }
  }

  /**
   * 获取设备宽度（px）
   *
   * @param context 上下文
   * @return 设备宽度
   */
  private int getDeviceWidth(Context context) {
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Reads the default display's width in pixels through the WindowManager system service.
    return manager.getDefaultDisplay().getWidth();
  }
  
}
