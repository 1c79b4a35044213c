/*
 * Support-library Fragment base; it adds no members of its own.
 */
package com.peltatec.appuilib;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
