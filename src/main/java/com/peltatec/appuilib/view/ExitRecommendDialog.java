/*
 * Shows a full-window dialog that lists recommended apps above exit, more and cancel buttons. The
 * constructor inflates the layout, picks an image cache directory and wires the clickable views to
 * this class. setData copies the app list into apps, refreshes the adapter and stores the two
 * callbacks. The adapter draws each row from apps, using a bundled drawable when one matches the
 * icon name and a downloaded image otherwise. Button taps report a code through actionCallback and
 * dismiss the dialog, while a row tap reports that row's app and leaves the dialog open.
 */
package com.peltatec.appuilib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.b.image.ImageLoader;
import com.peltatec.appuilib.R;
import com.peltatec.appuilib.model.AppInfo;
import com.peltatec.appuilib.util.AppPromotions;
import com.peltatec.appuilib.util.Callbacks;
import com.peltatec.appuilib.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class ExitRecommendDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    List<AppInfo> apps = null;
    ListView listView = null;
    ExitRecommendAdapter adapter = null;
    private ImageLoader imageLoader;

    /**
     * Receives 0 for cancel, 1 for exit and 2 for more. When it is null, the buttons only dismiss
     * the dialog.
     */
    Callbacks.Function<Integer, Void> actionCallback;

    Callbacks.Function<AppInfo, Void> itemCallback;

    public ExitRecommendDialog(Context context) {
        super(context, R.style.lock_dialog_style);
        setContentView(R.layout.dialog_exit_recommend_app);

        WindowManager.LayoutParams wml = getWindow().getAttributes();
        wml.width = WindowManager.LayoutParams.MATCH_PARENT;
        wml.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Images are cached under the first listed storage path plus the package name and /img/.
        // With no storage entries, the fixed /sdcard path is used instead.
        List<StorageUtils.StorageInfo> list = StorageUtils.getStorageList();
        if (list != null && list.size() > 0) {
            imageLoader = ImageLoader.getInstance(list.get(0).path + "/" + context.getPackageName() + "/img/");
        } else {
            imageLoader = ImageLoader.getInstance("/sdcard/" + context.getPackageName() + "/img/");
        }

        listView = (ListView) findViewById(R.id.app_listview);
        apps = new ArrayList<>();
        adapter = new ExitRecommendAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Both the outer layout and the inner view_layout get this listener. onClick returns early
        // for view_layout, so only a tap on the surrounding area dismisses the dialog.
        findViewById(R.id.dialog_layout).setOnClickListener(this);
        findViewById(R.id.view_layout).setOnClickListener(this);
    }

    /**
     * Replaces the contents of apps rather than the list reference, so the adapter keeps reading
     * the same list. A null list makes addAll throw a NullPointerException.
     */
    public void setData(List<AppInfo> list, Callbacks.Function<AppInfo, Void> itemCallback, Callbacks.Function<Integer, Void> actionCallback) {
        apps.clear();
        apps.addAll(list);
        adapter.notifyDataSetChanged();

        this.actionCallback = actionCallback;
        this.itemCallback = itemCallback;
    }

    class ExitRecommendAdapter extends BaseAdapter {
        public ExitRecommendAdapter() {

        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AppInfo app = apps.get(position);
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit_recommend_app_item, null);
            }

            ImageView imageView = (ImageView) v.findViewById(R.id.app_icon);
            // getIdentifier returns 0 when this package has no drawable named app.iconName, and
            // that sends the row to the download branch.
            int resId = getContext().getResources().getIdentifier(app.iconName, "drawable", getContext().getPackageName());
            if (resId != 0) {
                imageView.setImageResource(resId);
                // A tag that is no URL, so a late download for this row's earlier app is ignored.
                imageView.setTag(resId);
            } else {
                // The default icon for the type is set before loading, so a recycled row does not
                // keep its previous app's icon while the loader works. A default of 0 leaves the
                // image unchanged.
                resId = AppPromotions.getDefaultIcon(app.iconType);
                if (resId != 0) {
                    imageView.setImageResource(resId);
                }

                imageView.setTag(app.iconUrl);
                try {
                    imageLoader.display(getContext(), app.iconUrl, imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            TextView name = (TextView) v.findViewById(R.id.app_name);
            name.setText(app.name);

            TextView desc = (TextView) v.findViewById(R.id.app_description);
            desc.setText(app.description);

            return v;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_layout) {
            return;
        }

        if (v.getId() == R.id.btn_cancel) {
            if (actionCallback != null) {
                actionCallback.apply(0);
            }
        } else if (v.getId() == R.id.btn_more) {
            if (actionCallback != null) {
                actionCallback.apply(2);
            }
        } else if (v.getId() == R.id.btn_exit) {
            if (actionCallback != null) {
                actionCallback.apply(1);
            }
        }
        // Reached for every click except view_layout, including dialog_layout, which dismisses the
        // dialog without any callback.
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemCallback != null) {
            itemCallback.apply(apps.get(position));
        }
    }
}
