/*
 * Keeps track of which of its checkable child layouts is checked, storing that child's view id in
 * checkedId, with -1 meaning none. The id comes from a layout attribute, from a child that is
 * added already checked, or from outside through setGroupCheckedId. Once inflation is done, each
 * of these paths ends in setCheckedId. When a listener is set, setCheckedId treats it as the
 * purchases screen: it marks the chosen plan's views selected, hides the other plans' markers and
 * stores that plan's product id in subscribeSku. A check state given in XML is applied in
 * onFinishInflate, after all children exist.
 */
package com.fenvaro.iab.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import beauty.camera.sticker.photoeditor.R;
import com.fenvaro.iab.ui.PurchasesActivity;
import helper.StateHelper;
import kotlin.jvm.internal.Intrinsics;
import styles.Styleables;

public class PurchasesRadioLayoutGroup extends LinearLayout {

    public StateHelper stateHelper;

    /**
     * View id of the checked child, or -1 when none is known. The layout attribute sets it before
     * inflation finishes, and setCheckedId sets it afterwards.
     */
    public int checkedId = -1;

    /**
     * True only while the group itself calls setChecked on a child in onFinishInflate or addView,
     * and reset to false right after.
     */
    public boolean ignoreCheckChanges = false;

    /**
     * Must be a PurchasesActivity when set, because setCheckedId casts it to that class and throws
     * ClassCastException otherwise.
     */
    public OnCheckedChangeListener checkedChangeListener;

    /**
     * Both constructors install this as the real hierarchy listener. Listeners supplied by callers
     * are stored inside it instead of replacing it.
     */
    public HierarchyChangeForwarder hierarchyChangeForwarder;

    public PurchasesRadioLayoutGroup(Context context) {
        super(context);
        // Without attributes the group is vertical and starts with nothing checked.
        setOrientation(LinearLayout.VERTICAL);
        stateHelper = new StateHelper(this);
        super.setOnHierarchyChangeListener(hierarchyChangeForwarder = new HierarchyChangeForwarder(this));
    }

