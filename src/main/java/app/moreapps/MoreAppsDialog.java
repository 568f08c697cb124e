/*
 * Shows a promotion dialog whose yes button finishes the activity: either a native ad layout or a
 * list of promoted apps, each with yes and no buttons. tryShow decides whether to show at all,
 * builds the dialog once and reuses it afterwards. On a landscape screen it switches to portrait,
 * shows after a delay and restores landscape on cancel. Gift image and button styles come from a
 * random gift index or from resources set by the caller, which are applied last and so take
 * precedence.
 */
package app.moreapps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.promo.R;
import app.promo.RemoteConfigHelper;
import app.ads.display.FacebookAdBinder;
import app.ads.display.NativeAdManager;
import app.ads.display.UnifiedAdBinder;
import app.model.MoreApp;

import com.facebook.ads.NativeAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;
import java.util.Random;

public class MoreAppsDialog implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {
    public final Activity activity;
    public AlertDialog dialog;
    public Handler handler;
    public NativeAdManager adsManager;
    public MoreAppsAdapter adapter;
    /**
     * When set, receives app clicks in place of the default Play Store opening.
     */
    public MoreAppsAdapter.OnItemClickListener itemClickListener;

    /**
     * Optional overrides, applied after the gift-index styling so they replace it.
     */
    public Integer giftImageRes;
    public Integer buttonBackgroundRes;
    public Integer buttonTextColor;
    public boolean randomGift = true;
    /**
     * -1 means no gift styling; inflateDialog sets a value from 1 to 5 when randomGift is true.
     */
    public int giftIndex = -1;

    public MoreAppsDialog(@NonNull Activity activity) {
        this(activity, RemoteConfigHelper.getMoreApps(activity));
    }

    public MoreAppsDialog(@NonNull Activity activity, @NonNull List<MoreApp> apps) {
        this.activity = activity;
        this.adapter = new MoreAppsAdapter(activity, apps, this);
        this.adsManager = new NativeAdManager(activity);
    }

