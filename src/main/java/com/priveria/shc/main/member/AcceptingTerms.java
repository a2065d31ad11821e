/*
 * Shows two collapsible sections, terms and privacy, where opening one always closes the other.
 * onLoaded binds the header rows, arrow icons and scroll areas, then opens the section chosen by
 * the "item" extra. Header clicks toggle the matching flag in onClick, which then calls
 * setSectionExpanded with a section number chosen from the current visibility. setSectionExpanded
 * is the only place that changes visibility and arrow icons.
 */
package com.priveria.shc.main.member;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;

public class AcceptingTerms extends BaseActivity implements View.OnClickListener{

	ImageView termsImageView, privacyImageView;
	/**
	 * These flags record which section the user last opened; setSectionExpanded clears the flag of
	 * the section it hides, so they stay in step with the views.
	 */
	boolean termsExpanded = false;
	boolean privacyExpanded = false;
	ScrollView termsScrollView, privacyScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accepting_terms);

		onLoaded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void onLoaded() {

		RelativeLayout tLayout = (RelativeLayout) findViewById(R.id.xmlTermsLayout);
		RelativeLayout pLayout = (RelativeLayout) findViewById(R.id.xmlPrivacyLayout);

		termsImageView = (ImageView) findViewById(R.id.xmlTermsImageView);
		privacyImageView = (ImageView) findViewById(R.id.xmlPrivacyImageView);
		
		termsScrollView = (ScrollView) findViewById(R.id.xmlTermsScrollLayout);
		privacyScrollView = (ScrollView) findViewById(R.id.xmlPrivacyScrollLayout);

		tLayout.setOnClickListener(this);
		pLayout.setOnClickListener(this);

		// The tag holds the header's own id as an Integer, which onClick unboxes to tell the two
		// headers apart.
		tLayout.setTag(R.id.xmlTermsLayout);
		pLayout.setTag(R.id.xmlPrivacyLayout);

		// A missing or 0 "item" opens terms; any other value sets privacyExpanded and is passed
		// on, but setSectionExpanded only acts on 0 or 1.
		int selectedSection = getIntent().getIntExtra("item", 0);
		if(selectedSection == 0){
			termsExpanded = true;
		}else{
			privacyExpanded = true;
		}
		setSectionExpanded(selectedSection, true);
	}

	/**
	 * Section 0 or 1 picks which scroll area to show or hide and which arrow to mark selected; in
	 * both cases the other area is hidden and its flag cleared, so at most one section is visible
	 * after any call.
	 */
	private void setSectionExpanded(int section, boolean expanded){

		switch (section) {
		
		case 0:
			if(expanded){
				termsScrollView.setVisibility(View.VISIBLE);
				termsImageView.setImageResource(R.drawable.list_arrow_down_selected);
			} else{
				termsScrollView.setVisibility(View.GONE);
				termsImageView.setImageResource(R.drawable.list_arrow_down_normal);
			}
			
			privacyScrollView.setVisibility(View.GONE);
			privacyImageView.setImageResource(R.drawable.list_arrow_down_normal);

			privacyExpanded = false;
			
			break;
		case 1:
			
			if( expanded){
				privacyScrollView.setVisibility(View.VISIBLE);
				privacyImageView.setImageResource(R.drawable.list_arrow_down_selected);
			} else{
				privacyScrollView.setVisibility(View.GONE);
				privacyImageView.setImageResource(R.drawable.list_arrow_down_normal);
			}
			
			termsScrollView.setVisibility(View.GONE);
			termsImageView.setImageResource(R.drawable.list_arrow_down_normal);

			termsExpanded = false;

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Example: privacy open, its flag true; a privacy click flips it to false, and since the
		// area is visible, section 0 is applied with false, hiding both and clearing
		// privacyExpanded.
		int id = (Integer)view.getTag();

		// A visible section is collapsed by applying the other section, which hides both.
		if (id == R.id.xmlPrivacyLayout) {
			privacyExpanded = !privacyExpanded;
			setSectionExpanded(privacyScrollView.getVisibility() != View.VISIBLE ? 1 : 0, privacyExpanded);
		} else if (id == R.id.xmlTermsLayout) {
			termsExpanded = !termsExpanded;
			// A terms click with terms closed applies section 0 with the new flag (true), opening
			// terms and closing privacy.
			setSectionExpanded(termsScrollView.getVisibility() == View.VISIBLE ? 1 : 0, termsExpanded);
		}

	}

}
