/*
 * Support FragmentActivity base with the same findView shorthand as BaseActivity.
 */
package com.peltatec.appuilib;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseSupportActivity extends FragmentActivity {

    public View findView(int id) {
        return findViewById(id);
    }
}
