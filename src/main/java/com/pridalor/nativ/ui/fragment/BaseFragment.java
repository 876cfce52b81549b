/*
 * Base for the app's fragments. It inflates the layout named by getLayoutId and runs setupView
 * once, on the first onStart. When the fragment has no view, getView hands back a blank
 * placeholder instead of null.
 */
package com.pridalor.nativ.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridalor.nativ.NativApplication;

public abstract class BaseFragment extends Fragment {

    /**
     * Set at the first onStart and never reset here, so setupView runs once per instance even
     * after later stop and start cycles.
     */
    protected boolean initialLoadDone = false;

    public BaseFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (initialLoadDone) return;
        
        initialLoadDone = true;
        setupView();
    }

    public void setupView() {

        //make sure view is present
        if (getView() == null || getView().getContext() == null) return;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * When there is no real view, this returns a new detached FallbackView on the application
     * context. Callers then get a non-null view whose lookups for layout ids find nothing.
     */
    @Override
    public View getView() {
        if(super.getView() == null){
            return new FallbackView(NativApplication.getAppContext());
        }else{
            return super.getView();
        }

    }

    private class FallbackView extends View{

        public FallbackView(Context context) {
            super(context);
        }
    }

    /**
     * Subclasses override this to allow an empty state; the default is no.
     */
    public boolean allowsEmptyState() {
        return false;
    }

    public abstract int getLayoutId();
}
