/*
 * Fetches a tip for the current game as soon as it is built, and has no content until the request
 * answers. When the result is "1", init inflates the layout and initLocalData fills in the title,
 * the HTML body and both button labels. Any other result, or a network error, dismisses the
 * dialog, and an error also shows a toast. The check button leads to one of three things: the
 * store page for this app's package, falling back to the response URL when no store app handles
 * it; the response URL inside EntranceActivity's browser; or a plain dismiss when the URL is
 * empty.
 */
package com.sylavik.sdk.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.sylavik.sdk.R;
import com.sylavik.sdk.api.IntentType;
import com.sylavik.sdk.business.TipCallback;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.GsonRequest;
import com.sylavik.sdk.utils.RequestManager;
import com.sylavik.sdk.utils.WebViewUtil;

public class TipDialog extends Dialog {

    private Button btnCheck, btnClose;
    private TextView tvTitle, tvContent;
    private Context mContext;

    public TipDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        // The request is sent from the constructor, so it runs even if the caller never calls
        // show.
        sendGetTipRequest();
    }

    private void sendGetTipRequest() {
        // The game id is added straight onto the end of the tip path, with no separator or
        // encoding.
        String url = Constant.PHP_MOBILE_URL + Constant.PHP_TIP_URL
                + UserInformation.getInstance().getGameId();
        GsonRequest<TipCallback> request = new GsonRequest<TipCallback>(url,
                new TypeToken<TipCallback>() {
                }, new Response.Listener<TipCallback>() {

                    @Override
                    public void onResponse(TipCallback response) {
                        System.out.println(response.toString());
                        if (response.getResult().equals("1")) {
                            // init must run before initLocalData, because it is what assigns
                            // tvTitle, tvContent and the two buttons.
                            init();
                            initLocalData(response);
                        } else {
                            dismiss();
                        }
                    }

                    private void initLocalData(final TipCallback response) {
                        tvTitle.setText(response.getTitle());
                        // The content is read as HTML, so its markup shows as styled text rather
                        // than raw tags.
                        tvContent.setText(Html.fromHtml(response.getContent()));
                        btnClose.setText(response.getLeftBtnText());
                        btnCheck.setText(response.getRightBtnText());
                        // The listener is set only here, after the reply, so it can use this
                        // response's flags and URL.
                        btnCheck.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (response.isMarketUrl()) {
                                    // The store link is built from this app's own package name,
                                    // not from anything in the response.
                                    Uri uri = Uri.parse("market://details?id="
                                            + mContext.getPackageName());
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // 市场没安装，跳转
                                        intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(response.getUrl()));
                                        // If no app can open the market URI, the same intent is
                                        // rebuilt with the URL from the response.
                                        mContext.startActivity(intent);
                                    }
                                } else {
                                    // TextUtils.isEmpty is true for both null and an empty URL,
                                    // and either one just closes the dialog.
                                    if (TextUtils.isEmpty(response.getUrl())) {
                                        dismiss();
                                    } else {
                                        // The tip URL opens inside EntranceActivity as a CUSTOM
                                        // web page, passed in the "url" extra. The dialog stays
                                        // open.
                                        Intent intent = new Intent(mContext,
                                                EntranceActivity.class);
                                        intent.putExtra(Constant.INTENT_TYPE,
                                                IntentType.BROWERS_TYPE);
                                        intent.putExtra(Constant.WEB_TYPE,
                                                WebViewUtil.WebType.CUSTOM);
                                        intent.putExtra("url",
                                                response.getUrl());
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error:" + error);
                        // On a network error the dialog is dismissed before the toast, so the user
                        // never sees an empty dialog.
                        dismiss();
                        CommonUtil.showToast(mContext, mContext
                                .getString(R.string.network_error_notice));
                    }
                });
        RequestManager.addRequest(request, null);
    }

    private void init() {
        // The views are looked up before setContentView, which works because they are found in the
        // inflated view itself. A touch outside does not close this dialog.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.ujoy_dialog_tip, null);
        initView(view);
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        btnClose = (Button) view.findViewById(R.id.btnClose);
        btnCheck = (Button) view.findViewById(R.id.btnCheck);
        // Only the close button's listener is set here, since the check button's action depends on
        // the response.
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
