/*
 * Wraps the Facebook SDK session and Graph requests behind one shared instance. Each public entry
 * method stores the calling Activity, usually shows a CustomProgressDialog, saves its inputs in
 * fields and opens the active Session with a status callback. Once that callback sees OPENED with
 * a network, control moves through a chain of asynchronous Graph requests: login reads the
 * business token, feed-dialog sharing shows a WebDialog, direct sharing and inviting first read
 * /me/permissions and may ask for more, and the friend and profile methods fetch lists or user
 * data. Results go to the caller's callback, to the share callback held by UjoyCallbackInstance,
 * or to FriendListActivityFragment through an Intent and the static users list. mActivity, dialog,
 * shareInfo and inviteInfo live on the single instance, so each entry call replaces what an
 * earlier one stored, and later callbacks read whatever is current then.
 */
package com.sylavik.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.sylavik.sdk.R;
import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.Friend;
import com.sylavik.sdk.data.User;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.ui.FriendListActivityFragment;
import com.sylavik.sdk.widget.CustomProgressDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TmacFB {
    /**
     * Log tag used for every session state, permission result and HTTP error logged here.
     */
    private static final String TAG = "TmacFB";
    /**
     * Set by every public entry method and read by all later callbacks for toasts, string
     * resources and starting the friend list screen, so it always points at the Activity of the
     * most recent call.
     */
    private Activity mActivity;
    /**
     * Progress dialog created by each entry method except loginByFB and dismissed by whichever
     * callback ends that flow; a newer call replaces the reference, so older callbacks dismiss the
     * newer dialog.
     */
    private CustomProgressDialog dialog;
    private static final String FEED = "/me/feed";

	/**
	 * The single instance handed out by getInstance.
	 */
	private static TmacFB tmacFB;
	/**
	 * Holds the status callback passed to the latest Session.openActiveSession call; each entry
	 * method overwrites it.
	 */
	private Session.StatusCallback sCallback;
	private static final String PATH_FRIENDS = "/me/friends";
	private static final String PATH_INVITABLE_FRIENDS = "/me/invitable_friends";
	private static final String PUBLISH_ACTIONS = "publish_actions";
	private static final String USER_FRIENDS = "user_friends";
	private static final String ALL_PERMISSIONS = "/me/permissions";
    /**
     * Six strings in fixed order (message, name, caption, description, link, picture), filled by
     * bshareByFB and read by index 0 to 5 in checkSharePermission and checkPerAgain.
     */
    private ArrayList<String> shareInfo;
    /**
     * Invite strings passed on to the friend list screen or to the caller: eight entries when
     * filled by inviteFriendByFB, three (message, title, link) when filled by
     * getInviteFragmentByFB.
     */
    private ArrayList<String> inviteInfo;
    /**
     * Holds the last list of uninvited friends parsed by applyForList, stored just before
     * FriendListActivityFragment is started.
     */
    public static ArrayList<User> users;
    private static final String PATH_ME = "/me";
    private static final String IDS_FOR_BUSINESS = "me/ids_for_business";

    /**
     * Private so instances come only from getInstance.
     */
    private TmacFB(){}

    /**
     * Returns the one shared instance, creating it under the class lock on first use; the inner
     * null check stops a second thread that waited on the lock from creating another.
     */
    public static TmacFB getInstance(){
        if(tmacFB == null){
            synchronized (TmacFB.class){
                if(tmacFB == null){
                    tmacFB = new TmacFB();
                }
            }
        }

        return tmacFB;
    }

	/**
	 * Opens the active session and, once it is OPENED with a network, asks /me for the business
	 * token; the caller gets a JSONObject with isSuccessful, businessToken, appId and accessToken,
	 * or callbackError with an empty string.
	 */
	public void loginByFB(Activity nActivity,boolean allowLoginUI , final NetUtil.DataCallback<JSONObject> callback) {
        mActivity = nActivity;
		sCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state,Exception exception) {
                Log.i(TAG, state.toString());
                // The branches are checked in order, so an OPENED state with no network falls
                // through to the network-error branch and reports an error; a state that is
                // neither OPENED nor CLOSED_LOGIN_FAILED while a network exists, such as an
                // opening state, does nothing and waits for the next call.
                if (state == SessionState.OPENED && NetUtil.hasNetwork(mActivity)) {
                    getUserId(callback);
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.login_fail));
                    callback.callbackError("");
                } else if (!NetUtil.hasNetwork(mActivity)) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
                    callback.callbackError("");
                }
            }
		};

        // allowLoginUI is passed through, so when it is false the SDK only reuses a cached session
        // and shows no login screen.
        Session.openActiveSession(mActivity, allowLoginUI, sCallback);
	}

    /**
     * Feed-dialog sharing: opens the session and, once it is OPENED with a network, dismisses the
     * progress dialog and shows the Facebook feed WebDialog; unlike bshareByFB this path never
     * reads or requests permissions.
     */
    public void fshareByFB(Activity nActivity, boolean allowLoginUI, final String name, final String caption, final String description, final String link, final String picture, final FBUtil.FBCallback mFBCallback){
        mActivity = nActivity;
        // The dialog stays up while the session opens and is dismissed on every branch below that
        // is taken.
        dialog = new CustomProgressDialog(mActivity);
        dialog.show();
        sCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {

                Log.i(TAG, state.toString());
                // The progress dialog is dismissed before the WebDialog is shown so the two do not
                // overlap.
                if (state == SessionState.OPENED && NetUtil.hasNetwork(mActivity)) {
                    dialog.dismissCPDialog();
                    showShareDialog(name,caption,description,link,picture, mFBCallback);

                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.login_fail));
                    dialog.dismissCPDialog();
                } else if (!NetUtil.hasNetwork(mActivity)) {
                    CommonUtil.showToast(mActivity,
                            mActivity.getString(R.string.network_error_notice));
                    dialog.dismissCPDialog();
                }
            }
        };
        // mActivity, dialog and the captured parameters must all be set before this call, because
        // the status callback may run and read them.
        Session.openActiveSession(mActivity, allowLoginUI, sCallback);

    }

    /**
     * Direct sharing: stores the six post fields, opens the session, checks for publish_actions
     * and, if it is granted now or after asking, posts them to the feed through share.
     */
    public void bshareByFB(Activity nActivity,boolean allowLoginUI,final String message,final  String name,final  String caption,final String description,final String link,final String picture){
        mActivity = nActivity;
        dialog = new CustomProgressDialog(mActivity);
        dialog.show();
        // addInfo stores empty or null values as "", so all six slots always exist and the index
        // reads in share callers stay aligned.
        shareInfo = new ArrayList<String>();
        addInfo(shareInfo, message);
        addInfo(shareInfo, name);
        addInfo(shareInfo, caption);
        addInfo(shareInfo, description);
        addInfo(shareInfo, link);
        addInfo(shareInfo, picture);

        sCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                Log.i(TAG, "state:" + state.toString());
                // From here the chain is checkSharePermission, then share or applyForPermission,
                // then checkPerAgain, then share; the progress dialog is dismissed only at the end
                // of that chain or on a failure.
                if (state == SessionState.OPENED && NetUtil.hasNetwork(mActivity)) {
                    checkSharePermission();
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.login_fail));
                    dialog.dismissCPDialog();
                } else if (!NetUtil.hasNetwork(mActivity)) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
                    dialog.dismissCPDialog();
                }
            }
        };
        Session.openActiveSession(mActivity, allowLoginUI, sCallback);

    }


    /**
     * Invite flow: stores the eight invite strings, opens the session, makes sure user_friends is
     * granted and then loads invitable friends and opens the friend list screen through
     * applyForList.
     */
    public void inviteFriendByFB(Activity nActivity,boolean allowLoginUI, final String msgInvite, final String titleInvite, final String giftLevel1, final String giftLevel2, final String giftLevel3, final String giftLevel4, final String giftLevel5, final String linkFacebook) {
        mActivity = nActivity;
        dialog = new CustomProgressDialog(mActivity);
        dialog.show();
        // Order matters: the eight entries are passed in this order as the inviteInfo extra to the
        // friend list screen.
        inviteInfo = new ArrayList<String>();
        addInfo(inviteInfo, msgInvite);
        addInfo(inviteInfo, titleInvite);
        addInfo(inviteInfo, giftLevel1);
        addInfo(inviteInfo, giftLevel2);
        addInfo(inviteInfo, giftLevel3);
        addInfo(inviteInfo, giftLevel4);
        addInfo(inviteInfo, giftLevel5);
        addInfo(inviteInfo, linkFacebook);

        sCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                Log.i(TAG, "state:" + state.toString());
                if (state == SessionState.OPENED && NetUtil.hasNetwork(mActivity)) {
                    // Chain: checkInvitePermission, then applyForList or applyForPermission, then
                    // checkPerAgain, then applyForList.
                    checkInvitePermission();
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.login_fail));
                    dialog.dismissCPDialog();
                } else if (!NetUtil.hasNetwork(mActivity)) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
                    dialog.dismissCPDialog();
                }
            }
        };
        Session.openActiveSession(mActivity, allowLoginUI, sCallback);
    }


    /**
     * Closes and clears the cached token only when a session exists and is not already closed;
     * with no session it does nothing.
     */
    public void logoutByFB() {
        Session activeSession = Session.getActiveSession();
        if (activeSession != null && !activeSession.isClosed()) {
            activeSession.closeAndClearTokenInformation();
        }

    }


    /**
     * Requests /me with only token_for_business, name and picture; name and picture are fetched
     * but only token_for_business is placed in the result.
     */
    private void getUserId(final NetUtil.DataCallback<JSONObject> callback) {
        Bundle params = new Bundle();
        params.putString("fields", "token_for_business,name,picture");
        Request request = new Request(Session.getActiveSession(),
                PATH_ME, params, HttpMethod.GET,
                new Request.Callback() {
                    String userId = null;

                    @Override
                    public void onCompleted(Response response) {
                        // A response with no graph object, as after a failed request, is reported
                        // through callbackError with an empty string.
                        if (response.getGraphObject() == null) {
                            callback.callbackError("");
                            Log.i(TAG, "callback error");
                        } else {
                            JSONObject jsonObject = response.getGraphObject()
                                    .getInnerJSONObject();
                            // An empty or null JSON object only shows the json_fail toast; neither
                            // callbackSuccess nor callbackError is called on this branch.
                            if (jsonObject != null && jsonObject.length() > 0) {
                                String businessToken = jsonObject.optString("token_for_business");
                                // appId is read from the app's string resources and accessToken
                                // from the active session, not from the response.
                                String appId = mActivity.getString(R.string.Facebook_app_id);
                                String accessToken = Session.getActiveSession().getAccessToken();

                                // A JSONException while filling the object is printed and the
                                // object, possibly with fewer keys, is still passed to
                                // callbackSuccess.
                                JSONObject resultJsonObject = new JSONObject();
                                try{
                                    resultJsonObject.put("isSuccessful", true);
                                    resultJsonObject.put("businessToken", businessToken);
                                    resultJsonObject.put("appId", appId);
                                    resultJsonObject.put("accessToken", accessToken);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                                callback.callbackSuccess(resultJsonObject);


                            } else {
                                CommonUtil.showToast(mActivity,
                                        mActivity.getString(R.string.json_fail));
                            }

                        }

                    }

                    private JSONArray parseJArray(Response response, String id) {
                        JSONArray listJSONArray = new JSONArray();
                        int i = 0;
                        try {

                            JSONArray jsonArray = response.getGraphObject()
                                    .getInnerJSONObject().getJSONArray("data");

                            while (i < jsonArray.length()) {
                                JSONObject matchedObject = new JSONObject();
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(i);
                                if (!jsonObject.getJSONObject("app")
                                        .getString("id").equals(id)) {
                                    i++;
                                    continue;
                                } else {
                                    matchedObject.put("facebookGameId", jsonObject.getJSONObject("app").getString("id"));
                                    userId = jsonObject.getString("id");
                                    matchedObject.put("facebookUid", userId);
                                    listJSONArray.put(matchedObject);
                                    break;
                                }

                            }
                            if (i > 0) {
                                JSONObject fallbackObject = new JSONObject();
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(0);
                                fallbackObject.put("facebookGameId", jsonObject.getJSONObject("app").getString("id"));
                                fallbackObject.put("facebookUid", jsonObject.getString("id"));
                                listJSONArray.put(fallbackObject);
                                return listJSONArray;

                            }else if (i < jsonArray.length() - 1) {
                                JSONObject fallbackObject = new JSONObject();
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(jsonArray.length() - 1);
                                fallbackObject.put("facebookGameId", jsonObject.getJSONObject("app").getString("id"));
                                fallbackObject.put("facebookUid", jsonObject.getString("id"));
                                listJSONArray.put(fallbackObject);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return listJSONArray;
                    }
                });
        request.executeAsync();

    }

    /**
     * Fills the feed dialog from the five fields and shows it over mActivity; every outcome
     * reports an isSuccessful string to the shared share callback and, when mFBCallback is not
     * null, to successResponse with null or to failResponse.
     */
    private void showShareDialog(String name, String caption, String description, String link, String picture, final FBUtil.FBCallback mFBCallback) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);

        // The builder takes the active session, so this must run only after the session is OPENED,
        // as fshareByFB arranges.
        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(mActivity,
                Session.getActiveSession(), params).setOnCompleteListener(
                new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {

                        Map<String, String> resultMap = new HashMap<String, String>();
                        if (error == null) {
                            // No error but no post_id counts as not published: the cancel toast is
                            // shown and failure is reported, the same as an explicit cancel.
                            if (values.getString("post_id") != null) {
                                resultMap.put("isSuccessful", String.valueOf(true));

                                if (mFBCallback != null)
                                    mFBCallback.successResponse(null);

                                CommonUtil.showToast(mActivity, mActivity.getString(R.string.share_success));
                            } else {
                                // Failure here is reported to the shared callback after
                                // mFBCallback, while the success branch calls mFBCallback first as
                                // well; only the toast wording tells cancel from error.
                                resultMap.put("isSuccessful", String.valueOf(false));
                                CommonUtil.showToast(mActivity, mActivity.getString(R.string.share_publish_cancel));

                                if (mFBCallback != null)
                                    mFBCallback.failResponse();

                            }

                            UjoyCallbackInstance.getInstance().getShareCallBack()
                                    .callback(resultMap);


                        } else if (error instanceof FacebookOperationCanceledException) {
                            // A FacebookOperationCanceledException gets the cancel message; any
                            // other FacebookException below gets the publish-error message.
                            resultMap.put("isSuccessful", String.valueOf(false));
                            UjoyCallbackInstance.getInstance().getShareCallBack()
                                    .callback(resultMap);
                            CommonUtil.showToast(mActivity, mActivity.getString(R.string.share_publish_cancel));

                            if (mFBCallback != null)
                                mFBCallback.failResponse();

                        } else {
                            resultMap.put("isSuccessful", String.valueOf(false));

                            UjoyCallbackInstance.getInstance().getShareCallBack()
                                    .callback(resultMap);

                            CommonUtil.showToast(mActivity, mActivity.getString(R.string.share_publish_error));

                            if (mFBCallback != null)
                                mFBCallback.failResponse();
                        }

                    }

                })
                .build();
        feedDialog.show();
    }

    /**
     * Reads /me/permissions and posts the stored share fields only if publish_actions is granted;
     * otherwise it asks for it through the publish path of applyForPermission.
     */
    private void checkSharePermission() {
        Session session = Session.getActiveSession();
        Request request = new Request(session, ALL_PERMISSIONS, null,
                HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // checkPermission returns false for a non-200 response or bad JSON too, so those
                // cases also lead to a permission request rather than an error.
                boolean isHad = checkPermission(response,
                        PUBLISH_ACTIONS);
                Log.i(TAG, "share permission isHad:" + isHad);
                if (isHad) {
                    share(shareInfo.get(0), shareInfo.get(1),
                            shareInfo.get(2), shareInfo.get(3),
                            shareInfo.get(4), shareInfo.get(5));
                } else {
                    applyForPermission(PUBLISH_ACTIONS, true);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Same check as checkSharePermission but for user_friends, asking through the read path when
     * it is missing.
     */
    private void checkInvitePermission() {
        Session session = Session.getActiveSession();
        Request request = new Request(session, ALL_PERMISSIONS, null,
                HttpMethod.GET, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                boolean isHad = checkPermission(response,
                        USER_FRIENDS);
                Log.i(TAG, "invite permission isHad:" + isHad);
                if (isHad) {
                    applyForList(inviteInfo);
                } else {
                    applyForPermission(USER_FRIENDS, false);
                }

            }
        });
        request.executeAsync();
    }

    /**
     * Loads up to 200 invitable friends, drops those whose names were already recorded as invited,
     * stores the rest in users and starts FriendListActivityFragment with the invite strings.
     */
    private void applyForList(final ArrayList<String> inviteInfo) {
        Bundle params = new Bundle();
        params.putInt("limit", 200);
        Session session = Session.getActiveSession();
        Request request = new Request(session, PATH_INVITABLE_FRIENDS, params, HttpMethod.GET, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                try {
                    // The progress dialog is dismissed on every outcome: success, a non-200 code,
                    // or an IOException reading the code.
                    if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ArrayList<User> list = parseUsers(response);
                        dialog.dismissCPDialog();
                        // parseUsers returns null when the JSON cannot be read, and then no screen
                        // is started and no error is shown; an empty but non-null list still opens
                        // the screen.
                        if (list != null) {
                            // users is written before startActivity so the list is in place when
                            // the new screen is created.
                            users = list;
                            Intent intent = new Intent(mActivity, FriendListActivityFragment.class);
                            intent.putStringArrayListExtra("inviteInfo", inviteInfo);
                            mActivity.startActivity(intent);

                        }
                    } else {
                        dialog.dismissCPDialog();
                        int httpCode = response.getConnection().getResponseCode();
                        String responseMessage = response.getConnection().getResponseMessage();
                        Log.e(TAG, httpCode + ":" + responseMessage);
                    }
                } catch (IOException e) {
                    dialog.dismissCPDialog();
                    e.printStackTrace();
                }

            }

            // Chooses the filtered or the full list depending on whether FileUtil.readNameFile
            // returned anything; on a JSONException the null starting value is returned.
            private ArrayList<User> parseUsers(Response response) {
                ArrayList<User> userslist = null;
                try {
                    JSONArray jsonArray = response.getGraphObject()
                            .getInnerJSONObject().getJSONArray("data");
                    String invitedNames = FileUtil.readNameFile(mActivity);
                    Log.i(TAG, "friendName: " + invitedNames);
                    // A null result means no stored names, so every invitable friend is kept.
                    if (invitedNames != null) {
                        userslist = getUninvitedFriends(invitedNames, jsonArray);
                    } else {
                        userslist = getAllFriends(jsonArray);
                    }
                    Log.i(TAG, "user size: " + userslist.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return userslist;
            }

            // Builds a User for each entry from id, name and picture.data.url; a missing key
            // throws JSONException, which drops the whole list in parseUsers.
            private ArrayList<User> getAllFriends(JSONArray jsonArray)
                    throws JSONException {
                ArrayList<User> friendList = new ArrayList<User>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    User user = new User();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    user.setId(jsonObject.getString("id"));
                    user.setName(jsonObject.getString("name"));
                    user.setPUrl(jsonObject.getJSONObject("picture")
                            .getJSONObject("data").getString("url"));
                    friendList.add(user);
                }
                return friendList;
            }

            // Keeps only friends whose name is not in the comma-separated string of
            // already-invited names.
            private ArrayList<User> getUninvitedFriends(String invitedNames,
                                                        JSONArray jsonArray) throws JSONException {

                ArrayList<User> uninvitedlist = new ArrayList<User>();
                // Names must match exactly, with no trimming: with "Ann,Bob" and friends Ann, Cy
                // and " Bob", Cy and " Bob" are kept and Ann is dropped.
                String[] friendName = invitedNames.split(",");
                for (int i = 0; i < jsonArray.length(); i++) {
                    User user = new User();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    boolean isHad = false;
                    for (int j = 0; j < friendName.length; j++) {
                        if (jsonObject.getString("name").equals(
                                friendName[j])) {
                            isHad = true;
                            break;
                        }
                    }
                    if (!isHad) {
                        user.setId(jsonObject.getString("id"));
                        user.setName(jsonObject.getString("name"));
                        user.setPUrl(jsonObject.getJSONObject("picture")
                                .getJSONObject("data").getString("url"));
                        uninvitedlist.add(user);
                    }
                }
                return uninvitedlist;

            }

        });
        request.executeAsync();
    }

    /**
     * Adds info, or "" when it is null or empty, so every call adds exactly one entry and list
     * positions stay fixed.
     */
    private void addInfo(ArrayList<String> tempInfo, String info) {
        if (TextUtils.isEmpty(info)) {
            tempInfo.add("");
        } else {
            tempInfo.add(info);
        }
    }

    /**
     * Returns true only when the response is HTTP 200 and some entry in data has this permission
     * name with status "granted"; a non-200 code, an IOException or a JSONException all give
     * false.
     */
    private boolean checkPermission(Response response, String permission) {
        boolean isHad = false;
        try {
            if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONArray jsonArray = response.getGraphObject()
                        .getInnerJSONObject().getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Example: for data
                    // [{"permission":"user_friends","status":"declined"},{"permission":"publish_actions","status":"granted"}]
                    // and publish_actions, the first entry fails the test, the second matches and
                    // the loop stops with true.
                    if (jsonObject.getString("permission")
                            .equals(permission)
                            && jsonObject.getString("status").equals(
                            "granted")) {
                        isHad = true;
                        break;
                    } else {
                        isHad = false;
                    }
                }
            } else {
                // A non-200 code is only logged with its message; isHad stays false.
                int code = response.getConnection().getResponseCode();
                String responseMessage = response.getConnection().getResponseMessage();
                Log.e(TAG, code + ":" + responseMessage);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isHad;
    }

    /**
     * When isPublish is true, this asks for a publish permission; otherwise it asks for a read
     * permission. user_friends must go through the read path and publish_actions through the
     * publish path.
     */
    private void applyForPermission(final String permission, boolean isPublish) {
        // The callback below handles only two states: CLOSED_LOGIN_FAILED ends the flow with a
        // toast and dismisses the dialog, and OPENED_TOKEN_UPDATED re-reads the permissions
        // through checkPerAgain; any other state leaves the progress dialog showing.
        Session.NewPermissionsRequest newPermission = new Session.NewPermissionsRequest(
                mActivity, permission);
        newPermission.setCallback(new Session.StatusCallback() {

            @Override
            public void call(Session session, SessionState state,
                             Exception exception) {
                if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    Log.i(TAG, mActivity.getString(R.string.get_per_fail));
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.get_per_fail));
                    dialog.dismissCPDialog();
                } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
                    // The permission is checked again on the server because a refreshed token does
                    // not by itself show the user granted this one.
                    checkPerAgain(permission);
                }
            }
        });
        if (isPublish) {
            Session.getActiveSession().requestNewPublishPermissions(
                    newPermission);
        } else {
            Session.getActiveSession().requestNewReadPermissions(newPermission);
        }

    }

    /**
     * Re-reads /me/permissions after a permission request and continues the flow that needed it:
     * user_friends leads to applyForList and publish_actions to share, using the stored inviteInfo
     * or shareInfo.
     */
    private void checkPerAgain(final String permission) {
        Session session = Session.getActiveSession();
        Request request = new Request(session, ALL_PERMISSIONS, null,
                HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // A permission other than the two handled names does nothing here and leaves the
                // dialog showing, even when granted.
                if (checkPermission(response, permission)) {
                    if (permission.equals(USER_FRIENDS)) {
                        applyForList(inviteInfo);
                    } else if (permission.equals(PUBLISH_ACTIONS)) {
                        share(shareInfo.get(0), shareInfo.get(1),
                                shareInfo.get(2), shareInfo.get(3),
                                shareInfo.get(4), shareInfo.get(5));
                    }
                } else {
                    // Still not granted, for example when the user declined, so the flow ends with
                    // a toast and the dialog is dismissed.
                    Log.i(TAG, mActivity.getString(R.string.get_per_again_fail));
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.get_per_again_fail));
                    dialog.dismissCPDialog();
                }
            }
        });
        request.executeAsync();
    }

    /**
     * This posts straight to /me/feed and needs publish_actions. Any response code other than HTTP
     * 200, or an I/O error, is reported as a failed share.
     */
    private void share(String message, String name, String caption, String description, String link, String picture) {
        // Each field may be "" because addInfo stored empty inputs that way.
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);

        Session session = Session.getActiveSession();
        Request request = new Request(session, FEED, params, HttpMethod.POST,
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        int responseCode;
                        try {
                            responseCode = response.getConnection().getResponseCode();
                        } catch (IOException e) {
                            // An I/O error takes the failed-share branch below.
                            e.printStackTrace();
                            responseCode = -1;
                        }
                        // Only exactly 200 counts as success; the -1 set after an IOException and
                        // any other code, such as 400 or 403, go to the default branch.
                        switch (responseCode) {
                            case HttpURLConnection.HTTP_OK:
                                resultMap.put("isSuccessful", String.valueOf(true));
                                UjoyCallbackInstance.getInstance().getShareCallBack()
                                        .callback(resultMap);
                                CommonUtil.showToast(mActivity, mActivity.getString(R.string.share_success));
                                break;
                            default:
                                resultMap.put("isSuccessful", String.valueOf(false));
                                UjoyCallbackInstance.getInstance().getShareCallBack()
                                        .callback(resultMap);
                                CommonUtil.showToast(mActivity, mActivity.getString(R.string.share_fail));
                                break;
                        }
                        // Runs after either branch, so the progress dialog is always dismissed
                        // once the post finishes.
                        dialog.dismissCPDialog();

                    }
                });
        request.executeAsync();
    }

    /**
     * Opens the session asking for user_friends in the open call and, once it is OPENED with a
     * network, passes up to 80 invitable friends and the three invite strings to the caller
     * through mFBCallback.
     */
    public void getInviteFragmentByFB(Activity nActivity, boolean allowLoginUI, final String msgInvite, final String titleInvite, final String linkFacebook, final FBUtil.FBCallback mFBCallback) {
        mActivity = nActivity;
        dialog = new CustomProgressDialog(mActivity);
        dialog.show();
        // Entries are message, title and link in this order, and the list is handed to the caller
        // in the result map.
        inviteInfo = new ArrayList<String>();
        addInfo(inviteInfo, msgInvite);
        addInfo(inviteInfo, titleInvite);
        addInfo(inviteInfo, linkFacebook);

        sCallback  = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                Log.i(TAG, "state:" + state.toString());
                if (state == SessionState.OPENED && NetUtil.hasNetwork(mActivity)) {
                    getInvitableFriends(mFBCallback);
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.login_fail));
                    dialog.dismissCPDialog();
                } else if (!NetUtil.hasNetwork(mActivity)) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
                    dialog.dismissCPDialog();
                }
            }
        };

        List<String> permissionList = new ArrayList<String>();
        permissionList.add(USER_FRIENDS);
        // Unlike loginByFB, this overload asks for user_friends while opening, so
        // getInvitableFriends does not do its own permission check.
        Session.openActiveSession(mActivity, allowLoginUI, permissionList, sCallback);

    }

    /**
     * Fetches /me/invitable_friends with limit 80, turns each entry into a Friend and reports the
     * list and inviteInfo, or failResponse on a non-200 code, an IOException or an empty list.
     */
    private void getInvitableFriends(final FBUtil.FBCallback mFBCallback) {
        final ArrayList<Friend> inFriendList = new ArrayList<Friend>();
        Bundle params = new Bundle();
        params.putInt("limit", 80);

        Session session  = Session.getActiveSession();

        Request request = new Request(session, PATH_INVITABLE_FRIENDS, params, HttpMethod.GET, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                try {
                    // parseResponse must finish filling inFriendList before callbackList checks
                    // it; both run in order within this callback.
                    if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                        parseResponse(response);
                        callbackList(mFBCallback);

                    } else {
                        mFBCallback.failResponse();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
                    mFBCallback.failResponse();
                } finally {
                    // The dialog is dismissed on every path, including a non-200 code.
                    dialog.dismissCPDialog();
                }

            }
            // Entries parsed before a JSONException stay in inFriendList, so a partly read
            // response can still be reported as a success.
            private void parseResponse(Response response){
                GraphObject graphObject = response.getGraphObject();
                try{
                    JSONArray jsonArray = graphObject.getInnerJSONObject().getJSONArray("data");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Friend friend = new Friend(jsonObject);
                        inFriendList.add(friend);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // An empty list, including one left empty by a JSON error, is reported as
            // failResponse, not as an empty success.
            private void callbackList(FBUtil.FBCallback mFBCallback){
                if(!inFriendList.isEmpty()){
                    // The map keys inFriendList and inviteInfo are what the caller reads.
                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    resultMap.put("inFriendList", inFriendList);
                    resultMap.put("inviteInfo", inviteInfo);
                    mFBCallback.successResponse(resultMap);
                }else{
                    mFBCallback.failResponse();
                }
            }
        });

        request.executeAsync();


    }

    /**
     * Opens the session asking for user_friends and, once it is OPENED with a network, loads up to
     * 10 friends from /me/friends with their picture URLs for the caller.
     */
    public void getGiftFragmentByFB(Activity nActivity,boolean allowLoginUI, final FBUtil.FBCallback mFBCallback){
        mActivity = nActivity;
        dialog = new CustomProgressDialog(mActivity);
        dialog.show();

        sCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                Log.i(TAG, "state:" + state.toString());
                if (state == SessionState.OPENED && NetUtil.hasNetwork(mActivity)) {
                    showLoginedFriends(mFBCallback);
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.login_fail));
                    dialog.dismissCPDialog();
                } else if (!NetUtil.hasNetwork(mActivity)) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
                    dialog.dismissCPDialog();
                }
            }
        };

        List<String> permissionList = new ArrayList<String>();
        permissionList.add(USER_FRIENDS);
        Session.openActiveSession(mActivity, allowLoginUI,permissionList, sCallback);
    }

    /**
     * Two stages: one request lists the friends, then one picture request per friend runs; the
     * result is sent only after every picture request has finished, whether it worked or not.
     */
    private void showLoginedFriends(final FBUtil.FBCallback mFBCallback){
        final ArrayList<Friend> loginedFriendList = new ArrayList<Friend>();
        Bundle params = new Bundle();
        params.putInt("limit", 10);
        Session session = Session.getActiveSession();

        // /me/friends, unlike invitable_friends, lists friends who also use this app.
        Request request = new Request(session, PATH_FRIENDS, params, HttpMethod.GET, new Request.Callback() {
            // one flag per friend, set once that friend's picture request has finished
            boolean responded[];

            @Override
            public void onCompleted(Response response) {
                try {
                    if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                        if (!parseResponse(response)) {
                            dialog.dismissCPDialog();
                            return;
                        }
                        // The array size matches the list, so index i of responded tracks the
                        // picture request for loginedFriendList.get(i); it must be assigned before
                        // any picture request starts because their callbacks read it.
                        responded = new boolean[loginedFriendList.size()];
                        if (responded.length > 0) {
                            for (int i = 0; i < responded.length; i++) {
                                responded[i] = false;
                            }

                            // Example: with three friends, three picture requests start here; each
                            // marks its own slot when done, and only after the third slot is set
                            // does sendCallback see all three true and send the list.
                            for (int i = 0; i < responded.length; i++) {
                                getPicById(loginedFriendList.get(i), i);
                            }
                        } else {
                            // With no friends there is no picture request to finish the flow, so
                            // the empty list is reported as a success right away.
                            Map<String, Object> resultMap = new HashMap<String, Object>();
                            resultMap.put("loginedFriendList", loginedFriendList);
                            mFBCallback.successResponse(resultMap);

                            dialog.dismissCPDialog();
                        }

                    } else {
                        mFBCallback.failResponse();

                        dialog.dismissCPDialog();
                    }
                } catch (IOException e) {
                    // On an IOException only a toast is shown and the dialog dismissed;
                    // mFBCallback gets neither success nor failure.
                    e.printStackTrace();
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));

                    dialog.dismissCPDialog();
                }
            }

            // optString gives "" for a missing id or name, so only a missing data array or a
            // non-object entry triggers the failure path.
            private boolean parseResponse(Response response) {
                // If a JSONException occurs here, failResponse is sent and false returned, so
                // onCompleted stops there.
                try {
                    JSONArray jsonArray = response.getGraphObject().getInnerJSONObject().getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Friend friend = new Friend();
                        friend.setFbId(jsonObject.optString("id"));
                        friend.setName(jsonObject.optString("name"));

                        loginedFriendList.add(friend);
                    }
                } catch (JSONException e) {
                    mFBCallback.failResponse();
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            // Asks /{id}/picture with redirect false so the Graph API returns JSON whose data.url
            // is the image address instead of redirecting to the image.
            private void getPicById(final Friend friend, final int index) {
                String id = friend.getFbId();

                Bundle pictureParams = new Bundle();
                pictureParams.putBoolean("redirect", false);

                Request pictureRequest = new Request(Session.getActiveSession(), "/" + id + "/picture", pictureParams, HttpMethod.GET, new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {
                        try {
                            // A non-200 code or a parse error leaves the friend without a picture;
                            // it is still counted as finished in finally so the list can still be
                            // sent.
                            if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                                GraphObject graphObject = response.getGraphObject();
                                String pictureUrl = graphObject.getInnerJSONObject().getJSONObject("data").getString("url");
                                friend.setPicture(pictureUrl);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Marking this slot in finally means every picture callback counts
                            // toward completion, whatever happened above.
                            responded[index] = true;
                            sendCallback();
                        }

                    }

                    // Checks every slot and sends the list and dismisses the dialog only when none
                    // is still false; callbacks that find an unfinished slot do nothing.
                    private void sendCallback(){
                        boolean allDone = true;

                        for (int i = 0; i < responded.length; i++){
                            if(!responded[i]){
                                allDone = false;
                            }
                        }

                        if(allDone) {
                            Map<String, Object> resultMap = new HashMap<String, Object>();
                            resultMap.put("loginedFriendList", loginedFriendList);
                            mFBCallback.successResponse(resultMap);

                            dialog.dismissCPDialog();
                        }
                    }
                });

                pictureRequest.executeAsync();
            }

        });
        request.executeAsync();
    }

    /**
     * Opens the session and, once it is OPENED with a network, reads the user's id and name from
     * /me into UserInformation, then reports through mFBCallback.
     */
    public void getUserInfoByFB(Activity nActivity, boolean allowLoginUI, final FBUtil.FBCallback mFBCallback){
        mActivity = nActivity;
        dialog = new CustomProgressDialog(mActivity);
        dialog.show();
        sCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                Log.i(TAG, "state:" + state.toString());
                if (state == SessionState.OPENED && NetUtil.hasNetwork(mActivity)) {
                    getUserInfo(mFBCallback);
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.login_fail));
                    dialog.dismissCPDialog();
                } else if (!NetUtil.hasNetwork(mActivity)) {
                    CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
                    dialog.dismissCPDialog();
                }
            }
        };
        Session.openActiveSession(mActivity, allowLoginUI, sCallback);
    }

    /**
     * Requests /me with no fields parameter and reads only id and name from the reply.
     */
    private void getUserInfo(final FBUtil.FBCallback mFBCallback){
        Session session = Session.getActiveSession();
        Request request = new Request(session, PATH_ME, null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                try {
                    // A non-200 code or an IOException reports failure and dismisses the dialog.
                    if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                        GraphObject graphObject = response.getGraphObject();
                        try {
                            // Both values are stored on UserInformation before successResponse, so
                            // the caller can read them when it is notified.
                            String fbId = graphObject.getInnerJSONObject().getString("id");
                            UserInformation.getInstance().setFbuserId(fbId);
                            String fbName = graphObject.getInnerJSONObject().getString("name");
                            UserInformation.getInstance().setFbuserName(fbName);

                            // The caller gets null; the id and name are passed only through
                            // UserInformation.
                            mFBCallback.successResponse(null);

                        } catch (JSONException e) {
                            // If id or name is missing, failResponse is sent, but an id read
                            // before a missing name has already been stored.
                            mFBCallback.failResponse();

                            e.printStackTrace();
                        } finally {

                            dialog.dismissCPDialog();
                        }
                    } else {
                        mFBCallback.failResponse();
                        dialog.dismissCPDialog();
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                    mFBCallback.failResponse();
                    dialog.dismissCPDialog();
                }
            }
        });
        request.executeAsync();
    }

}
