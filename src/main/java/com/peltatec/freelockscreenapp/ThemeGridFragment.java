/*
 * Shows a three-column grid of lock screen themes for one tab. Tab 1 lists installed themes; every
 * other tab value lists themes that are not installed. The tab is read from the "tab" argument
 * that newInstance stores. onCreateView binds the views, loads the list from ThemeManager and only
 * then registers the click listener and three notification observers, which onDestroy removes. On
 * tab 1, tapping a theme applies it or clears it; on tab 0, it opens the theme's market page.
 * Install and uninstall notifications move themes into or out of this tab's list, and
 * selectedPackage decides which grid cell shows the check mark.
 */
package com.peltatec.freelockscreenapp;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.notification.center.core.Notification;
import com.notification.center.core.NotificationCenter;
import com.notification.center.core.NotificationObserver;
import com.peltatec.appuilib.BaseFragment;
import com.peltatec.appuilib.util.MarketUtils;
import com.peltatec.lockscreenbase.ThemeInfo;
import com.peltatec.lockscreenbase.ThemeManager;
import com.young.lockscreense.R;

import java.util.ArrayList;

public class ThemeGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, NotificationObserver {

    /**
     * 当前显示的是哪个tab, 0 - 在线主题, 1 - 本地主题
     */
    private int tabIndex = 0;

    /**
     * 要显示的主题列表
     */
    private ArrayList<ThemeInfo> themes;

    private GridView themeGrid;

    /**
     * Shown by ThemeAdapter.getCount when tab 0 has no themes.
     */
    private View featuredEmptyView;

    /**
     * Shown by ThemeAdapter.getCount when tab 1 has no themes; clicking it opens the publisher's
     * app list.
     */
    private View installedEmptyView;

    /**
     * Reads themes, selectedPackage and tabIndex straight from the enclosing fragment, so changes
     * to them show up after notifyDataSetChanged.
     */
    private ThemeAdapter adapter;

    /**
     * 当前选中的动态主题，用于列表中当前项打勾显示 当在线主题打开时进行安装时，用此变量保存最新安装的包名
     * 当进行主题应用时，用此变量保存最新应用主题的包名 默认时(即没有主题应用时)为空
     */
    private String selectedPackage = null;

