/*
 * Shows one Bible verse over a background image and lets the user swap the image (and, for random
 * verses, the verse), open the verse's chapter, or share the screen as a JPEG. It also fills an ad
 * slot below the verse. onCreate takes the verse from the intent extras, saved state or a random
 * database row, then posts a runnable that sizes the verse text and picks ad layouts once the ad
 * container has been measured. The ad slot runs a fallback chain: tryAdmobNative, tryAdmobBanner
 * and tryFacebookNative hand off to one another, their load-error paths advance adStep, and once
 * adStep passes maxAdStep showWebAd loads an HTML banner in a WebView instead. The lifecycle
 * methods pause, resume and release the ad views and WebViews that chain created.
 */
package south.africa.bible.verse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import south.africa.bible.AppState;
import south.africa.bible.BaseActivity;
import south.africa.bible.R;
import south.africa.bible.HomeActivity;
import south.africa.bible.widget.VerseTextView;

/**
 * Implements EasyPermissions.PermissionCallbacks so onRequestPermissionsResult can hand results
 * back to onPermissionsGranted and onPermissionsDenied here.
 */
public class VerseImageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Verse text without the quotes added for display; it also feeds the share text and the saved
     * share image.
     */
    private String verseBody;
    private String bookName;
    /**
     * bookId, chapterNumber and verseNumber come from the extras, saved state or a random row, and
     * are read at tap time by openChapter and at build time by cacheKey.
     */
    private int bookId;
    /**
     * Launch source, read and saved under the key gavzIduet; "Daily" and "Random" are the values
     * this class checks.
     */
    private String source;
    private int chapterNumber;
    private int verseNumber;
    /**
     * Chapter count of the book, from the extras, saved state or database.getChapterCount; it is
     * only passed through to openChapter.
     */
    private int chapterCount;
    private RelativeLayout rootLayout;
    private LinearLayout adContainer;
    private VerseTextView verseText;
    private TextView referenceText;
    /**
     * Built as bookName, a space, then chapter:verse; for example book "John", chapter 3, verse 16
     * gives "John 3:16".
     */
    private String reference;
    private NativeAdView nativeAdView;
    private LinearLayout inflatedNativeAdView;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private AdView admobBannerAd;
    /**
     * True only below Lollipop; it selects the older content layout and the older
     * change-background icon.
     */
    private boolean legacyLayout;
    private WebView webView;
    /**
     * Latest popup window opened by the web ad page; onCreateWindow replaces it, and onDestroy
     * releases the last one.
     */
    private WebView popupWebView;
    /**
     * Base size in sp for the verse, 15 until the posted layout runnable sets it from the measured
     * ad container height; reused when handleClick shows a new random verse.
     */
    private int textSize;
    /**
     * Counts ad attempts, starting at 1; each try method checks it against maxAdStep before doing
     * anything else.
     */
    private int adStep = 1;
    /**
     * Set by onReceivedError and cleared at each onPageStarted, so onPageFinished sees only errors
     * from the page that just loaded.
     */
    private boolean webViewError;
    private ArrayList<String> randomVerse;
    /**
     * True when the verse came from a random row; only then does the change-background action also
     * fetch a new verse.
     */
    private boolean randomMode;
    private int backgroundId;
    /**
     * Key handed to saveShareImage with the rendered image, rebuilt whenever the verse changes.
     */
    private String cacheKey;
    /**
     * This activity, kept as the AppCompatActivity handed to openChapter from the click listeners.
     */
    private androidx.appcompat.app.AppCompatActivity host;
    /**
     * Only the most recently posted runnable is kept, either the text-sizing one from onCreate or
     * the banner one, so onPause and onDestroy can cancel it before it runs.
     */
    private Runnable layoutRunnable;
    /**
     * Layouts inflated for AdMob and Facebook native ads; onCreate sets defaults, and the layout
     * runnable replaces them by container height.
     */
    private int adLayoutId;
    private int adLayoutAltId;
    private int fontSize;
    private NativeAdListener nativeAdListener;
    private NativeAd facebookNativeAd;
    private MediaView adIconView;
    private MediaView nativeAdMediaView;
    private NativeAdLayout nativeAdLayout;
    /**
     * Once adStep exceeds this, the next try method shows the web ad instead.
     */
    private final int maxAdStep = 6;

    @SuppressLint("InflateParams")
    private void tryAdmobNative() {
        // Past the attempt limit the chain ends in the WebView ad.
        if (adStep > maxAdStep) {
            showWebAd();
            return;
        }
        // With AdMob off or no container, this counts a step and moves to Facebook, so a run with
        // both networks disabled still reaches the limit.
        if (!AppState.admobAdsEnabled || adContainer == null) {
            advanceAdStep();
            tryFacebookNative();
            return;
        }

        // Only type 1 loads a native ad; every other value goes straight to the banner.
        int nativeAdType = appConfig.getNativeAdType(context);

        if (nativeAdType == 1) {
            AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.ivbzrcBack));
            builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                    // Show the ad.
                    if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                        // An ad that arrives while the screen is finishing, destroyed or being
                        // recreated is destroyed at once instead of being attached.
                        unifiedNativeAd.destroy();
                        return;
                    }
                    // Only one native ad is kept. The previous one is destroyed before the
                    // field is overwritten.
                    if (admobNativeAd != null) {
                        admobNativeAd.destroy();
                    }
                    admobNativeAd = unifiedNativeAd;
                    // Inflated with a null parent; addView below puts it in the container.
                    nativeAdView = (NativeAdView) getLayoutInflater().inflate(adLayoutId, null);
                    appConfig.populateAdView(unifiedNativeAd, nativeAdView,true);
                    // Clearing first leaves this ad as the container's only child.
                    adContainer.removeAllViews();
                    adContainer.addView(nativeAdView);
                }

            });

            // Video in the native ad starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

            AdRequest.Builder requestBuilder = new AdRequest.Builder();

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the failure by logging, altering the UI, and so on.
                    adContainer.removeView(nativeAdView);
                    // Example with both networks enabled and native type 1: starting from adStep
                    // 1, native fails (2), banner fails (3), Facebook fails (4), native fails (5),
                    // banner fails (6), Facebook fails (7), and the next tryAdmobNative sees 7 > 6
                    // and shows the web ad.
                    analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError);
                    advanceAdStep();
                    tryAdmobBanner();
                }


                @Override
                public void onAdClicked() {
                    // Clicks and closes are only logged.
                    analytics.logEvent(context, "Admob", "Native", "Click");
                }

                @Override
                public void onAdClosed() {
                    analytics.logEvent(context, "Admob", "Native", "Closed");
                }
            }).build().loadAd(requestBuilder.build());


        } else {
            // Goes to the banner without advancing adStep.
            tryAdmobBanner();
        }
    }

    /**
     * Builds an AdMob banner sized to the space left in adContainer, and falls through to a
     * Facebook native ad if it fails to load.
     */
    private void tryAdmobBanner() {
        if (adStep > maxAdStep) {
            showWebAd();
            return;
        }
        // Hands on to Facebook without counting a step; tryFacebookNative counts one if it cannot
        // run either.
        if (!AppState.admobAdsEnabled || adContainer == null) {
            tryFacebookNative();
            return;
        }

        // Posted so the container has been measured before its size is read; the runnable is kept
        // in layoutRunnable so it can be cancelled.
        adContainer.post(layoutRunnable = new Runnable() {

            @Override
            public void run() {
                int orientation = getResources().getConfiguration().orientation;
                // Sizes are in dp. Portrait example: container 400 by 200 dp with a 24 dp system
                // bar gives height 200 - 24 - 10 = 166 and width 400 - 70 = 330.
                int height = appConfig.pxToDp(context, adContainer.getHeight());
                int width = appConfig.pxToDp(context, adContainer.getWidth());
                int barHeight = appConfig.pxToDp(context, appConfig.getSystemBarHeight(context));
                int adHeight = height - barHeight;
                // Landscape ignores the bar for height and takes it from the width instead: 700 by
                // 300 dp with a 24 dp bar gives 230 high and 646 wide.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    adHeight = height - 70;
                    width = width - barHeight - 30;
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    adHeight = adHeight - 10;
                    width = width - 70;
                }

                // Used when the computed width or height is zero or negative, as happens before
                // the container has any size.
                AdSize adSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);

                if (width > 0 && adHeight > 0) {
                    adSize = new AdSize(width, adHeight);
                }

                // A new AdView is made on every call; the field keeps only the latest one for
                // pause, resume and destroy.
                admobBannerAd = new AdView(context);
                admobBannerAd.setAdSize(adSize);
                admobBannerAd.setAdUnitId(context.getString(R.string.jntijXczd));

                adContainer.setGravity(Gravity.CENTER);

                AdRequest.Builder builder = new AdRequest.Builder();

                // The banner is in the container before loadAd; on failure it is removed again.
                adContainer.addView(admobBannerAd);

                admobBannerAd.loadAd(builder.build());

                admobBannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the failure by logging, altering the UI, and so on.
                        adContainer.removeView(admobBannerAd);
                        // A failed banner advances adStep and moves on to Facebook.
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError);
                        //Do Facebook native ads
                        advanceAdStep();
                        tryFacebookNative();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked() {
                        // Clicks and closes are only logged.
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }
                });

            }
        });
    }

    /**
     * Adds one attempt toward maxAdStep.
     */
    private void advanceAdStep() {
        adStep++;
    }

    /**
     * Loads a Facebook native ad into the NativeAdLayout found by id, and on error falls back to
     * AdMob native.
     */
    private void tryFacebookNative() {
        if (adStep > maxAdStep) {
            showWebAd();
            return;
        }
        // Facebook blocked by config, off in AppState or no container: count a step and try AdMob
        // native.
        if (!appConfig.isFacebookAllowed(context) || !AppState.facebookAdsEnabled || adContainer == null) {
            advanceAdStep();
            tryAdmobNative();
            return;
        }

        // A new ad object replaces the field on each call, so onDestroy releases only the latest
        // one.
        facebookNativeAd = new NativeAd(context, getString(R.string.rmiddlMeribah));

        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                // Remove invalid ad.
                adContainer.removeView(inflatedNativeAdView);
                // The error path counts a step and goes back to AdMob native.
                advanceAdStep();
                tryAdmobNative();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (facebookNativeAd != null) {
                    //Render
                    facebookNativeAd.unregisterView();
                    // The ad goes into the NativeAdLayout with this id, not into adContainer;
                    // without it the method returns and nothing is shown.
                    nativeAdLayout = findViewById(R.id.kshimeHarmon);
                    if (nativeAdLayout != null) {
                        nativeAdLayout.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(VerseImageActivity.this);
                        // Add the ad view to your activity layout
                        inflatedNativeAdView = (LinearLayout) inflater.inflate(adLayoutAltId, nativeAdLayout, false);
                    }
                    if (inflatedNativeAdView == null || nativeAdLayout == null)
                        return;

                    nativeAdLayout.addView(inflatedNativeAdView);

                    // Now add all ad assets to the view.
                    adIconView = inflatedNativeAdView.findViewById(R.id.nbqofsWbmuj);
                    TextView nativeAdTitle = inflatedNativeAdView.findViewById(R.id.djehoaUeyso);
                    TextView nativeAdBody = inflatedNativeAdView.findViewById(R.id.flinenPillar);
                    nativeAdMediaView = inflatedNativeAdView.findViewById(R.id.native_ad_media);
                    Button nativeAdCallToAction = inflatedNativeAdView.findViewById(R.id.atbwgdGrace);

                    // Set the Text.
                    nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                    nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                    nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                    // Create a AdOptionsView
                    LinearLayout adChoicesContainer = findViewById(R.id.nwinedrFive);
                    AdOptionsView adOptionsView = new AdOptionsView(VerseImageActivity.this, facebookNativeAd, nativeAdLayout);
                    adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(context, R.color.tfoldiUesc));
                    adOptionsView.setSingleIcon(true);
                    adOptionsView.setIconSizeDp(15);
                    // Cleared first so only one options icon is shown, at index 0.
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    // Icon, title, body and call-to-action button all take clicks; the media view
                    // is passed separately below.
                    clickableViews.add(adIconView);
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdBody);
                    clickableViews.add(nativeAdCallToAction);

                    facebookNativeAd.registerViewForInteraction(
                            inflatedNativeAdView,
                            nativeAdMediaView,
                            adIconView,
                            clickableViews);

                } else {
                    // A callback with no ad object logs and returns to AdMob native without
                    // advancing adStep.
                    analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                    // Remove invalid ad.
                    adContainer.removeView(inflatedNativeAdView);
                    //Do Admob native ads
                    tryAdmobNative();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                analytics.logEvent(context, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // The listener is attached through the load config, so results arrive in the callbacks
        // above.
        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebAd() {

        if (appConfig.hasNetwork(context)) {
            webView = findViewById(R.id.qbmnriStrea);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layer for the WebView's drawing.
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are turned on per WebView from Lollipop on; below that
                    // this call is skipped.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

                // Multiple windows must be on for onCreateWindow below to be called; without that
                // client no popup window is created.
                webSettings.setSupportMultipleWindows(true);

                // Popups are handled only when the config allows them.
                if (appConfig.allowsPopups(context)) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            // The popup gets its own WebView, handed back through the transport
                            // message. sendToTarget must follow setWebView, or the page never
                            // receives the new window. Only the latest popup is kept: the one
                            // before it is released here, the last one at destroy.
                            if (popupWebView != null) {
                                popupWebView.destroy();
                            }
                            WebView newWebView = new WebView(view.getContext());
                            popupWebView = newWebView;

                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();

                            // Any non-empty link in the popup is opened through openUrl, and
                            // returning false also lets the popup load it.
                            newWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url != null && !url.isEmpty()) {
                                        appConfig.openUrl(context, url);
                                    }
                                    return false;
                                }

                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    // The newer overload forwards to the string one, so both API
                                    // levels share the rule.
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }
                            });

                            return true;
                        }
                    });

                }

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Links with http, https or market schemes go out through openUrl and
                        // return true; the banner page itself, ending in .banner.html, and links
                        // with any other scheme load in this WebView.
                        if (url != null &&
                                (url.startsWith("http://") ||
                                        url.startsWith("https://") ||
                                        url.startsWith("market://")) &&
                                !url.endsWith(".banner.html")) {
                            appConfig.openUrl(context, url);
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Only the older error callback is overridden, so errors reported solely
                        // through the newer one do not set the flag.
                        webViewError = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        webViewError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (webViewError) {
                            // A page that failed is hidden but stays in the layout and keeps its
                            // space.
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }


                });

                // URL is the base from resources, then "a/", then the package name and
                // ".banner.html", which is the suffix the link rule above keeps in the WebView.
                webView.loadUrl(getResources().getString(R.string.baltashEshta) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Renders the given view to a bitmap and hands it to saveShareImage with the reference, text
     * and cacheKey; the result can be null, which shareVerse checks.
     */
    private Uri createShareImageUri(View view, boolean askPermission) {
        Uri imageUri;
        Bitmap viewBitmap = appConfig.getBitmapFromView(view);
        imageUri = appConfig.saveShareImage(context, viewBitmap, askPermission, reference, verseBody, cacheKey, "", true);
        return imageUri;
    }

    /**
     * Shares the verse as an image with text through a chooser; socialMedia picks a target
     * package, and "all" matches no case, so every receiver is offered.
     */
    private void shareVerse(View view, boolean askPermission, String socialMedia) {
        String shareText = appConfig.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseBody);
        Intent shareVerseIntent = new Intent(Intent.ACTION_SEND);
        //SUBJECT is only relevant when email is picked from the list.
        shareVerseIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        shareVerseIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // Set to image/jpeg before the query so the check below looks for apps that accept images.
        shareVerseIntent.setType("image/jpeg");


        try {
            switch (socialMedia) {
                case "wp":
                    // A target that is switched off in the config leaves the intent without a
                    // package, so the chooser offers every receiver.
                    if (appConfig.isWhatsappEnabled(context)) {
                        shareVerseIntent.setPackage("com.whatsapp");
                        if (analytics != null)
                            analytics.logEvent(context, "After", "Share image", "Whatsapp");
                    }
                    break;
                case "fb":
                    if (appConfig.isFacebookAllowed(context)) {
                        // The first installed package in this order is used; if none is installed,
                        // no package is set.
                        if (appConfig.isPackageInstalled(context, "com.facebook.katana")) {
                            shareVerseIntent.setPackage("com.facebook.katana");
                        } else if (appConfig.isPackageInstalled(context, "com.facebook.orca")) {
                            shareVerseIntent.setPackage("com.facebook.orca");
                        } else if (appConfig.isPackageInstalled(context, "com.facebook.android")) {
                            shareVerseIntent.setPackage("com.facebook.android");
                        } else if (appConfig.isPackageInstalled(context, "com.facebook.lite")) {
                            shareVerseIntent.setPackage("com.facebook.lite");
                        }

                        if (analytics != null)
                            analytics.logEvent(context, "After", "Share image", "Facebook");
                    }
                    break;
                case "ig":
                    if (appConfig.isInstagramEnabled(context)) {
                        shareVerseIntent.setPackage("com.instagram.android");
                        if (analytics != null)
                            analytics.logEvent(context, "After", "Share image", "Instagram");
                    }
                    break;
            }
        } catch (android.content.ActivityNotFoundException ex) {

        }

        String chooserTitle = context.getResources().getString(R.string.fmoabitVineg);

        PackageManager packageManager = getPackageManager();
        // Lists the apps that can take this intent with its package and type as set so far.
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(shareVerseIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // The image is rendered and saved only when some app can receive it; if the save returns
        // null, the intent stays image/jpeg with text only.
        if (resInfoList.size() > 0) {
            Uri uri = createShareImageUri(view, askPermission);
            if (uri != null) {
                shareVerseIntent.setType("image/jpeg");
                shareVerseIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The uri is the app's FileProvider's: the receiving app may read it.
                shareVerseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // With no receiver for images, the share falls back to plain text, which the chooser
            // then offers.
            shareVerseIntent.setType("text/plain");
        }
        try {
            startActivity(Intent.createChooser(shareVerseIntent, chooserTitle));
        } catch (android.content.ActivityNotFoundException ex) {

        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Screens opened from the daily source get the extra back handling after the normal back
        // step.
        if (source != null && source.equals("Daily"))
            appConfig.handleDailyBack(context, "After");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        host = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later get the newer layout; older devices get the legacy one and the
            // legacyLayout flag.
            setContentView(R.layout.inmos_fightin);
        } else {
            legacyLayout = true;
            setContentView(R.layout.mornin_north);
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        appConfig.setupWindow(context, getWindow());

        rootLayout = findViewById(R.id.mseventDemet);
        adContainer = findViewById(R.id.ucdhijIxpfn);
        verseText = findViewById(R.id.ndisciplMemor);
        referenceText = findViewById(R.id.jhamongEterna);
        final TextView packageNameText = findViewById(R.id.wmidianDirect);

        // Text starts empty and is filled by the posted runnable after sizing, so the verse never
        // shows at an unfitted size.
        verseText.setText("");
        referenceText.setText("");
        packageNameText.setText("");
        packageNameText.setText(context.getPackageName());

        // Default ad layouts, used by any ad that inflates before the layout runnable picks them
        // by height.
        adLayoutId = R.layout.number_insht;
        adLayoutAltId = R.layout.others_theirs;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null)
            analytics.logScreen(this, "After");

        // A purchase or the noBanner setting turns all ads off; so does having no network.
        boolean adFree = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        // Default font size comes from a string resource parsed as an int, so that resource must
        // hold digits.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));


        AppState.launchCount = 0;

        if (appConfig.hasNetwork(context) && !noBanner && !adFree) {
            // Modes 0 and 1 start with Facebook (0 also clears the container first), 2 with AdMob
            // native, 3 with the web ad, 4 with the banner; any other value shows no ad.
            int adType = appConfig.getAdMode(context);
            switch (adType) {
                case 0:
                    if (adContainer != null)
                        adContainer.removeAllViews();
                    tryFacebookNative();
                    break;
                case 1:
                    tryFacebookNative();
                    break;
                case 2:
                    tryAdmobNative();
                    break;
                case 3:
                    showWebAd();
                    break;
                case 4:
                    tryAdmobBanner();
                    break;
            }
        }

        // Random verse rows are read by index: 0 verse number, 1 book id, 2 chapter, 3 book name,
        // 4 text. Any row used needs at least five entries, and entries 0 to 2 must parse as
        // integers. The screen reads the database itself, so its handle is opened first when this
        // screen is the first to need it (from a notification or the toolbar).
        if (!database.isDatabaseOpen())
            database.openDatabase();
        // A random row is always read here, even when the extras supply the verse.
        randomVerse = database.getRandomVerse();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            source = bundle.getString("gavzIduet");

            if (source != null) {
                // Marks in shared state that the app was opened from the daily source.
                if (source.equals("Daily"))
                    AppState.openedFromDaily = true;
            }
            //Random verse requested
            if (source != null && source.equals("Random")) {
                randomMode = true;
                // With an empty row list the verse fields keep their defaults.
                if (randomVerse.size() > 0) {
                    // Same index layout as described at database.getRandomVerse().
                    verseBody = randomVerse.get(4);
                    bookName = randomVerse.get(3);
                    verseNumber = Integer.parseInt(randomVerse.get(0));
                    chapterNumber = Integer.parseInt(randomVerse.get(2));
                    bookId = Integer.parseInt(randomVerse.get(1));
                    //Get chapter count
                    chapterCount = database.getChapterCount(bookId);
                    //Get random background image

                    backgroundId = appConfig.getRandomBackground(context);
                }
            }
            //Verse passed in the extras
            else {
                // A verse passed in by extras swaps the change-background icon and label; missing
                // extras give null strings and zero numbers.
                ImageView changeBackgroundIcon = findViewById(R.id.tfertiSoninl);
                TextView changeBackgroundLabel = findViewById(R.id.ndriverCaused);
                int resId;
                if (legacyLayout)
                    resId = R.drawable.ic_low_image;
                else
                    resId = R.drawable.heritag_livin;

                changeBackgroundIcon.setImageResource(resId);
                changeBackgroundLabel.setText(R.string.couterJachin);
                verseBody = bundle.getString("v_text");
                bookName = bundle.getString("b_name");
                verseNumber = bundle.getInt("v_number");
                chapterNumber = bundle.getInt("c_number");
                bookId = bundle.getInt("b_id");
                chapterCount = bundle.getInt("ChapQuant");
                backgroundId = bundle.getInt("imgBg");
            }
        }
        //Restored state
        else if (savedInstanceState != null) {
            // Used only when there are no extras, reading the keys onSaveInstanceState writes.
            verseBody = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            source = savedInstanceState.getString("gavzIduet");
            randomMode = savedInstanceState.getBoolean("randomMode");
        } else {
            // With neither extras nor saved state a random verse is shown, and the row is fetched
            // once more if the first read was empty.
            randomMode = true;
            if (randomVerse.size() == 0) {
                randomVerse = database.getRandomVerse();
            }
            verseBody = randomVerse.get(4);
            bookName = randomVerse.get(3);
            verseNumber = Integer.parseInt(randomVerse.get(0));
            chapterNumber = Integer.parseInt(randomVerse.get(2));
            bookId = Integer.parseInt(randomVerse.get(1));
            backgroundId = appConfig.getRandomBackground(context);
            chapterCount = database.getChapterCount(bookId);
        }

        // Package name, an underscore, then book, chapter and verse run together: package p, book
        // 1, chapter 2, verse 3 gives "p_123".
        cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        Drawable background = appConfig.getBackgroundDrawable(context, backgroundId);
        rootLayout.setBackground(background);

        Animation fadeIn = AnimationUtils.loadAnimation(context,
                R.anim.marke_damas);
        rootLayout.startAnimation(fadeIn);

        // Quoted once here and reused for the size fit and the displayed text.
        String formattedText = "\"" + verseBody + "\"";

        reference = bookName + " " + chapterNumber + ":" + verseNumber;

        textSize = 15;

        // Picks ad layouts and a base text size from the container height in dp. For example, 320
        // dp falls in the 300 to 350 band: layouts whereve_zxscp and first_synago, text 13.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                int height = appConfig.pxToDp(context, adContainer.getHeight());

                if (height <= 100) {
                    adLayoutId = R.layout.respec_walking;
                    adLayoutAltId = R.layout.daughte_enough;
                    textSize = 7;
                } else if (height <= 150) {
                    adLayoutId = R.layout.number_insht;
                    adLayoutAltId = R.layout.others_theirs;
                    textSize = 8;
                } else if (height <= 200) {
                    adLayoutId = R.layout.number_insht;
                    adLayoutAltId = R.layout.others_theirs;
                    textSize = 9;
                } else if (height <= 250) {
                    adLayoutId = R.layout.familie_attacks;
                    adLayoutAltId = R.layout.phgci_withou;
                    textSize = 10;
                } else if (height <= 300) {
                    adLayoutId = R.layout.liftin_desirin;
                    adLayoutAltId = R.layout.account_countr;
                    textSize = 11;
                } else if (height <= 350) {
                    adLayoutId = R.layout.whereve_zxscp;
                    adLayoutAltId = R.layout.first_synago;
                    textSize = 13;
                } else if (height <= 400) {
                    adLayoutId = R.layout.whereve_zxscp;
                    adLayoutAltId = R.layout.first_synago;
                    textSize = 16;
                } else if (height <= 450) {
                    adLayoutId = R.layout.whereve_zxscp;
                    adLayoutAltId = R.layout.first_synago;
                    textSize = 19;
                } else if (height <= 500) {
                    adLayoutId = R.layout.whereve_zxscp;
                    adLayoutAltId = R.layout.first_synago;
                    textSize = 23;
                } else if (height <= 550) {
                    adLayoutId = R.layout.whereve_zxscp;
                    adLayoutAltId = R.layout.first_synago;
                    textSize = 27;
                } else if (height <= 600) {
                    adLayoutId = R.layout.whereve_zxscp;
                    adLayoutAltId = R.layout.first_synago;
                    textSize = 32;
                } else if (height <= 650) {
                    adLayoutId = R.layout.whereve_zxscp;
                    adLayoutAltId = R.layout.first_synago;
                    textSize = 38;
                } else if (height <= 700) {
                    adLayoutId = R.layout.respe_given;
                    adLayoutAltId = R.layout.orders_danger;
                    textSize = 42;
                } else if (height <= 750) {
                    adLayoutId = R.layout.respe_given;
                    adLayoutAltId = R.layout.orders_danger;
                    textSize = 50;
                } else if (height > 800) {
                    adLayoutId = R.layout.respe_given;
                    adLayoutAltId = R.layout.orders_danger;
                    textSize = 70;
                } else {
                    adLayoutId = R.layout.respe_given;
                    adLayoutAltId = R.layout.orders_danger;
                    textSize = 62;
                }

                // fitTextSize is given the base size and the quoted text, and its result is
                // applied in sp.
                verseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, appConfig.fitTextSize(textSize, formattedText));

                Animation fadeIn = AnimationUtils.loadAnimation(context,
                        R.anim.marke_damas);
                verseText.startAnimation(fadeIn);

                verseText.setText(formattedText);
                referenceText.setText(reference);
            }
        });


        //##############################Events############################

        verseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read at tap time, so after a new random verse the tap opens that
                // verse's chapter.
                appConfig.openChapter(host, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);
            }
        });

        referenceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appConfig.openChapter(host, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases every ad object and WebView the chain may have created; each is null-checked
        // because the chain may have stopped before creating it.
        super.onDestroy();

        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBannerAd != null) {
            admobBannerAd.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        if (popupWebView != null) {
            popupWebView.destroy();
        }

        if (adContainer != null && layoutRunnable != null) {
            // Drops any layout runnable still queued so it cannot run against a destroyed screen.
            adContainer.removeCallbacks(layoutRunnable);
        }

        if (adContainer != null)
            adContainer.removeAllViews();

        if (facebookNativeAd != null) {
            // The Facebook ad is destroyed and the field cleared so the released object is not
            // used again.
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }

        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }

        if (nativeAdListener != null) {
            nativeAdListener = null;
        }

        // Media views from the Facebook ad are released separately from the ad itself.
        if (adIconView != null) {
            adIconView.destroy();
        }

        if (nativeAdMediaView != null) {
            nativeAdMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // Pauses the web ad only while there is a network, and the banner whenever one exists.
        if (appConfig.hasNetwork(context)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if (admobBannerAd != null) {
            admobBannerAd.pause();
        }
        // A queued layout runnable is dropped here as well.
        if (adContainer != null && layoutRunnable != null)
            adContainer.removeCallbacks(layoutRunnable);

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Builds the scale from the saved size: fontSize 3 gives the string "1.3f", which
        // parseFloat reads as 1.3.
        String fontScale = "1." + fontSize + "f";
        appConfig.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));

        // Banner and WebView resume before super.onResume, mirroring onPause.
        if (admobBannerAd != null) {
            admobBannerAd.resume();
        }
        if (appConfig.hasNetwork(context)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the keys onCreate reads back when there are no extras.
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseBody);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("gavzIduet", source);
        savedInstanceState.putBoolean("randomMode", randomMode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each action has two view ids that behave the same; the first pair is the change-background
     * icon and label set up in onCreate.
     */
    public void handleClick(View view) {

        switch (view.getId()) {
            case R.id.ndriverCaused:
            case R.id.tfertiSoninl:
                //Change image
                rootLayout.setBackground(appConfig.getBackgroundDrawable(context, appConfig.getRandomBackground(context)));
                Animation fadeIn = AnimationUtils.loadAnimation(context,
                        R.anim.marke_damas);
                rootLayout.startAnimation(fadeIn);
                //Get random verse from verses
                if (randomMode) {
                    randomVerse = database.getRandomVerse();
                    if (randomVerse.size() > 0) {
                        // The row uses the index layout described in onCreate.
                        verseBody = randomVerse.get(4);
                        bookName = randomVerse.get(3);
                        verseNumber = Integer.parseInt(randomVerse.get(0));
                        chapterNumber = Integer.parseInt(randomVerse.get(2));
                        bookId = Integer.parseInt(randomVerse.get(1));
                        chapterCount = database.getChapterCount(bookId);
                        cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                        // The reference label is rebuilt from the new row so it matches the new
                        // text, which is quoted and fitted as on the first display.
                        reference = bookName + " " + chapterNumber + ":" + verseNumber;
                        referenceText.setText(reference);
                        String formattedText = "\"" + verseBody + "\"";
                        verseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, appConfig.fitTextSize(textSize, formattedText));
                        verseText.setText(formattedText);
                    }
                }
                break;

            case R.id.rstoppedBands:
            case R.id.tjpnEuphra:
                // Every share target passes askPermission true on the first attempt.
                shareVerse(rootLayout, true, "all");
                break;
            case R.id.dwashinUnja:
            case R.id.icordeLater:
                shareVerse(rootLayout, true, "ig");
                break;
            case R.id.pfnavqKefja:
            case R.id.jzthFlags:
                shareVerse(rootLayout, true, "wp");
                break;
            case R.id.mbirdsPriests:
            case R.id.rcgqtvWcrp:
                shareVerse(rootLayout, true, "fb");
                break;
            case R.id.canimalTeache:
            case R.id.nurvObgsy:
                // Opens HomeActivity on top without finishing this screen.
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }
}
