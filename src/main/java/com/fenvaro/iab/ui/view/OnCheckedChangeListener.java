package com.fenvaro.iab.ui.view;

/**
 * Marks the screen that PurchasesRadioLayoutGroup reports its checked plan to (the group calls the
 * screen directly).
 */
public interface OnCheckedChangeListener {
}
