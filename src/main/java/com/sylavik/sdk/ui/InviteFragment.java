/*
 * Shows a friend-invite screen: it loads invitable friends through TmacFB into a list adapter,
 * fetches the invited count and gift tiers from the server, and lets the user open a Facebook
 * requests dialog for the friends ticked in the list. When the dialog returns a request, the
 * recipient ids it reports are joined with '|' and posted to the server, and the selection is
 * reset. The count response stores countOfInvited and giftList, then posts a message to the
 * handler, which fills the counter and the five gift labels; showGift reads the same two fields
 * when a gift image is tapped. Each network and Facebook callback returns early once the fragment
 * is detached.
 */
package com.sylavik.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.reflect.TypeToken;
import com.sylavik.sdk.R;
import com.sylavik.sdk.data.Friend;
import com.sylavik.sdk.data.GetGiftCBData;
import com.sylavik.sdk.data.Gift;
import com.sylavik.sdk.data.InviteFriendAdapter;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.FBUtil;
import com.sylavik.sdk.utils.GsonRequest;
import com.sylavik.sdk.utils.NormalRequest;
import com.sylavik.sdk.utils.RequestManager;
import com.sylavik.sdk.utils.TmacFB;
import com.sylavik.sdk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友页面
 * 
 */
public class InviteFragment extends Fragment implements View.OnClickListener {
    /**
     * Message code that the count response posts so the handler refreshes the invited number and
     * the gift labels.
     */
    private static final int WHAT_CHANGENUM = 0; // 改变界面；
    private InviteFriendAdapter mAdapter;// 可邀请的好友列表的adapter
    private ArrayList<Friend> inFriendList;// 可邀请好友列表
    /**
     * Message and title for the requests dialog, at index 0 and 1, filled by the friend-list
     * callback.
     */
    private ArrayList<String> inviteInfo;

    /**
     * Gift tiers from the count response; stays null until that response succeeds, which showGift
     * checks before reading it.
     */
    private List<Gift> giftList;
    private ListView lvFriends;
    private ImageView ivGift1, ivGift2, ivGift3, ivGift4, ivGift5, ivRule;// 礼物图片和规则图片
    private TextView tvHaveInvited, tvGift1, tvGift2, tvGift3, tvGift4, tvGift5, tvRule;// 已经邀请好友数和礼物规格
    private Button btnInvite;
    private CustomProgressDialog dialog;
    
