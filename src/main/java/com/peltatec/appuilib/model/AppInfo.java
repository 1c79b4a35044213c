package com.peltatec.appuilib.model;

/**
 * One promoted app. iconName names a bundled drawable; without one, the default icon for iconType
 * shows while iconUrl loads.
 */
public class AppInfo {
    public String packageName;
    public String name;
    public String description;
    public String iconName;
    /**
     * One of AppPromotions.ICON_TYPE_APP or ICON_TYPE_THEME; any other value has no default icon.
     */
    public int iconType;
    /**
     * Null when the entry gives no iconUrl, unlike the other strings, which default to empty.
     */
    public String iconUrl;
}
