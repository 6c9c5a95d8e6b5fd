/*
 * Runs a Google Play in-app purchase through one shared manager instance. initialize builds the
 * IabHelper, and once setup succeeds it queries the inventory so that any leftover purchases get
 * consumed. buy stores the order fields and queries the inventory again, and the result decides
 * the next step: consume leftovers, resend a cached receipt, or submit a new order to the store
 * server. A successful submit caches the order and launches the purchase flow; the purchase result
 * and its consumption write the receipt into the "InAppBillingCache" preferences with
 * WaitingHandel true. continueBilling then posts that receipt for delivery, and the delivery
 * callback clears the flag and reports to the game callback, while isTrading blocks a second buy
 * until a failure or a delivery resets it.
 */
package com.sylavik.sdk.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sylavik.iab.util.IabHelper;
import com.sylavik.iab.util.IabResult;
import com.sylavik.iab.util.Inventory;
import com.sylavik.iab.util.Purchase;
import com.sylavik.iab.util.SkuDetails;
import com.sylavik.sdk.R;
import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.GooglePlayData;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.EventsUtil;
import com.sylavik.sdk.utils.MD5Util;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the fields of the single instance. The order fields set by buy are read later
 * by several asynchronous callbacks, so isTrading is what keeps one order's values from being
 * overwritten by the next.
 */
public class InAppBillingManager {

    /**
     * 定义成员变量
     */

    private static InAppBillingManager _sSingleton = null;

    private static final String TAG = "InAppBillingManager";

    // 用于IAB帮助程序的公钥
    private String _base64EncodedPublicKey = null;
    /**
     * Null until initialize runs; onActivityResult checks for that, but buy and goPurchase use it
     * directly.
     */
    private IabHelper _mHelper;
    /**
     * Used for preferences, toasts and resources, and cast to Activity in goPurchase, so the
     * context given to initialize must be an Activity for the purchase flow to start.
     */
    private Context _contextNow = null;
    // 定义可以购买的产品id
    private List<String> _listPros = null;

    /**
     * Set to true only inside the setup-success callback, so a buy made before setup has finished
     * is refused like a device without billing support.
     */
    private boolean _isAbleToIAB = false;// 判断是否支持IAB功能

    /**
     * Set in buy and cleared only by purchaseFail or by a successful delivery in mSendCallback.
     */
    private boolean isTrading = false;// 标识是否处于IAB功能中

    // Activity回调时用的requestCode
    private int _requestCode = 0;
    // 根据回调获取商品的信息
    private String _proID = null;
    private String _price = null;
    private String _severID = null;
    private String _roleName = null;
    private String _roleLevel = null;
    private String _numOfCoins = null;
    private String _outOrderID = null;
    private String _extendParam = null;
    /**
     * Platform order id taken from the submit response; goPurchase also uses it as the developer
     * payload.
     */
    private String _ujoyOrderID = null;
    //游戏内角色id
    private String _roleID = null;
    /**
     * Compared against the receipt's payload in verifyDeveloperPayload.
     */
    private String _payload = null;
    private String _signature = null;
    /**
     * Last receipt JSON and signature, mirrored into the cache as purchaseData and dataSignature.
     */
    private String _originalJson = null;

    /**
     * 私有构造器
     */
    private InAppBillingManager() {
        isTrading = false;
    }

    // Singleton instance method
    public static synchronized InAppBillingManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (_sSingleton == null) {
            _sSingleton = new InAppBillingManager();
        }

