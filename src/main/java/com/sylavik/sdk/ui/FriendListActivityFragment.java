/*
 * Shows the friend-invite screen: it sets the title bar text, shows a back arrow that finishes the
 * activity, and puts an FbRightFragment into the fb_right container.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.sdk.R;

public class FriendListActivityFragment extends Activity {
	public String titleInvite;
	public String msgInvite;
	private TextView title_text;
	private ImageView title_left;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ujoy_activity_friendlist);
		this.title_text = (TextView) this.findViewById(R.id.title_text);
		this.title_left = (ImageView) this.findViewById(R.id.title_left);
		this.title_text.setText(R.string.invite_title_text);
		this.title_left.setVisibility(View.VISIBLE);
		FbRightFragment fbRightFragment = new FbRightFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace swaps out any fragment already in fb_right for the new FbRightFragment.
		transaction.replace(R.id.fb_right, fbRightFragment);
		transaction.commit();
		
		this.title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
}
