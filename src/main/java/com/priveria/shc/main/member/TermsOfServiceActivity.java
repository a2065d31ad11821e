/*
 * Shows either the terms of service or the privacy text, chosen by the "filter" extra, and returns
 * RESULT_OK or RESULT_CANCELED to the caller when one of two buttons is pressed. onCreate runs
 * four private steps in a fixed order: read extras, bind views, fill texts, then set up the agree
 * button, and each step relies on fields set by the steps before it. The agree button starts
 * enabled only when terms_agree_state is true; otherwise view tree listeners enable it once the
 * text is scrolled near its end or fits without scrolling, and releases before Lollipop enable it
 * at once.
 */
package com.priveria.shc.main.member;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.util.AppLog;

public class TermsOfServiceActivity extends BaseActivity implements View.OnClickListener{

    private ScrollView durationScrollView;
    private Context context;

	private Button nonPermissionButton;
	private Button permissionButton;
	
	private int filterType = 0;		// 0 : terms of service, 1 : personal information
	/**
	 * Set from the terms_agree_state extra; when true the agree button is usable from the start.
	 */
	private boolean agreeState = false;
	
	private TextView titleTextView;
	private TextView durationTextView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_service);
		titleTextView = null;
		durationTextView = null;
		// Kept so the scroll listener can call dpToPx, which needs a Context for display density.
		context = this;
		onLoaded();
		onDismissed();
		onSkipped();
		onSetFailed();
	}
	
	// Back is ignored; the user has to choose one of the buttons.
	@Override
	public void onBackPressed() {
	}

	// Reads the extras passed by the caller.
	private void onLoaded() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when "filter" is absent, so a bundle without it shows the terms of
			// service.
			filterType = bundle.getInt("filter");
			agreeState = getIntent().getBooleanExtra("terms_agree_state", false);
		}
	}
	
	// Binds the views and the button listeners.
	private void onDismissed() {	
		titleTextView = (TextView) findViewById(R.id.termsOfServiceTitleTextView);
		durationTextView = (TextView) findViewById(R.id.durationTextView);
		
		nonPermissionButton = (Button) findViewById(R.id.nonPermissionButton);
		permissionButton = (Button) findViewById(R.id.permissionButton);
		
		nonPermissionButton.setOnClickListener(this);
		permissionButton.setOnClickListener(this);
	}
	
	// Fills the title and text for the selected document.
	private void onSkipped() {
		switch (filterType) {
		case 0:	// Terms Of Service
			titleTextView.setText(getString(R.string.Terms_of_Service));
			durationTextView.setText(getString(R.string.Terms_of_Use));
			break;
			
		case 1:	// Privacy Policy
			titleTextView.setText(getString(R.string.Personal_Information_Collection));
			durationTextView.setText(getString(R.string.Privacy_Policy));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Must run after onDismissed, since it uses permissionButton. Every listener added here only
	 * ever enables the button; none disables it again.
	 */
	private void onSetFailed() {
		
		if(agreeState){
			permissionButton.setEnabled(true);
		}else{
			permissionButton.setEnabled(false);
		}
		
		durationScrollView = (ScrollView) findViewById(R.id.termsOfServiceDurationScrollView);
		// ScrollView 내에서 Scroll 시에 호출
		durationScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				AppLog.debug2("Scroll Changed ***", "scrollView.getScrollY() + scrollView.getHeight() = "+(durationScrollView.getScrollY()+durationScrollView.getHeight())
						+", scrollView.getChildAt(0).getMeasuredHeight() =  "+(durationScrollView.getChildAt(0).getMeasuredHeight()));
					// Example: child bottom 2000 px, view height 800 px, density 2.0 gives a 20 px
					// margin, so the button enables once scrollY reaches 1180.
					if(durationScrollView.getScrollY()
							>= (durationScrollView.getChildAt(0).getBottom()
									-durationScrollView.getHeight()-dpToPx(10, context))){
					permissionButton.setEnabled(true);
				}
			}
		});
		
		// android.view.ViewTreeObserver$OnGlobalLayoutListener :
		// Interface definition for a callback to be invoked when the global layout state or the visibility of views within the view tree changes. 
		// ScrollView 가 처음 realize 시점에 호출
		durationScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				AppLog.debug2("Scroll Changed ###", "scrollView.getScrollY() + scrollView.getHeight() = "+(durationScrollView.getScrollY()+durationScrollView.getHeight())
						+", scrollView.getChildAt(0).getMeasuredHeight() =  "+(durationScrollView.getChildAt(0).getMeasuredHeight()));
				// Removing itself makes this run on the first layout only;
				// removeOnGlobalLayoutListener exists from API 16, older releases use the
				// deprecated name.
				final ViewTreeObserver ob = durationScrollView.getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= 16) {
					ob.removeOnGlobalLayoutListener(this);
				} else {
					ob.removeGlobalOnLayoutListener(this);
				}
	
				ob.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if(durationScrollView.getHeight() >= durationScrollView.getChildAt(0).getMeasuredHeight()  ) {
							permissionButton.setEnabled(true);
						}
					}
				});
			}
		});
		
		
		// This listener is never removed, so the fit check repeats on each layout and short text
		// enables the button without any scrolling.
		durationScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(durationScrollView.getHeight() >= durationScrollView.getChildAt(0).getMeasuredHeight()  ) {
					permissionButton.setEnabled(true);
				};
			}
		});

		// Below Lollipop the button is enabled regardless of scrolling or agreeState.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){	
			permissionButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		// finish runs after every branch, so the result is set before the screen closes; an
		// unknown id closes it without setting one.
		switch (view.getId()) {
		case R.id.nonPermissionButton:
			setResult(RESULT_CANCELED);
			break;
		case R.id.permissionButton:
			setResult(RESULT_OK);
			break;

		default:
			break;
		}
		finish();
	}
	

	/**
	 * Example: 10 dp at density 2.0 gives 20 px; at 1.25 it gives 12.5, which Math.round makes 13.
	 */
	public int dpToPx(int dp, Context context) {
	    float density = context.getResources().getDisplayMetrics().density;        
	    return Math.round((float) dp * density);
	}

}
