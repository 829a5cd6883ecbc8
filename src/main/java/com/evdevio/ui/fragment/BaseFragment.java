/*
 * Empty Fragment subclass that BleBaseFragment extends; it adds no behavior.
 */
package com.evdevio.ui.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
