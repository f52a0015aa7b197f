/*
 * Serves as a static helper that shows Google Mobile Ads (banner, interstitial, native), checks
 * connectivity, and prepares images for a fixed output size. The interstitial, the latest native
 * ad, the target size displayWidth x displayHeight (800 x 800 until other code changes it) and the
 * logEnabled switch are shared static state. initInterstitialAd has to run before
 * showInterstitialAd, which otherwise returns at once. Images go through loadScaledBitmap, which
 * picks either letterboxBitmap or blurToFixedSize. Both of those call centerCropBitmap and then
 * stackBlur, so every result is display-sized. viewToBitmap and saveTempImage capture a view and
 * write a bitmap to the temp folder.
 */
package com.torsavio.videomaker.Until;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torsavio.videomaker.Activity.LAct_Start;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.model.Option;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AdUtils {
    /**
     * Shared interstitial, created by initInterstitialAd and null until then; every later show
     * call reuses this one instance and reloads it.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Holds only the most recently loaded native ad so that it can be destroyed when the next one
     * arrives.
     */
    public static UnifiedNativeAd nativeAd;
    /**
     * Target width in pixels for every bitmap this class produces; displayHeight below is the
     * matching height.
     */
    public static int displayWidth = 800;
    public static int displayHeight = 800;
    /**
     * Gates logError, logWarning and logWarningSecondary. It is false by default, so those three
     * print nothing unless other code sets it.
     */
    public static boolean logEnabled;

    public static void logError(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Behaves the same as logWarning: a warning-level log that only appears when logEnabled is
     * true.
     */
    public static void logWarningSecondary(String tag, String msg) {
        if (logEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (logEnabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * Creates a smart banner inside the given layout, using the banner unit id and test device id
     * from string resources. The listener shows the layout when an ad loads and hides it with GONE
     * on failure, so an empty slot takes no space.
     */
    public static void loadBannerAd(final Activity activity, final RelativeLayout relativeLayout) {

        AdView admobAdView = new AdView(activity);
        relativeLayout.addView(admobAdView);
        admobAdView.setAdSize(AdSize.SMART_BANNER);
        admobAdView.setAdUnitId(activity.getString(R.string.BannerAd));
        admobAdView.loadAd(new AdRequest.Builder().addTestDevice(activity.getString(R.string.testid)).build());
        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Error codes 0 to 3 get the named messages below; any other code is logged with
                // its raw number.
                if (errorCode == 3) {
                    Log.w("Banner", "ADMOB_BANNER_ERROR_CODE_NO_FILL");
                } else if (errorCode == 0) {
                    Log.w("Banner", "ADMOB_BANNER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == 1) {
                    Log.w("Banner", "ADMOB_BANNER_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == 2) {
                    Log.w("Banner", "ADMOB_BANNER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("Banner", "ADMOB_BANNER" + "onAdFailedToLoad:" + errorCode);
                }
                relativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.w("Banner", "Load Admob Banner");
                relativeLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the shared interstitial with the application context and starts its first load. It
     * must run before showInterstitialAd, which returns early without navigating while the field
     * is null.
     */
    public static void initInterstitialAd(Application application) {
        interstitialAd = new InterstitialAd(application);
        interstitialAd.setAdUnitId(application.getString(R.string.InterAd));
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(application.getString(R.string.testid)).build());
    }

    /**
     * clr is the activity class to open, shouldLaunch decides whether to open it at all,
     * bookmarkBean travels as an extra, and finishCurrent closes the calling activity after
     * launch. These arguments are captured so that onAdClosed can navigate later with the same
     * values.
     */
    public static void showInterstitialAd(final Activity activity, final Class clr, final Boolean shouldLaunch, final Option bookmarkBean, final boolean finishCurrent) {
        // With no interstitial there is no navigation either, because launchActivity is never
        // reached on this path.
        if (AdUtils.interstitialAd == null) {
            Log.w("INTER", "inter null ");
            return;
        }
        // Only when interstitialAd.isLoaded() is true, and LAct_Start.isAdDisplay allows it, is
        // interstitialAd.show() called. In that case navigation waits for the close callback. On
        // every other path, navigation happens right away.
        if (AdUtils.interstitialAd.isLoaded()) {
            if (LAct_Start.isAdDisplay) {
                AdUtils.interstitialAd.show();
                Log.w("INTER", "Show Admob Inters 2");
            } else {
                launchActivity(activity, clr, shouldLaunch, bookmarkBean, finishCurrent);
                Log.w("INTER", "Show Admob Inters 3");
            }
        } else {
            // A fresh request is made here so that a later call may find an ad ready, while the
            // user moves on without waiting.
            AdUtils.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(activity.getString(R.string.testid)).build());
            launchActivity(activity, clr, shouldLaunch, bookmarkBean, finishCurrent);
            Log.w("INTER", "Show Admob Inters 1");
        }
        // The listener is replaced on every call, so when an ad closes it navigates with the
        // arguments of the most recent call.
        AdUtils.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load failures are only logged. Navigation was already done by the non-showing
                // branches, so nothing else is needed here.
                super.onAdFailedToLoad(errorCode);
                if (errorCode == 3) {
                    Log.w("INTER", "ADMOB_INTER_ERROR_CODE_NO_FILL");
                } else if (errorCode == 0) {
                    Log.w("INTER", "ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == 1) {
                    Log.w("INTER", "ADMOB_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == 2) {
                    Log.w("INTER", "ADMOB_INTER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("INTER", "ADMOB_" + "onAdFailedToLoad:" + errorCode);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("INTER", "=========>ADMOB onAdClosed and Send Request");
                // A new ad is requested right after closing. isAdDisplay is cleared and the
                // LAct_Start timer is started, so further calls skip the ad and navigate directly
                // until the timer runs.
                AdUtils.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(activity.getString(R.string.testid)).build());
                LAct_Start.isAdDisplay = false;
                LAct_Start.startCountDown(LAct_Start.adTimeout).start();
                launchActivity(activity, clr, shouldLaunch, bookmarkBean, finishCurrent);
            }
        });
    }

    /**
     * Does nothing when shouldLaunch is false. Because shouldLaunch is a Boolean, a null value
     * throws NullPointerException on unboxing.
     */
    public static void launchActivity(Activity activity, Class clr, Boolean shouldLaunch, Option bookmarkBean, boolean finishCurrent) {
        if (shouldLaunch) {
            Intent intent = new Intent(activity, clr);
            // The receiving activity finds the Option under the key "mIntentData"; a null
            // bookmarkBean is sent as a null extra.
            intent.putExtra("mIntentData", bookmarkBean);
            activity.startActivity(intent);
            // Finishing after startActivity removes the caller from the back stack, so Back does
            // not return to it.
            if (finishCurrent) {
                activity.finish();
            }
        }
    }

    /**
     * Requests one native ad for the NativeAd unit id with video starting muted. When it loads, it
     * fills the given view and adds that view to frameLayout. Failures are ignored, so frameLayout
     * stays unchanged when no ad arrives.
     */
    public static void loadNativeAd(Context context, final FrameLayout frameLayout, final UnifiedNativeAdView unifiedNativeAdView) {
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.NativeAd));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // The previous ad in nativeAd is destroyed before it is replaced. Only the newest ad
                // is kept in the static field.
                if (AdUtils.nativeAd != null) {
                    AdUtils.nativeAd.destroy();
                }
                AdUtils.nativeAd = ad;
                AdUtils.populateNativeAdView(ad, unifiedNativeAdView);
                frameLayout.addView(unifiedNativeAdView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().addTestDevice(context.getString(R.string.testid)).build());
    }

    /**
     * Binds the child views by id, fills each asset and hides any asset the ad lacks. Body, call
     * to action, price, store, rating and advertiser use INVISIBLE, which keeps their space, while
     * a missing icon uses GONE and collapses.
     */
    private static void populateNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView unifiedNativeAdView) {
        // The layout inside unifiedNativeAdView must contain these ids with matching types
        // (MediaView, TextView, Button, ImageView, RatingBar), or the casts below fail.
        unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(ad.getHeadline());
        if (ad.getBody() == null) {
            unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(ad.getBody());
        }
        if (ad.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (ad.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getPrice() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(ad.getPrice());
        }
        if (ad.getStore() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(ad.getStore());
        }
        if (ad.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(ad.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Registers the ad with the view only after all assets are set, so the view holds the
        // filled content when it is bound.
        unifiedNativeAdView.setNativeAd(ad);
        ad.getVideoController();
    }

    public static String getAndroidId(Context context) {
        // Reads the secure setting stored under "android_id"; the value comes from the platform
        // and is not cached here.
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * With no active network, or one that is not connected or connecting, shows the exit dialog
     * and returns false. Otherwise it returns true only when the mobile or the wifi network is
     * connected or connecting.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            buildNoInternetDialog(activity).show();
            return false;
        }
        // Other transports, such as ethernet, return false even when connected.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Mobile is checked first, but either network alone is enough for true.
        if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
            return true;
        }
        return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    }

    /**
     * Returns the builder unshown so that the caller decides when to show it. The single Ok button
     * finishes the activity that was passed in.
     */
    private static androidx.appcompat.app.AlertDialog.Builder buildNoInternetDialog(final Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have Mobile Data or wifi to access this. Press ok to Exit");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                activity.finish();
            }
        });
        return builder;
    }

    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it; errors are
     * printed, not thrown.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        AssetManager assets = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = assets.open(assetPath);
            // The inner try catches decode exceptions so that the stream is still closed
            // afterwards.
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap to rootPath/mainFolder/temp_folder/temp_<index>.jpg, so index 3 becomes
     * temp_3.jpg and replaces any earlier file for that index. It is encoded as PNG; PNG is
     * lossless, so the quality value 100 has no effect. Write errors are logged and the method
     * returns normally.
     */
    public static void saveTempImage(Bitmap bitmap, int index, boolean fromTouch) {
        File mainFolder = new File(StoragePaths.rootPath + "/" + Application.getInstance().getString(R.string.mainFolder));
        File tempFolder = new File(mainFolder, Application.getInstance().getString(R.string.temp_folder));
        if (!tempFolder.exists()) {
            // mkdirs also creates the main folder when it is missing, not only the temp folder.
            tempFolder.mkdirs();
        }
        String fileName = "temp_" + index + ".jpg";
        Log.e("drag", "-----555-----" + index);
        File tempFile = new File(tempFolder.getPath() + File.separator + fileName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            Log.d("SaveTempImages", "2==>" + tempFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            Log.d("storeImage", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("storeImage", "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Loads the file through BitmapHelper. When fromTouch is true, it returns a fully blurred,
     * center-cropped frame. Otherwise it returns the picture letterboxed over its own blurred
     * copy. Either way the result is displayWidth x displayHeight.
     */
    public static Bitmap loadScaledBitmap(String path, boolean fromTouch) {
        Bitmap bitmap = BitmapHelper.loadBitmap(path);
        Bitmap newBitmap;
        if (fromTouch) {
            newBitmap = blurToFixedSize(bitmap);
        } else {
            newBitmap = letterboxBitmap(bitmap);
        }
        // System.gc is only a hint to the runtime to reclaim the large intermediate bitmaps.
        System.gc();
        return newBitmap;
    }

    // Centers the bitmap on a display-sized canvas and fills the rest with a blurred copy
    private static Bitmap letterboxBitmap(Bitmap bitmap) {
        Bitmap newBitmap;
        boolean isFixSize = false;
        newBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An image already at display size is returned as it is, with no blur. The blank canvas
        // created above is then discarded.
        if (bitmap.getWidth() == displayWidth && bitmap.getHeight() == displayHeight) {
            newBitmap = bitmap;
            isFixSize = true;
        } else if (bitmap.getWidth() < bitmap.getHeight()) {
            logError("DisplayRect", "==>Otgnal width : " + newBitmap.getWidth() + "\tbitmapWidth : " + width + "\tbitmapHeight : " + height);
            Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect targetRect = new Rect((newBitmap.getWidth() - width) / 2, 0, (newBitmap.getWidth() + width) / 2, height);
            canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
            logError("DisplayRect", "==>" + targetRect.left + "\t" + targetRect.top + "\t" + targetRect.right + "\t" + targetRect.bottom);
        } else {
            logError("DisplayRect", "==>Otgnal Height : " + newBitmap.getHeight() + "\tbitmapWidth : " + width + "\tbitmapHeight : " + height);
            Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect targetRect = new Rect(0, (newBitmap.getHeight() - height) / 2, width, (newBitmap.getHeight() + height) / 2);
            canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
            logError("DisplayRect", "====>==>" + targetRect.left + "\t" + targetRect.top + "\t" + targetRect.right + "\t" + targetRect.bottom);
        }
        canvas.save();
        canvas.restore();
        // The blurred, center-cropped copy is drawn first as an opaque base. The letterboxed
        // canvas is drawn over it with SRC_ATOP, so its transparent bands leave the blur visible
        // while the picture covers the middle.
        if (!isFixSize) {
            Bitmap blendedBitmap = Bitmap.createBitmap(newBitmap.getWidth(), newBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas blendedCanvas = new Canvas(blendedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            blendedCanvas.drawBitmap(stackBlur(centerCropBitmap(bitmap, displayWidth, displayHeight)), 0.0f, 0.0f, null);
            logWarningSecondary("BitmapSquare", "Size : " + bitmap.getWidth() + " * " + bitmap.getHeight() + "\tisFixSize: " + isFixSize);
            blendedCanvas.drawBitmap(newBitmap, 0.0f, 0.0f, paint);
            paint.setXfermode(null);
            return blendedBitmap;
        }
        return newBitmap;
    }

    /**
     * Scales the image to cover the display, blurs it, and copies it into a new ARGB_8888 bitmap
     * of display size.
     */
    private static Bitmap blurToFixedSize(Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        new Canvas(newBitmap).drawBitmap(stackBlur(centerCropBitmap(bitmap, displayWidth, displayHeight)), 0.0f, 0.0f, null);
        return newBitmap;
    }

    /**
     * Scales by the larger of the two ratios so that the image covers the whole target, then
     * centers it and crops the overflow. For example, 400x800 into 800x800 gives scale max(2,1)=2,
     * so the image becomes 800x1600 drawn at top -400 and only the middle 800 rows are kept.
     */
    private static Bitmap centerCropBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        if (sourceWidth == targetWidth && sourceHeight == targetHeight) {
            return bitmap;
        }
        float scale = Math.max((float) targetWidth / sourceWidth,
                (float) targetHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (targetWidth - scaledWidth) / 2;
        float top = (targetHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap cropped = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
        new Canvas(cropped).drawBitmap(bitmap, null, targetRect, null);
        return cropped;
    }

    // Stack blur with a radius of 20 over the RGB channels; the alpha of each pixel is kept
    private static Bitmap stackBlur(Bitmap src) {
        // A factor of 1.0 keeps the original dimensions. The copy after it is mutable, which
        // setPixels at the end requires, and it leaves src untouched.
        Bitmap fullsize = Bitmap.createScaledBitmap(src, Math.round((float) src.getWidth() * 1.0f), Math.round((float) src.getHeight() * 1.0f), false);
        Bitmap sentBitmap = fullsize.copy(fullsize.getConfig(), true);
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        int[] pix = new int[w * h];
        logError("pix", w + " " + h + " " + pix.length);
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // wm and hm are the last valid column and row. Sample positions are clamped to them, so
        // edge pixels repeat past the border.
        int wm = w - 1;
        int hm = h - 1;
        final int wh = w * h;
        final int radius = 20;
        final int indexOfRedChannel   = 0;
        final int indexOfGreenChannel = 1;
        final int indexOfBlueChannel  = 2;
        final int numberOfColorChannels = 3;

        int[][] colorChannels = new int[numberOfColorChannels][wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int[] indexes = new int[Math.max(w, h)];
        // The weights run 1, 2, ..., 21, ..., 2, 1 and add up to (r+1)^2 = 441. dv maps a weighted
        // sum to its average by a table lookup: the largest sum is 255*441, which stays below
        // 256*441, so every index is in range.
        int divider = (radius + 1) * (radius + 1);
        int[] dv = new int[256 * divider];
        for (i = 0; i < 256 * divider; i++) {
            dv[i] = (i / divider);
        }

        // Ring buffer of 2r+1 = 41 RGB samples, holding the current window; stackPointer marks its
        // center entry.
        int[][] stack = new int[radius * 2 + 1][numberOfColorChannels];
        int stackPointer;
        int stackStart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        yw = yi = 0;
        // Horizontal pass: each row starts with a window centered on x=0, where the left edge
        // pixel stands in for the positions before it.
        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];

                sir = stack[i + radius];

                sir[indexOfRedChannel] = (p & 0xff0000) >> 16;
                sir[indexOfGreenChannel] = (p & 0x00ff00) >> 8;
                sir[indexOfBlueChannel] = p & 0x0000ff;

                // rbs gives the weight r+1-|i|, so it is 21 at the center and 1 at the two ends of
                // the window.
                rbs = r1 - StrictMath.abs(i);

                rsum += sir[indexOfRedChannel] * rbs;
                gsum += sir[indexOfGreenChannel] * rbs;
                bsum += sir[indexOfBlueChannel] * rbs;

                // rinsum adds up the samples to the right of center, which gain weight as the
                // window slides. routsum holds the center and the left samples, which lose weight.
                if (i > 0) {

                    rinsum += sir[indexOfRedChannel];
                    ginsum += sir[indexOfGreenChannel];
                    binsum += sir[indexOfBlueChannel];
                } else {

                    routsum += sir[indexOfRedChannel];
                    goutsum += sir[indexOfGreenChannel];
                    boutsum += sir[indexOfBlueChannel];
                }
            }
            stackPointer = radius;

            for (x = 0; x < w; x++) {

                // The averaged sums of the current window become this pixel's blurred channels,
                // stored apart from pix so that the vertical pass reads horizontal results only.
                colorChannels[indexOfRedChannel][yi] = dv[rsum];
                colorChannels[indexOfGreenChannel][yi] = dv[gsum];
                colorChannels[indexOfBlueChannel][yi] = dv[bsum];

                // Sliding one step lowers the weight of every outgoing sample by one; then the
                // oldest entry leaves the ring and its slot is reused for the incoming pixel.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackStart = stackPointer - radius + radius * 2 + 1;
                sir = stack[stackStart % (radius * 2 + 1)];

                routsum -= sir[indexOfRedChannel];
                goutsum -= sir[indexOfGreenChannel];
                boutsum -= sir[indexOfBlueChannel];

                // Column offsets are the same for every row, so they are computed on the first row
                // and reused; x+r+1 is clamped to the last column.
                if (y == 0) {
                    indexes[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + indexes[x]];

                sir[indexOfRedChannel] = (p & 0xff0000) >> 16;
                sir[indexOfGreenChannel] = (p & 0x00ff00) >> 8;
                sir[indexOfBlueChannel] = p & 0x0000ff;

                rinsum += sir[indexOfRedChannel];
                ginsum += sir[indexOfGreenChannel];
                binsum += sir[indexOfBlueChannel];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The center moves forward, so the new center sample shifts from the incoming
                // group to the outgoing one.
                stackPointer++;
                stackPointer = stackPointer % (radius * 2 + 1);
                sir = stack[stackPointer];

                routsum += sir[indexOfRedChannel];
                goutsum += sir[indexOfGreenChannel];
                boutsum += sir[indexOfBlueChannel];

                rinsum -= sir[indexOfRedChannel];
                ginsum -= sir[indexOfGreenChannel];
                binsum -= sir[indexOfBlueChannel];

                yi++;
            }
            yw += w;
        }
        // Vertical pass: reads the horizontally blurred channels and writes the final pixels back
        // into pix. yp starts r rows above the top, and max(0, yp) clamps those rows to row 0.
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[indexOfRedChannel] = colorChannels[indexOfRedChannel][yi];
                sir[indexOfGreenChannel] = colorChannels[indexOfGreenChannel][yi];
                sir[indexOfBlueChannel] = colorChannels[indexOfBlueChannel][yi];

                rbs = r1 - StrictMath.abs(i);

                rsum += colorChannels[indexOfRedChannel][yi] * rbs;
                gsum += colorChannels[indexOfGreenChannel][yi] * rbs;
                bsum += colorChannels[indexOfBlueChannel][yi] * rbs;

                if (i > 0) {
                    rinsum += sir[indexOfRedChannel];
                    ginsum += sir[indexOfGreenChannel];
                    binsum += sir[indexOfBlueChannel];
                } else {
                    routsum += sir[indexOfRedChannel];
                    goutsum += sir[indexOfGreenChannel];
                    boutsum += sir[indexOfBlueChannel];
                }

                // yp stops advancing at row hm, so images shorter than the window keep reading the
                // last row instead of running past the array.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackPointer = radius;
            for (y = 0; y < h; y++) {
                // Keeps the original alpha byte and replaces only the RGB bits with the averaged
                // values.
                pix[yi] = (pix[yi] & ~0xffffff) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackStart = stackPointer - radius + radius * 2 + 1;
                sir = stack[stackStart % (radius * 2 + 1)];

                routsum -= sir[indexOfRedChannel];
                goutsum -= sir[indexOfGreenChannel];
                boutsum -= sir[indexOfBlueChannel];

                if (x == 0) {
                    // Row offsets are computed only in the first column and reused for every other
                    // column; y+r+1 is clamped to the last row.
                    indexes[y] = Math.min(y + radius + 1, hm) * w;
                }
                p = x + indexes[y];

                sir[indexOfRedChannel] = colorChannels[indexOfRedChannel][p];
                sir[indexOfGreenChannel] = colorChannels[indexOfGreenChannel][p];
                sir[indexOfBlueChannel] = colorChannels[indexOfBlueChannel][p];

                rinsum += sir[indexOfRedChannel];
                ginsum += sir[indexOfGreenChannel];
                binsum += sir[indexOfBlueChannel];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackPointer++;
                stackPointer = stackPointer % (radius * 2 + 1);
                sir = stack[stackPointer];

                routsum += sir[indexOfRedChannel];
                goutsum += sir[indexOfGreenChannel];
                boutsum += sir[indexOfBlueChannel];

                rinsum -= sir[indexOfRedChannel];
                ginsum -= sir[indexOfGreenChannel];
                binsum -= sir[indexOfBlueChannel];

                yi += w;
            }
        }
        logError("pix", w + " " + h + " " + pix.length);
        // Writes the blurred pixels into the mutable copy, which is what the method returns.
        sentBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return sentBitmap;
    }

    private static int dpToPx(float dp) {
        // Converts with the system display density and rounds, so 100dp at density 2.0 gives
        // 200px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Positive sizes force an exact measure in dp; otherwise the view's existing measured size is
     * used. If that size is zero, Bitmap.createBitmap throws, because it needs positive
     * dimensions.
     */
    public static Bitmap viewToBitmap(View view, int widthDp, int heightDp) {
        if (widthDp > 0 && heightDp > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(dpToPx(widthDp), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dpToPx(heightDp), View.MeasureSpec.EXACTLY));
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background drawable is painted onto the canvas before the view draws itself.
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        }
        view.draw(canvas);
        // The capture is returned as it is when both sides already match the display. Otherwise
        // it is stretched to displayWidth x displayHeight without keeping its aspect ratio.
        return (bitmap.getWidth() == displayWidth && bitmap.getHeight() == displayHeight)? bitmap: Bitmap.createScaledBitmap(bitmap, displayWidth, displayHeight, true);
    }


}
