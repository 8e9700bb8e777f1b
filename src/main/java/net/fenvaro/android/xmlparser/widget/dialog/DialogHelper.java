/*
 * Builds the app's dialogs: a coins dialog offering ad removal or a rewarded ad, a loading dialog,
 * an update notice and an in-app update prompt. showCoinsDialog reads the coin balance from
 * preferences, builds the coins dialog and sends each clicked view id through onDialogAction to
 * handleDialogAction. Asking for a rewarded ad shows a loading dialog, and the ad result dismisses
 * it and reopens the coins dialog unless the user cancelled; removing ads lowers the stored
 * balance by 50 and stores a flag. The activity and the loading dialog are held through weak
 * references, so a late ad callback does nothing once they are gone.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import ads.AdCallback;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import promotion.PreferenceUtils;
import promotion.RecommendState;
import promotion.RemoveAdsListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import callback.CoinAdsCallback;

import net.fenvaro.android.xmlparser.loading.ZLoadingDialog;
import net.fenvaro.android.xmlparser.loading.Z_TYPE;
import net.fenvaro.android.xmlparser.update.UpdateResult;

import resources.Ids;
import resources.Layouts;
import resources.Strings;
import resources.Styles;

import utils.PackageUtils;

public class DialogHelper {

    /**
     * Forwards every argument unchanged to handleDialogAction; the coins dialog's click callback
     * calls this with the id of the clicked view.
     */
    public static void onDialogAction(WeakReference<FragmentActivity> weakReference, CoinAdsCallback coinAdsCallback, String userId, boolean isAdsRemoved, RemoveAdsListener dialogClickListener, int coins, Context appContext, Integer resId) {
        handleDialogAction(weakReference, coinAdsCallback, userId, isAdsRemoved, dialogClickListener, coins, appContext, resId);
    }

    public static CommonDialog createCoinsDialog(Context context, CoinAdsCallback coinAdsCallback, int coins, OnClickCallback<Integer> clickListener) {
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // In portrait the screen width is used; otherwise the height. For example, a 1080x2340
        // display in landscape reports 2340 wide and 1080 high, so the dialog is still 1080 pixels
        // wide.
        int width = Configuration.ORIENTATION_PORTRAIT == orientation ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        return new CommonDialog.Builder(Styles.CoinsDialogStyle)
                .setCanceledOnTouchOutside(false)
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.5f)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setLayoutRes(Layouts.dialog_coins)
                .setViewBinder(new CommonDialog.DialogViewBinder() {

                    // The close button only dismisses. Any other view passes its id to the
                    // callback and then dismisses, so with a null callback those clicks leave the
                    // dialog open.
                    private static void onViewClicked(CommonDialog dialog, OnClickCallback clickListener, View v) {
                        if (v.getId() == Ids.dialog_close) {
                            dialog.dismiss();
                        } else {
                            if (clickListener != null) {
                                clickListener.onClick(v.getId());
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void bindView(CommonDialog dialog, View view) {
                        AppCompatImageView dialogClose = view.findViewById(Ids.dialog_close);
                        AppCompatTextView tvCoins = view.findViewById(Ids.tv_coins);
                        AppCompatTextView tvDescription = view.findViewById(Ids.tv_description);
                        AppCompatTextView tvTitle = view.findViewById(Ids.tv_title);
                        AppCompatTextView tvSubTitle = view.findViewById(Ids.tv_sub_title);
                        AppCompatImageView ivDescriptionLeft = view.findViewById(Ids.iv_description_left);
                        AppCompatImageView ivDescriptionRight = view.findViewById(Ids.iv_description_right);
                        LinearLayout layoutRemoveAds = view.findViewById(Ids.layout_remove_ads);
                        LinearLayout layoutUpgradeCard = view.findViewById(Ids.layout_upgrade_card);
                        tvCoins.setText(resources.getString(Strings.coins) + " : " + coins);
                        tvDescription.setText(
                                resources.getString(Strings.coins_description_1)
                                        + "\n\n" + resources.getString(Strings.coins_description_2)
                                        + "\n\n" + resources.getString(Strings.coins_description_3));
                        // removing ads costs 50 coins
                        layoutRemoveAds.setEnabled(coins >= 50);
                        // One listener serves all three clickable views; onViewClicked tells them
                        // apart by view id.
                        View.OnClickListener onClickListener = v -> onViewClicked(dialog, clickListener, v);
                        dialogClose.setOnClickListener(onClickListener);
                        layoutRemoveAds.setOnClickListener(onClickListener);
                        layoutUpgradeCard.setOnClickListener(onClickListener);
                    }
                })
                .build();
    }

    /**
     * The cancel callback runs when the user backs out of the loader, which lets the caller ignore
     * a result that arrives afterwards.
     */
    public static CommonDialog createLoadingDialog(CommonDialog.DialogCancelCallback dialogCancelCallback) {
        return new CommonDialog.Builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setDimAmount(0.5f)
                .setCancelCallback(dialogCancelCallback)
                .setCreateDialogCallback(new CommonDialog.CreateDialogCallback() {
                    @Override
                    public Dialog createDialog(Context context) {
                        // Uses the first declared Z_TYPE constant as the loading animation.
                        return new ZLoadingDialog(context)
                                .setLoadingBuilder(Z_TYPE.values()[0])
                                .setLoadingColor(Color.BLACK)
                                .setHintText(context.getString(Strings.loading))
                                .setHintTextSize(16.0f)
                                .setHintTextColor(Color.GRAY)
                                .create();
                    }
                })
                .build();
    }

    public static AlertDialog createUpdateDialog(Activity activity, UpdateResult updateResult) {
        // The dialog can be dismissed with Back only when no new package name is set; otherwise
        // the user must use the button.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(TextUtils.isEmpty(updateResult.getNewPackageName()))
                .setTitle(Strings.update_title)
                .setMessage(updateResult.getMessage())
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    // This listener does nothing but makes the positive button exist; its real
                    // behaviour is attached in onUpdateDialogShown once the dialog is shown.
                    DialogHelper.doNothing(dialog1, which);
                })
                .create();
        // AlertDialog buttons exist only after show, and a listener set directly on the Button
        // replaces the builder's auto-dismiss, so the dialog can stay open after opening the
        // package.
        dialog.setOnShowListener(dialog12 -> {
            DialogHelper.onUpdateDialogShown(dialog, updateResult, activity, dialog12);
        });
        return dialog;
    }

    public static AlertDialog createInAppUpdateDialog(Context context, com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager) {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_in_app_update,
                null, false);
        // The install button finishes a downloaded update through the Play Core AppUpdateManager
        // and then closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context, Styles.InAppUpdateDialogStyle)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(Strings.install, (dlg, which) -> {
                    DialogHelper.completeUpdateAndDismiss(appUpdateManager, dlg, which);
                })
                .create();
        // The positive button can only be fetched once the dialog is shown, so its colour is set
        // here.
        dialog.setOnShowListener((DialogInterface.OnShowListener) dialog1 -> {
            DialogHelper.styleInstallButton(dialog, dialog1);
        });
        // The layout has its own close view, which dismisses the dialog like a cancel.
        View dlgClose = view.findViewById(Ids.dialog_close);
        dlgClose.setOnClickListener(v -> {
            DialogHelper.dismissDialog(dialog, v);
        });
        return dialog;
    }

    private static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * With a new package name set, opens that package and keeps the dialog showing; with an empty
     * or null name, just dismisses.
     */
    private static void onUpdateClicked(UpdateResult updateResult,
                                        Activity activity, AlertDialog dialog, View v) {
        if (!TextUtils.isEmpty(updateResult.getNewPackageName())) {
            PackageUtils.openPackage(activity,
                    updateResult.getNewPackageName());
        } else {
            dialog.dismiss();
        }
    }

    private static void onUpdateDialogShown(AlertDialog dialog,
                                            UpdateResult updateResult, Activity activity, DialogInterface dialog1) {
        dialog.getButton(
                DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            DialogHelper.onUpdateClicked(
                    updateResult, activity, dialog, v);
        });
    }

    private static void completeUpdateAndDismiss(
            com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager, DialogInterface dialog, int which) {
        // Asks Play Core to install the downloaded update, then closes the prompt.
        appUpdateManager.completeUpdate();
        dialog.dismiss();
    }

    private static void styleInstallButton(AlertDialog dialog, DialogInterface dlg) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#2C72FF"));
    }

    private static void dismissDialog(AlertDialog dialog, View dlgClose) {
        dialog.dismiss();
    }

    /**
     * Handles a click on the coins dialog: the upgrade card requests a rewarded ad, the remove-ads
     * layout spends coins, and any other id does nothing.
     */
    private static void handleDialogAction(WeakReference<FragmentActivity> weakActivity, CoinAdsCallback coinAdsCallback, String userId, boolean isAdsRemoved, RemoveAdsListener dialogClickListener, int coins, Context appContext, Integer resId) {
        if (resId == Ids.layout_upgrade_card) {
            // The activity may already be gone by the time the click is handled; nothing is shown
            // then.
            if (weakActivity.get() == null) {
                return;
            }
            // An AtomicBoolean gives the two anonymous callbacks a shared, effectively final flag
            // recording whether the user cancelled the loader.
            AtomicBoolean isDialogCancel = new AtomicBoolean(false);
            CommonDialog dialog = createLoadingDialog(new CommonDialog.DialogCancelCallback() {
                @Override
                public void onCancel() {
                    isDialogCancel.set(true);
                }
            });
            // The fragment tag is the activity's canonical class name plus "_Loading".
            dialog.show(weakActivity.get().getSupportFragmentManager(), weakActivity.get().getClass().getCanonicalName() + "_Loading");
            WeakReference<CommonDialog> weakDialog = new WeakReference<>(dialog);
            // The ad result can arrive after the activity or loader is destroyed, so both are
            // reached only through weak references checked before use.
            AdsHelper.getInstance(weakActivity.get().getApplication()).requestRewardedAd(weakActivity.get().getApplicationContext(), new AdCallback() {
                @Override
                public void onResult(String error) {
                    // The error argument is not inspected, so the same dismissal, toast and
                    // reopened dialog follow every result.
                    if (weakDialog.get() != null) {
                        weakDialog.get().dismiss();
                    }
                    if (weakActivity.get() != null) {
                        if (!isDialogCancel.get()) {
                            Toast.makeText(weakActivity.get(), weakActivity.get().getString(Strings.rewarded_ad_result), Toast.LENGTH_SHORT).show();
                            // Reopens the coins dialog with a null callback; it reads the balance
                            // from preferences again.
                            showCoinsDialog(weakActivity.get(), null, userId, isAdsRemoved, dialogClickListener);
                        }
                    }
                }
            });
        } else if (resId == Ids.layout_remove_ads) {  //remove ads
            // Uses the balance read when the dialog was opened; for example, 70 coins stored
            // becomes 20.
            PreferenceUtils.put(appContext, "ads_coins", coins - 50);
            PreferenceUtils.put(appContext, "is_remove_ads", true);
            // The listener is optional and is told only after both preferences are written.
            if (dialogClickListener != null) {
                dialogClickListener.onAdsRemoved();
            }
        }
    }

    /**
     * Shows nothing when the coins dialog is disabled, or when it is restricted and ads are
     * already removed.
     */
    public static void showCoinsDialog(FragmentActivity activity, CoinAdsCallback coinAdsCallback, String userId, boolean isAdsRemoved, RemoveAdsListener dialogClickListener) {
        if ((RecommendState.isCoinsDialogRestricted(activity) && isAdsRemoved) || RecommendState.isCoinsDialogDisabled(activity)) {
            return;
        }
        Context appContext = activity.getApplicationContext();
        WeakReference<FragmentActivity> weakActivity = new WeakReference<>(activity);
        // A new install with no stored balance starts at 5 coins; the cast expects an int to be
        // stored under this key.
        int coins = (int) PreferenceUtils.get(activity, "ads_coins", 5);
        CommonDialog dialog = createCoinsDialog(activity, coinAdsCallback, coins,
                resId -> onDialogAction(weakActivity, coinAdsCallback, userId, isAdsRemoved, dialogClickListener, coins, appContext, resId));
        // The activity parameter is still strongly held here, so the weak reference cannot be
        // empty yet.
        dialog.show(weakActivity.get().getSupportFragmentManager(), weakActivity.get().getClass().getCanonicalName() + "_rewarded");
    }

}
