/*
 * Fragment with no view of its own that reports a null name.
 */
package com.misavik.shopkeeper.fragment;

public class ChangeBgFragment extends BaseFragment {
    @Override
    public String getFragmentName() {
        return null;
    }
}