    /**
     * loadThemes calls getArguments().getInt without a null check, so instances must come from
     * this factory or otherwise carry arguments.
     */
    public static ThemeGridFragment newInstance(int tabIndex) {
        ThemeGridFragment f = new ThemeGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tabIndex);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.theme_grid_layout, null);

        // bindViews must run first, because loadThemes sets the adapter on themeGrid and getCount
        // touches the empty views.
        bindViews(root);

        loadThemes();

        // Observers are added only after the adapter exists, since onNotification calls
        // adapter.notifyDataSetChanged.
        bindListeners();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These three removals match the three addObserver calls in bindListeners.
        NotificationCenter.getInstance().removeObserver("notification_theme_install", this);
        NotificationCenter.getInstance().removeObserver("notification_theme_uninstall", this);
        NotificationCenter.getInstance().removeObserver("notification_theme_refresh_dynamic", this);
    }

    protected void bindViews(View root) {
        featuredEmptyView = root.findViewById(R.id.featured_empty_view);
        installedEmptyView = root.findViewById(R.id.installed_empty_view);
        themeGrid = (GridView) root.findViewById(R.id.theme_grid);
    }

    protected void loadThemes() {
        tabIndex = getArguments().getInt("tab");
        // 获取当前动态主题的包名，当列表在初始化或选中某项进行显示时要用到
        selectedPackage = ThemeManager.getInstance(LockApplication.getInstance()).getDynamicThemePackage();

        // Any tab value other than 1, not just 0, gets the uninstalled list.
        if (tabIndex == 1) {
            themes = ThemeManager.getInstance(LockApplication.getInstance()).getInstalledThemes();
        } else {
            themes = ThemeManager.getInstance(LockApplication.getInstance()).getUninstalledThemes();
        }

        adapter = new ThemeAdapter();
        // Setting the adapter makes the grid call getCount, which already sets the empty view's
        // visibility.
        themeGrid.setAdapter(adapter);
    }

    protected void bindListeners() {
        installedEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.showMoreApps(getActivity(), "example_publisher");
            }
        });

        themeGrid.setOnItemClickListener(this);

        NotificationCenter.getInstance().addObserver("notification_theme_install", this);
        NotificationCenter.getInstance().addObserver("notification_theme_uninstall", this);
        NotificationCenter.getInstance().addObserver("notification_theme_refresh_dynamic", this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map one-to-one onto themes, because the adapter adds no headers or extra
        // items.
        final ThemeInfo theme = themes.get(position);
        if (tabIndex == 1) {
            // 当前动态主题
            String selected = ThemeManager.getInstance(LockApplication.getInstance()).getDynamicThemePackage();
            // This compares against ThemeManager's current package, not selectedPackage, so
            // tapping the theme that is already applied switches the dynamic theme off.
            if (!theme.packageName.equals(selected)) {
                ThemeManager.getInstance(LockApplication.getInstance()).applyTheme(theme);
                selectedPackage = theme.packageName;
                // 发送消息以刷新本地主题列表显示
                NotificationCenter.getInstance().postNotification(
                        Notification.create("notification_theme_refresh_local",
                                new Bundle()));
                // 跳转至预览页面，应用当前主题
                Intent intent = new Intent(getActivity(),
                        PreviewActivity.class);
                // The line after this casts getActivity to ThemeActivity, so this fragment must be
                // hosted by ThemeActivity or that cast throws.
                startActivity(intent);
                ((ThemeActivity) getActivity()).rateDialogPending = true;
            } else {
                // 重复点击不会显示主题,而是清空上次显示的主题，恢复最原始的显示
                selectedPackage = null;
                // Clearing both the field and ThemeManager leaves the grid with no check mark at
                // all.
                ThemeManager.getInstance(LockApplication.getInstance()).clearDynamicTheme();
            }
            // Redraws the grid so the check mark follows the new selectedPackage.
            adapter.notifyDataSetChanged();

        } else if (tabIndex == 0) {
            // On tab 0 the theme is not applied; only its market detail page opens.
            MarketUtils.openAppDetail(getActivity(), theme.packageName);
        }
    }

    class ThemeAdapter extends BaseAdapter {
        /**
         * Pixel sizes are computed once, when the adapter is built, from the screen width at that
         * moment.
         */
        final int itemWidth, itemHeight;

        public ThemeAdapter() {
            final Resources res = getResources();
            final DisplayMetrics metrics = res.getDisplayMetrics();
            int spacing = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 13, metrics);
            // gridview里每行放三个item,所以item的大小为每行空出三个spacing后的三等分
            itemWidth = (metrics.widthPixels / 3) - spacing;
            // Keeps a 3:4 aspect; for example, a 1080-pixel-wide screen at density 3 gives spacing
            // 39, width 360 - 39 = 321 and height 321 * 4 / 3 = 428.
            itemHeight = itemWidth * 4 / 3;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            int size = themes == null ? 0 : themes.size();
            // getCount also shows or hides the current tab's empty view, so every
            // notifyDataSetChanged re-checks it.
            if (size == 0) {
                if (tabIndex == 0) {
                    featuredEmptyView.setVisibility(View.VISIBLE);
                } else if (tabIndex == 1) {
                    installedEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (tabIndex == 0) {
                    featuredEmptyView.setVisibility(View.GONE);
                } else if (tabIndex == 1) {
                    installedEmptyView.setVisibility(View.GONE);
                }
            }

            return size;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the ThemeInfo; callers get the theme from
            // themes directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ThemeInfo theme = themes.get(position);
            final ViewHolder holder;
            // Items are inflated with a null parent, so the AbsListView size is set here, and only
            // on new views; recycled views keep it.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.googleplay_theme_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.theme_icon);
                holder.title = (TextView) convertView.findViewById(R.id.theme_name);
                holder.selectedTag = convertView.findViewById(R.id.selected_tag);
                convertView.setTag(holder);

                ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
                        itemWidth, itemHeight);
                convertView.setLayoutParams(params);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Icon, title and tag are all reset on every bind so recycled cells show no stale
            // data; with selectedPackage null the equals check is false and no cell is checked.
            holder.icon.setImageResource(theme.thumbnailResId);
            holder.title.setText(theme.name);
            // 当选中的主题项打勾
            if (theme.packageName.equals(selectedPackage)) {
                holder.selectedTag.setVisibility(View.VISIBLE);
            } else {
                // 当前选中主题不是该项
                holder.selectedTag.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
            View selectedTag;
        }
    }

    @Override
    public void onNotification(Notification notification) {
        // 更新默认显示的主题
        if ("notification_theme_refresh_dynamic".equals(notification.getName())) {
            // 动态主题已清除，取消列表中的选中标记
            selectedPackage = null;
            // This notification clears the check mark on either tab without changing the list.
            adapter.notifyDataSetChanged();
            return;
        }
        // Install and uninstall notifications carry the package under "package_name"; a package
        // ThemeManager doesn't know ends the handler at the null check below.
        String packageName = notification.getData().getString("package_name");
        ThemeInfo targetTheme = ThemeManager.getInstance(LockApplication.getInstance())
                .getTheme(packageName);
        if (targetTheme == null) {
            return;
        }

        // 更新列表
        if ("notification_theme_install".equals(notification.getName())) {
            // An installed theme leaves the uninstalled tab. On the installed tab it is appended
            // and checked, and the local refresh notification is posted.
            if (tabIndex == 0) {
                // List.remove(Object) matches by ThemeInfo.equals, so removal depends on how
                // ThemeInfo defines equality.
                themes.remove(targetTheme);
            } else {
                // 安装后自动选中该主题
                themes.add(targetTheme);
                selectedPackage = targetTheme.packageName;
                NotificationCenter.getInstance().postNotification(
                        Notification.create("notification_theme_refresh_local",
                                new Bundle()));
            }
        } else if ("notification_theme_uninstall".equals(notification.getName())) {
            // Uninstall mirrors install: the theme leaves tab 1 and is appended to tab 0.
            if (tabIndex == 1) {
                themes.remove(targetTheme);
            } else if (tabIndex == 0) {
                themes.add(targetTheme);
            }
        }
        // Redraws the grid, which also re-checks the empty view through getCount.
        adapter.notifyDataSetChanged();
    }
}
