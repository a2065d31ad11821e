/*
 * Shows the account intro screen, whose Next row opens AccountSetup, while Back goes to
 * RootActivity with fixed extras instead of the default back behavior.
 */
package com.priveria.shc.main.member;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;

public class AccountIntro extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_intro);
		RelativeLayout v  =(RelativeLayout) findViewById(R.id.rlAccountIntroNext);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(AccountSetup.class, null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// wizardType 10000, notAutoLogin true and flag 100 are handed unchanged to RootActivity
		// through navigateTo.
		Bundle bundle = new Bundle();
		bundle.putInt("wizardType", 10000);
		bundle.putBoolean("notAutoLogin", true);
		bundle.putInt("flag", 100);

		navigateTo(RootActivity.class, bundle);
	}
}
