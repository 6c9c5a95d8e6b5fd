/*
 * Shows a fixed list of award rows from four parallel arrays, one row per entry of isGot. Each row
 * picks its icon from the got flag and sets three texts from the title, invite and content arrays
 * at the same index.
 */
package com.sylavik.sdk.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.sdk.R;

public class AwardAdapterOriginal extends BaseAdapter {

	private String[] awardTitle;
	private String[] awardContent;
	private String[] awardInvite;
	private boolean[] isGot;

	private Context context;

	/**
	 * Each string array must be at least as long as isGot. getCount uses isGot.length and getView
	 * indexes the other arrays by the same position. The arrays are stored as given, not copied.
	 */
	public AwardAdapterOriginal(Context context, boolean[] isGot,
			String[] awardTitle, String[] awardInvite, String[] awardContent) {
		this.context = context;
		this.isGot = isGot;
		this.awardTitle = awardTitle;
		this.awardInvite = awardInvite;
		this.awardContent = awardContent;

	}

	@Override
	public int getCount() {
		return isGot.length;
	}

	@Override
	public Object getItem(int position) {
		// Every row gives a null item and id 0, so callers cannot look up items through this
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ujoy_item_lv_award_old, null);
			holder.ivAward = (ImageView) convertView.findViewById(R.id.ivAward);
			holder.tvAwardTitle = (TextView) convertView
					.findViewById(R.id.tvAwardTitle);
			holder.tvAwardInvite = (TextView) convertView
					.findViewById(R.id.tvAwardInvite);
			holder.tvAwardContent = (TextView) convertView
					.findViewById(R.id.tvAwardContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Prints each bound position to standard output.
		System.out.println("position" + position);
		// The icon is set for both states, so a recycled row does not keep an earlier row's icon.
		if (isGot[position]) {
			holder.ivAward.setImageResource(R.drawable.ujoy_gift_normal);
		} else {
			holder.ivAward.setImageResource(R.drawable.ujoy_gift_press);
		}
		holder.tvAwardTitle.setText(awardTitle[position]);
		holder.tvAwardInvite.setText(awardInvite[position]);
		holder.tvAwardContent.setText(awardContent[position]);

		return convertView;
	}

	static class ViewHolder {
		ImageView ivAward;
		TextView tvAwardTitle;
		TextView tvAwardInvite;
		TextView tvAwardContent;

	}

}
