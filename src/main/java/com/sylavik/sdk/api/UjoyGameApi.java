/*
 * Wraps an SDK for a host game Activity: the constructor sets up Google Play billing from resource
 * values and registers a purchase-resume callback, and the public methods open login, account,
 * FAQ, web, interaction, float-menu, logout, share and purchase flows. Purchases go through
 * googlePlayInAppBilling, which writes the order into the "UpgradeAppBillingCache" preferences; an
 * anonymous, unbound user is sent to a bind check first, and on success the cached order is read
 * back and the same method runs again. Callbacks from the game are stored by type in the
 * UjoyCallbackInstance singleton, and login state is read from the UserInformation singleton. The
 * host forwards its lifecycle calls here, and onCreate must come first because it creates the
 * tracker and service intent the others use.
 */
package com.sylavik.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.game37.controller.IntentRequest;
import com.sylavik.sdk.R;
import com.sylavik.sdk.business.BussinessCallsUtils;
import com.sylavik.sdk.business.CheckBindCallback;
import com.sylavik.sdk.business.ThirdPaymentCallBack;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.inappbilling.InAppBillingManager;
import com.sylavik.sdk.ui.EntranceActivity;
import com.sylavik.sdk.ui.FloatImageView;
import com.sylavik.sdk.ui.InteractionActivity;
import com.sylavik.sdk.ui.LoginActivity;
import com.sylavik.sdk.ui.LogoutDialog;
import com.sylavik.sdk.ui.ThirdPaymentDialog;
import com.sylavik.sdk.ui.TipDialog;
import com.sylavik.sdk.ui.WelcomeToast;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.EventsUtil;
import com.sylavik.sdk.utils.FBUtil;
import com.sylavik.sdk.utils.MQService;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.NormalRequest;
import com.sylavik.sdk.utils.RequestManager;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.utils.TmacFB;
import com.sylavik.sdk.utils.UjoyTrackerManager;
import com.sylavik.sdk.utils.WebViewUtil;
import com.sylavik.sdk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UjoyGameApi {
	public static final String STATUSCODE = "STATUSCODE";
	public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
	public static final String EMAIL = "EMAIL";
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final String SIGN = "sign";
	public static final String MSG = "msg";
	public static final String PRODUCTID = "productId";
	public static final String USERID = "ID";
	public static final String USERNAME = "userName";
	/**
	 * Float menu built on the first sqwSDKPresentFloatWindow call; it stays null until then, which
	 * is why the lifecycle methods test it before use.
	 */
	private FloatImageView fiv;
	/**
	 * Server id from the latest sqwSDKPresentFloatWindow call, read at click time by the menu
	 * listeners rather than captured once.
	 */
	private String floatServerId;
	private Activity mActivity;


	/**
	 * Built on the first logout request and reused for later ones.
	 */
	private LogoutDialog logoutDialog;
	/**
	 * Service intent created in onCreate; onDestroy stops the service with this same intent.
	 */
	private Intent mIntent;

	/**
	 * Tracker created in onCreate; every lifecycle forwarder dereferences it, so calling them
	 * before onCreate throws NullPointerException.
	 */
	private UjoyTrackerManager manager;

	// google play
	private String base64KeyString;

	/**
	 * Initialisation runs inside the constructor, so the Activity's resources must already be
	 * readable when the API object is created.
	 */
	public UjoyGameApi(Activity activity) {
		this.mActivity = activity;
		sqwSDKInit();
	}

	/*SDK初始化*/
	public synchronized void sqwSDKInit() {

		//google play
		Resources resource = mActivity.getResources();
		// Product ids come from a string-array resource and are passed as a list to the billing
		// manager together with the key string.
		String[] items = resource.getStringArray(R.array.google_play_item);
		ArrayList<String> productIDList = new ArrayList<String>(Arrays.asList(items));
		Log.i("sqwSDKInit", productIDList.toString());
		base64KeyString = resource.getString(R.string.google_play_key);
		InAppBillingManager.getInstance().initialize(mActivity, productIDList, base64KeyString);

		// Resume handler registered under UPGRADEBILL_TYPE: when fired, it checks the
		// "upgradeBill" flag and, if set, reads back the cached order and replays it; a missing
		// requestCode reads as 1 and missing strings as empty.
		UjoyCallback upgradeAppBillingCallBack =  new UjoyCallback(){
			@Override
			public void callback(Map<String, String> map) {
				   SharedPreferences sharedPreferences = mActivity.getSharedPreferences("UpgradeAppBillingCache",0);
				   Boolean shouldChargeAgain = sharedPreferences.getBoolean("upgradeBill", false);
				   if(shouldChargeAgain){
					   String productId = sharedPreferences.getString("productId", "");
					   int requestCode = sharedPreferences.getInt("requestCode", 1);
					   String price = sharedPreferences.getString("price", "");
					   String serverId = sharedPreferences.getString("serverId", "");
					   String roleName = sharedPreferences.getString("roleName", "");
					   String roleLevel = sharedPreferences.getString("roleLevel", "");
					   String numofCoins = sharedPreferences.getString("numofCoins", "");
					   String outOrderId = sharedPreferences.getString("outOrderId", "");
					   String remark = sharedPreferences.getString("remark", "");
					   String roleId = sharedPreferences.getString("roleId", "");
					   // The flag is cleared and committed before the purchase is replayed, so a
					   // second firing does not start the same order again; if the user is still
					   // anonymous and unbound, googlePlayInAppBilling sets it back to true.
					   SharedPreferences.Editor editor = sharedPreferences.edit();
					   editor.putBoolean("upgradeBill", false);
					   editor.commit();
					   googlePlayInAppBilling(productId, requestCode, price, serverId, roleName, roleLevel, numofCoins, outOrderId, remark, roleId);
				   }				
			}};
		// Registered under its own type, so it does not replace the game's billing callback stored
		// under INAPPBILLING_TYPE.
		UjoyCallbackInstance.getInstance().setUjoyCallback(UjoyCallbackType.UPGRADEBILL_TYPE, upgradeAppBillingCallBack);
		RequestManager.init(mActivity);
	}
	/**
	 * 登录页面
	 */
	public synchronized void sqwSDKPresentLoginView() {
		// Every presenter that starts an Activity checks mActivity first and does nothing when it
		// is null.
		if (mActivity != null) {

			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);

		}
	}

	/**
	 * 测试登录界面
	 */
	public synchronized void testLogin() {

		if (mActivity != null) {

			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
		}

	}

	// 游戏提示信息
	public synchronized void sqwSDKPresentTipDialog() {
		if (mActivity != null) {
			TipDialog tipDialog = new TipDialog(mActivity);
			tipDialog.show();
		}
	}

	// 直接查询第三方获取支付接口
	public synchronized void sqwSDKPresentThirdPaymentDialog() {
		if (mActivity != null) {
			ThirdPaymentDialog thirdPaymentDialog = new ThirdPaymentDialog(
					mActivity);
			thirdPaymentDialog.show();
		}
	}

	/**
	 * 游戏侧屏
	 */
	public synchronized void sqwSDKPresentFloatWindow(final String serverId) {
		// Each call sets the server id before the build-or-toggle choice, so even a call that
		// hides the menu changes what its next clicks send.
		if (mActivity != null) {
			// The first call builds and attaches the float menu. Every later call only toggles its
			// visibility; the click listeners read the serverId of the latest call.
			floatServerId = serverId;
			if (fiv == null) {
				WindowManager wManager = (WindowManager) mActivity
						.getApplication().getSystemService(
								Context.WINDOW_SERVICE);
				// The float view is attached through the application's WindowManager and context,
				// and it receives the screen width in pixels from getWindowWidth.
				fiv = new FloatImageView(mActivity.getApplicationContext(),
						wManager, getWindowWidth(mActivity),
						R.drawable.ujoy_new_menu_logo_normal,
						R.drawable.ujoy_new_menu_logo_menuon);
				LayoutInflater inflater = LayoutInflater.from(mActivity);
				// The menu layout is inflated without a parent; its three buttons fold the menu
				// before opening the user center, the FAQ view or the logout dialog.
				View view = inflater.inflate(R.layout.ujoy_menu_float, null);
				view.findViewById(R.id.iv01).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								fiv.foldMenu();
								sqwSDKPresentUserCenterView(floatServerId);
							}
						});
				view.findViewById(R.id.iv02).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								fiv.foldMenu();
								sqwSDKPresentKeFuView(floatServerId);
							}
						});
				view.findViewById(R.id.iv03).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								fiv.foldMenu();
								sqwSDKPresentLogoutView();
							}
						});
				fiv.initView(view.findViewById(R.id.menuLayout));
				fiv.setCountDown(3000);
			} else {
				// Later calls only flip visibility: a visible menu is hidden and a hidden one is
				// shown.
				if (fiv.getVisibility() == View.VISIBLE) {
					fiv.hide();
				} else {
					fiv.show();
				}
			}
		}
	}

	/*
	 * 玩家注销登录
	 */
	public synchronized void sqwSDKPresentLogoutView() {
		// A logged-out user gets a toast and no dialog.
		if (!UserInformation.getInstance().getLoginStatus()) {
			String text = mActivity.getResources()
					.getText(R.string.toast_login_info).toString();
			CommonUtil.showToast(mActivity, text);
			return;
		}
		// The dialog is created once and shown again on each later call.
		if (logoutDialog == null) {
			logoutDialog = new LogoutDialog(mActivity);
		}
		logoutDialog.show();
	}

	public synchronized void sqwSDKPresentWelcomeToast() {
		if (mActivity != null) {
			WelcomeToast welcomeToast = new WelcomeToast(mActivity);
			welcomeToast.show();
		}
	}

	/**
	 * Reads the default display's current pixel width, which changes with screen orientation.
	 */
	private int getWindowWidth(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * 进入用户中心
	 */
	public synchronized void sqwSDKPresentUserCenterView(String serverId) {
		// Both the login check and the server-id store happen only when mActivity is set; a
		// logged-out call returns before setServerId, so the stored server id stays unchanged.
		if (mActivity != null) {
			if (!UserInformation.getInstance().getLoginStatus()) {
				String text = mActivity.getResources()
						.getText(R.string.toast_login_info).toString();
				CommonUtil.showToast(mActivity, text);
				return;
			}
			// The same EntranceActivity serves all web screens; INTENT_TYPE picks the browser mode
			// and WEB_TYPE picks the page, ACCOUNT here.
			Intent intent = new Intent(mActivity, EntranceActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
			intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.ACCOUNT);
			UserInformation.getInstance().setServerId(serverId);
			mActivity.startActivity(intent);
		}

	}

	/**
	 * 进入客服中心
	 */
	public synchronized void sqwSDKPresentKeFuView(String serverId) {
		if (mActivity != null) {
			if (!UserInformation.getInstance().getLoginStatus()) {
				String text = mActivity.getResources()
						.getText(R.string.toast_login_info).toString();
				CommonUtil.showToast(mActivity, text);
				return;
			}
			Intent intent = new Intent(mActivity, EntranceActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
			intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.FAQ);
			UserInformation.getInstance().setServerId(serverId);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 显示会员升级界面
	 */
	public synchronized void sqwSDKPresentUserUpgradeView() {
		// Unlike the account and FAQ views, this one does not check login status.
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, EntranceActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, IntentType.UPGRADE_TYPE);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 显示Ujoy充值界面
	 */
	private synchronized void sqwSDKPresentUjoyRechargeView() {
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, EntranceActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
			intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.RECHARGE);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 显示Ujoy官网界面
	 */
	public synchronized void sqwSDKPresentOffcialWebsiteView() {
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, EntranceActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
			intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.OFFICIAL);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 显示互动界面
	 */
	public synchronized void sqwSDKPresentInteractionView(String roleId,
			String serverCode) {
		// 存roleId和severCode
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
		// Role id and server code are saved to preferences before the Facebook user-info request;
		// on success the interaction screen opens, and on failure a network-error toast is shown.
		helper.setRoleId(mActivity, roleId);
		helper.setServerCode(mActivity, serverCode);
		FBUtil.FBCallback callback = new FBUtil.FBCallback() {
			@Override
			public void successResponse(Map<String, Object> map) {
				// 显示互动系统
				showInteractionView();
			}
			@Override
			public void failResponse() {
				CommonUtil.showToast(mActivity,
						mActivity.getString(R.string.network_error_notice));
			}
		};
		TmacFB.getInstance().getUserInfoByFB(mActivity, true, callback);
		return;
	}

	/*
	 * 构造并发送用户operator数据给后台服务器，请求成功则显示互动系统
	 */
	private void sendLoginOperationRequest() {
		final CustomProgressDialog dialog = new CustomProgressDialog(mActivity);
		dialog.show();
		String url = Constant.ACTIVITY_URL + Constant.CREATEFBOPERATOR_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put(FBUtil.PARAM_OPERATOR, FBUtil.KEY_LOGIN_OPERATOR);
		FBUtil.addBaseParams(mActivity, params);
		NormalRequest<String> stringeRequest = new NormalRequest<String>(url,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.optInt("code");
							if (code == FBUtil.KEY_RESPONSE_SUCCESS) {
								// 显示互动系统
								showInteractionView();
							} else {
								CommonUtil.showToast(mActivity,
										obj.optString("message"));
							}
							dialog.dismissCPDialog();
						} catch (JSONException e) {
							dialog.dismissCPDialog();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("error:" + error);
						dialog.dismissCPDialog();
						CommonUtil.showToast(
								mActivity,
								mActivity
										.getString(R.string.send_login_operation_request_fail));
					}
				});
		RequestManager.addRequest(stringeRequest, null);
	}

	// 展示互动系统
	private void showInteractionView() {
		if (mActivity != null) {
			// 显示互动系统界面
			Intent intent = new Intent(mActivity, InteractionActivity.class);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 用指定url打开自定义网页窗口
	 */
	public void sqwSDKPresentWebviewWithUrl(String url) {
		// The caller's URL is passed unchanged in the "url" extra with the CUSTOM page type.
		if (mActivity != null) {

			Intent intent = new Intent(mActivity, EntranceActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
			intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.CUSTOM);
			intent.putExtra("url", url);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 回调接口设置
	 */
	public void sqwSDKSetHWLoginCallback(UjoyCallback loginCallback) {
		// Each setter replaces any callback already stored for its type, so only the latest
		// registration receives events.
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.LOGIN_TYPE, loginCallback);
	}

	public void sqwSDKSetHWLoginOutCallback(UjoyCallback logoutCallback) {
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.LOGOUT_TYPE, logoutCallback);
	}

	public void sqwSDKSetHWBindSuccessCallback(UjoyCallback bindSuccessCallback) {
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.BIND_TYPE, bindSuccessCallback);
	}

	public void sqwSDKSetHWChangePsdCallback(UjoyCallback changePsdCallback) {
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.MODIFYPASSWORD_TYPE, changePsdCallback);
	}

	public void sqwSDKSetHWRegisterCallback(UjoyCallback registerCallback) {

		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.REGISTER_TYPE, registerCallback);
	}

	public void sqwSDKSetHWAppBillingCallback(UjoyCallback AppBillingCallback) {
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.INAPPBILLING_TYPE, AppBillingCallback);
	}
	
	/**
	 * 设置互动系统反馈回调
	 */
	public void sqwSDKSetHWInteractionCallback(UjoyCallback interactionCallback) {
		UjoyCallbackInstance.getInstance().setUjoyCallback(UjoyCallbackType.INTERACTION_TYPE, interactionCallback);
	}
	
	/**
	 * 是否可以自动登录
	 */
	public boolean sqwSDKWhetherCanAutoLogin(Activity activity){
		// Reads the stored auto-login flag for the given Activity, not for mActivity.
		return SharedPreferencesHelper.getInstance().getAutoLoginFlag(activity, Constant.AUTOLOGINFLAG);

	}
	
	/**
	 * 执行自动登录
	 */
	public void sqwSDKAutoLogin(Activity activity){
		// Uses the Activity passed in, while sqwSDKSendSelectSever uses the one held by this
		// object.
		BussinessCallsUtils.doAutoLoginAction(activity);
	}
	/**
	 * 发送select Server标识
	 */
	public void sqwSDKSendSelectSever(int severCode) {
		BussinessCallsUtils.doSendSelectSever(mActivity, severCode);
	}

	/**
	 * Steps run in order: Facebook logout, clearing the account and user information, turning off
	 * auto-login, and then the game's logout callback, which receives a null map and must handle
	 * it.
	 */
	public void sqwSDKLogOut() {
		TmacFB.getInstance().logoutByFB();
		// 清除用户信息
		UserInformation.getInstance().setLoginAccount(null);
		UserInformation.getInstance().initUserInformation();
		SharedPreferencesHelper.getInstance().setAutoLoginFlag(mActivity, false);
		// 通知游戏的注销回调
		UjoyCallbackInstance.getInstance().getLogoutCallBack().callback(null);

	}

	/**
	 * 是否已经登录过
	 */
	public boolean sqwHaveLogin() {
		return UserInformation.getInstance().getLoginStatus();
	}

	/**
	 * Google Play充值（使用固定的测试参数）
	 */
	public void googleplayRecharge(){
		
		
		// Logged-out users get a toast; logged-in anonymous and unbound users have the order
		// cached and go through the bind check; every other user buys at once.
		if (UserInformation.getInstance().getLoginStatus()) {
            if(UserInformation.getInstance().getUserType()==UserType.ANYNOMOUS_TYPE && !UserInformation.getInstance().isBind()){
        		// roleId is cached too, so the resume after binding uses this purchase's role.
        		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("UpgradeAppBillingCache", 0);
        		SharedPreferences.Editor editor = sharedPreferences.edit();
        		editor.putBoolean("upgradeBill", true);
        		editor.putString("productId", "ds.g.gold10");
        		editor.putInt("requestCode", 123456);
        		editor.putString("price", "0.99");
        		editor.putString("serverId", "1");
        		editor.putString("roleName", "神马浮云");
        		editor.putString("roleLevel", "9");
        		editor.putString("numofCoins", "10");
        		editor.putString("outOrderId", "asdasf");
        		editor.putString("remark", "f6001");
        		editor.putString("roleId", "roldid");
        		editor.commit();
        		showUpgradeDialog();
        	}else {
        		googlePlayInAppBilling("ds.g.gold10", 123456, "0.99", "126", "神马浮云", "9", "10", "asdasf", "f6001", "roldid");
			}
           
        } else {
        	String text = mActivity.getResources().getText(R.string.toast_login_info).toString();
    		CommonUtil.showToast(mActivity, text);
        }
		
	}
	
	/**
	 * 凭借参数拉起在google play上的充值界面
	 */
	public void googlePlayInAppBilling(String sku, int requestCode,
			String price, String serverId, String roleName,
			String roleLevel, String numofCoins, String outOrderId,
			String extendParam, String roleId) {
		// For a logged-in user every field is written to the cache on both branches, so
		// preferences always hold the latest order; remark is stored from extendParam.
		if (UserInformation.getInstance().getLoginStatus()) {
			SharedPreferences sharedPreferences = mActivity.getSharedPreferences("UpgradeAppBillingCache", 0);
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		editor.putString("productId", sku);
    		editor.putInt("requestCode", requestCode);
    		editor.putString("price", price);
    		editor.putString("serverId", serverId);
    		editor.putString("roleName", roleName);
    		editor.putString("roleLevel", roleLevel);
    		editor.putString("numofCoins", numofCoins);
    		editor.putString("outOrderId", outOrderId);
    		editor.putString("remark", extendParam);	
    		editor.putString("roleId", roleId);
            // An anonymous, unbound user cannot buy yet: the flag is set and the bind check runs,
            // and its success path replays this order from the cache.
            if(UserInformation.getInstance().getUserType()==UserType.ANYNOMOUS_TYPE && !UserInformation.getInstance().isBind()){
        		editor.putBoolean("upgradeBill", true);
        		editor.commit();
        		showUpgradeDialog();
        	}else {
        		editor.commit();
        		// The PUBLISHPLATFORM string resource chooses the route: "googlePlay" may still
        		// offer a third-party choice, and any other value always shows the payment dialog.
        		String androidType = mActivity.getString(R.string.PUBLISHPLATFORM);
        		if("googlePlay".equals(androidType)){
        			
                		ThirdPaymentCallBack thirdPaymentCallBack = new ThirdPaymentCallBack(mActivity);
                		// Asks for the third-party payment status based on role level, handing the
                		// result to ThirdPaymentCallBack.
                		BussinessCallsUtils.doGetThirdPaymentStatus(mActivity,roleLevel, thirdPaymentCallBack);
                		
                	
                	boolean isFastMobileNetwork = NetUtil.isFastMobileNetwork(mActivity);
                	Log.d("googlePlay", "isFastMobileNetwork="+isFastMobileNetwork);
                	// The third-party flag is read from the same UpgradeAppBillingCache file under
                	// THIRDPARTPAYMENTKEY and is false when absent; true shows the payment
                	// chooser, and false buys through Google Play.
                	boolean currentStatus = sharedPreferences.getBoolean(ThirdPaymentCallBack.THIRDPARTPAYMENTKEY, false);
                	if(currentStatus){
                		Log.d("googlePlay", "currentStatus="+currentStatus);
                		showChooseRechargeModeDialog(sharedPreferences);
                	}else{
                		// The billing manager gets the requestCode, and onActivityResult forwards
                		// results to it with their request code.
                		InAppBillingManager.getInstance().buy(sku, requestCode,
                				price, serverId, roleName,
                				roleLevel, numofCoins, outOrderId,
                				extendParam, roleId);
                	}
        		}else{
        		   Log.d("googlePlay:", "="+androidType);
                  showChooseRechargeModeDialog(sharedPreferences);
        		}
			}		
		} else {
			// Logged-out callers get only a toast; nothing is cached in that case.
			String text = mActivity.getResources().getText(R.string.toast_login_info).toString();
			CommonUtil.showToast(mActivity, text);
		}
		
	}
	
	/**
	 * 检查账号绑定，成功后用缓存的参数继续充值
	 */
	private void showUpgradeDialog(){
		
		// Runs the bind check; on success it reads the cached order, clears the flag and calls
		// googlePlayInAppBilling again. For example, an anonymous user buying "ds.g.gold10" is
		// cached with the flag true, and after binding the same sku and requestCode 123456 are
		// replayed.
		BussinessCallsUtils.doCheckBindAction(mActivity, new CheckBindCallback(mActivity,new CheckBindCallback.Callback() {
			
			@Override
			public void success() {
				SharedPreferences sharedPreferences = mActivity.getSharedPreferences("UpgradeAppBillingCache",0);
				String productId = sharedPreferences.getString("productId", "");
				// The defaults match those of the resume handler in sqwSDKSDKInit's callback:
				// requestCode 1 and empty strings when a key is missing.
				int requestCode = sharedPreferences.getInt("requestCode", 1);
				String price = sharedPreferences.getString("price", "");
				String serverId = sharedPreferences.getString("serverId", "");
				String roleName = sharedPreferences.getString("roleName", "");
				String roleLevel = sharedPreferences.getString("roleLevel", "");
				String numofCoins = sharedPreferences.getString("numofCoins", "");
				String outOrderId = sharedPreferences.getString("outOrderId", "");
				String remark = sharedPreferences.getString("remark", "");
				String roleId = sharedPreferences.getString("roleId", "");
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("upgradeBill", false);
				editor.commit();
				googlePlayInAppBilling(productId, requestCode, price, serverId, roleName, roleLevel, numofCoins, outOrderId, remark, roleId);
				
				}
		}));
	}
	/**
	 * 显示充值方式选择框
	 * @param sharedPreferences
	 */
	private void showChooseRechargeModeDialog(SharedPreferences sharedPreferences) {
	
			// Shows the same dialog that sqwSDKPresentThirdPaymentDialog opens.
			ThirdPaymentDialog thirdPaymentDialog = new ThirdPaymentDialog(
					mActivity);
			thirdPaymentDialog.show();
		
	}
	
	/**
	 * Facebook分享接口(免授权)
	 */
	public void sqwSDKFacebookShareWithoutPermissionWithText(String name,
			String caption, String description, String link, String shareIcon,UjoyCallback shareCallBack) {
		// A start toast is shown and the share callback is stored under SHARE_TYPE before sharing
		// starts, so the result can reach it; a later share replaces it.
		CommonUtil.showToast(mActivity,
				mActivity.getString(R.string.begin_share));
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.SHARE_TYPE, shareCallBack);
		// The last argument is passed as null; the WithText variant below takes an extra message
		// and calls bshareByFB instead.
		TmacFB.getInstance().fshareByFB(mActivity, true, name, caption,
				description, link, shareIcon, null);
		return;
	}

	/**
	 * Facebook分享接口
	 */
	public void sqwSDKFacebookShareWithText(String message,
			String name, String caption, String description,
			String link, String shareIcon,UjoyCallback shareCallBack) {
		CommonUtil.showToast(mActivity,
				mActivity.getString(R.string.begin_share));
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.SHARE_TYPE, shareCallBack);
		TmacFB.getInstance().bshareByFB(mActivity, true, message,
				name, caption, description, link, shareIcon);
		return;
	}

	/**
	 * Facebook邀请好友接口
	 */
	public void sqwSDKPresentFacebookInviteView(String msgInvite, String titleInvite,
			String giftLevel1, String giftLevel2, String giftLevel3, String giftLevel4,
			String giftLevel5, String linkFacebook) {
		// No callback is passed here; invite results go to the one set by
		// sqwSDKSetHWInviteSuccessCallback.
		CommonUtil.showToast(mActivity, mActivity.getString(R.string.begin_to_invite_friends));
		TmacFB.getInstance().inviteFriendByFB(mActivity, true,
				msgInvite, titleInvite, giftLevel1, giftLevel2, giftLevel3, giftLevel4, giftLevel5,
				linkFacebook);

	}

	public void sqwSDKSetHWInviteSuccessCallback(UjoyCallback inviteCallback) {
		UjoyCallbackInstance.getInstance().setUjoyCallback(
				UjoyCallbackType.INVITE_TYPE, inviteCallback);
	}

	public void sqwSDKInitFBEvents(String currency,double value,String event_code){
		 // Both event methods pass their values to the EventsUtil instance obtained for mActivity.
		 EventsUtil.getInstance(mActivity).initFBEvents(currency, value,event_code);
		
	}
	public void sqwSDKInitGoogleEvents(String event_label,String value){
		EventsUtil.getInstance(mActivity).initGoogleEvents(event_label, value);
	}



	public void onCreate(Intent intent) {
		// Device info is collected, then the service intent and tracker are created and the
		// service started; base URLs are set before the inbound intent is handled and before the
		// tracker's onCreate runs.
		UserInformation.getInstance().initCellPhoneInfo(mActivity);
		mIntent = new Intent(mActivity, MQService.class);
		manager = new UjoyTrackerManager(mActivity);

		mActivity.startService(mIntent);

		Constant.initBasicURL(mActivity);

		IntentRequest intentRequestHanlder = new IntentRequest(mActivity);
		// 处理启动时传入的参数
		intentRequestHanlder.handleInboundIntent(intent);
		// 加载数据统计SDK
		manager.onCreate();
	}

	public void onStart() {
		manager.onStart();
	}

	/**
	 * Pausing hides the float menu and resuming shows it again, so a menu hidden through
	 * sqwSDKPresentFloatWindow reappears after resume.
	 */
	public void onPause() {
		manager.onPause();
		if(fiv != null){
			fiv.hide();
		}
	}

	public void onResume() {
		manager.onResume();
		if(fiv != null){
			fiv.show();
		}
	}

	public void onStop() {
		manager.onStop();
	}

	public void onDestroy() {
		// The service is stopped with the intent from onCreate, then the tracker is notified, then
		// the float view is removed from the window.
		mActivity.stopService(mIntent);
		manager.onDestroy();
		if(fiv != null){
			fiv.removeView();
		}
	}

	public boolean onBackPressed() {
		// The back-press result is the tracker's answer alone.
		return manager.onBackPressed();
	}

	/*监听returnactivity的返回信息*/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both the tracker and the billing manager, which is how purchases
		// started with buy receive their outcome.
		manager.onActivityResult(requestCode, resultCode, data);
		// google play
		InAppBillingManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

}
