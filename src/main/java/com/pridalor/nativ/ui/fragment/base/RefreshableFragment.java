/*
 * Base for fragments whose content the caller can reload through refresh.
 */
package com.pridalor.nativ.ui.fragment.base;

import com.pridalor.nativ.ui.fragment.BaseFragment;

public abstract class RefreshableFragment extends BaseFragment {

    public RefreshableFragment(){
        super();
    }

    public abstract void refresh();
}
