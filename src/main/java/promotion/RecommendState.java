package promotion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bumptech.glide.Glide;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import util.PathUtils;

/**
 * The cross-promotion list: loads the other apps from the file server, shows them once in a dialog
 * (on the next resume if the screen was in the background) and again when asked (settings, gallery gift),
 * counts them on the settings badge until one is opened, and handles the home screen's back press.
 */
public final class RecommendState {
    private static final int REQUEST_OPEN_APP = 0x5245;

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<Activity, AppListListener> listeners = new WeakHashMap<>();
    private static ArrayList<AppItem> appItems = new ArrayList<>();
    private static Activity resumedActivity;
    private static boolean pendingDialog;
    private static boolean dialogShown;
    private static boolean badgeDismissed;
    private static ArrayList<GiftBean> giftList;

    private RecommendState() {
    }

    /** Fetches the list at path on the file server and hands it to the registered listeners. */
    public static void loadAppList(Activity activity, String path) {
        Request request = new Request.Builder().url(PathUtils.getServerUrl() + path.substring(1)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    final ArrayList<AppItem> items = parse(body.byteStream());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (AppListListener listener : new ArrayList<>(listeners.values())) {
                                listener.onItemsLoaded(items);
                            }
                        }
                    });
                } catch (XmlPullParserException e) {
                    // A list that isn't XML is no list.
                }
            }
        });
    }

    /** Reads {@code <app name="..." url="..."/>} elements. */
    private static ArrayList<AppItem> parse(InputStream stream) throws XmlPullParserException, IOException {
        ArrayList<AppItem> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                items.add(new AppItem(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "url")));
            }
        }
        return items;
    }

    public static void registerListener(Activity activity, AppListListener listener) {
        listeners.put(activity, listener);
    }

    public static void updateAppItems(ArrayList<AppItem> items) {
        appItems = items;
    }

    /** Shows the list once; while the activity isn't in front, on its next resume. */
    public static void showRecommendations(Activity activity) {
        if (dialogShown || appItems.isEmpty()) {
            return;
        }
        if (activity != resumedActivity) {
            pendingDialog = true;
            return;
        }
        dialogShown = true;
        pendingDialog = false;
        showAppList(activity);
    }

    /** Shows the list in a dialog, nothing while there is no list; a tap on an app opens it. */
    public static void showAppList(Activity activity) {
        final ArrayList<AppItem> items = appItems;
        if (items.isEmpty()) {
            return;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).name;
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(which).url)), REQUEST_OPEN_APP))
                .show();
    }

    public static boolean hasPendingDialog() {
        return pendingDialog;
    }

    public static void showPendingDialog(Activity activity) {
        showRecommendations(activity);
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    /** Coming back from a recommended app dismisses the badge. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
        if (requestCode == REQUEST_OPEN_APP) {
            badgeDismissed = true;
        }
    }

    public static boolean isBadgeDismissed() {
        return badgeDismissed;
    }

    public static int getBadgeCount() {
        return appItems.size();
    }

    /** Whether the coins dialog is kept from users who have removed ads ("coins_dialog_restricted", on by default). */
    public static boolean isCoinsDialogRestricted(Context context) {
        return (boolean) PreferenceUtils.get(context, "coins_dialog_restricted", true);
    }

    /** Whether the coins dialog is turned off for everyone ("coins_dialog_disabled", off by default). */
    public static boolean isCoinsDialogDisabled(Context context) {
        return (boolean) PreferenceUtils.get(context, "coins_dialog_disabled", false);
    }

    /** Back on the home screen leaves the app. */
    public static void handleBackPressed(Activity activity) {
        activity.finish();
    }

    public static void release(Application application) {
        listeners.clear();
        resumedActivity = null;
    }

    /** Ads are removed by coins ("is_remove_ads") or by a purchase. */
    public static boolean isAdsRemoved(Context context) {
        return (boolean) PreferenceUtils.get(context, "is_remove_ads", false) || PromotionHelper.isPremium(context);
    }

    /** The gift box's gifts, null until they are loaded. */
    public static ArrayList<GiftBean> getGiftList() {
        return giftList;
    }

    public static void setGiftList(ArrayList<GiftBean> gifts) {
        giftList = gifts;
    }

    /** Fetches the gifts' icons into Glide's cache. */
    public static void loadGiftIcons(Context context) {
        if (giftList != null) {
            for (GiftBean gift : giftList) {
                Glide.with(context.getApplicationContext()).load(gift.iconUrl).preload();
            }
        }
    }

    /** Makes the gift box open its shown gift's store page when tapped. */
    public static void startGiftSwitch(Activity activity, GiftSwitchView view) {
        view.setOnClickListener(v -> {
            GiftBean gift = view.getGift();
            if (gift != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gift.url)));
            }
        });
    }
}
