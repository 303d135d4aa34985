/*
 * Carries the startup info in its arguments bundle, so it survives recreation. It builds the
 * container from that info in onCreateView and forwards back presses and engine lookups to the
 * container. Before the view exists, these give false and null.
 */
package com.tencent.up.nb.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.grobot_hippy.mtt.hippy.HippyEngine;

/**
 * Shows a page inside an activity: it hosts an NBBaseContainer built from the startup info in its
 * arguments.
 */
public class NBBaseFragment extends Fragment {
    private static final String KEY_STARTUP_INFO = "nb_startup_info";

    /**
     * Copied into the container in onCreateView, so it must be set before the view is made; later
     * changes do not reach the container.
     */
    public NBCoreListener coreListener;
    private NBBaseContainer container;

    public static NBBaseFragment newInstance(NBStartupInfo startupInfo) {
        NBBaseFragment fragment = new NBBaseFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STARTUP_INFO, startupInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = NBBaseContainer.newInstance(getActivity(),
                (NBStartupInfo) getArguments().getSerializable(KEY_STARTUP_INFO));
        container.coreListener = coreListener;
        return container;
    }

    /**
     * @return whether the page consumed the back press
     */
    public boolean onBackPressed() {
        return container != null && container.onBackPressed();
    }

    public HippyEngine getHippyEngine() {
        return container == null ? null : container.mHippyEngine;
    }
}
