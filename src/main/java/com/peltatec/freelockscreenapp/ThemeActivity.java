/*
 * Theme browser with two swipeable pages, featured and installed, each a ThemeGridFragment, plus a
 * title indicator and a back button. On creation it may ask the user to rate the current dynamic
 * theme. Setting rateDialogPending makes the next onResume ask again and then clears the flag. The
 * prompt is skipped when there is no dynamic theme package, when no ThemeInfo matches it, or when
 * the theme is already marked rated.
 */
package com.peltatec.freelockscreenapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltatec.appuilib.BaseSupportActivity;
import com.peltatec.appuilib.util.MarketUtils;
import com.peltatec.appuilib.view.CustomAlertDialog;
import com.peltatec.appuilib.view.TitlePageIndicator;
import com.peltatec.appuilib.view.ViewPagerListener;
import com.peltatec.lockscreenbase.ThemeInfo;
import com.peltatec.lockscreenbase.ThemeManager;
import com.young.lockscreense.R;

public class ThemeActivity extends BaseSupportActivity {
    private ThemePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ViewPagerListener titleIndicator;
    /**
     * Set to true to request one more rate prompt on the next resume; onResume clears it whether
     * or not a prompt appears.
     */
    public boolean rateDialogPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        initPager();
        setupRateDialog();
        bindBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rateDialogPending)
            showRateDialog();
        // Cleared after the check, so a single request gives at most one prompt.
        rateDialogPending = false;
    }

    protected void initPager() {
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findView(R.id.theme_viewpager);
        viewPager.setAdapter(pagerAdapter);
        titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(viewPager);
    }

    protected void setupRateDialog() {
        showRateDialog();
    }

    protected void bindBackButton() {
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeActivity.this.finish();
            }
        });
    }

    class ThemePagerAdapter extends FragmentPagerAdapter {
        private final String[] pageTitles = {"Featured", "Installed"};
        private int pageCount = pageTitles.length;

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are chosen by title: position 0 ("Featured") gives grid type 0, and position 1
            // ("Installed") gives type 1.
            if ("Featured".equals(getPageTitle(position))) {
                return ThemeGridFragment.newInstance(0);
            } else if ("Installed".equals(getPageTitle(position))) {
                return ThemeGridFragment.newInstance(1);
            }
            return new Fragment();
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the two titles; for example, position 3 maps to
            // "Installed".
            return pageTitles[position % pageTitles.length];
        }
    }

    // Asks the user to rate the current dynamic theme, unless it was already rated.
    private void showRateDialog() {
        View rateView = LayoutInflater.from(this).inflate(R.layout.dialog_rate_theme, null);
        String themePackage = ThemeManager.getInstance(LockApplication.getInstance()).getDynamicThemePackage();
        if (!TextUtils.isEmpty(themePackage)) {
            final ThemeInfo themeInfo = ThemeManager.getInstance(LockApplication.getInstance()).getThemeByPackage(themePackage);
            if (themeInfo == null) return;
            if (ThemeManager.getInstance(LockApplication.getInstance()).isThemeRated(themePackage)) return;
            // The thumbnail is screen width / 4.5 at a 3:4 ratio: 1080 pixels gives 240 wide, and
            // 240 / 3 = 80, times 4 gives 320 high. Integer division comes first, so 1000 pixels
            // gives 222 wide and 74 * 4 = 296 high.
            int thumbWidth = (int) (getResources().getDisplayMetrics().widthPixels / 4.5f);
            int thumbHeight = (int) (thumbWidth / 3 * 4.0f);

            ImageView thumbImg = (ImageView) rateView.findViewById(R.id.iv_rate_theme_thumb);
            thumbImg.setImageResource(themeInfo.thumbnailResId);
            // The cast requires the thumbnail's parent in the dialog layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbImg.getLayoutParams();
            params.width = thumbWidth;
            params.height = thumbHeight;
            thumbImg.setLayoutParams(params);

            new CustomAlertDialog.Builder(this)
                    .setCustomView(rateView)
                    .setTitle("Application Rate")
                    .setPositiveButton("Rate", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the theme's market page and closes the dialog taken from the
                            // button's tag. It then marks the theme as rated, so later calls
                            // return early.
                            MarketUtils.openAppDetail(ThemeActivity.this, themeInfo.packageName);
                            ((CustomAlertDialog) view.getTag()).dismiss();
                            ThemeManager.getInstance(LockApplication.getInstance()).markThemeRated(themeInfo.packageName);
                        }
                    })
                    .setNegativeButton("Later", new View.OnClickListener() {
                        // "Later" leaves the theme unrated, so the prompt can come back on the
                        // next create or flagged resume.
                        @Override
                        public void onClick(View view) {
                            ((CustomAlertDialog) view.getTag()).dismiss();
                        }
                    }).create().show();
        }
    }
}
