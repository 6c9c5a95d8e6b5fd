/*
 * Lets the user send one of five gifts to friends who have logged in. On view creation it starts
 * two loads: the friend list from TmacFB, handled by mFBCallback, and the gift list from the
 * server, handled by the GsonRequest listeners. Every callback returns early once the fragment is
 * no longer added. The friend result picks the list or empty layout and builds the selection
 * adapter, and the gift result fills the five labels. Sending needs both a selected friend and a
 * selected gift; the selected enum's position indexes mArticleList to get the gift id, and a
 * successful send clears the friend selection.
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
import com.google.gson.reflect.TypeToken;
import com.sylavik.sdk.R;
import com.sylavik.sdk.data.Article;
import com.sylavik.sdk.data.Friend;
import com.sylavik.sdk.data.GetArticleCBData;
import com.sylavik.sdk.data.InviteFriendAdapter;
import com.sylavik.sdk.data.UserInformation;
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
 * 赠送礼物
 *
 */
public class GiftFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message code the handler uses to refresh the five gift labels from mArticleList.
	 */
	private static final int WHAT_CHANGEARTICLE = 0;

	/**
	 * Each constant's position is the index into mArticleList that the handler and addParams use:
	 * ARTICLE1 maps to 0 and ARTICLE5 maps to 4.
	 */
	enum ArticleType {
		ARTICLE1, ARTICLE2, ARTICLE3, ARTICLE4, ARTICLE5
	}

	/**
	 * Shown before each network request and dismissed by that request's callbacks.
	 */
	private CustomProgressDialog dialog;
	/** 选中的文章，默认是null，表示并没有任何选中的文章 **/
	private ArticleType mCurrentType;
	private View layout_noFriend, layout_haveFriend;
	private ListView lvLoginedFriend;
	private ImageView ivArticle1, ivArticle2, ivArticle3, ivArticle4,
			ivArticle5, ivRule;
	private TextView tvRule, tvArticle1, tvArticle2, tvArticle3, tvArticle4,
			tvArticle5;
	private Button btnPresent, btnInvite;
	/**
	 * Holds the friends delivered by mFBCallback; the adapter is built over this same list.
	 */
	private ArrayList<Friend> loginedFriendList;
	private InviteFriendAdapter mAdapter;
	/**
	 * Stays null until the gift list request succeeds. While it is null, changeImage ignores taps,
	 * so no gift can be selected.
	 */
	private List<Article> mArticleList;

	/**
	 * Both loads start on every view creation, so each new view fetches friends and gifts again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.ujoy_fragment_gift, container, false);
		initView(view);
		TmacFB.getInstance().getGiftFragmentByFB(getActivity(), true,
				mFBCallback);
		sendGetArticleRequest();
		return view;
	}

	private void initView(View view) {
		layout_noFriend = view.findViewById(R.id.layout_noFriend);
		layout_haveFriend = view.findViewById(R.id.layout_haveFriend);
		lvLoginedFriend = (ListView) view.findViewById(R.id.lvLoginedFriend);
		ivArticle1 = (ImageView) view.findViewById(R.id.ivArticle1);
		ivArticle2 = (ImageView) view.findViewById(R.id.ivArticle2);
		ivArticle3 = (ImageView) view.findViewById(R.id.ivArticle3);
		ivArticle4 = (ImageView) view.findViewById(R.id.ivArticle4);
		ivArticle5 = (ImageView) view.findViewById(R.id.ivArticle5);
		ivRule = (ImageView) view.findViewById(R.id.ivRule);
		tvRule = (TextView) view.findViewById(R.id.tvRule);
		tvArticle1 = (TextView) view.findViewById(R.id.tvArticle1);
		tvArticle2 = (TextView) view.findViewById(R.id.tvArticle2);
		tvArticle3 = (TextView) view.findViewById(R.id.tvArticle3);
		tvArticle4 = (TextView) view.findViewById(R.id.tvArticle4);
		tvArticle5 = (TextView) view.findViewById(R.id.tvArticle5);
		btnPresent = (Button) view.findViewById(R.id.btnPresent);
		btnInvite = (Button) view.findViewById(R.id.btnInvite);
		dialog = new CustomProgressDialog(getActivity());
		ivArticle1.setOnClickListener(this);
		ivArticle2.setOnClickListener(this);
		ivArticle3.setOnClickListener(this);
		ivArticle4.setOnClickListener(this);
		ivArticle5.setOnClickListener(this);
		btnPresent.setOnClickListener(this);
		ivRule.setOnClickListener(this);
		tvRule.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
	}

	/**
	 * Built during field initialisation on the main thread, so it handles messages on the main
	 * looper. The label update reads indexes 0 to 4, so the list must hold at least five articles.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CHANGEARTICLE:
				tvArticle1.setText(mArticleList.get(0).getArticleName());
				tvArticle2.setText(mArticleList.get(1).getArticleName());
				tvArticle3.setText(mArticleList.get(2).getArticleName());
				tvArticle4.setText(mArticleList.get(3).getArticleName());
				tvArticle5.setText(mArticleList.get(4).getArticleName());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Views are matched against the stored fields. The rule image and the rule text both open
		// the same dialog.
		if (v.equals(ivArticle1)) {
			changeImage(ArticleType.ARTICLE1);
		} else if (v.equals(ivArticle2)) {
			changeImage(ArticleType.ARTICLE2);
		} else if (v.equals(ivArticle3)) {
			changeImage(ArticleType.ARTICLE3);
		} else if (v.equals(ivArticle4)) {
			changeImage(ArticleType.ARTICLE4);
		} else if (v.equals(ivArticle5)) {
			changeImage(ArticleType.ARTICLE5);
		} else if (v.equals(btnPresent)) {
			present();
		} else if (v.equals(btnInvite)) {
			showInviteFragment();
		} else if (v.equals(ivRule) || v.equals(tvRule)) {
			showRuleDialog();
		}

	}

	private void changeImage(ArticleType article) {
		// Selecting the already selected article, or any before the article list has loaded, does
		// nothing; otherwise exactly one image shows the pressed state and the rest the normal state.
		if (mCurrentType != article && mArticleList != null) {
			switch (article) {
			case ARTICLE1:
				ivArticle1.setImageResource(R.drawable.ujoy_article1_pressed);
				ivArticle2.setImageResource(R.drawable.ujoy_article2_normal);
				ivArticle3.setImageResource(R.drawable.ujoy_article3_normal);
				ivArticle4.setImageResource(R.drawable.ujoy_article4_normal);
				ivArticle5.setImageResource(R.drawable.ujoy_article5_normal);
				break;
			case ARTICLE2:
				ivArticle1.setImageResource(R.drawable.ujoy_article1_normal);
				ivArticle2.setImageResource(R.drawable.ujoy_article2_pressed);
				ivArticle3.setImageResource(R.drawable.ujoy_article3_normal);
				ivArticle4.setImageResource(R.drawable.ujoy_article4_normal);
				ivArticle5.setImageResource(R.drawable.ujoy_article5_normal);
				break;
			case ARTICLE3:
				ivArticle1.setImageResource(R.drawable.ujoy_article1_normal);
				ivArticle2.setImageResource(R.drawable.ujoy_article2_normal);
				ivArticle3.setImageResource(R.drawable.ujoy_article3_pressed);
				ivArticle4.setImageResource(R.drawable.ujoy_article4_normal);
				ivArticle5.setImageResource(R.drawable.ujoy_article5_normal);
				break;
			case ARTICLE4:
				ivArticle1.setImageResource(R.drawable.ujoy_article1_normal);
				ivArticle2.setImageResource(R.drawable.ujoy_article2_normal);
				ivArticle3.setImageResource(R.drawable.ujoy_article3_normal);
				ivArticle4.setImageResource(R.drawable.ujoy_article4_pressed);
				ivArticle5.setImageResource(R.drawable.ujoy_article5_normal);
				break;
			case ARTICLE5:
				ivArticle1.setImageResource(R.drawable.ujoy_article1_normal);
				ivArticle2.setImageResource(R.drawable.ujoy_article2_normal);
				ivArticle3.setImageResource(R.drawable.ujoy_article3_normal);
				ivArticle4.setImageResource(R.drawable.ujoy_article4_normal);
				ivArticle5.setImageResource(R.drawable.ujoy_article5_pressed);
				break;
			default:
				break;
			}
			// This selection is what addParams turns into the gift id sent to the server.
			mCurrentType = article;

		}
	}

	private void showRuleDialog() {
		RuleDialog ruleDialog = new RuleDialog(getActivity(),
				getString(R.string.dialog_rule));
		ruleDialog.show();
	}

	/**
	 * Exactly one of the two layouts is visible after each call.
	 */
	private void changeLayout(boolean isHaveFriend) {
		if (isHaveFriend) {
			layout_noFriend.setVisibility(View.GONE);
			layout_haveFriend.setVisibility(View.VISIBLE);
		} else {
			layout_noFriend.setVisibility(View.VISIBLE);
			layout_haveFriend.setVisibility(View.GONE);
		}
	}

	/**
	 * 赠送
	 */
	private void present() {
		// mAdapter is only created once the friend list loads with at least one friend; until
		// then no friend is selected.
		if (mAdapter != null && !mAdapter.selectedList.isEmpty()) {
			// A non-null selection also means the gift list has loaded, because changeImage sets
			// it only after mArticleList is assigned.
			if (mCurrentType != null) {
				sendPresentGiftRequest();
			} else {
				CommonUtil.showToast(getActivity(),
						getString(R.string.select_present_gift_please));
			}
		} else {
			CommonUtil.showToast(getActivity(),
					getString(R.string.select_present_friends_please));
		}
	}

	/**
	 * 跳转到邀请
	 */
	private void showInviteFragment() {
		// The switch only happens when the host is InteractionActivity. In any other host the
		// invite button does nothing.
		if (getActivity() instanceof InteractionActivity) {
			((InteractionActivity) getActivity())
					.showFragmentById(InteractionActivity.INVITE_ID);
		}
	}

	/**
	 * 获礼品信息
	 */
	private void sendGetArticleRequest() {
		// The dialog is shown before the request is queued. Both the success and the error
		// callback dismiss it once they get past the isAdded check.
		dialog.show();
		String url = Constant.ACTIVITY_URL + Constant.FETCHFBGIFTLIST_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put(FBUtil.PARAM_GIFTTYPE, FBUtil.KEY_GIFTTYPE_GIFT);
		FBUtil.addBaseParams(getActivity(), params);
		GsonRequest<GetArticleCBData> request = new GsonRequest<GetArticleCBData>(
				url, new TypeToken<GetArticleCBData>() {
				}, params, new Response.Listener<GetArticleCBData>() {
					@Override
					public void onResponse(GetArticleCBData articleCBData) {
						// A response can arrive after the fragment has been detached. At that
						// point getActivity returns null and getString throws, so the response is
						// dropped.
						if (!isAdded()) {
							return;
						}
						// On a non-success code the server's message is shown and any earlier gift
						// list is kept.
						if (articleCBData.getCode() == FBUtil.KEY_RESPONSE_SUCCESS) {
							mArticleList = articleCBData.getArticleList();
							handler.sendEmptyMessage(WHAT_CHANGEARTICLE);
						} else {
							CommonUtil.showToast(getActivity(),
									articleCBData.getMessage());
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
						CommonUtil.showToast(
								getActivity(),
								getString(R.string.send_get_article_request_fail));
					}
				});
		RequestManager.addRequest(request, null);
	}

	/**
	 * 赠送好友
	 */
	private void sendPresentGiftRequest() {
		dialog.show();
		String url = Constant.ACTIVITY_URL + Constant.CREATEFBGIFTDONATE_URL;
		Map<String, String> params = new HashMap<String, String>();
		// Gift parameters go in before the base parameters, so on a key collision HashMap.put lets
		// the base value win.
		addParams(params);
		FBUtil.addBaseParams(getActivity(), params);
		NormalRequest<String> request = new NormalRequest<String>(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (!isAdded()) {
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							// optInt returns 0 instead of throwing when "code" is absent or not
							// numeric.
							if (json.optInt("code") == FBUtil.KEY_RESPONSE_SUCCESS) {
								// Clearing both the list and the adapter's own selection means the
								// next present() call asks for friends again, until new ones are
								// picked.
								mAdapter.selectedList.clear();
								mAdapter.resetSelected();
								mAdapter.notifyDataSetChanged();
								CommonUtil
								.showToast(
										getActivity(),
										getString(R.string.send_present_gift_request_success));
							} else {
								CommonUtil.showToast(getActivity(),
										json.optString("message"));
							}
							dialog.dismissCPDialog();
						} catch (JSONException e) {
							dialog.dismissCPDialog();
							e.printStackTrace();
							CommonUtil.showToast(getActivity(),
									getString(R.string.send_present_gift_request_fail));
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
						CommonUtil.showToast(
								getActivity(),
								getString(R.string.send_present_gift_request_fail));
					}
				});
		RequestManager.addRequest(request, null);
	}

	/**
	 * Only reached through present(), so mCurrentType is non-null and selectedList holds at least
	 * one friend. Both are needed here, since the switch dereferences the enum and the trimming
	 * step assumes a trailing separator.
	 */
	private void addParams(Map<String, String> params) {
		switch (mCurrentType) {
		case ARTICLE1:
			params.put(FBUtil.PARAM_GIFTID, mArticleList.get(0).getArticleId());
			break;
		case ARTICLE2:
			params.put(FBUtil.PARAM_GIFTID, mArticleList.get(1).getArticleId());
			break;
		case ARTICLE3:
			params.put(FBUtil.PARAM_GIFTID, mArticleList.get(2).getArticleId());
			break;
		case ARTICLE4:
			params.put(FBUtil.PARAM_GIFTID, mArticleList.get(3).getArticleId());
			break;
		case ARTICLE5:
			params.put(FBUtil.PARAM_GIFTID, mArticleList.get(4).getArticleId());
			break;
		}
		params.put(FBUtil.PARAM_FACEBOOKNAME, UserInformation.getInstance()
				.getFbuserName());
		StringBuffer sb = new StringBuffer();
		// Friends are joined with "|". For example, ids "a" and "b" build "a|b|", and removing the
		// last character leaves "a|b".
		for (Friend friend : mAdapter.selectedList) {
			sb.append(friend.getFbId()).append("|");
		}
		sb.delete(sb.length() - 1, sb.length());
		params.put(FBUtil.PARAM_DONATEDFACEBOOKID, sb.toString());
		params.put(FBUtil.PARAM_DONATETYPE, FBUtil.KEY_DONATETYPE_GIFT);
	}

	/**
	 * The result map carries the friend list under the key "loginedFriendList".
	 */
	private FBUtil.FBCallback mFBCallback = new FBUtil.FBCallback() {
		@Override
		public void successResponse(Map<String, Object> map) {
			if (!isAdded()) {
				return;
			}
			// An unchecked cast: the value stored under that key must be an ArrayList of Friend,
			// otherwise a ClassCastException is raised here.
			loginedFriendList = (ArrayList<Friend>) map.get("loginedFriendList");
			if (loginedFriendList != null && !loginedFriendList.isEmpty()) {
				changeLayout(true);
				mAdapter = new InviteFriendAdapter(getActivity(),
						loginedFriendList);
				lvLoginedFriend.setAdapter(mAdapter);
			} else {
				// No adapter is created in this case, so present() keeps prompting the user to
				// select friends.
				changeLayout(false);
			}
		}

		@Override
		public void failResponse() {
			if (!isAdded()) {
				return;
			}
			CommonUtil.showToast(getActivity(),
					getString(R.string.get_logined_friend_fail));
		}
	};
}
