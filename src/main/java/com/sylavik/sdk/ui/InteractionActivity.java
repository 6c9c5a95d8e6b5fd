/*
 * Hosts five tab fragments in one container: invite, gift, share, fans and award. The tab images
 * switch between them. showFragmentById is the single entry point: it updates the tab images
 * through changeImage, finds or creates the fragment for the id, hides the visible one and shows
 * the target, adding it under its tag the first time. Fragments are created with retained
 * instances, so after re-creation getFragmentById finds them again by tag in the fragment manager.
 * mCurrentId tracks the highlighted tab and mCurrentFragment tracks the visible fragment.
 */
package com.sylavik.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.sylavik.sdk.R;

public class InteractionActivity extends FragmentActivity implements
		View.OnClickListener{
	/**
	 * Public so that GiftFragment can open the invite tab through showFragmentById.
	 */
	public static final int INVITE_ID = 1;
	private static final int GIFT_ID = 2;
	private static final int SHARE_ID = 3;
	private static final int FANS_ID = 4;
	private static final int AWARD_ID = 5;
	/**
	 * Each fragment is registered under its tag, and lookup by tag is how an existing instance is
	 * found again.
	 */
	private static final String INVITE_TAG = "invite_tag";
	private static final String GIFT_TAG = "gift_tag";
	private static final String SHARE_TAG = "share_tag";
	private static final String FANS_TAG = "fans_tag";
	private static final String AWARD_TAG = "award_tag";
	private ImageView ivBack, ivInvite, ivGift, ivShare, ivFans, ivAward;
	private InviteFragment mInviteFragment;
	private GiftFragment mGiftFragment;
	private ShareFragment mShareFragment;
	private FansFragment mFansFragment;
	private AwardFragment mAwardFragment;
	/** 当前显示的fragment **/
	private Fragment mCurrentFragment;
	/**
	 * Starts at 0, which matches no tab id, so the first showFragmentById call always refreshes
	 * the tab images.
	 */
	private int mCurrentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ujoy_activity_interation);
		initView();
		// The invite tab is shown on every creation, re-creation included.
		showFragmentById(INVITE_ID);
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivInvite = (ImageView) findViewById(R.id.ivInvite);
		ivGift = (ImageView) findViewById(R.id.ivGift);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivFans = (ImageView) findViewById(R.id.ivFans);
		ivAward = (ImageView) findViewById(R.id.ivAward);
		ivBack.setOnClickListener(this);
		ivInvite.setOnClickListener(this);
		ivGift.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivFans.setOnClickListener(this);
		ivAward.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(ivInvite)) {
			showFragmentById(INVITE_ID);
		} else if (v.equals(ivGift)) {
			showFragmentById(GIFT_ID);
		} else if (v.equals(ivShare)) {
			showFragmentById(SHARE_ID);
		} else if (v.equals(ivFans)) {
			showFragmentById(FANS_ID);
		} else if (v.equals(ivAward)) {
			showFragmentById(AWARD_ID);
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the active Facebook session so that its login or permission
		// flows started from this screen can complete.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * 显示一个fragment
	 */
	public void showFragmentById(int fragmentId) {
		Fragment fragment = null;
		// Only the image update is skipped for an already highlighted id; the fragment lookup
		// still runs.
		if (mCurrentId != fragmentId) {
			changeImage(fragmentId);
		}
		fragment = getFragmentById(fragmentId);
		// Nothing happens when the target is already visible, or when the lookup yields null for
		// an unknown id.
		if (fragment != null && !fragment.equals(mCurrentFragment)) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Fragments are hidden rather than replaced, so each tab keeps its view and state when
			// the user switches away and back. A recreated activity has no current fragment yet but
			// gets the retained ones back, which are all hidden before the first is shown.
			if (mCurrentFragment != null) {
				ft.hide(mCurrentFragment);
			} else if (fm.getFragments() != null) {
				for (Fragment f : fm.getFragments()) {
					if (f != null) {
						ft.hide(f);
					}
				}
			}
			String tag = getTagById(fragmentId);
			// A fragment is added only if no fragment is registered under its tag; a retained or
			// previously added one is just shown again.
			if (fm.findFragmentByTag(tag) == null) {
				ft.add(R.id.contentView, fragment, tag);
			}
			ft.show(fragment);
			// Unlike commit, this does not throw when called after the activity's state has been
			// saved, but such a change can be lost on restore.
			ft.commitAllowingStateLoss();
			mCurrentFragment = fragment;
		}
	}

	/**
	 * 根据id获取相应的tag
	 */
	private String getTagById(int fragmentId) {
		String tag = null;
		switch (fragmentId) {
		case INVITE_ID:
			tag = INVITE_TAG;
			break;
		case GIFT_ID:
			tag = GIFT_TAG;
			break;
		case SHARE_ID:
			tag = SHARE_TAG;
			break;
		case FANS_ID:
			tag = FANS_TAG;
			break;
		case AWARD_ID:
			tag = AWARD_TAG;
			break;
		default:
			break;
		}
		return tag;
	}

	/**
	 * 根据fragmentId获取相应的fragment实例
	 */
	private Fragment getFragmentById(int fragmentId) {
		Fragment fragment = null;
		switch (fragmentId) {
		case INVITE_ID:
			fragment = getFragmentByTag(INVITE_TAG);
			if (fragment == null && mInviteFragment == null) {
				mInviteFragment = new InviteFragment();
				// A retained instance survives configuration changes with its fields intact; only
				// its view is rebuilt in onCreateView.
				mInviteFragment.setRetainInstance(true);
				fragment = mInviteFragment;
			}
			break;
		case GIFT_ID:
			fragment = getFragmentByTag(GIFT_TAG);
			if (fragment == null && mGiftFragment == null) {
				mGiftFragment = new GiftFragment();
				mGiftFragment.setRetainInstance(true);
				fragment = mGiftFragment;
			}
			break;
		case SHARE_ID:
			fragment = getFragmentByTag(SHARE_TAG);
			if (fragment == null && mShareFragment == null) {
				mShareFragment = new ShareFragment();
				mShareFragment.setRetainInstance(true);
				fragment = mShareFragment;
			}
			break;
		case FANS_ID:
			fragment = getFragmentByTag(FANS_TAG);
			if (fragment == null && mFansFragment == null) {
				mFansFragment = new FansFragment();
				mFansFragment.setRetainInstance(true);
				fragment = mFansFragment;
			}
			break;
		case AWARD_ID:
			fragment = getFragmentByTag(AWARD_TAG);
			if (fragment == null && mAwardFragment == null) {
				mAwardFragment = new AwardFragment();
				mAwardFragment.setRetainInstance(true);
				fragment = mAwardFragment;
			}
			break;
		default:
			break;
		}
		return fragment;
	}

	/**
	 * The transaction opened here carries no operations; the result comes from findFragmentByTag
	 * alone.
	 */
	private Fragment getFragmentByTag(String fragmentTag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag(fragmentTag);
		ft.commitAllowingStateLoss();
		return fragment;
	}
	
	/**
	 * 修改图片
	 */
	private void changeImage(int fragmentId) {
		switch (fragmentId) {
		case INVITE_ID:
			ivInvite
					.setImageResource(R.drawable.ujoy_activity_interaction_invite_pressed);
			ivGift.setImageResource(R.drawable.ujoy_activity_interaction_gift_normal);
			ivShare.setImageResource(R.drawable.ujoy_activity_interaction_share_normal);
			ivFans.setImageResource(R.drawable.ujoy_activity_interaction_fans_normal);
			ivAward.setImageResource(R.drawable.ujoy_activity_interaction_award_normal);
			break;
		case GIFT_ID:
			ivInvite.setImageResource(R.drawable.ujoy_activity_interaction_invite_normal);
			ivGift.setImageResource(R.drawable.ujoy_activity_interaction_gift_pressed);
			ivShare.setImageResource(R.drawable.ujoy_activity_interaction_share_normal);
			ivFans.setImageResource(R.drawable.ujoy_activity_interaction_fans_normal);
			ivAward.setImageResource(R.drawable.ujoy_activity_interaction_award_normal);
			break;
		case SHARE_ID:
			ivInvite.setImageResource(R.drawable.ujoy_activity_interaction_invite_normal);
			ivGift.setImageResource(R.drawable.ujoy_activity_interaction_gift_normal);
			ivShare.setImageResource(R.drawable.ujoy_activity_interaction_share_pressed);
			ivFans.setImageResource(R.drawable.ujoy_activity_interaction_fans_normal);
			ivAward.setImageResource(R.drawable.ujoy_activity_interaction_award_normal);
			break;
		case FANS_ID:
			ivInvite.setImageResource(R.drawable.ujoy_activity_interaction_invite_normal);
			ivGift.setImageResource(R.drawable.ujoy_activity_interaction_gift_normal);
			ivShare.setImageResource(R.drawable.ujoy_activity_interaction_share_normal);
			ivFans.setImageResource(R.drawable.ujoy_activity_interaction_fans_pressed);
			ivAward.setImageResource(R.drawable.ujoy_activity_interaction_award_normal);
			break;
		case AWARD_ID:
			ivInvite.setImageResource(R.drawable.ujoy_activity_interaction_invite_normal);
			ivGift.setImageResource(R.drawable.ujoy_activity_interaction_gift_normal);
			ivShare.setImageResource(R.drawable.ujoy_activity_interaction_share_normal);
			ivFans.setImageResource(R.drawable.ujoy_activity_interaction_fans_normal);
			ivAward.setImageResource(R.drawable.ujoy_activity_interaction_award_pressed);
			break;
		default:
			break;
		}
		mCurrentId = fragmentId;
	}

}
