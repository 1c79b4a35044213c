/*
 * Settings screen that mirrors four on/off flags from AppSettings into switches and writes each
 * toggle straight back. onCreate must run view lookup, then loading, then listener binding,
 * because loading uses the switch fields and binding uses the tips row field. Each switch tap
 * takes the new value from the switch's current state rather than from AppSettings. Turning the
 * lock on or off also sends LockService a keyguard action. The tips row opens an edit dialog, and
 * the saved text is shown in parentheses under the row.
 */
package com.peltatec.freelockscreenapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.appuilib.BaseActivity;
import com.peltatec.appuilib.view.SwitchView;
import com.peltatec.lockscreenbase.AppSettings;
import com.young.lockscreense.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows that slide in one after another when settings load; of these, only the tips row gets a
     * click listener.
     */
    private View unlockTipsLayout;
    private View randomWallpaperLayout;
    private View lockEnableLayout;
    private View soundLayout;
    private View vibrateLayout;

    /**
     * Shows the saved unlock tips wrapped in parentheses, and is hidden when the tips are empty.
     */
    private TextView unlockTipsText;

    private SwitchView randomWallpaperSwitch;
    private SwitchView lockEnableSwitch;
    private SwitchView lockSoundSwitch;
    private SwitchView lockVibrateSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initViews();
        loadSettings();
        bindClickListeners();
    }

    protected void initViews() {
        unlockTipsLayout = findView(R.id.layout_unlock_tips);
        randomWallpaperLayout = findView(R.id.layout_random_wallpaper);
        lockEnableLayout = findView(R.id.layout_lock_enable);
        soundLayout = findView(R.id.layout_sound);
        vibrateLayout = findView(R.id.layout_vibrate);

        unlockTipsText = (TextView) findView(R.id.unlock_tips_tv);

        randomWallpaperSwitch = (SwitchView) findView(R.id.switch_random_wallpaper);
        lockEnableSwitch = (SwitchView) findView(R.id.switch_lock_enable);
        lockSoundSwitch = (SwitchView) findView(R.id.switch_lock_sound);
        lockVibrateSwitch = (SwitchView) findView(R.id.switch_lock_vibrate);
    }

    protected void loadSettings() {
        // Listeners are bound only after this method runs, so setting the switches here cannot
        // reach onClick or write anything back.
        boolean randomEnable = AppSettings.getInstance(SettingActivity.this).isRandomWallpaper();
        boolean lockEnable = AppSettings.getInstance(SettingActivity.this).isLockEnabled();
        boolean soundEnable = AppSettings.getInstance(SettingActivity.this).isUnlockSound();
        boolean vibrateEnable = AppSettings.getInstance(SettingActivity.this).isUnlockVibrate();

        randomWallpaperSwitch.setChecked(randomEnable);
        lockEnableSwitch.setChecked(lockEnable);
        lockSoundSwitch.setChecked(soundEnable);
        lockVibrateSwitch.setChecked(vibrateEnable);

        // Rows slide in with delays of 700, 800, 900, 1000 and 1100 for tips, random wallpaper,
        // lock, sound and vibrate, in that order.
        startLayoutAnimations();
        refreshUnlockTipsText();
    }

    protected void bindClickListeners() {
        unlockTipsLayout.setOnClickListener(this);
        // The switches are looked up again by id; these are the same views held in the fields, so
        // onClick can tell them apart by id.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.switch_random_wallpaper).setOnClickListener(this);
        findViewById(R.id.switch_lock_enable).setOnClickListener(this);
        findViewById(R.id.switch_lock_sound).setOnClickListener(this);
        findViewById(R.id.switch_lock_vibrate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks carrying either of these ids end here with no action.
        if (view.getId() == R.id.item_ring
                || view.getId() == R.id.item_wallpaper_setting) {
            return;
        }

        if (view.getId() == R.id.layout_unlock_tips) {
            showUnlockTipsDialog();
        } else if (view.getId() == R.id.switch_random_wallpaper) {
            // The new state is the opposite of what the switch shows now: a checked switch stores
            // false and is then shown unchecked. Storing first and then updating the switch keeps
            // the two in step.
            boolean randomEnable = !randomWallpaperSwitch.isChecked();
            AppSettings.getInstance(SettingActivity.this).setRandomWallpaper(randomEnable);
            ((SwitchView)view).setChecked(randomEnable);
        } else if (view.getId() == R.id.switch_lock_enable) {
            boolean lockEnable = !lockEnableSwitch.isChecked();
            AppSettings.getInstance(SettingActivity.this).setLockEnabled(lockEnable);
            ((SwitchView)view).setChecked(lockEnable);
            // Only this toggle does more than write AppSettings: it also tells the service to
            // change the system keyguard.
            toggleKeyguardService(lockEnable);
        } else if (view.getId() == R.id.switch_lock_sound) {
            boolean soundEnable = !lockSoundSwitch.isChecked();
            AppSettings.getInstance(SettingActivity.this).setUnlockSound(soundEnable);
            lockSoundSwitch.setChecked(soundEnable);
        } else if (view.getId() == R.id.switch_lock_vibrate) {
            boolean vibrateEnable = !lockVibrateSwitch.isChecked();
            AppSettings.getInstance(SettingActivity.this).setUnlockVibrate(vibrateEnable);
            lockVibrateSwitch.setChecked(vibrateEnable);
        } else if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    // When our lock screen is enabled the system keyguard gets disabled, and vice versa.
    private void toggleKeyguardService(boolean enable) {
        Intent intent = new Intent(SettingActivity.this, LockService.class);
        // Limits the intent to this app's own package, on top of naming the service class.
        intent.setPackage(getPackageName());
        if (enable) {
            intent.setAction("com.lock.action_disable_sys_keyguard");
        } else {
            intent.setAction("com.lock.action_enable_sys_keyguard");
        }
        startService(intent);
    }

    private void openActivity(Class<?> targetActivity) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), targetActivity);
        startActivity(intent);
    }

    private void startLayoutAnimations() {
        int baseDelay = 700;
        int delayStep = 100;
        WallpaperHelper.slideIn(unlockTipsLayout, baseDelay, 1, 0);
        WallpaperHelper.slideIn(randomWallpaperLayout, baseDelay + 1 * delayStep, 1, 0);
        WallpaperHelper.slideIn(lockEnableLayout, baseDelay + 2 * delayStep, 1, 0);
        WallpaperHelper.slideIn(soundLayout, baseDelay + 3 * delayStep, 1, 0);
        WallpaperHelper.slideIn(vibrateLayout, baseDelay + 4 * delayStep, 1, 0);
    }

    private void showUnlockTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        final EditText editText = new EditText(getApplicationContext());
        // The old text is kept so the positive button can tell whether anything changed. The
        // cursor starts at the end of that text.
        final String tipsOld = AppSettings.getInstance(LockApplication.getInstance()).getUnlockTips();
        editText.setText(tipsOld);
        editText.setSelection(tipsOld.length());
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tips = editText.getText().toString().trim();
                // The limit counts trimmed characters and allows exactly 20. With 21 or more, the
                // old tips stay and a toast is shown. The dialog closes in both cases.
                if (tips.length() <= 20) {
                    AppSettings.getInstance(LockApplication.getInstance()).setUnlockTips(tips);
                    refreshUnlockTipsText();
                    // Preview opens only on a real change: old text "hi" with new input " hi "
                    // trims to "hi", matches, and opens nothing.
                    if (!tips.equals(tipsOld)) {
                        openActivity(PreviewActivity.class);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Set Failed, must less than 20 characters!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // A null listener makes this button only close the dialog, leaving the stored tips
        // untouched.
        builder.setNegativeButton("\u53d6\u6d88", null);
        final AlertDialog dialog = builder.create();
        // The title shows the current length, counted before trimming.
        dialog.setTitle("Unlock Tips (" + editText.getText().toString().length() + ")");
        dialog.setView(editText);
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Spaces at either end count here, and the cut drops them, as saving the text does.
                if (s.toString().length() > 20) {
                    String tips = editText.getText().toString().trim();
                    // Trimming may already bring the text to 20 characters or fewer.
                    tips = tips.substring(0, Math.min(20, tips.length()));
                    // This setText fires afterTextChanged again. The shortened text is at most 20
                    // characters, so that second pass takes the else branch and refreshes the
                    // title count.
                    editText.setText(tips);
                    editText.setSelection(tips.length());
                    Toast.makeText(getApplicationContext(), "Must less than 20 characters!", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.setTitle("Unlock Tips (" + s.toString().length() + ")");
                }
            }
        });
        dialog.show();
    }

    private void refreshUnlockTipsText() {
        String tips = AppSettings.getInstance(LockApplication.getInstance()).getUnlockTips();
        unlockTipsText.setText("( " + tips + " )");
        // Empty tips hide the line instead of showing "(  )".
        if (tips.length() <= 0) {
            unlockTipsText.setVisibility(View.GONE);
        } else {
            unlockTipsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Every finish, including the one from the back button, plays the pull-left transition.
        super.finish();
        overridePendingTransition(R.anim.pull_left_in_anim, R.anim.pull_left_out_anim);
    }

}