    /**
     * Number of friends already invited as reported by the server; shown in the counter and passed
     * to each gift dialog.
     */
    private int countOfInvited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ujoy_fragment_invite, container, false);

        // Views, listeners and the progress dialog must exist before the two requests below start,
        // because both callbacks write into them.
        initView(view);
        initLocalData();
        // Loads invitable friends asynchronously; mFBCallback builds the adapter when they arrive.
        TmacFB.getInstance().getInviteFragmentByFB(getActivity(), true, "msg", "title", "www.baidu.com", mFBCallback);
        // Shows the progress dialog and asks the server for the invited count and gift list.
        sendInvitedNumRequest();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity; the gift images map to gift numbers 1 to 5, and the rule
        // image and rule text open the same dialog.
        if (v.equals(btnInvite)) {
            invite();
        } else if (v.equals(ivGift1)) {
            showGift(1);
        } else if (v.equals(ivGift2)) {
            showGift(2);
        } else if (v.equals(ivGift3)) {
            showGift(3);
        } else if (v.equals(ivGift4)) {
            showGift(4);
        } else if (v.equals(ivGift5)) {
            showGift(5);
        } else if (v.equals(ivRule) || v.equals(tvRule)) {
            showRuleDialog();
        }
    }

    /**
     * 初始化视图
     * @param view
     */
    private void initView(View view) {
        lvFriends = (ListView) view.findViewById(R.id.lvFriends);
        tvHaveInvited = (TextView) view.findViewById(R.id.tvHaveInvited);
        ivGift1 = (ImageView) view.findViewById(R.id.ivGift1);
        ivGift2 = (ImageView) view.findViewById(R.id.ivGift2);
        ivGift3 = (ImageView) view.findViewById(R.id.ivGift3);
        ivGift4 = (ImageView) view.findViewById(R.id.ivGift4);
        ivGift5 = (ImageView) view.findViewById(R.id.ivGift5);
        ivRule = (ImageView) view.findViewById(R.id.ivRule);
        tvRule = (TextView) view.findViewById(R.id.tvRule);
        tvGift1 = (TextView) view.findViewById(R.id.tvGift1);
        tvGift2 = (TextView) view.findViewById(R.id.tvGift2);
        tvGift3 = (TextView) view.findViewById(R.id.tvGift3);
        tvGift4 = (TextView) view.findViewById(R.id.tvGift4);
        tvGift5 = (TextView) view.findViewById(R.id.tvGift5);
        btnInvite = (Button) view.findViewById(R.id.btnInvite);
        dialog = new CustomProgressDialog(getActivity());

        ivGift1.setOnClickListener(this);
        ivGift2.setOnClickListener(this);
        ivGift3.setOnClickListener(this);
        ivGift4.setOnClickListener(this);
        ivGift5.setOnClickListener(this);
        ivRule.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        btnInvite.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initLocalData() {
    }

    /**
     * 邀请好友，获取选择的好友，然后将选择到的好友列表，传递给邀请服务。
     */

    private void invite() {
        // 好友列表加载成功前没有adapter，也就没有选中的好友
        if (mAdapter != null && !mAdapter.selectedList.isEmpty()) {
            // Builds a comma-separated id list for the dialog's to field; for friends with ids a
            // and b this gives "a,b," and then "a,b" once the trailing comma is dropped.
            StringBuffer buffer = new StringBuffer();
            for (Friend friend : mAdapter.selectedList) {
                buffer.append(friend.getTempId()).append(",");
            }
            // 移除最后一个逗号
            buffer.delete(buffer.length() - 1, buffer.length());
            // Passes the adapter's own selection list, so clearing it after a successful request
            // also clears the adapter's selection.
            inviteFriendById(buffer.toString(), mAdapter.selectedList);
        } else {

            // Reached both when nothing is ticked and when the friend list has not loaded yet.
            CommonUtil.showToast(getActivity(), getString(R.string.invite_friends_please));
        }

    }

    /**
     * 弹出facebook邀请请求对话框
     * 
     */
    private void inviteFriendById(final String ids, final List<Friend> selectedList) {
        // Message and title come from inviteInfo, so this depends on the friend-list callback
        // having run.
        Bundle bundle = new Bundle();
        bundle.putString("message", inviteInfo.get(0));
        bundle.putString("title", inviteInfo.get(1));
        bundle.putString("to", ids);
        // facebook 官方提供的实现接口

        WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(getActivity(), Session.getActiveSession(),
                bundle).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // A cancel exception means the user closed the dialog; any other error is reported
                // with the person-limit message.
                if (error != null) {
                    if (error instanceof FacebookOperationCanceledException) {
                        CommonUtil
                                .showToast(getActivity(), getString(R.string.invite_cancel));

                    } else {
                        CommonUtil
                                .showToast(getActivity(), getString(R.string.person_num_limit));

                    }

                } else {
                    // A completed dialog without a request id is treated the same as a cancel.
                    final String requestId = values.getString("request");
                    if (requestId != null) {
                        // Order matters: getFBid uses selectedList.size() to know how many to[i]
                        // entries to read, so it must run before updateDataSource clears that
                        // list.
                        getFBid(values, selectedList);
                        updateDataSource();

                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.invite_cancel));

                    }
                }

            }

            /**
             * 更新数据源
             */
            private void updateDataSource() {
                // selectedList is the adapter's selection list, so it is emptied first, then the
                // adapter's flags are reset and the list redrawn.
                selectedList.clear();
                mAdapter.resetSelected();
                mAdapter.notifyDataSetChanged();
            }
        }).build();

        requestsDialog.show();

    }

    /**
     * 获取邀请列表好友信息
     */
    private void getFBid(Bundle values, List<Friend> selectedList) {
        // Joins the recipient ids the dialog returned under keys to[0], to[1] and so on with '|';
        // for two selected friends this gives "id0|id1". The count comes from the selection, and a
        // key with no value appends the text null.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < selectedList.size(); i++) {
            buffer.append(values.getString("to[" + i + "]")).append("|");

        }
        // Drops the last '|'; invite only opens the dialog with a non-empty selection, so the
        // buffer has at least one separator here.
        buffer.delete(buffer.length() - 1, buffer.length());
        // Reports the invited recipients to the server.
        sendInviteRequest(buffer.toString());
    }

    /**
     * 显示礼物对话框
     */
    private void showGift(int giftNum) {
    	// Holds the required friend number, the current invited count and the gift name, in that
    	// order, for GiftDialog.
    	String[] giftInfo = new String[3];
    	// 礼物列表随邀请人数一起返回，返回前没有可显示的礼物
    	if (giftList == null) {
    		return;
    	}
        // Gift n uses giftList entry n-1 and drawable ujoy_gift n, so tapping the third image
        // shows entry 2; numbers outside 1 to 5 do nothing.
        switch (giftNum) {
        case 1:
        	Gift gift1 = giftList.get(0);
        	giftInfo[0] = gift1.getFriendNum();
        	giftInfo[1] = String.valueOf(countOfInvited);
        	giftInfo[2] = gift1.getGiftName();
            new GiftDialog(getActivity(), getResources().getDrawable(R.drawable.ujoy_gift1), giftInfo).show();

            break;
        case 2:
        	Gift gift2 = giftList.get(1);
        	giftInfo[0] = gift2.getFriendNum();
        	giftInfo[1] = String.valueOf(countOfInvited);
        	giftInfo[2] = gift2.getGiftName();
            new GiftDialog(getActivity(), getResources().getDrawable(R.drawable.ujoy_gift2), giftInfo).show();

            break;

        case 3:
        	Gift gift3 = giftList.get(2);
        	giftInfo[0] = gift3.getFriendNum();
        	giftInfo[1] = String.valueOf(countOfInvited);
        	giftInfo[2] = gift3.getGiftName();
            new GiftDialog(getActivity(), getResources().getDrawable(R.drawable.ujoy_gift3), giftInfo).show();

            break;

        case 4:
        	Gift gift4 = giftList.get(3);
        	giftInfo[0] = gift4.getFriendNum();
        	giftInfo[1] = String.valueOf(countOfInvited);
        	giftInfo[2] = gift4.getGiftName();
            new GiftDialog(getActivity(), getResources().getDrawable(R.drawable.ujoy_gift4), giftInfo).show();

            break;

        case 5:
        	Gift gift5 = giftList.get(4);
        	giftInfo[0] = gift5.getFriendNum();
        	giftInfo[1] = String.valueOf(countOfInvited);
        	giftInfo[2] = gift5.getGiftName();
            new GiftDialog(getActivity(), getResources().getDrawable(R.drawable.ujoy_gift5), giftInfo).show();

            break;

        default:
            break;
        }
    }

    /**
     * 显示规则对话框
     */
    private void showRuleDialog() {
        new RuleDialog(getActivity(), getString(R.string.dialog_rule)).show();

    }

    /**
     * Receives the invitable friends and invite texts from TmacFB; until successResponse runs,
     * mAdapter and inviteInfo stay null.
     */
    private FBUtil.FBCallback mFBCallback = new FBUtil.FBCallback() {

        @SuppressWarnings("unchecked")
        @Override
        public void successResponse(Map<String, Object> params) {
            // Callbacks can arrive after the fragment is detached, when getActivity returns null
            // and getString throws.
            if (!isAdded()) {
                return;
            }
            // The unchecked casts rely on the map holding an ArrayList of Friend under
            // inFriendList and an ArrayList of String under inviteInfo.
            inFriendList = (ArrayList<Friend>) params.get("inFriendList");
            inviteInfo = (ArrayList<String>) params.get("inviteInfo");

            // A new adapter per response; invite reads its selectedList.
            mAdapter = new InviteFriendAdapter(getActivity(), inFriendList);
            lvFriends.setAdapter(mAdapter);

        }

        @Override
        public void failResponse() {
            if (!isAdded()) {
                return;
            }
            CommonUtil.showToast(getActivity(), getString(R.string.get_invitable_friend_fail));

        }

    };

    /**
     * Posts the '|'-joined ids of invited friends together with the base parameters and reports
     * the outcome as a toast.
     */
    private void sendInviteRequest(String invitedfacebookId_list) {
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put(FBUtil.PARAM_INVITEDFACEBOOKID_LIST, invitedfacebookId_list);
        

        FBUtil.addBaseParams(getActivity(), params);
        String url = Constant.ACTIVITY_URL + Constant.ADDFBINVITE_URL;
        RequestManager.addRequest(new NormalRequest<String>(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // Success means a code field equal to KEY_RESPONSE_SUCCESS; otherwise the
                    // server's message field is shown. A missing code reads as 0 through optInt.
                    if (json.optInt("code") == FBUtil.KEY_RESPONSE_SUCCESS) {

                        CommonUtil.showToast(getActivity(),
                                getString(R.string.send_invite_request_success));
                    } else {
                        CommonUtil
                                .showToast(getActivity(), json.optString("message"));
                    }
                    // The progress dialog is dismissed both after a parsed response and after a
                    // parse failure, so it does not stay on screen.
                    dialog.dismissCPDialog();

                } catch (JSONException e) {
                    dialog.dismissCPDialog();
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.send_invite_request_fail));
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

                CommonUtil.showToast(getActivity(),
                        getString(R.string.send_invite_request_fail));

            }
        }), null);

    }

    /**
     * Asks for the invited count and gift list with only the base parameters; the response is
     * parsed by Gson into GetGiftCBData.
     */
    private void sendInvitedNumRequest() {
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
       

        FBUtil.addBaseParams(getActivity(), params);
        String url = Constant.ACTIVITY_URL + Constant.COUNTINVITENUM_URL;
        RequestManager.addRequest(new GsonRequest<GetGiftCBData>(url, new TypeToken<GetGiftCBData>() {
        }, params, new Response.Listener<GetGiftCBData>() {

            @Override
            public void onResponse(GetGiftCBData cbData) {
                if (!isAdded()) {
                    return;
                }
            	
                // Only a success code updates the fields and labels; on any other code giftList
                // keeps its previous value, null on first load, so gift taps do nothing or show
                // older data.
                if (cbData.getCode() == FBUtil.KEY_RESPONSE_SUCCESS) {
                	changeView(cbData);
                    CommonUtil.showToast(getActivity(),
                            getString(R.string.send_invitenum_request_success));
                } else {
                    CommonUtil.showToast(getActivity(), cbData.getMessage());
                }
                dialog.dismissCPDialog();
            }

            private void changeView(GetGiftCBData cbData) {
            	// Both fields are set before the message is posted, so the handler and showGift
            	// read the new values.
            	countOfInvited = cbData.getNum();
            	giftList = cbData.getGiftList();
            	Message msg = new Message();
            	msg.what = WHAT_CHANGENUM;
            	handler.sendMessage(msg);
			}
            
            
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                System.out.println("error:" + error);
                dialog.dismissCPDialog();

                CommonUtil.showToast(getActivity(),
                        getString(R.string.send_invitenum_request_fail));
            }
        }), null);
    }
    
    /**
     * Handler on the thread that creates the fragment; applies the stored count and gift numbers
     * to the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_CHANGENUM:
                // Reads the first five gifts, so the list from the server must hold at least five
                // entries; each label shows that gift's required friend number.
                tvHaveInvited.setText(String.valueOf(countOfInvited));
                
                tvGift1.setText(giftList.get(0).getFriendNum());
                
                tvGift2.setText(giftList.get(1).getFriendNum());
                
                tvGift3.setText(giftList.get(2).getFriendNum());
                
                tvGift4.setText(giftList.get(3).getFriendNum());
                
                tvGift5.setText(giftList.get(4).getFriendNum());
                break;
                
            default:
                break;
            }
        }
    };
}