    @Override
    public void onItemClick(MoreApp app) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(app);
        } else {
            // The default action opens the app's store page.
            RemoteConfigHelper.openPlayStore(activity, app.getPackageName());
        }
    }

    public final void inflateDialog() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_more_apps,
                null, false);

        ImageView ivGift = contentView.findViewById(R.id.iv_gift);
        RecyclerView rvApps = contentView.findViewById(R.id.recycler_view);
        Button btnYes = contentView.findViewById(R.id.btn_yes);
        Button btnNo = contentView.findViewById(R.id.btn_no);

        rvApps.setAdapter(adapter);
        rvApps.setHasFixedSize(true);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        if (randomGift) {
            // nextInt(5) + 1 gives 1 to 5, selecting both ma_gift_N and the matching ma_button_N
            // drawables.
            giftIndex = new Random().nextInt(5) + 1;
        }

        if (giftIndex != -1) {
            int giftResId = activity.getResources().getIdentifier("ma_gift_" + giftIndex,
                    "drawable", activity.getPackageName());
            ivGift.setImageResource(giftResId);

            int buttonResId = activity.getResources().getIdentifier("ma_button_" + giftIndex,
                    "drawable", activity.getPackageName());
            btnYes.setBackgroundResource(buttonResId);
            btnNo.setBackgroundResource(buttonResId);
        }

        // The explicit overrides come after the gift styling, so they replace its image and button
        // background.
        if (giftImageRes != null) {
            ivGift.setImageResource(giftImageRes);
        }

        if (buttonBackgroundRes != null) {
            btnYes.setBackgroundResource(buttonBackgroundRes);
            btnNo.setBackgroundResource(buttonBackgroundRes);
        }

        if (buttonTextColor != null) {
            btnYes.setTextColor(buttonTextColor);
            btnNo.setTextColor(buttonTextColor);
        }

        dialog = new MaterialAlertDialogBuilder(activity)
                .setView(contentView)
                .create();

        // A transparent window lets the layout's own background define the look of the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void destroyAds() {
        adsManager.destroy();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reached only through DialogCancelListener, which tryShow attaches only after switching a
     * landscape screen to portrait.
     */
    public void onDialogCancel(DialogInterface dialogInterface) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Expects the dialog to have been built already by tryShow or inflateDialog.
     */
    public void show() {
        dialog.show();
    }

    public void setRandomGift(boolean randomGift) {
        this.randomGift = randomGift;
    }

    /**
     * Returns false and shows nothing if pro is purchased, there is no network or there are no
     * apps. Otherwise it returns true, even though showDelayed may delay the show or skip it when
     * the dialog is already showing.
     */
    public boolean tryShow() {
        if (RemoteConfigHelper.isProVersionPurchased(activity)
                || !RemoteConfigHelper.isNetworkConnected(activity)
                || adapter.isEmpty()) {
            return false;
        }

        // The dialog is shown in portrait; landscape is restored when it is cancelled.
        boolean isLandscape = activity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The dialog is built only on the first call and reused afterwards, so style overrides set
        // later do not reach it.
        if (dialog == null) {
            boolean inflatedDialog = false;
            if (adsManager.isAdReady()) {
                View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_native_ads,
                        null, false);

                FrameLayout flNativeAds = contentView.findViewById(R.id.fl_native_ads);
                Button btnYes = contentView.findViewById(R.id.btn_yes);
                Button btnNo = contentView.findViewById(R.id.btn_no);

                NativeAd fbAd;
                // An AdMob ad is preferred over a Facebook ad.
                UnifiedNativeAd admobAd = adsManager.getUnifiedAd();
                if (admobAd != null) {
                    new UnifiedAdBinder(flNativeAds, R.layout.admob_native_ad_view, admobAd);
                } else if ((fbAd = adsManager.getFacebookAd()) != null) {
                    new FacebookAdBinder(flNativeAds, R.layout.fb_native_ad_view, fbAd);
                } else {
                    // Neither ad is available, so the app-list dialog is built instead.
                    inflatedDialog = true;
                    inflateDialog();
                }

                if (!inflatedDialog) {
                    btnYes.setOnClickListener(this);
                    btnNo.setOnClickListener(this);

                    // Only inflateDialog picks a gift index, so on this path it is -1 unless it
                    // was assigned from outside.
                    if (giftIndex != -1) {
                        int buttonResId = activity.getResources().getIdentifier("ma_button_" + giftIndex,
                                "drawable", activity.getPackageName());
                        btnYes.setBackgroundResource(buttonResId);
                        btnNo.setBackgroundResource(buttonResId);
                    }

                    if (buttonBackgroundRes != null) {
                        btnYes.setBackgroundResource(buttonBackgroundRes);
                        btnNo.setBackgroundResource(buttonBackgroundRes);
                    }

                    if (buttonTextColor != null) {
                        btnYes.setTextColor(buttonTextColor);
                        btnNo.setTextColor(buttonTextColor);
                    }

                    dialog = new MaterialAlertDialogBuilder(activity)
                            .setView(contentView)
                            .create();
                } else {
                    inflateDialog();
                }
            } else {
                inflateDialog();
            }
        }

        // Set on every call, so a portrait start replaces a landscape-restoring listener left by
        // an earlier call.
        dialog.setOnCancelListener(isLandscape ? new DialogCancelListener(this) : null);

        // Waits 1000 ms after requesting portrait, and shows at once when no switch was made.
        showDelayed(isLandscape ? 1000L : 0L);

        return true;
    }

    /**
     * Does nothing when the dialog is missing or already showing; each show reshuffles the visible
     * apps first.
     */
    public final void showDelayed(long delayMillis) {
        if (dialog != null && !dialog.isShowing()) {
            adapter.refresh();

            if (delayMillis == 0) {
                dialog.show();
            } else {
                if (handler == null) {
                    // Created lazily and bound to the calling thread's looper, which must exist;
                    // the main thread has one.
                    handler = new Handler();
                }

                handler.postDelayed(new ShowDialogTask(this), delayMillis);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // dismiss does not fire the cancel listener, so yes finishes the activity without
        // restoring landscape; any other button cancels, which does fire it.
        if (view.getId() == R.id.btn_yes) {
            dismiss();
            activity.finish();
        } else {
            cancel();
        }
    }
}
