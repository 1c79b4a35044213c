/*
 * Lists the unlock ringtones from WallpaperHelper.RINGTONES, marks the stored choice with a tick
 * and lets each row play its sound. One MediaPlayer is created at start, reused for every preview
 * and released in onDestroy. Tapping a row stores its index, points LockScreenHelper at that
 * sound, moves the tick and opens PreviewActivity.
 */
package com.peltatec.freelockscreenapp;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatec.appuilib.BaseActivity;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.young.lockscreense.R;

public class UnlockRingSelectActivity extends BaseActivity {

    private ListView ringListView;
    private RingListAdapter ringAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * Index into RINGTONES of the ticked row. It is loaded from the stored ring index so the tick
     * matches the saved setting.
     */
    private int selectedRing = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_ring_select);

        initViews();
        initPlayer();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    protected void initViews() {
        ringListView = (ListView) findView(R.id.ring_listview);
    }

    protected void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        selectedRing = AppSettings.getInstance(LockApplication.getInstance()).getUnlockRingIndex();
        // The adapter is set only after selectedRing is loaded, so the first drawing already shows
        // the right tick.
        ringListView.setAdapter(ringAdapter = new RingListAdapter());
    }

    protected void bindListeners() {
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AppSettings.getInstance(LockApplication.getInstance()).setUnlockRingIndex(position);
                // The index is read back from AppSettings right after storing it, so the sound
                // resource comes from the saved value.
                LockScreenHelper.setUnlockSoundRes(WallpaperHelper.RINGTONES[AppSettings.getInstance(LockApplication.getInstance()).getUnlockRingIndex()]);
                selectedRing = position;
                // Redraws the rows so the tick moves from the old position to the new one.
                ringAdapter.notifyDataSetChanged();
                startActivity(new Intent(UnlockRingSelectActivity.this, PreviewActivity.class));
            }
        });
    }

    private void playRing(int resId) {
        try {
            AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
            // reset returns the player to the idle state that setDataSource needs, so playing a
            // second ring while one is sounding stops the first.
            mediaPlayer.reset();
            mediaPlayer
                    .setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            afd.close();
            // prepare loads synchronously on the calling thread before playback starts.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RingListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return WallpaperHelper.RINGTONES.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in. A recycled row gets
                // its text, tick and play listener set again below.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.layout_ring_item, null);
            }
            TextView ringText = (TextView) convertView.findViewById(R.id.ring_name);
            View playBtn = convertView.findViewById(R.id.btn_play);
            View tickImg = convertView.findViewById(R.id.selected_tick);
            // A new listener is attached on every bind, so a recycled row's play button uses its
            // current position.
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playRing(WallpaperHelper.RINGTONES[position]);
                }
            });
            // Names are zero-based, so the first row reads "Ring 0".
            ringText.setText("Ring " + position);
            if (position == selectedRing) {
                tickImg.setVisibility(View.VISIBLE);
            } else {
                tickImg.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
