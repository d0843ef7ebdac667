/*
 * Empty Fragment subclass that adds nothing to Fragment's behaviour.
 */
package com.wellaren.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
