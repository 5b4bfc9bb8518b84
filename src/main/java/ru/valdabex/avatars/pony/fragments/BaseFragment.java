/*
 * Base fragment holding a pickerMode flag that the subclass constructors set.
 */
package ru.valdabex.avatars.pony.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected boolean pickerMode;
}
