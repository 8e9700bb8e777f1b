/*
 * Keeps a PurchasesRadioLayoutGroup to a single checked child. Each check change from a child
 * unchecks the child recorded in the group's checkedId, then records the calling child's id
 * through setGroupCheckedId. The group's ignoreCheckChanges flag is shared state that blocks
 * handling while this class itself changes checks.
 */
package helper;

import android.view.View;

import com.fenvaro.iab.ui.view.PurchasesCompoundLayout;
import com.fenvaro.iab.ui.view.PurchasesRadioLayout;
import com.fenvaro.iab.ui.view.PurchasesRadioLayoutGroup;

/**
 * Tracks the group's checked child: a child checked by a tap unchecks the one checked before, and the
 * group records it.
 */
public class StateHelper implements PurchasesCompoundLayout.OnCheckedChangeWidgetListener {
    private final PurchasesRadioLayoutGroup group;

    public StateHelper(PurchasesRadioLayoutGroup group) {
        this.group = group;
    }

    @Override
    public void onCheckedChanged(PurchasesCompoundLayout layout, boolean isChecked) {
        // Changes made while the flag is set, including the unchecking done below, are not handled
        // again.
        if (group.ignoreCheckChanges) {
            return;
        }
        group.ignoreCheckChanges = true;
        // -1 means no child is recorded, so there is nothing to uncheck.
        if (group.checkedId != -1) {
            View checked = group.findViewById(group.checkedId);
            // A view that is missing or not a PurchasesRadioLayout is skipped.
            if (checked instanceof PurchasesRadioLayout) {
                ((PurchasesRadioLayout) checked).setChecked(false);
            }
        }
        group.ignoreCheckChanges = false;
        // isChecked is not read, so the calling layout's id is recorded either way.
        PurchasesRadioLayoutGroup.setGroupCheckedId(group, layout.getId());
    }
}
