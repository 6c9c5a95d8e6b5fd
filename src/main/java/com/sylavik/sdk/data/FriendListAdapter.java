/*
 * Feeds a list that shows users five to a row, each in a CustomImageView slot; row position and
 * slot k map to user position*5 + k. Selection is kept per user in selected, not in the views, so
 * recycled rows redraw correctly. A click toggles a slot between NORMAL and SELECTED and mirrors
 * the change into the ids and names lists of the fragment. That fragment must be a
 * FbRightFragment, because onClick casts it.
 */
package com.sylavik.sdk.data;

import android.app.Fragment;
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
import com.sylavik.sdk.ui.FbRightFragment;

import java.util.List;

public class FriendListAdapter extends BaseAdapter implements View.OnClickListener {

	static class ViewHolder {

		CustomImageView civ_one;

		CustomImageView civ_two;

		CustomImageView civ_three;

		CustomImageView civ_four;

		CustomImageView civ_five;
	}

	private Fragment fragment;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	private List<User> users;

	/**
	 * One flag per entry in users, indexed by user index.
	 */
	private boolean[] selected;

	public FriendListAdapter(Fragment frag, List<User> users) {
		this.fragment = frag;
		this.users = users;
		// Sized once from the list here, so the users list must not grow afterwards or addCiv
		// would index past the flags.
		selected = new boolean[users.size()];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		// The image loader is set up with the fragment's activity before getInstance is used.
		UILApplication.initImageLoader(frag.getActivity());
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

	@Override
	public int getCount() {
		// Rows needed at five users each, rounding up. 12 users give 12/5 = 2 with remainder 2, so
		// 3 rows; 10 users give 2 rows; 0 users give 0 rows.
		return (users.size() % 5) == 0 ? (users.size() / 5) : (users.size() / 5 + 1);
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
		// Only a new row is inflated, has its five slots found and gets this adapter as their
		// click listener. A recycled row brings its holder in its tag with listeners already set.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ujoy_item_lv_invite1, parent, false);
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
			holder.civ_one.setOnClickListener(this);
			holder.civ_two.setOnClickListener(this);
			holder.civ_three.setOnClickListener(this);
			holder.civ_four.setOnClickListener(this);
			holder.civ_five.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row 2 binds users 10 through 14; slots past the list end become EMPTY.
		addCiv(position * 5, holder.civ_one);

		addCiv(position * 5 + 1, holder.civ_two);

		addCiv(position * 5 + 2, holder.civ_three);

		addCiv(position * 5 + 3, holder.civ_four);

		addCiv(position * 5 + 4, holder.civ_five);

		return convertView;
	}

	/**
	 * Binds one slot. A user in range gets its saved state, picture, name, uid and index; the
	 * index lets onClick reach the right flag. An index past the end marks the slot EMPTY, as in a
	 * last row when the count is not a multiple of five.
	 */
	private void addCiv(int index, CustomImageView civ) {
		if (index < users.size()) {
			User user = users.get(index);
			// State comes from selected rather than from the recycled view, because that view may
			// last have shown another user.
			if (selected[index]) {
				civ.setState(CustomImageView.State.SELECTED);
			} else {
				civ.setState(CustomImageView.State.NORMAL);
			}
			imageLoader.displayImage(user.getPUrl(), civ, options);
			civ.setName(user.getName());
			civ.setUid(user.getId());
			civ.setIndex(index);
		} else {
			civ.setState(CustomImageView.State.EMPTY);
		}
	}

	/**
	 * Only NORMAL and SELECTED slots toggle; EMPTY slots are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof CustomImageView) {
			CustomImageView civ = (CustomImageView) v;
			if (civ.getState() == CustomImageView.State.NORMAL) {
				civ.setState(CustomImageView.State.SELECTED);
				// The slot's stored index keeps the flag in step with the view, and the uid and
				// name are appended to the fragment's lists.
				selected[civ.getIndex()] = true;
				((FbRightFragment) fragment).ids.add(civ.getUid());
				((FbRightFragment) fragment).names.add(civ.getName());
			} else if (civ.getState() == CustomImageView.State.SELECTED) {
				civ.setState(CustomImageView.State.NORMAL);
				// Deselecting clears the flag and removes the same uid and name from the
				// fragment's lists.
				selected[civ.getIndex()] = false;
				((FbRightFragment) fragment).ids.remove(civ.getUid());
				((FbRightFragment) fragment).names.remove(civ.getName());
			}
			// Redraws the slot so the new state shows at once.
			civ.invalidate();
		}
	}
}
