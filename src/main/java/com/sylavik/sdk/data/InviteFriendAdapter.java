package com.sylavik.sdk.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylavik.sdk.R;
import com.sylavik.sdk.ui.CustomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Same layout as FriendListAdapter, but with COUNT_IN_ROW cells in each row, and selections
 * gathered in selectedList.
 */
public class InviteFriendAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Must match the eight cells in ujoy_item_lv_invite and the eight addCiv calls in getView.
	 */
	private static final int COUNT_IN_ROW = 8;
	
	static class ViewHolder {

		CustomImageView civ_one;

		CustomImageView civ_two;

		CustomImageView civ_three;

		CustomImageView civ_four;

		CustomImageView civ_five;
		
		CustomImageView civ_six;
		
		CustomImageView civ_seven;
		
		CustomImageView civ_eight;

	}

	private List<Friend> mFriendList;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	private boolean[] selected;
	
	public List<Friend> selectedList;
	
	public InviteFriendAdapter(Context context,List<Friend> friendList){
		System.out.println("friendList:"+friendList.size());
		selectedList=new ArrayList<Friend>();
		mFriendList = friendList;
		// One flag per friend; the friend list must keep its size after construction, because the
		// flags are indexed by list position.
		selected = new boolean[friendList.size()];
		resetSelected();
		UILApplication.initImageLoader(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ujoy_ic_stub)
				.showImageForEmptyUri(R.drawable.ujoy_ic_empty)
				.showImageOnFail(R.drawable.ujoy_ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}
	
    /**
     * Clears the flags only; selectedList is left as it is, so callers that reset must also clear
     * it for the two to stay in step.
     */
    public void resetSelected(){
    	for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
    }
    
	@Override
	public int getCount() {
		// Rows are the friend count divided by eight, rounded up: 17 friends give 3 rows.
		return (mFriendList.size() % COUNT_IN_ROW) == 0 ? (mFriendList.size() / COUNT_IN_ROW)
				: (mFriendList.size() / COUNT_IN_ROW + 1);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ujoy_item_lv_invite, parent, false);
			holder.civ_one = (CustomImageView) convertView
					.findViewById(R.id.civ_one);
			holder.civ_two = (CustomImageView) convertView
					.findViewById(R.id.civ_two);
			holder.civ_three = (CustomImageView) convertView
					.findViewById(R.id.civ_three);
			holder.civ_four = (CustomImageView) convertView
					.findViewById(R.id.civ_four);
			holder.civ_five = (CustomImageView) convertView
					.findViewById(R.id.civ_five);
			holder.civ_six = (CustomImageView) convertView
					.findViewById(R.id.civ_six);
			holder.civ_seven = (CustomImageView) convertView
					.findViewById(R.id.civ_seven);
			holder.civ_eight = (CustomImageView) convertView
					.findViewById(R.id.civ_eight);
			holder.civ_one.setOnClickListener(this);
			holder.civ_two.setOnClickListener(this);
			holder.civ_three.setOnClickListener(this);
			holder.civ_four.setOnClickListener(this);
			holder.civ_five.setOnClickListener(this);
			holder.civ_six.setOnClickListener(this);
			holder.civ_seven.setOnClickListener(this);
			holder.civ_eight.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Cell k of row p shows friend p * 8 + k.
		addCiv(position * COUNT_IN_ROW, holder.civ_one);

		addCiv(position * COUNT_IN_ROW + 1, holder.civ_two);

		addCiv(position * COUNT_IN_ROW + 2, holder.civ_three);

		addCiv(position * COUNT_IN_ROW + 3, holder.civ_four);

		addCiv(position * COUNT_IN_ROW + 4, holder.civ_five);
		
		addCiv(position*COUNT_IN_ROW+5, holder.civ_six);
		
		addCiv(position*COUNT_IN_ROW+6, holder.civ_seven);
		
		addCiv(position*COUNT_IN_ROW+7, holder.civ_eight);
		
		return convertView;
	}

	/**
	 * Unlike FriendListAdapter, no uid is set here; onClick looks the friend up again by index.
	 */
	private void addCiv(int index, CustomImageView civ) {
		if (index < mFriendList.size()) {
			Friend friend = mFriendList.get(index);
			if (selected[index]) {
				civ.setState(CustomImageView.State.SELECTED);
			} else {
				civ.setState(CustomImageView.State.NORMAL);
			}
			imageLoader.displayImage(friend.getPicture(), civ, options);
			civ.setName(friend.getName());
			civ.setIndex(index);
		} else {
			civ.setState(CustomImageView.State.EMPTY);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof CustomImageView) {
			CustomImageView civ = (CustomImageView) v;
			if (civ.getState() == CustomImageView.State.NORMAL) {
				civ.setState(CustomImageView.State.SELECTED);
				selected[civ.getIndex()] = true;
				// The same Friend object is added, so a later remove of that object finds this
				// entry.
				selectedList.add(mFriendList.get(civ.getIndex()));
			} else if (civ.getState() == CustomImageView.State.SELECTED) {
				civ.setState(CustomImageView.State.NORMAL);
				selected[civ.getIndex()] = false;
				// List.remove(Object) relies on equals; Friend does not override it, so the match
				// is by object identity.
				selectedList.remove(mFriendList.get(civ.getIndex()));
			}
			civ.invalidate();
		}
	}
}
