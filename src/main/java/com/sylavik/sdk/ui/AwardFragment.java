/*
 * Shows the player's claimable awards and runs the return and claim flows against the activity
 * server. onCreateView loads the list with sendGetAwardRequest, and its success listener stores
 * the result in mAwardList and posts WHAT_INITLIST, which chooses one of three panels and builds
 * the AwardAdapter. The adapter reports row taps through mCallback. A return posts a donate
 * request and then WHAT_UPDATERETURN. A claim first fetches a sign and timestamp for the order,
 * hands the award to the host's interaction callback, and, once mFBCallback gets a success code,
 * confirms with sendCancelOrderRequest, whose success posts WHAT_UPDATEINVITE to drop the award.
 * Every request shows and dismisses the single progress dialog made in initView, so initView must
 * run before any request.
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
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.sylavik.sdk.R;
import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.Award;
import com.sylavik.sdk.data.AwardAdapter;
import com.sylavik.sdk.data.GetAwardCBData;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.FBUtil;
import com.sylavik.sdk.utils.GsonRequest;
import com.sylavik.sdk.utils.NormalRequest;
import com.sylavik.sdk.utils.RequestManager;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的奖品
 * 
 */
public class AwardFragment extends Fragment implements View.OnClickListener{
	
	/* Handler 消息码 */
	private static final int WHAT_INITLIST = 0;
	/**
	 * Posted after the final claim request succeeds; msg.obj carries the claimed order id.
	 */
	private static final int WHAT_UPDATEINVITE = 1;
	/**
	 * Posted after a return succeeds; msg.obj carries the returned Award itself.
	 */
	private static final int WHAT_UPDATERETURN = 2;

	/**
	 * Three panels, of which changeLayout keeps exactly one visible.
	 */
	private View layout_noAward;
	private View layout_haveAward;
	private View layout_getAllAward;

	private ListView lvAward;
	private Button btnInvite;
	private Button btnRefresh;
	
	/**
	 * The adapter is rebuilt on each WHAT_INITLIST, so it is null until the first successful load.
	 */
	private AwardAdapter mAdapter;
	/**
	 * Replaced on each successful list load and shrunk as claims complete; it is null until the
	 * first successful response.
	 */
	private List<Award> mAwardList;
	
	/**
	 * Shared by all four requests: each one shows it and its listeners dismiss it on every handled
	 * outcome.
	 */
	private CustomProgressDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the load starts here, the list is fetched again each time the view is recreated.
		View view = inflater.inflate(R.layout.ujoy_fragment_award, container, false);
		initView(view);
		sendGetAwardRequest();
		return view;
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(View view){
		layout_noAward = view.findViewById(R.id.layout_noAward);
		layout_haveAward = view.findViewById(R.id.layout_haveAward);
		layout_getAllAward = view.findViewById(R.id.layout_getAllAward);
		lvAward = (ListView) view.findViewById(R.id.lvAward);
		btnInvite = (Button) view.findViewById(R.id.btnInvite);
		btnRefresh = (Button) view.findViewById(R.id.btnRefresh);		
		// Created here, where getActivity is available, because every request method calls
		// dialog.show().
		dialog = new CustomProgressDialog(getActivity());
		
		//注册事件
		btnInvite.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the two buttons; any other view is ignored.
		if(v.equals(btnInvite)){
			showInviteFragment();
		}else if(v.equals(btnRefresh)){
			sendGetAwardRequest();
		}
	}

	/**
	 * NOAWARD covers both an empty list and a failed load, HAVEAWARD a non-empty list, and
	 * GETALLAWARD the state after the last award has been claimed.
	 */
	enum LayoutType {
		NOAWARD, HAVEAWARD, GETALLAWARD
	}