        return _sSingleton;
    }

    /**
     * 验证该凭证是否可信
     * @param p 购买凭证
     * @return payload是否与本次订单一致
     */
    boolean verifyDeveloperPayload(Purchase p) {
        // 虽然验证可以是较为复杂，我们只需要确保以下至少一个是正确：
        // 1.验证本次购买的产品ID是否在可售卖的列表中。
        // 2.验证在编写代码时，拥有相同payload。
        // 3.如果订单有一个独一无二的ID，验证独一无二的ID没有在之前的操作中被处理过。
        Log.d(TAG, "p.getDeveloperPayload(): " + p.getDeveloperPayload() + "_payload" + _payload);
        // Case-insensitive match against the platform order id set in goPurchase, so a receipt
        // passes only if it was launched for this server order.
        return _payload.equalsIgnoreCase(p.getDeveloperPayload());
    }

    public IabHelper getMHelper() {
        // Returns null before initialize has been called.
        return _mHelper;
    }

    /**
     * 对交易失败进行统一的处理。
     */
    private void purchaseFail() {
        isTrading = false;
        // Every failure path hands null to the game callback, whereas a delivered purchase hands
        // over a map holding productId.
        UjoyCallbackInstance.getInstance().getInappbillingCallBack().callback(null);
    }


    /** 
     * 初始化IAB 
     *  
     * @param context
     *            上下文对象
     * @param listProductIDs
     *            产品列表，列表中为产品的ID
     * @param base64PublicKey
     *            google应用中分配的公钥
     */
	public void initialize(Context context, List<String> listProductIDs, String base64PublicKey) {
		_contextNow = context;
		_listPros = listProductIDs;
		_base64EncodedPublicKey = base64PublicKey;

		Log.d(TAG, "_base64EncodedPublicKey " + _base64EncodedPublicKey);

		// 初始化InAppBilling帮助类
		Log.d(TAG, "创建IAB helper...");
		// A new helper is created on each initialize call and replaces the previous one.
		_mHelper = new IabHelper(context, _base64EncodedPublicKey);

		// 使IAB helper打印调试log
		_mHelper.enableDebugLogging(true);

		// 开始初始化。主要与google服务器建立链接的过程。
		Log.d(TAG, "开始初始化数据...");
		// Setup completes asynchronously; only its success callback enables purchasing and starts
		// the leftover check through mGotInventoryListener.
		_mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// 存在问题，可能是缺失必要的文件，或者使用的签名与设置在google中的不对应
					Log.d(TAG, "初始化失败  " + result);
				} else {
					Log.d(TAG, "初始化成功了 开始查询.");
					// The query below passes false, while buy passes true; this listener reads SKU
					// details only for a log line.
					_isAbleToIAB = true;
					// IAB已初始化完毕，可调用queryInventory查询产品列表
					_mHelper.queryInventoryAsync(false, _listPros, mGotInventoryListener);
				}
			}
		});
	}


    /** 
     * 购买商品 
     *  
     * @param proID
     *            产品ID
     * @param requestCode
     *            Activity回调时用的标识码
     * @param price
     *            商品价格
     * @param severID
     *            服务器ID
     * @param roleName
     *            角色名
     * @param roleLevel
     *            角色等级
     * @param numOfCoins
     *            个数
     * @param outOrderID
     *            游戏订单
     * @param extendParam
     *            扩展信息
     * @param roldID
     *            角色ID
     */
    public void buy(String proID, int requestCode, String price, String severID, String roleName, String roleLevel,
                    String numOfCoins, String outOrderID, String extendParam, String roldID) {
        // Only one order may be in flight; a second call is dropped without notifying the game
        // callback.
        if (isTrading) {
            Log.d(TAG, "交易已启动，不能同时处理两笔以上的交易");
            return;
        } else {
            isTrading = true;
        }

        // When billing is unavailable, purchaseFail undoes the isTrading flag that was just set.
        if (_isAbleToIAB) {
            Log.d(TAG, "点击了 购买 按钮.开始购买");

            // These values are held for the inventory, submit and purchase callbacks that run
            // later.
            _requestCode = requestCode;
            _proID = proID;
            _price = price;
            _severID = severID;
            _roleName = roleName;
            _roleLevel = roleLevel;
            _numOfCoins = numOfCoins;
            _outOrderID = outOrderID;
            _extendParam = extendParam;
            _roleID = roldID;

            // Queries with details so mSupplementListener can read the price and currency of the
            // chosen product before deciding how to proceed.
            _mHelper.queryInventoryAsync(true, _listPros, mSupplementListener);
        } else {
            Log.d(TAG, "初始化失败  无法购买");
            CommonUtil.showToast(_contextNow,_contextNow.getString(R.string.no_google_framework));
            purchaseFail();
        }
    }


    /**
     * 保存购买的数据至SharedPreferences，防止意外发生
     */
    private void savePurchaseData() {
        // Private preferences file shared by every step of the flow, so a receipt survives an app
        // restart.
        SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                "InAppBillingCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("userId", UserInformation.getInstance().getUserId());
        editor.putString("productId", _proID);// 商品ID
        editor.putString("gamePay", _price);// 价格
        editor.putString("stone", _numOfCoins);// 个数
        editor.putString("cpOrderId", _outOrderID);// 游戏订单
        editor.putString("serverCode", _severID);
        editor.putString("roleName", _roleName);
        editor.putString("roleLevel", _roleLevel);
        editor.putString("remark", _extendParam);

        // 购买结果
        editor.putString("purchaseData", "");
        editor.putString("dataSignature", "");
        editor.putString("ujoyOrderId", _ujoyOrderID);// 平台订单
        // WaitingHandel true means an order is unfinished; mSupplementListener resends a cached
        // receipt instead of opening a new order while it stays true.
        editor.putBoolean("WaitingHandel", true);
        // commit writes synchronously, so the order is on disk before the purchase screen opens.
        editor.commit();
    }


    /**
     * 携带参数跳转购买界面
     */
    public void goPurchase() {
        String gameCode = UserInformation.getInstance().getGameCode();
        String gameId = UserInformation.getInstance().getGameId();
        String timeStamp = CommonUtil.getTime();
        JSONObject object = new JSONObject();
        try {
            object.put("gameCode", gameCode);
            object.put("timeStamp", timeStamp);
            object.put("sign", CommonUtil.getMd5Str(gameCode + _severID + gameId + timeStamp));

        } catch (JSONException e) {
            e.printStackTrace();
            SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                    "InAppBillingCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("WaitingHandel", false);
            editor.commit();
        }

        // The payload equals the platform order id, tying the Google receipt to the server order.
        _payload = _ujoyOrderID;
        // 开始购买操作
        _mHelper.launchPurchaseFlow((Activity) _contextNow, _proID, _requestCode, mPurchaseFinishedListener, _payload);
    }


    /**
     * 提交订单请求的回调，成功后保存平台订单并开始购买。
     */
    NetUtil.DataCallback<JSONObject> mGooglePayCallback = new NetUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject jsonObject) {
            // optInt yields 0 when "result" is absent, so a missing field counts as a failed
            // submit.
            if (jsonObject.optInt("result") == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                String ujoyOrderID = data.optString("orderId");

                // Order matters: the id is stored, then cached by savePurchaseData, then used as
                // the payload in goPurchase.
                _ujoyOrderID = ujoyOrderID;
                savePurchaseData();
                goPurchase();
            } else {
                // The server's message is shown to the user before the failure is reported.
                CommonUtil.showToast(_contextNow, jsonObject.optString("msg"));
                purchaseFail();
            }
        }

        @Override
        public void callbackError(String errMsg) {

            CommonUtil.showToast(_contextNow, errMsg);
            purchaseFail();
        }
    };


    /**
     * 发货请求的回调。
     */
    NetUtil.DataCallback<JSONObject> mSendCallback = new NetUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject jsonObject) {
            Log.d(TAG, "callbackSuccess" + jsonObject);
            // Only result 1 counts as delivered; any other value clears WaitingHandel and fails
            // the order.
            if (jsonObject.optInt("result") == 1) {
                Log.d(TAG, "发货成功");
                // isTrading is reset here instead of through purchaseFail, so the game callback
                // gets the product map rather than null.
                isTrading = false;
                SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                        "InAppBillingCache", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("WaitingHandel", false);
                // The first-purchase events fire only on the first successful delivery recorded by
                // SharedPreferencesHelper, and always with the fixed amounts shown.
                if (SharedPreferencesHelper.getInstance().getFirstPurchase(_contextNow)) {
                    SharedPreferencesHelper.getInstance().setFirstPurchase(_contextNow, false);
                    Log.d(TAG, "get first purchase event");
                    EventsUtil.getInstance(_contextNow).initFBEvents("USD", 1.98, "First_Purchase");
                    EventsUtil.getInstance(_contextNow).initGoogleEvents(_contextNow.getString(R.string.Adwords_first_purchase), "1.00");
                }
                // One commit stores the cleared WaitingHandel flag staged above.
                editor.commit();

                Map<String, String> callBackResult = new HashMap<>();
                // The product id is read from the cache rather than from _proID, so a delivery
                // resumed from a cached receipt reports the product that was stored.
                callBackResult.put("productId", sharedPref.getString("productId", ""));
                UjoyCallbackInstance.getInstance().getInappbillingCallBack().callback(callBackResult);
            } else {
                SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                        "InAppBillingCache", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Clearing the flag stops the receipt from being resent, although the receipt
                // itself stays in the cache.
                editor.putBoolean("WaitingHandel", false);
                editor.commit();
                purchaseFail();
                Log.d(TAG, "发货失败");
            }
        }

        @Override
        public void callbackError(String errMsg) {
            // WaitingHandel stays true on a network error, so the next buy finds it set and
            // resends the cached receipt through continueBilling instead of submitting a new
            // order.
            purchaseFail();
            CommonUtil.showToast(_contextNow, errMsg);
        }
    };


    /**
     * 将缓存的购买凭证发送到服务器，请求发货，防止交易在中途中断后丢单。
     */
    private void continueBilling() {
        // Everything is read from the cache, not from the fields, so this also works for a receipt
        // left over from an earlier session.
        SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                "InAppBillingCache", Context.MODE_PRIVATE);

        String purchaseData = sharedPref.getString("purchaseData", "");
        String dataSignature = sharedPref.getString("dataSignature", "");

        String ujoyOrderId = sharedPref.getString("ujoyOrderId", "");

        String timeStamp = CommonUtil.getTime();
        // The signature is an MD5 of the secret, purchaseData, dataSignature, ujoyOrderId and
        // timeStamp concatenated in that order; the server must use the same order.
        String sign = MD5Util
                .getMd5(Constant.PHP_SECRETKEY + purchaseData + dataSignature + ujoyOrderId + timeStamp);
        GooglePlayData mGooglePlayData = new GooglePlayData(ujoyOrderId, purchaseData, dataSignature, timeStamp, sign);

        // Posts the receipt to the delivery endpoint; mSendCallback finishes the order.
        DoRequestUtils.doRequest(_contextNow, mSendCallback,
                new RequestModel(Constant.PHP_STORE_URL + "google_play/callback", _contextNow, mGooglePlayData));

    }


    /**
     * 查询商品信息的回调
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs once after setup to finish purchases left unconsumed; a failed query returns
        // without touching the cache.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // 查询是否成功了
            if (result.isFailure()) {
                // 处理错误
                Log.d(TAG, "查询操作失败了" + result);
                return;
            } else {
                Log.d(TAG, "查询成功！");
            }
            boolean delfile_flag = true;
            for (String productID : _listPros) {
                SkuDetails productDetails = inventory.getSkuDetails(productID);
                if (productDetails != null) {
                    Log.d(TAG, "检查到有没完成的交易 skuDetails my:" + productDetails);
                }
                Purchase purchase = inventory.getPurchase(productID);
                // Each leftover purchase is consumed, and each successful consumption caches its
                // receipt and calls continueBilling, so several leftovers lead to several delivery
                // requests.
                if (purchase != null) {
                    Log.d(TAG, "属于SKU_GAS");
                    delfile_flag = false;
                    _mHelper.flagEndAsync();
                    _mHelper.consumeAsync(inventory.getPurchase(productID), mConsumeFinishedListener);
                }
            }

            Log.d(TAG, "查询完成; 接下来可以操作UI线程了..");
            // 没有未消耗的购买且没有缓存的凭证时，清除等待状态
            if (delfile_flag) {
                SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                        "InAppBillingCache", Context.MODE_PRIVATE);
                String dataSignature = sharedPref.getString("dataSignature", "");
                if (dataSignature.equals("")) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("WaitingHandel", false);
                    editor.commit();
                }
            }
        }
    };


    /**
     * 商品补偿回调
     */
    IabHelper.QueryInventoryFinishedListener mSupplementListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs for each buy and decides between finishing old purchases, resending a cached
        // receipt, or submitting a new order.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "查询操作完成");

            // 查询是否成功了
            if (result.isFailure()) {
                // 处理错误
                Log.d(TAG, "查询操作失败了" + result);
                // A failed query ends the order and shows the account message.
                purchaseFail();
                CommonUtil.showToast(_contextNow,_contextNow.getString(R.string.no_google_account));
                return;
            } else {
                Log.d(TAG, "查询成功！");
            }

            String productPrice = "";
            String purchaseCurrency = "";
            boolean mGooglePlayData = true;
            boolean delfile_flag = true;

            for (String productID : _listPros) {
                // Price and currency come only from the product being bought; if its details are
                // missing, both stay empty strings and still enter the signature.
                if (_proID != null) {
                    if (_proID.equals(productID)) {
                        SkuDetails productDetails = inventory.getSkuDetails(productID);
                        if (productDetails != null) {
                            productPrice = productDetails.getPrice();
                            purchaseCurrency = productDetails.getCurrency();
                        }
                    }
                }
                Purchase purchase = inventory.getPurchase(productID);
                if (purchase != null) {
                    // Once a leftover purchase is found, no new order is submitted; isTrading
                    // stays set until the delivery from that consumption succeeds or fails.
                    mGooglePlayData = false;
                    delfile_flag = false;
                    _mHelper.flagEndAsync();
                    _mHelper.consumeAsync(inventory.getPurchase(productID), mConsumeFinishedListener);
                }
            }

            Log.d(TAG, "mGooglePlayData:" + mGooglePlayData + "delfile_flag:" + delfile_flag);
            if (mGooglePlayData) {
                SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                        "InAppBillingCache", Context.MODE_PRIVATE);
                //丢单处理逻辑，防掉单
                if (delfile_flag) {
                    String dataSignature = sharedPref.getString("dataSignature", "");
                    if (dataSignature.equals("")) {
                        Log.d(TAG, "dataSignature====== ");
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("WaitingHandel", false);
                        editor.commit();
                    }
                }

                // Example: an earlier delivery failed with a network error, leaving dataSignature
                // non-empty and WaitingHandel true; this buy then resends that receipt and returns
                // without submitting the new order.
                if (sharedPref.getBoolean("WaitingHandel", false)) {
                    continueBilling();
                    return;
                } else {
                    String timeStamp = CommonUtil.getTime();
                    // The signature covers the secret, game id, server, account, product, game
                    // order, price, currency and timestamp in this order.
                    String rawData = Constant.PHP_SECRETKEY + UserInformation.getInstance().getGameId()
                            + _severID + UserInformation.getInstance().getLoginAccount()
                            + _proID + _outOrderID + productPrice + purchaseCurrency
                            + timeStamp;
                    String sign = MD5Util.getMd5(rawData);

                    // 发送请求
                    GooglePlayData mGooglePlayData_init = new GooglePlayData(_proID, _price, _numOfCoins, _outOrderID,
                            _severID, _roleName, _roleLevel, _extendParam, UserInformation.getInstance().getUserId(), _roleID, UserInformation.getInstance().getLoginAccount(),
                            timeStamp, productPrice, purchaseCurrency, sign);
                    Log.d(TAG, "mGooglePlayData:" + mGooglePlayData_init.toString());
                    // Submits the order; mGooglePayCallback receives the platform order id and
                    // launches the purchase.
                    DoRequestUtils.doRequest(_contextNow, mGooglePayCallback
                            , new RequestModel(Constant.PHP_STORE_URL + "google_play/submit"
                            , _contextNow, mGooglePlayData_init));
                }
            }
            Log.d(TAG, "查询完成; 接下来可以操作UI线程了..");
        }
    };


    /**
     * 购买响应回调
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "购买操作完成: " + result + ", 购买的产品: " + purchase);

            // A failed or cancelled purchase clears WaitingHandel so the next buy submits a fresh
            // order.
            if (result.isFailure()) {
                Log.d(TAG, "购买失败..");

                // 购买失败，结束时等待操作
                SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                        "InAppBillingCache", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("WaitingHandel", false);
                editor.commit();

                purchaseFail();

            } else if (!verifyDeveloperPayload(purchase)) {// 如果有一个安全问题。记录应验证失败
                Log.d(TAG, "验证失败..");
                // 购买失败，结束时等待操作
                SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                        "InAppBillingCache", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("WaitingHandel", false);
                editor.commit();

                purchaseFail();

            } else {
                // The receipt is cached with WaitingHandel true before consuming, so delivery can
                // be resumed even if the app stops during consumption.
                _signature = purchase.getSignature();
                _originalJson = purchase.getOriginalJson();

                Log.d(TAG, "购买成功.");

                // 购买成功，保存购买结果
                SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                        "InAppBillingCache", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("purchaseData", _originalJson);
                editor.putString("dataSignature", _signature);
                editor.putBoolean("WaitingHandel", true);
                editor.commit();

                // 购买的产品是消耗品， 执行消耗操作。这样，产品可以再次被购买
                Log.d(TAG, "购买的产品是消耗品， 执行消耗操作。");
                // Delivery starts only after consumption succeeds, in mConsumeFinishedListener.
                _mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * 平台内部消耗回调
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // The receipt is written again from the consumed purchase, covering leftovers that
            // never passed through the purchase listener, and then delivery is requested.
            if (result.isSuccess()) {
                // 成功的消耗了， 更新持久化
                _signature = purchase.getSignature();
                _originalJson = purchase.getOriginalJson();

                // 保存购买结果
                SharedPreferences sharedPref = _contextNow.getSharedPreferences(
                        "InAppBillingCache", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("purchaseData", _originalJson);
                editor.putString("dataSignature", _signature);
                editor.putBoolean("WaitingHandel", true);
                editor.commit();
                continueBilling();

            } else {
                // 处理错误
                Log.d(TAG, "消耗失败！");
                // On failure the cached receipt and flag are left as they are; the purchase stays
                // unconsumed, so the next inventory query finds and consumes it again.
                purchaseFail();
            }
        }
    };

    /**
     * 供游戏端调用，传递onActivityResult参数，确保相关订单信息返回给IABHelper
     * @param requestCode
     * @param resultCode
     * @param data
     * @return 结果未被IabHelper处理时为true
     */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Before initialize, nothing can handle the result and false is returned.
		if (_mHelper == null) {
			return false;
		}

		// 传递onActivityResult调用到IabHelper
		if (_mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Returns false when the helper handled the result and true otherwise, so the game
			// should process the result itself only on true.
			return false;
		}

		return true;
	}
}
