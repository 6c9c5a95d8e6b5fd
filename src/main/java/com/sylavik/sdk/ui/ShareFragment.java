/*
 * Shows five article images, a rule image with its label, and a share button, and sends every tap
 * to one click handler. Any article opens a GiftDialog with fixed gift values, and either rule
 * view opens a RuleDialog. The share button starts a share through TmacFB, and the result comes
 * back in mFBCallback. On success, sendShareOperationRequest shows the progress dialog created in
 * initView and posts an operator request. Each reply, parse failure or network error then
 * dismisses that same dialog and shows a toast.
 */
package com.sylavik.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylavik.sdk.R;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.FBUtil;
import com.sylavik.sdk.utils.NormalRequest;
import com.sylavik.sdk.utils.RequestManager;
import com.sylavik.sdk.utils.TmacFB;
import com.sylavik.sdk.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends Fragment implements View.OnClickListener {

    private ImageView ivArticle1, ivArticle2, ivArticle3, ivArticle4, ivArticle5;
    private ImageView ivRule;
    private TextView tvRule;
    private Button btnShare;
    
    private CustomProgressDialog dialog;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ujoy_fragment_share, container, false);
        initView(view);
        return view;
    }
    
    private void initView(View view) {
        ivArticle1 = (ImageView) view.findViewById(R.id.ivArticle1);
        ivArticle2 = (ImageView) view.findViewById(R.id.ivArticle2);
        ivArticle3 = (ImageView) view.findViewById(R.id.ivArticle3);
        ivArticle4 = (ImageView) view.findViewById(R.id.ivArticle4);
        ivArticle5 = (ImageView) view.findViewById(R.id.ivArticle5);
        ivRule = (ImageView) view.findViewById(R.id.ivRule);
        tvRule = (TextView) view.findViewById(R.id.tvRule);
        btnShare = (Button) view.findViewById(R.id.btnShare);
        
        // One progress dialog is made each time the view is created, and every share request
        // reuses it. That is why initView must run before a share can succeed.
        dialog = new CustomProgressDialog(getActivity());
        
        ivArticle1.setOnClickListener(this);
        ivArticle2.setOnClickListener(this);
        ivArticle3.setOnClickListener(this);
        ivArticle4.setOnClickListener(this);
        ivArticle5.setOnClickListener(this);
        ivRule.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All five articles are handled the same way, so which one was tapped has no effect on the
        // dialog shown.
        if (v.equals(ivArticle1) || v.equals(ivArticle2) || v.equals(ivArticle3) || v.equals(ivArticle4) || v.equals(ivArticle5)) {
            this.shareGiftDialog();
        }else if (v.equals(btnShare)) {
            this.share();
        }else if (v.equals(ivRule) || v.equals(tvRule)) {
            showRuleDialog();
        }
    }
    
    private void showRuleDialog() {
        new RuleDialog(getActivity(), getString(R.string.dialog_rule)).show();
    }
    
    private void shareGiftDialog() {
        // These values are fixed and do not depend on the article tapped. GiftDialog decides how
        // the three entries are used.
        String[] giftInfo = {"5", "100", "鑽石100個"};
        new GiftDialog(getActivity(), this.getResources().getDrawable(R.drawable.ujoy_article1_normal), giftInfo).show();
    }

    private void share() {
        // The share text and URLs are literal values. The call returns before the share finishes,
        // and the outcome arrives in mFBCallback.
        TmacFB.getInstance().fshareByFB(getActivity(), true, "厂家给的名字",
                "厂家给的标题", "厂家给的描述", "http://www.sharelink.example",
                "http://www.baidu.com/img/baidu_jgylogo3.gif?v=07311172.gif", mFBCallback);
    }
    
    /**
     * On success, the params map is ignored and only the server request is sent. On failure, the
     * fragment shows nothing and sends nothing.
     */
    private FBUtil.FBCallback mFBCallback = new FBUtil.FBCallback() {
        
        @Override
        public void successResponse(Map<String, Object> params) {
            sendShareOperationRequest();
        }
        
        @Override
        public void failResponse() {
            
        }
    };
    
    /**
     * The request body holds the share operator key plus whatever FBUtil.addBaseParams adds. The
     * URL is the activity base URL followed by the operator path.
     */
    private void sendShareOperationRequest() {
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put(FBUtil.PARAM_OPERATOR, FBUtil.KEY_SHARE_OPERATOR);
        FBUtil.addBaseParams(getActivity(), params);
        
        NormalRequest<String> request = new NormalRequest<String>(Constant.ACTIVITY_URL + Constant.CREATEFBOPERATOR_URL, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt gives 0 when there is no "code" key. The reply counts as success only
                    // when the code equals FBUtil.KEY_RESPONSE_SUCCESS.
                    if (json.optInt("code") == FBUtil.KEY_RESPONSE_SUCCESS) {
                        dialog.dismissCPDialog();
                        CommonUtil.showToast(getActivity(), getString(R.string.send_share_operation_request_success));
                    }else {
                        dialog.dismissCPDialog();
                        // On a non-success code, the user sees the server's own message rather
                        // than a local string.
                        CommonUtil.showToast(getActivity(), json.optString("message"));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is reported with the same failure text as a
                    // network error.
                    dialog.dismissCPDialog();
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.send_share_operation_request_fail));
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                System.out.println("error:" + error);
                dialog.dismissCPDialog();
                CommonUtil.showToast(getActivity(), getString(R.string.send_share_operation_request_fail));
            }
        });

        // Response and error handlers touch getActivity(), which returns null once the fragment is
        // detached, so they return at once when it is no longer added.
        RequestManager.addRequest(request, null);
    }
}
