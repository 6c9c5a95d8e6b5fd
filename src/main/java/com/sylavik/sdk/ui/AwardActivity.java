/*
 * Shows a list of five gift packs. onCreate loads localized titles and invitation texts from two
 * parallel resource-id arrays and reads the pack contents from the launch intent's "giftInfo"
 * extra. It then hands these arrays and the isGot flags to AwardAdapterOriginal. Nothing here sets
 * isGot, so every flag keeps its default false. The title back button finishes the activity.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.data.AwardAdapterOriginal;

/**
 * Display gift pack
 */
public class AwardActivity extends Activity implements View.OnClickListener {

	/**
	 * Sizes the title, invite and isGot arrays. R_title and R_invite must not hold more entries
	 * than this, or initLocalData overruns the arrays.
	 */
	private static final int LEVEL_NUM = 5;
	private TextView title_text;
	private ImageView title_left;
	private ListView lvAward;

	
	private String[] awardContent;// Gift pack contents
	
	private int[] R_title = { R.string.small_gift_pack,
			R.string.huge_gift_pack, R.string.rare_gift_pack,
			R.string.super_gift_pack, R.string.luxury_gift_pack };
	
	private int[] R_invite = { R.string.invite_level_1,
			R.string.invite_level_2, R.string.invite_level_3,
			R.string.invite_level_4, R.string.invite_level_5 };
	
	private String[] awardTitle = new String[LEVEL_NUM];// Gift pack title
	private String[] awardInvite = new String[LEVEL_NUM];// Gift pack invitation instructions
	private boolean[] isGot = new boolean[LEVEL_NUM];// Whether the user has received each pack

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ujoy_activity_award);

		// Must come before initView, since the adapter is built from the arrays this fills.
		initLocalData();
		initView();
	}

	/**
	 * Initialization data
	 */
	private void initLocalData() {
		for (int i = 0; i < R_title.length; i++) {
			awardTitle[i] = getString(R_title[i]);
		}

		for (int i = 0; i < R_invite.length; i++) {
			awardInvite[i] = getString(R_invite[i]);
		}
		
		// getExtras() is dereferenced directly, so the launching intent must carry extras. A
		// missing "giftInfo" key leaves awardContent null.
		awardContent = getIntent().getExtras().getStringArray("giftInfo");
	}

	/**
	 * Initialization view
	 */
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_left = (ImageView) findViewById(R.id.title_left);
		lvAward = (ListView) findViewById(R.id.lvAward);

		title_text.setText(R.string.award_title_text);
		title_left.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(this);

		AwardAdapterOriginal awardAdapter = new AwardAdapterOriginal(this, isGot, awardTitle,
				awardInvite, awardContent);
		lvAward.setAdapter(awardAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(title_left)) {
			finish();
		}
	}

}
