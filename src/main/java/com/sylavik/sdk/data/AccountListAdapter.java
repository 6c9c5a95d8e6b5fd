/*
 * Builds a list of saved accounts from a flat array of alternating name and password entries and
 * shows each name in a row with a delete icon. Tapping delete removes the account from shared
 * preferences through SharedPreferencesHelper, drops it from the in-memory list and redraws the
 * rows. When that delete leaves the list empty, it calls the callback's empty().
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
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {
	private List<Account> accountList;
	private Context mContext;
	private Callback callback;
	public AccountListAdapter(Context context,String[] accountInfo,Callback callback) {
		this.mContext=context;
		this.accountList=new ArrayList<AccountListAdapter.Account>();
		// accountInfo holds name/password pairs
		for(int i=0;i<accountInfo.length;i+=2){
			// With an odd-length array the last name gets a null password; for example
			// {"a","p1","b"} gives a/p1 and b/null.
			Account account=new Account(accountInfo[i], i + 1 < accountInfo.length ? accountInfo[i + 1] : null);
			accountList.add(account);
		}
		
		this.callback=callback;
	}
	public int getCount() {

		return accountList.size();
	}

	public Object getItem(int position) {

		return accountList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CellHolder holder;
		// A row is inflated and its views are cached in a CellHolder tag only when no recycled row
		// is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ujoy_item_account_list, null);
			holder = new CellHolder();
			holder.tvAccount = (TextView)convertView.findViewById(R.id.tvAccount);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}
		// The listener captures this row's name and position when the row is bound. It is replaced
		// on every bind, so a recycled row deletes its current account.
		final String account=accountList.get(position).name;
		holder.tvAccount.setText(account);
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				// The stored entry is removed by name before the list item is removed.
				// notifyDataSetChanged then rebinds the rows, so later positions each shift down
				// by one.
				SharedPreferencesHelper.getInstance().delAccountInfo(mContext, account);
				accountList.remove(position);
				notifyDataSetChanged();
				// empty() fires only when a delete removes the last item; a list that starts empty
				// never triggers it.
				if(accountList.isEmpty()){
					callback.empty();
				}
			}
		});
		
		return convertView;
	}
	static class CellHolder {
		TextView tvAccount;
		ImageView ivDelete;
	}
	/**
	 * Inner, non-static class, so each Account holds a reference to its adapter.
	 */
	public class Account{
		public String name;
		public String pwd;
		public Account(String name, String pwd) {
			super();
			this.name = name;
			this.pwd = pwd;
		}
		
	}
	public interface Callback{
		public void empty();
	}

}
