/*
 * Activity base that adds a findView shorthand and a dp-to-pixel conversion.
 */
package com.peltatec.appuilib;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

public class BaseActivity extends Activity {

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * The cast truncates: 10 dp at density 1.5 gives 15 px, and 1 dp gives 1 px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
