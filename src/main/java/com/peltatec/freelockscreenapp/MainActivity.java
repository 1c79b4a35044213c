/*
 * Hosts the app's main screen: onCreate starts loading an AdMob interstitial, inflates the layout,
 * adds MainFragment into the content container, loads the promotion list, may schedule a rating
 * prompt and starts LockService. The back key depends on AppSettings. An unrated app gets a rate
 * dialog that exits, and a rated one with promotions gets an exit dialog listing them. Otherwise
 * the interstitial is shown if ready before the default back handling. The interstitialAd field is
 * filled in onCreate and read by the exit paths through showInterstitialAdIfLoaded, and finish
 * plays a slide-left transition.
 */
package com.peltatec.freelockscreenapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.peltatec.appuilib.BaseFragment;
import com.peltatec.appuilib.BaseSupportActivity;
import com.peltatec.appuilib.model.AppInfo;
import com.peltatec.appuilib.util.AppPromotions;
import com.peltatec.appuilib.util.Callbacks;
import com.peltatec.appuilib.util.MarketUtils;
import com.a.b.log.Logger;
import com.peltatec.appuilib.view.ExitRecommendDialog;
import com.peltatec.appuilib.view.RateDialog;
import com.peltatec.lockscreenbase.AppSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppAd;
import com.young.lockscreense.R;

import java.util.List;

public class MainActivity extends BaseSupportActivity implements View.OnClickListener {

	private StartAppAd startAppAd;
	
	/**
	 * Created during construction on the main thread, so the delayed rating prompt posted in
	 * loadPromotionsAndPromptRating runs on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private BaseFragment contentFragment;
	
	/**
	 * Filled by loadPromotionsAndPromptRating; when null or empty, onBackPressed skips the
	 * recommendation dialog.
	 */
	private List<AppInfo> appList;
	
	InterstitialAd interstitialAd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interstitial request starts first in onCreate so it can load while the screen is in
        // use; exits show it only once isLoaded is true.
        initInterstitialAd();
        setContentView(R.layout.activity_main);
        
        startAppAd = new StartAppAd(this);
        
        // Initialize content fragment
        initFragment();
        
        // Load promotions and prompt for rating
        loadPromotionsAndPromptRating();
        
        // Empty hook for subclasses, called after the fragment and promotions are set up and
        // before the lock service starts.
        onPostInit();
        
        startLockService();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onBackPressed() {
    	// An unrated app always gets the rate dialog with exitApp true, so either of its buttons
    	// finishes the activity.
    	if (!AppSettings.getInstance(this).isRated()) {
			showExitDialog(true);
		} else if (appList != null && appList.size() > 0) {
			try {
				ExitRecommendDialog dialog = new ExitRecommendDialog(this);
				dialog.setData(appList,
						new Callbacks.Function<AppInfo, Void>() {
					@Override
					public Void apply(AppInfo item) {
						if (item != null) {
							MarketUtils.openAppDetail(MainActivity.this, item.packageName);
						}
						return null;
					}
				}, new Callbacks.Function<Integer, Void>() {
					@Override
					public Void apply(Integer choice) {
						// Choice 1 exits: StartApp ad, finish, then the interstitial if loaded.
						// Choice 2 passes the developer name to MarketUtils.showMoreApps. Any
						// other value does nothing here.
						if (choice == 1) {
							showStartAppAd();
							finish();
							
							showInterstitialAdIfLoaded();
						} else if (choice == 2) {
							MarketUtils.showMoreApps(MainActivity.this, "exampledev");
						}
						return null;
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				super.onBackPressed();
			}
		} else {
			// Rated with no promotions: show the interstitial if ready, then let the default back
			// handling close the activity.
			showInterstitialAdIfLoaded();
			
			super.onBackPressed();
		}
    }
    
    protected void initFragment() {
    	contentFragment = new MainFragment();
    	// Adds the content fragment into R.id.content and commits.
    	getSupportFragmentManager().beginTransaction().add(R.id.content, contentFragment).commit();
    }
    
    /** Loads the promotions and shows the rating dialog unless this is the first launch or the app is already rated. */
	protected void loadPromotionsAndPromptRating() {
		appList = AppPromotions.getPromotions(this);
		
		// The first launch only clears the flag. From the second launch on, an unrated app gets
		// the rate dialog 700 ms after onCreate, with exitApp false so it does not close the
		// activity.
		if (AppSettings.getInstance(this).isFirstTime()) {
			AppSettings.getInstance(this).setFirstTime(false);
		} else if (!AppSettings.getInstance(this).isRated()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showExitDialog(false);
				}
			}, 700);
		}
	}
	
	protected void onPostInit() {
	}
	    
    private void startLockService() {
    	Intent lockIntent = new Intent();
		lockIntent.setClass(getApplicationContext(), LockService.class);
		startService(lockIntent);
    }
    
    @Override
    public void onClick(View v) {
    	
    }

	/**
	 * exitApp decides whether either button also finishes the activity.
	 */
	private void showExitDialog(final boolean exitApp) {
		RateDialog dialog = new RateDialog(this, true);
		dialog.setYesListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the app rated before opening the store, so later launches skip the prompt
				// and back goes to the promotion path.
				AppSettings.getInstance(MainActivity.this).markRated();
				MarketUtils.rateApp(MainActivity.this);
				if (exitApp) {
					finish();
				}
			}
		});
		dialog.setLaterListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Later shows the interstitial if ready and leaves the rated flag unset, so the
				// prompt returns on the next launch and back press.
				showInterstitialAdIfLoaded();
				if (exitApp) {
					finish();
				}
			}
		});
		dialog.show();
	}
	
	public void showStartAppAd(){
		startAppAd.showAd(new AdDisplayListener(){

		    @Override
		    public void adDisplayed(Ad arg0) {     
		    }

		    @Override
		    public void adClicked(Ad arg0) {         
		    }
		    
		    @Override
		    public void adHidden(Ad arg0) {        
		    }
		});
	}
	
	private void showInterstitialAdIfLoaded() {
		// The null check covers calls before initInterstitialAd. isLoaded stays false until a load
		// succeeds, so nothing shows while loading or after a failed load.
		if (null != interstitialAd && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
	
	private void initInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Logger.log("onAdLoaded");
			}
			
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Logger.log("onAdFailedToLoad " + errorCode);
			}
		});
		
		AdRequest adRequest = new AdRequest.Builder()
			.build();
		interstitialAd.loadAd(adRequest);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applied right after super.finish, so every exit path, including the dialogs' finish
		// calls, slides left.
		overridePendingTransition(R.anim.pull_left_in_anim, R.anim.pull_left_out_anim);
	}
}
