package com.fenvaro.iab.ui.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * The group's hierarchy listener: ties each radio layout added to the group's state helper (giving it an
 * id if it has none), then passes the event on to the delegate.
 */
public class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
    private final PurchasesRadioLayoutGroup group;
    public ViewGroup.OnHierarchyChangeListener delegate;

    public HierarchyChangeForwarder(PurchasesRadioLayoutGroup group) {
        this.group = group;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (parent == group && child instanceof PurchasesRadioLayout) {
            if (child.getId() == View.NO_ID) {
                child.setId(View.generateViewId());
            }
            ((PurchasesRadioLayout) child).widgetListener = group.stateHelper;
        }
        if (delegate != null) {
            delegate.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (parent == group && child instanceof PurchasesRadioLayout) {
            ((PurchasesRadioLayout) child).widgetListener = null;
        }
        if (delegate != null) {
            delegate.onChildViewRemoved(parent, child);
        }
    }
}
