package net.fenvaro.android.xmlparser.loading;

/** The loading animations ZLoadingDialog draws. */
public enum Z_TYPE {
    CIRCLE
}
