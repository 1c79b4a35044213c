/*
 * Holds the data for one lock theme: display name, thumbnail resource, package name and where the
 * theme comes from.
 */
package com.peltatec.lockscreenbase;

public class ThemeInfo {
    public String name;
    public int thumbnailResId;
    public enum ThemeSource {
        NONE,
        LOCAL,
        DYNAMIC
    }
    public ThemeSource source;
    public String	   packageName;
}