    public PurchasesRadioLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the group's styled attributes, taking defaults from the radioButtonStyle theme
        // attribute.
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.RADIO_LAYOUT_GROUP, R.attr.radioButtonStyle, 0);
        // The first attribute is the id of the child to check at start. A value of -1 means none
        // was given, which leaves checkedId at -1.
        final int value = array.getResourceId(0, -1);
        if (value != -1) {
            checkedId = value;
        }
        // The second attribute picks the orientation, and it is vertical when absent.
        setOrientation(array.getInt(1, LinearLayout.VERTICAL));
        // Recycled only after both reads, since a TypedArray must not be used once it has been
        // recycled.
        array.recycle();
        stateHelper = new StateHelper(this);
        super.setOnHierarchyChangeListener(hierarchyChangeForwarder = new HierarchyChangeForwarder(this));
    }

    // Lets helper classes outside this group update the checked id
    public static void setGroupCheckedId(PurchasesRadioLayoutGroup group, int checkedId) {
        // Goes through setCheckedId, so the plan views and subscribeSku follow when a listener is
        // set. The children's checked states are not changed here.
        group.setCheckedId(checkedId);
    }

    /**
     * Records the id first, so getCheckedRadioLayoutId reflects it even when no listener is set or
     * the id matches no plan.
     */
    private void setCheckedId(int checkedId) {
        this.checkedId = checkedId;
        // With no listener only the id is stored. The plan views and subscribeSku catch up on the
        // next setCheckedId call made after a listener is set.
        if (checkedChangeListener != null) {
            // Highlights the chosen plan on the purchases screen
            PurchasesActivity activity = (PurchasesActivity) checkedChangeListener;
            // Each branch selects one plan's plan and price views and shows its selected marker.
            // It also deselects the other two plans, hides their markers and sets subscribeSku. An
            // id outside the three plan ids changes none of these. For example, checking the
            // quarterly layout leaves the quarterly marker VISIBLE, the monthly and annual markers
            // GONE, and subscribeSku equal to quarterly_purchase.
            if (checkedId == R.id.monthly_plain_radio_layout) {
                View monthlyPlan = activity.monthlyPlan;
                // Every view field on the activity must be assigned before this runs. A null one
                // throws UninitializedPropertyAccessException naming that field, and views already
                // changed earlier in the branch keep their new state. The throw null after it is
                // never reached because that call always throws.
                if (monthlyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlyPlan");
                    throw null;
                }
                monthlyPlan.setSelected(true);
                View monthlyPrice = activity.monthlyPrice;
                if (monthlyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlyPrice");
                    throw null;
                }
                monthlyPrice.setSelected(true);
                View monthlySelected = activity.monthlySelected;
                if (monthlySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlySelected");
                    throw null;
                }
                monthlySelected.setVisibility(View.VISIBLE);
                View quarterlyPlan = activity.quarterlyPlan;
                if (quarterlyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlyPlan");
                    throw null;
                }
                quarterlyPlan.setSelected(false);
                View quarterlyPrice = activity.quarterlyPrice;
                if (quarterlyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlyPrice");
                    throw null;
                }
                quarterlyPrice.setSelected(false);
                View quarterlySelected = activity.quarterlySelected;
                if (quarterlySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlySelected");
                    throw null;
                }
                quarterlySelected.setVisibility(View.GONE);
                View annuallyPlan = activity.annuallyPlan;
                if (annuallyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallyPlan");
                    throw null;
                }
                annuallyPlan.setSelected(false);
                View annuallyPrice = activity.annuallyPrice;
                if (annuallyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallyPrice");
                    throw null;
                }
                annuallyPrice.setSelected(false);
                View annuallySelected = activity.annuallySelected;
                if (annuallySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallySelected");
                    throw null;
                }
                annuallySelected.setVisibility(View.GONE);
                // Assigned last, so it changes only after all nine views were updated without an
                // exception.
                activity.subscribeSku = "monthly_purchase";
            } else if (checkedId == R.id.quarterly_plan_radio_layout) {
                View monthlyPlan = activity.monthlyPlan;
                if (monthlyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlyPlan");
                    throw null;
                }
                monthlyPlan.setSelected(false);
                View monthlyPrice = activity.monthlyPrice;
                if (monthlyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlyPrice");
                    throw null;
                }
                monthlyPrice.setSelected(false);
                View monthlySelected = activity.monthlySelected;
                if (monthlySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlySelected");
                    throw null;
                }
                monthlySelected.setVisibility(View.GONE);
                View quarterlyPlan = activity.quarterlyPlan;
                if (quarterlyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlyPlan");
                    throw null;
                }
                quarterlyPlan.setSelected(true);
                View quarterlyPrice = activity.quarterlyPrice;
                if (quarterlyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlyPrice");
                    throw null;
                }
                quarterlyPrice.setSelected(true);
                View quarterlySelected = activity.quarterlySelected;
                if (quarterlySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlySelected");
                    throw null;
                }
                quarterlySelected.setVisibility(View.VISIBLE);
                View annuallyPlan = activity.annuallyPlan;
                if (annuallyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallyPlan");
                    throw null;
                }
                annuallyPlan.setSelected(false);
                View annuallyPrice = activity.annuallyPrice;
                if (annuallyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallyPrice");
                    throw null;
                }
                annuallyPrice.setSelected(false);
                View annuallySelected = activity.annuallySelected;
                if (annuallySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallySelected");
                    throw null;
                }
                annuallySelected.setVisibility(View.GONE);
                activity.subscribeSku = "quarterly_purchase";
            } else if (checkedId == R.id.annually_plan_radio_layout) {
                View monthlyPlan = activity.monthlyPlan;
                if (monthlyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlyPlan");
                    throw null;
                }
                monthlyPlan.setSelected(false);
                View monthlyPrice = activity.monthlyPrice;
                if (monthlyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlyPrice");
                    throw null;
                }
                monthlyPrice.setSelected(false);
                View monthlySelected = activity.monthlySelected;
                if (monthlySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("monthlySelected");
                    throw null;
                }
                monthlySelected.setVisibility(View.GONE);
                View quarterlyPlan = activity.quarterlyPlan;
                if (quarterlyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlyPlan");
                    throw null;
                }
                quarterlyPlan.setSelected(false);
                View quarterlyPrice = activity.quarterlyPrice;
                if (quarterlyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlyPrice");
                    throw null;
                }
                quarterlyPrice.setSelected(false);
                View quarterlySelected = activity.quarterlySelected;
                if (quarterlySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quarterlySelected");
                    throw null;
                }
                quarterlySelected.setVisibility(View.GONE);
                View annuallyPlan = activity.annuallyPlan;
                if (annuallyPlan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallyPlan");
                    throw null;
                }
                annuallyPlan.setSelected(true);
                View annuallyPrice = activity.annuallyPrice;
                if (annuallyPrice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallyPrice");
                    throw null;
                }
                annuallyPrice.setSelected(true);
                View annuallySelected = activity.annuallySelected;
                if (annuallySelected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("annuallySelected");
                    throw null;
                }
                annuallySelected.setVisibility(View.VISIBLE);
                activity.subscribeSku = "annually_purchase";
            }
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Only an id given by the layout attribute, or recorded by addView as children were
        // inflated, reaches here.
        if (checkedId != -1) {
            ignoreCheckChanges = true;
            // Looked up now because the children exist only once inflation has finished. An id
            // that matches no PurchasesRadioLayout is kept in checkedId but checks nothing.
            View checkedView = findViewById(checkedId);
            if (checkedView instanceof PurchasesRadioLayout) {
                ((PurchasesRadioLayout) checkedView).setChecked(true);
            }

            ignoreCheckChanges = false;
            // Reapplies the same id so the plan views and subscribeSku match it when a listener is
            // already set. A listener set after inflation does not see this update.
            setCheckedId(checkedId);
        }
    }

    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Only RadioLayoutParams count as valid params for a child.
        return params instanceof RadioLayoutParams;
    }

    @Override
    public final LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get RadioLayoutParams built from their own layout attributes.
        return new RadioLayoutParams(getContext(), attrs);
    }

    @Override
    public final LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Used for children added from code without params.
        return new RadioLayoutParams();
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView overload of ViewGroup ends in this one, so each added child passes through
        // this check.
        if (child instanceof PurchasesRadioLayout) {
            final PurchasesRadioLayout button = (PurchasesRadioLayout) child;
            // A child that arrives already checked takes over. The previously checked child is
            // found by id among the children added so far and unchecked, and checkedId then moves
            // to the new child.
            if (button.isChecked()) {
                ignoreCheckChanges = true;
                if (checkedId != -1) {
                    View checkedView = findViewById(checkedId);
                    if (checkedView instanceof PurchasesRadioLayout) {
                        ((PurchasesRadioLayout) checkedView).setChecked(false);
                    }
                }
                ignoreCheckChanges = false;
                // A checked child without an id gives View.NO_ID, which is -1, so the group ends
                // up with nothing recorded as checked.
                setCheckedId(button.getId());
            }
        }
        // Added after the bookkeeping, so the findViewById above cannot match the new child. It
        // can only match an earlier child, including one that shares the new child's id.
        super.addView(child, index, params);
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // Stores the caller's listener in the forwarder so the forwarder stays installed on the
        // group. Passing null only clears the delegate.
        hierarchyChangeForwarder.delegate = listener;
    }

    public int getCheckedRadioLayoutId() {
        // Returns -1 when no child is recorded as checked.
        return checkedId;
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this group's class name rather than LinearLayout's to accessibility services.
        event.setClassName(PurchasesRadioLayoutGroup.class.getName());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Gives the node info the same class name, matching the event.
        info.setClassName(PurchasesRadioLayoutGroup.class.getName());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Setting a listener does not reapply the current checked id. The plan views update on the
        // next setCheckedId call.
        checkedChangeListener = listener;
    }
}
