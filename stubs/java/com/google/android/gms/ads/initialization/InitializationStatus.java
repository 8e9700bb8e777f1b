package com.google.android.gms.ads.initialization;

/** Stand-in for the Mobile Ads SDK's initialisation result: no ad network adapters here. */
public class InitializationStatus {
}