	/**
	 * 改变界面显示
	 * 
	 * @param type
	 */
	private void changeLayout(LayoutType type) {
		switch (type) {
		case NOAWARD:
			layout_noAward.setVisibility(View.VISIBLE);
			layout_haveAward.setVisibility(View.GONE);
			layout_getAllAward.setVisibility(View.GONE);
			break;
		case HAVEAWARD:
			layout_noAward.setVisibility(View.GONE);
			layout_haveAward.setVisibility(View.VISIBLE);
			layout_getAllAward.setVisibility(View.GONE);
			break;
		case GETALLAWARD:
			layout_noAward.setVisibility(View.GONE);
			layout_haveAward.setVisibility(View.GONE);
			layout_getAllAward.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 邀请奖品
	 */
	private void showInviteFragment(){
		// Navigation only happens when the host is InteractionActivity; under any other host the
		// invite button does nothing.
		if(getActivity() instanceof InteractionActivity){
			((InteractionActivity) getActivity()).showFragmentById(InteractionActivity.INVITE_ID);
		}
	}
	
	
	/*********************************************  网络请求  ***********************************************/
	/**
	 * 数据接口:获取奖品列表
	 */
	private void sendGetAwardRequest() {
		// All paging values are fixed constants, so a refresh always reloads the same first page
		// of awards whose status is claimable.
		dialog.show();
		Map<String,String> params = new HashMap<String,String>();
		params.put(FBUtil.PARAM_GIFTSTATUS, FBUtil.KEY_GIFTSTATUS_CAN_GET);
		params.put(FBUtil.PARAM_PAGESIZE, FBUtil.KEY_PAGESIZE);
		params.put(FBUtil.PARAM_PAGENO, FBUtil.KEY_PAGENO);
		FBUtil.addBaseParams(getActivity(), params);
		// Gson parses the reply into GetAwardCBData through the TypeToken.
		GsonRequest<GetAwardCBData> request = new GsonRequest<GetAwardCBData>(
				Constant.ACTIVITY_URL + Constant.FETCHFBGETAWARDLIST_URL, new TypeToken<GetAwardCBData>() {
				}, params, new Response.Listener<GetAwardCBData>() {
					@Override
					public void onResponse(GetAwardCBData cBData) {
						// A reply can arrive after the fragment has been detached, when
						// getActivity and getString are unusable, so such a reply is dropped.
						if (!isAdded()) {
							return;
						}
						// On success the list is not bound here but handed to the handler's
						// WHAT_INITLIST case. On a non-success code the server message is toasted
						// and the current panel stays as it was.
						if (cBData.getCode() == FBUtil.KEY_RESPONSE_SUCCESS) {
							mAwardList = cBData.getAwardList();
							handler.sendEmptyMessage(WHAT_INITLIST);
						} else {
							CommonUtil.showToast(getActivity(),cBData.getMessage());
						}
						dialog.dismissCPDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded()) {
							return;
						}
						System.out.println("error:" + error);
						dialog.dismissCPDialog();
						CommonUtil.showToast(getActivity(),getString(R.string.send_present_gift_request_fail));
						// A network failure shows the same no-award panel as an empty list.
						changeLayout(LayoutType.NOAWARD);
					}
				});
		// Queued without a tag.
		RequestManager.addRequest(request, null);
	}
	
	
	/**
	 * 数据接口:获得订单号
	 */
	private void sendGetOrderIdRequest(final Award award) {
		// First step of a claim: the server returns a sign and timestamp for this award's order.
		dialog.show();
		
		String url = Constant.ACTIVITY_URL + Constant.GETGETAWARDORDERID_URL;
		// 添加公共请求参数
		Map<String, String> params = new HashMap<String, String>();
		// The order id, award type, award id and stone count all come from the tapped award.
		params.put(FBUtil.PARAM_ID, award.getOrderId());
		params.put(FBUtil.PARAM_GIFTTYPE, String.valueOf(award.getAwardType()));
		params.put(FBUtil.PARAM_GIFTID, award.getAwardId());
		params.put(FBUtil.PARAM_STONE, String.valueOf(award.getStone()));
		FBUtil.addBaseParams(getActivity(), params);
		NormalRequest<String> request = new NormalRequest<String>(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!isAdded()) {
							return;
						}
						try {
							JSONObject object = new JSONObject(response);
							int code = object.optInt("code");
							if (code == FBUtil.KEY_RESPONSE_SUCCESS) {
								// Stored on the award because callbackToVendor reads them back
								// from it when building its map.
								String sign = object.optString("sign");
								String timestamp = object.optString("timestamp");
								award.setSign(sign);
								award.setTimestamp(timestamp);
								
								//客户调用
								CommonUtil.showToast(getActivity(),getString(R.string.send_get_orderid_request_success));
								// The vendor callback is registered before the hand-off, so the
								// result comes back to mFBCallback and can trigger the final claim
								// request.
								FBUtil.setVendorCallback(mFBCallback);
								callbackToVendor(award);
							} else {
								CommonUtil.showToast(getActivity(),object.optString("message"));
							}

							// The dialog is dismissed for both success and error codes; a
							// malformed reply is handled in the catch instead.
							dialog.dismissCPDialog();
						} catch (JSONException ex) {
							dialog.dismissCPDialog();
							ex.printStackTrace();
							CommonUtil.showToast(getActivity(),getString(R.string.send_get_orderid_request_fail));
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
						CommonUtil.showToast(getActivity(),getString(R.string.send_get_orderid_request_fail));
					}
				});
		RequestManager.addRequest(request, null);
	}
	
	/**
	 * Merges the user id and game code from UserInformation, the server code and role id from
	 * SharedPreferencesHelper, and the award's id, type, sign, stones, timestamp and order id into
	 * one string map, then passes it to the registered interaction callback. sendGetOrderIdRequest
	 * must have set the sign and timestamp first.
	 */
	private void callbackToVendor(Award award){
		Map<String,String> params = new HashMap<String,String>();
		params.put(FBUtil.PARAM_USERID, UserInformation.getInstance().getUserId());
		params.put(FBUtil.PARAM_SERVERCODE, SharedPreferencesHelper.getInstance().getServerCode(getActivity()));
		params.put(FBUtil.PARAM_GAMECODE, UserInformation.getInstance().getGameCode());
		params.put(FBUtil.PARAM_ROLEID, SharedPreferencesHelper.getInstance().getRoleId(getActivity()));
		
		params.put(FBUtil.PARAM_GIFTID, award.getAwardId());
		params.put(FBUtil.PARAM_GIFTTYPE, String.valueOf(award.getAwardType()));
		params.put(FBUtil.PARAM_SIGN, award.getSign());
		params.put(FBUtil.PARAM_STONE, String.valueOf(award.getStone()));
		params.put(FBUtil.PARAM_TIMESTAMP, award.getTimestamp());
		
		params.put(FBUtil.PARAM_ORDERID, award.getOrderId());
		
		UjoyCallbackInstance.getInstance().getInteractionCallBack().callback(params);
	}

	
	/**
	 * 接收好友赠送的礼物-之--退回
	 */
	private void sendReturnGiftRequest(final Award award) {
		// Sends a gift received from a friend back to that friend through the donate endpoint.
		dialog.show();
		
		String url = Constant.ACTIVITY_URL + Constant.CREATEFBGIFTDONATE_URL;
		// 添加公共请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put(FBUtil.PARAM_GIFTID, award.getAwardId());
		params.put(FBUtil.PARAM_FACEBOOKNAME, award.getGiverFbuserName());
		params.put(FBUtil.PARAM_DONATEDFACEBOOKID, award.getGiverFbuserId());
		// The request uses the return donate type; the giver's name and id come from the award so
		// the gift goes back to its sender.
		params.put(FBUtil.PARAM_DONATETYPE, FBUtil.KEY_DONATETYPE_RETURN);
		// The original donation time comes from the award's creation time.
		params.put(FBUtil.PARAM_DONATETIME, award.getCreateTime());
		FBUtil.addBaseParams(getActivity(), params);
		NormalRequest<String> request = new NormalRequest<String>(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!isAdded()) {
							return;
						}
						try {
							JSONObject object = new JSONObject(response);
							int code = object.optInt("code");
							if (code == FBUtil.KEY_RESPONSE_SUCCESS) {
								CommonUtil.showToast(getActivity(),getString(R.string.send_return_gift_request_success));
								
								// The award itself rides in msg.obj so the handler can change that
								// row's return button.
								Message msg = new Message();
								msg.obj = award;
								msg.what = WHAT_UPDATERETURN;
								handler.sendMessage(msg);
							} else {
								CommonUtil.showToast(getActivity(),object.optString("message"));
							}

							dialog.dismissCPDialog();
						} catch (JSONException ex) {
							dialog.dismissCPDialog();
							ex.printStackTrace();
							CommonUtil.showToast(getActivity(),getString(R.string.send_return_gift_request_fail));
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
						CommonUtil.showToast(getActivity(),getString(R.string.send_return_gift_request_fail));
					}
				});
		RequestManager.addRequest(request, null);
	}
	
	
	/**
	 * 客户回调成功后向游戏请求游戏服领取奖励
	 * 
	 * @param orderId
	 * @param giftType
	 * @param code
	 */
	private void sendCancelOrderRequest(final String orderId, String giftType,
			String code) {
		// Last step of a claim, run from mFBCallback. It sends the order id, gift type and the
		// vendor's raw result code to the final-award endpoint.
		dialog.show();
		String url = Constant.ACTIVITY_URL + Constant.GAINGETAWARDFINAL_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put(FBUtil.PARAM_ID, orderId);
		params.put(FBUtil.PARAM_GIFTTYPE, giftType);
		params.put(FBUtil.PARAM_CODE, code);
		FBUtil.addBaseParams(getActivity(), params);
		NormalRequest<String> request = new NormalRequest<String>(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!isAdded()) {
							return;
						}
						try {
							JSONObject object = new JSONObject(response);
							int code = object.optInt("code");
							if (code == FBUtil.KEY_RESPONSE_SUCCESS) {
								// Only the order id is posted, and the handler looks the award up
								// again in mAwardList by that id.
								Message msg = new Message();
								msg.what = WHAT_UPDATEINVITE;
								msg.obj = orderId;
								handler.sendMessage(msg);
								
								CommonUtil.showToast(getActivity(),getString(R.string.send_cancel_order_request_success));
							} else {
								CommonUtil.showToast(getActivity(),object.optString("message"));
							}

							dialog.dismissCPDialog();
						} catch (JSONException ex) {
							dialog.dismissCPDialog();
							ex.printStackTrace();
							CommonUtil.showToast(getActivity(),getString(R.string.send_cancel_order_request_fail));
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
						CommonUtil.showToast(getActivity(),getString(R.string.send_cancel_order_request_fail));
					}
				});
		RequestManager.addRequest(request, null);
	}
	
	/*********************************************  Interface  ***********************************************/
	public interface AdapterCallback{
		/**
		 * AwardAdapter calls these when the return or get button on a row is tapped.
		 */
		void clickReturnBtn(Award award);
		void clickGetBtn(Award award);
	}
	
	/**
	 * Passed to every new AwardAdapter in the WHAT_INITLIST case, so row taps lead into the
	 * request methods above.
	 */
	private AdapterCallback mCallback = new AdapterCallback() {
		
		@Override
		public void clickReturnBtn(Award award) {
			sendReturnGiftRequest(award);
		}
		
		@Override
		public void clickGetBtn(Award award) {
			sendGetOrderIdRequest(award);
		}
	};
	
	/*********************************************  回调  ***********************************************/
	private FBUtil.FBCallback mFBCallback = new FBUtil.FBCallback() {
		@Override
		public void successResponse(Map<String, Object> params) {
			// The code arrives as a String and is parsed, so a non-numeric value makes
			// Integer.valueOf throw. The success constant and 1001 both continue to the final
			// claim, 1002 and 1003 show different toasts, and any other code is ignored; the
			// original string is forwarded as the code parameter.
			int code = Integer.valueOf((String)params.get("code"));
			if (code == FBUtil.KEY_RESPONSE_SUCCESS || code == 1001) {
				sendCancelOrderRequest((String) params.get("orderId"),
						(String) params.get("giftType"),
						(String) params.get("code"));
				
			} else if (code == 1002) {
				CommonUtil.showToast(getActivity(),getString(R.string.vendor_send_out_fail));
			} else if (code == 1003) {
				CommonUtil.showToast(getActivity(),getString(R.string.unknown_error));
			}
		}

		@Override
		public void failResponse() {
			// Shows the same message as code 1002.
			CommonUtil.showToast(getActivity(),getString(R.string.vendor_send_out_fail));
		}
	};
	
	/*********************************************  刷新列表/界面  ***********************************************/
	private Handler handler = new Handler() {
		// Runs list and panel updates for messages posted from the request listeners above.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_INITLIST:
				// A non-empty list gets a fresh adapter each time, which replaces any previous
				// one; an empty list shows the no-award panel.
				if(!mAwardList.isEmpty()){
					changeLayout(LayoutType.HAVEAWARD);
					//显示
					mAdapter = new AwardAdapter(getActivity(), mAwardList, mCallback);
					lvAward.setAdapter(mAdapter);
				}else{
					changeLayout(LayoutType.NOAWARD);
				}
				
				break;
			case WHAT_UPDATEINVITE:
				String orderId = (String)msg.obj;
				//先查找
				Award award = null;
				// Linear search by order id; the first match wins.
				for(Award item: mAwardList){
					if(item.getOrderId().equals(orderId)){
						award = item;
						break;
					}
				}
				//再查看Type
				if(award != null && Award.AWARD_INVITE == award.getAwardType()){
					mAdapter.updateInviteData(award);
				}else{
					mAdapter.updateNormalData(award);
				}
				// Removing before the emptiness check means claiming the last award switches to
				// GETALLAWARD rather than NOAWARD. For example, a list of one award becomes empty
				// after removal, so the all-claimed panel is shown.
				mAwardList.remove(award);
				mAdapter.notifyDataSetChanged();
				if(mAwardList.isEmpty()){
					changeLayout(LayoutType.GETALLAWARD);
				}
				break;
			case WHAT_UPDATERETURN:
				//退回礼包, 只需要更新Adapter
				Award returnedAward = (Award) msg.obj;
				mAdapter.changeReturnBtn(returnedAward);
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
}
