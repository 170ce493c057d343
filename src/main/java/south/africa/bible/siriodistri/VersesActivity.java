/*
 * Shows one chapter as a verse list and lets the reader mark, favour, annotate, copy, share,
 * search and listen to verses. Rows come from loader 112 into onLoadFinished and are painted by
 * the adapter from createAdapter, which adds subheadings, commentaries, notes and mark colors to
 * each row. Most edits end by restarting that loader. Speech runs on a TextToSpeech engine held in
 * ttsRef: startSpeech builds it, and speakChapter or speakVerse feed it, with ttsPosition and
 * cursorCount shared with the progress listener. Ads step through three ad loaders, counted by
 * adStep, before a web banner is used.
 */
package south.africa.bible.siriodistri;

import android.annotation.SuppressLint;
import south.africa.bible.activities.HighlightedVersesActivity;
import south.africa.bible.verse.VerseImageActivity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapters.VerseAdapter;
import dialogs.ChaptersDialog;
import notes.NoteEditor;
import dialogs.TextSizeDialog;
import helpers.LinkClickMovementMethod;
import helpers.SwipeTouchListener;

import south.africa.bible.AppState;
import south.africa.bible.BaseActivity;
import south.africa.bible.HomeActivity;
import south.africa.bible.R;
import south.africa.bible.cgkeiouqkj.EffectDecisio;
import south.africa.bible.cgkeiouqkj.WrathPleased;

/**
 * Acts as the search view's text listener for filtering within the chapter, and as the loader
 * callbacks that deliver the chapter's verse cursor under id 112.
 */
public class VersesActivity extends BaseActivity
        implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Created in the constructor so it exists before onCreate. It is used only to post and cancel
     * the delayed message runnable from onNewIntent.
     */
    private final ActivityHandler handler;
    /**
     * Column-to-view mapping handed to the adapter, paired by index: the verse number column fills
     * the first view id and the verse text column fills the second.
     */
    private final String[] cursorColumns = new String[]{"numero", "texto"};
    private final int[] viewIds = new int[]{R.id.rmeasurOverh, R.id.tguideUnchang};
    /**
     * The color bottom sheet opened by saveVerseColor. Every other path that touches it dismisses,
     * cancels and nulls it, so at most one sheet is tracked.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * configChanged holds back the rate prompt in onResume. searchActive blocks speech while a
     * query is present. The three opened flags record which shared dialogs onPause, onStop or
     * onDestroy must dismiss or release.
     */
    private boolean showComments, showNotes, showNumbers, configChanged,
            searchActive, textSizeOpened, notesOpened, chaptersOpened, purchased, pageError;
    /**
     * Set only by the engine's init and error callbacks. While it is false, the play controls call
     * startSpeech instead of speaking directly.
     */
    private boolean ttsReady;
    /**
     * Filled from preferences in startSpeech; the worked values are there.
     */
    private double speechRate, speechPitch;
    private ListView listView;
    private Dialog exitDialog;
    /**
     * The value returned by database.getBookNumber for bookNumber. The subheading, commentary and
     * note lookups take this value, while navigation and the loader use bookNumber.
     */
    private int bookIndex;
    /**
     * Attached to the list in onCreate; both of its callbacks are empty.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };
    private Menu optionsMenu;
    /**
     * The colors are read once in onCreate. rowColor is the baseline that unmarked rows animate
     * back to, and onCreateContextMenu compares a row's background against it to title the mark
     * item.
     */
    private int fontSize, bookNumber, chapterNumber, chapterCount, verseNumber, bookTotal,
            dailyFlag, rowColor, textColor, selectedRowColor, numberColor, noteColor, modType;
    private String bookName, source, ttsLanguage, ttsVoices;
    private RelativeLayout loadingOverlay;
    private LinearLayout navOverlay, nativeAdContent;
    private LinearLayout adContainer;
    private ImageView soundIcon, notesIcon, commentsIcon, numbersIcon;
    private VerseAdapter adapter;
    private UtteranceProgressListener utteranceListener;
    private ProgressDialog progressDialog;
    private ViewGroup rootView;
    /**
     * Upper bound for adStep. Each loader tries a network only while adStep <= 6; beyond that it
     * shows the web banner.
     */
    private final int adStepLimit = 6;
    /**
     * Starts at 1 and grows by one on each counted step. Load failures count a step, and so do the
     * disabled branches in the Facebook and AdMob native loaders. The AdMob banner's disabled
     * branch, the native type switch and the Facebook null-ad path do not count one.
     */
    private int adStep = 1;
    /**
     * The delayed message from onNewIntent. onPause and onDestroy remove it from the handler so it
     * cannot run on a screen that has gone.
     */
    private Runnable pendingRunnable;
    private VerseAdapter.ViewHolder viewHolder;
    /**
     * The last cursor taken from the adapter by getView, an item click or the context menu;
     * onDestroy closes it.
     */
    private Cursor currentCursor;
    private TextView emptyView;
    private WebView webView;
    private AdView admobBannerAd;
    /**
     * The row index where speakChapter starts queueing. 0 also means the spoken book-and-chapter
     * header comes first. onDone advances it, and onDone and onError reset it.
     */
    private int ttsPosition;
    /**
     * Row count of the cursor being read, stored by speakChapter. onDone compares ttsPosition with
     * it to detect the end of the chapter.
     */
    private int cursorCount;
    private TextView titleView;
    /**
     * Set to this in onCreate. It is used for the isFinishing checks before showing dialogs, for
     * toasts and for LoaderManager lookups.
     */
    private AppCompatActivity activity;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView nativeAdView;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    /**
     * Every use first checks both the reference and its referent for null, so a cleared or
     * released engine makes speech calls fall through silently.
     */
    private SoftReference<TextToSpeech> ttsRef;

    /**
     * The handler gets only a weak reference to this activity.
     */
    public VersesActivity() {
        handler = new ActivityHandler(this);
    }

    /**
     * Facebook step of the ad sequence. Within the limit, when the network is allowed and there is
     * a container, a native banner is requested asynchronously and the listener below decides what
     * happens next. When it is not allowed, a step is counted and AdMob native is tried. Past the
     * limit, the web banner is shown.
     */
    private void loadFacebookNativeBanner() {
        if (adStep <= adStepLimit) {
            if (appConfig.isFacebookAllowed(this) && AppState.facebookAdsEnabled && adContainer != null) {
                // Facebook native banner
                nativeBannerAd = new NativeBannerAd(context, getString(R.string.rmiddlMeribah));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On error the inflated content is removed from the container, one step is
                        // counted and the AdMob native loader takes over. That loader may in turn
                        // hand back to the banner and then here, each failure adding one to
                        // adStep.
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdContent);
                        incrementAdStep();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The callback reads the field, not its ad argument. A null field clears
                        // the container and goes to AdMob native without counting a step.
                        if (nativeBannerAd != null) {
                            // Drops any previous view registration before the ad is bound to the
                            // newly inflated views.
                            nativeBannerAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.kshimeHarmon);

                            // The ad layout may be missing from the screen. Then nothing is
                            // inflated, and the guard below skips binding, so no ad is shown.
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(VersesActivity.this);
                                // Inflated without attaching to the parent; it is added explicitly
                                // below.
                                nativeAdContent = (LinearLayout) inflater.inflate(R.layout.today_fight, nativeAdLayout, false);
                            }
                            // Both must exist before anything is bound, because the text and
                            // button lookups below run on the inflated content.
                            if (nativeAdContent != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(nativeAdContent);

                                MediaView nativeAdIcon = nativeAdContent.findViewById(R.id.nbqofsWbmuj);
                                TextView nativeAdTitle = nativeAdContent.findViewById(R.id.djehoaUeyso);
                                TextView nativeAdBody = nativeAdContent.findViewById(R.id.flinenPillar);
                                Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.atbwgdGrace);

                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                                // The container is emptied before the options icon is added, so a
                                // second load does not stack icons.
                                ViewGroup adChoicesContainer = findViewById(R.id.nwinedrFive);
                                AdOptionsView adOptionsView = new AdOptionsView(VersesActivity.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(context, R.color.tfoldiUesc));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the icon, title, body and call-to-action views for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // The content view, the icon as media view and the four clickable
                                // views are registered together. From then on, clicks reach the ad
                                // and onAdClicked logs them.
                                nativeBannerAd.registerViewForInteraction(nativeAdContent, nativeAdIcon, clickableViews);
                            }
                        } else {
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContent);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // The listener is attached through the load config, and results arrive later in
                // its callbacks.
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                // Not allowed, disabled or no container: one step is counted and the AdMob native
                // loader is tried.
                incrementAdStep();
                loadAdmobNative();
            }
        } else {
            // The limit has passed, so the web banner is the only option left.
            showWebBanner();
        }
    }

    /**
     * Builds the legacy parameter map for speak and playSilence. The id comes back in the progress
     * listener, where "Verse" tells onDone that a single verse finished.
     */
    private HashMap<String, String> ttsParams(@SuppressWarnings({"SameParameterValue"}) String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        return params;
    }

    /**
     * Final fallback in the ad sequence, also chosen directly by ad mode 3. It runs only when
     * appConfig reports a network and the layout has the web view. The page address is a base
     * string resource followed by "a/", the package name and ".banner.html". That suffix is what
     * the URL override below lets load inside the view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebBanner() {
        if (appConfig.hasNetwork(context)) {
            webView = findViewById(R.id.qbmnriStrea);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layer rendering for the banner view.
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webViewSettings = webView.getSettings();

                // setAcceptThirdPartyCookies exists only from API 21, so older devices keep the
                // default cookie policy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                // JavaScript, automatic window opening, DOM storage and multiple windows are all
                // enabled, so the banner page can open popups. Those popups reach onCreateWindow
                // below.
                webViewSettings.setJavaScriptEnabled(true);
                webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webViewSettings.setLoadWithOverviewMode(true);
                webViewSettings.setPluginState(WebSettings.PluginState.ON);
                webViewSettings.setDomStorageEnabled(true);
                webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webViewSettings.setSupportMultipleWindows(true);

                // Without this chrome client, popup requests from the page get no onCreateWindow
                // handler here.
                if (appConfig.allowsPopups(context)) {
                    // Popups get a new WebView that is never added to the layout. Its only role is
                    // to catch the first navigation and pass the URL to appConfig.openUrl. The
                    // request-based overload forwards to the string one, so every API level takes
                    // the same path.
                    final WebChromeClient webChromeClient = new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog,
                                                      boolean isUserGesture, Message resultMsg) {
                            // The transport hands the new WebView back to the page that asked for
                            // a window, and sendToTarget completes the window creation.
                            WebView newWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();
                            newWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                @SuppressLint("NewApi")
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url != null && !url.isEmpty()) {
                                        appConfig.openUrl(context, url);
                                    }
                                    return false;
                                }
                            });
                            // True tells the WebView that the window was created.
                            return true;
                        }
                    };
                    webView.setWebChromeClient(webChromeClient);
                }

                // Decides, for each navigation inside the banner view, whether the link stays in
                // the view or is passed to appConfig.openUrl.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // http, https and market links leave the WebView through appConfig.openUrl,
                        // except addresses ending in ".banner.html", which load in place. Every
                        // other scheme returns false and is left to the WebView.
                        if (url != null && (url.startsWith("http://")
                                || url.startsWith("https://") || url.startsWith("market://"))) {
                            if (!url.endsWith(".banner.html")) {
                                appConfig.openUrl(context, url);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // pageError is reset in onPageStarted and set in onReceivedError, so the
                        // view is hidden only when a load that started later failed. INVISIBLE
                        // keeps the banner's space in the layout.
                        if (pageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageError = true;
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }
                });

                // Built from the same ".banner.html" suffix that the URL override checks, so this
                // load stays inside the WebView.
                String url = getResources().getString(R.string.baltashEshta) + "a/" + getPackageName() + ".banner.html";
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Shows a spinner dialog, reads speech settings, then builds a new engine. what selects what
     * happens after a successful init: 1 reads the chapter from the adapter's cursor, 2 reads the
     * given verse, and any other value only closes the spinner.
     */
    private void startSpeech(final int what, final String text, final String verseNumber) {
        progressDialog = new ProgressDialog(context);
        // A non-empty verse number selects the verse title string; null or empty selects the
        // chapter title string.
        progressDialog.setTitle((verseNumber != null && !verseNumber.equals("")) ? getResources().getString(R.string.xunderwoTired) : getResources().getString(R.string.ylittlCrou));
        progressDialog.setMessage(getResources().getString(R.string.ihnckFgej));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        // The spinner is shown only while the activity is not finishing.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The language defaults to a string resource. The voice description has no default and
        // stays null until one is chosen, which skips the voice setup in onInit.
        ttsLanguage = prefs.getString("pref_audio_lang", getString(R.string.rjixyfUaxzb));
        ttsVoices = prefs.getString("pref_audio_voices", null);
        speechRate = prefs.getInt("pref_audio_speed", 0);
        speechPitch = prefs.getInt("pref_audio_voice", 0);
        // A stored 0 means unset, giving rate 1.1 and pitch 0.8. Otherwise the value is read as
        // tenths, so a stored 12 gives rate 1.2 and a stored 7 gives pitch 0.7.
        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
        speechPitch = (speechPitch == 0) ? 0.8 : (float) speechPitch / 10;
        // The engine is held in this screen's SoftReference, is built on the application context
        // and names its engine package explicitly; an engine this screen built before is shut
        // down first. Initialisation is asynchronous, so the setup in onInit runs after this
        // method has returned.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().shutdown();
        }
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Runs once the engine has bound, after startSpeech has returned. The outcome is
                // SUCCESS or ERROR; other statuses change nothing.
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            // Preference tags use an underscore but forLanguageTag expects a
                            // hyphen, so "en_US" becomes "en-US".
                            ttsRef.get().setLanguage(Locale.forLanguageTag(ttsLanguage.replace("_", "-")));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }
                        // Voice objects and setVoice exist only from API 21.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The stored voice is one semicolon-separated line: name, locale as
                            // language_country, quality, latency, network-required flag, and the
                            // feature set still wrapped in its brackets.
                            if (ttsVoices != null && ttsVoices.contains(";") && ttsVoices.length() > 1) {
                                String[] voices = ttsVoices.split(";");
                                if (voices.length > 1) {
                                    String[] locale = voices[1].split("_");
                                    String voiceFeatures = voices[5];
                                    // Drops the first and last characters, the brackets, and
                                    // splits on commas with optional spaces, so "[a, b]" yields a
                                    // and b.
                                    String[] splitVoices = voiceFeatures.substring(1, voiceFeatures.length() - 1).split(",\\s*");
                                    Set<String> features = new HashSet<>(Arrays.asList(splitVoices));
                                    // "female" contains "male", so "male" is added only when
                                    // "female" is absent.
                                    if (voices[0].contains("male") && !voices[0].contains("female")) {
                                        features.add("male");
                                    } else if (voices[0].contains("female")) {
                                        features.add("female");
                                    }
                                    // The Voice is rebuilt from those fields in order. The locale
                                    // needs both a language and a country part from field 1.
                                    Voice voice = new Voice(voices[0], new Locale(locale[0], locale[1]),
                                            Integer.parseInt(voices[2]), Integer.parseInt(voices[3]),
                                            Boolean.parseBoolean(voices[4]), features);
                                    if (ttsRef != null && ttsRef.get() != null) {
                                        ttsRef.get().setVoice(voice);
                                    }
                                }
                            }
                        }
                        // Set before dispatching, because speakChapter and speakVerse refuse to
                        // speak while it is false.
                        ttsReady = true;
                        // By this point the engine is set up, and the deferred request from the
                        // caller runs.
                        if (what == 1) {
                            speakChapter(adapter.getCursor());
                        } else if (what == 2) {
                            speakVerse(text, verseNumber);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException e) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    // On init failure, speech stays disabled and the first entry of a string array
                    // is shown as a toast.
                    ttsReady = false;
                    progressDialog.dismiss();
                    String message = getResources().getStringArray(R.array.wjerubbaBfkir)[0];
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        // The listener is installed right after construction, before init finishes, so it is in
        // place before the first utterance.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // The spinner closes as soon as audio starts.
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();

                    // End check. When ttsPosition has reached the chapter's row count, or a single
                    // verse finished, the icon returns to its idle tint and the counter resets.
                    // Every other finished utterance, headers and silences included, advances
                    // ttsPosition by one.
                    if (ttsPosition == cursorCount || utteranceId.equals("Verse")) {
                        // The tint change is posted to the list so it runs on the UI thread,
                        // whatever thread delivered the callback.
                        listView.post(new Runnable() {
                            public void run() {
                                try {
                                    soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ttsPosition = 0;
                    } else {
                        ttsPosition++;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An utterance error resets progress and clears ttsReady, so the next play
                    // request goes through startSpeech again and builds a new engine.
                    ttsPosition = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    final String message = getResources().getStringArray(R.array.wjerubbaBfkir)[0];
                    listView.post(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Queues the chapter with QUEUE_ADD, so everything is appended behind audio already queued.
     * With ttsPosition 0, the book name and chapter number come first, followed by one second of
     * silence. Each row from ttsPosition onward then gets its subheading, if any, with 900 ms of
     * silence, and its text with 800 ms. When the engine is not ready or a search is active, only
     * an error toast is shown.
     */
    private void speakChapter(Cursor cursor) {
        if (analytics != null) analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        if (ttsReady && !searchActive) {
            try {
                if (ttsRef != null && ttsRef.get() != null) {
                    String chapterTitle = bookName + " " + chapterNumber;
                    int verseNumber;
                    HashMap<String, String> ttsParamsVerse = ttsParams("Chapter");
                    HashMap<String, String> ttsParamsHeader = ttsParams("Header");
                    HashMap<String, String> ttsParamsSilence = ttsParams("Silence");

                    // appConfig decides whether the speech hint message is due this time.
                    if (appConfig.isSpeechHintNeeded(context)) {
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ropeninNaioth)),
                                "SHORT", 4);
                    }

                    // Active tint while reading. onDone, the stop paths and the lifecycle methods
                    // restore the idle tint.
                    soundIcon.setColorFilter(getResources().getColor(R.color.obresSide));
                    if (ttsPosition == 0) {
                        ttsRef.get().speak(chapterTitle, TextToSpeech.QUEUE_ADD, ttsParamsHeader);
                        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, ttsParamsSilence);
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        // Stored for onDone's end-of-chapter check.
                        cursorCount = cursor.getCount();
                        // moveToPosition fails when ttsPosition is past the last row. In that case
                        // no verses are queued, only the header when ttsPosition is 0.
                        if (cursor.moveToPosition(ttsPosition)) {
                            do {
                                // The number column holds text, so parseInt throws unless it is a
                                // plain integer.
                                verseNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                                String subheading = database.getSubheading(bookIndex, chapterNumber, verseNumber);
                                if (subheading != null && !subheading.equals("")) {
                                    // Subheadings are spoken with null parameters, so they carry
                                    // no utterance id.
                                    ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
                                    ttsRef.get().playSilence(1000 - 100, TextToSpeech.QUEUE_ADD, ttsParamsSilence);
                                }

                                String verse = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                                if (verse != null && !verse.equals("")) {
                                    // Each verse is tagged "Chapter", which keeps onDone counting
                                    // rather than resetting as it does for "Verse".
                                    ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, ttsParamsVerse);
                                    ttsRef.get().playSilence(1000 - 200, TextToSpeech.QUEUE_ADD, ttsParamsSilence);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
            } catch (Resources.NotFoundException e) {
            }
        } else {
            String message = getResources().getStringArray(R.array.wjerubbaBfkir)[0];
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops the current and queued speech but keeps the engine and ttsReady. The next request can
     * therefore speak at once without startSpeech.
     */
    private void stopSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    private void incrementAdStep() {
        // Called by each counted step of the ad sequence before it hands over to the next loader.
        adStep++;
    }

    /**
     * Stops and shuts down the engine and drops the screen's reference, so the next startSpeech
     * builds a new one. The idle icon tint is restored as well.
     */
    private void releaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        // Clearing the field does not detach the listener from the engine, which was already shut
        // down above when present.
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
        }
    }

    // This method will check if the AdMob Banner is enabled and will display it
    private void loadAdmobBanner() {
        // AdMob banner step. Within the limit, with AdMob enabled and a container, a banner sized
        // by appConfig is added centred and loaded; a failure removes it, counts a step and passes
        // to Facebook. When disabled or without a container, it passes to Facebook without
        // counting. Past the limit, the web banner is shown.
        if (adStep <= adStepLimit) {
            if (AppState.admobAdsEnabled && adContainer != null) {
                admobBannerAd = new AdView(context);
                admobBannerAd.setAdSize(appConfig.getAdSize(context, activity));
                admobBannerAd.setAdUnitId(getString(R.string.jntijXczd));

                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequest = new AdRequest.Builder();
                // The view goes into the container before loading, so a loaded banner appears in
                // place. The listener is attached right after loadAd, and the result arrives
                // asynchronously.
                adContainer.addView(admobBannerAd);
                admobBannerAd.loadAd(adRequest.build());
                admobBannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        // Removing the failed view leaves the container free for the next loader's
                        // content.
                        adContainer.removeView(admobBannerAd);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + errorCode);
                        incrementAdStep();
                        loadFacebookNativeBanner();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookNativeBanner();
            }
        } else {
            showWebBanner();
        }
    }

    // Loads an AdMob native ad and shows it in the ad container.
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        // AdMob native step. Native type 1 requests a native ad through an AdLoader. Any other
        // type goes to the banner loader without counting a step. When AdMob is disabled or there
        // is no container, one step is counted and Facebook is tried. Past the limit, the web
        // banner is shown.
        if (adStep <= adStepLimit) {
            if (AppState.admobAdsEnabled && adContainer != null) {
                if (appConfig.getNativeAdType(context) == 1) {
                    // The loader is built with the native ad unit id from a string resource.
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.bevnWord));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                            // An ad that arrives while the activity is destroyed, finishing or
                            // changing configuration is not shown. destroy() is called on it and
                            // the method returns.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // The ad held so far is destroyed before it is replaced, so only one
                            // native ad is kept in admobNativeAd.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = unifiedNativeAd;
                            // Inflated without a parent, filled by appConfig, then placed as the
                            // container's only child.
                            nativeAdView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.comfor_antioc, null);
                            appConfig.populateAdView(unifiedNativeAd, nativeAdView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });

                    // Video in native ads starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();
                    builder.withNativeAdOptions(adOptions);

                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    AdListener listener = new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            // Failure removes the native view, counts a step and passes to the
                            // AdMob banner loader.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + errorCode);
                            incrementAdStep();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }
                    };

                    // The failure listener is attached when the loader is built, so one AdLoader
                    // carries both the native callback and the error path.
                    AdLoader adLoader = builder.withAdListener(listener).build();
                    adLoader.loadAd(adRequest.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdStep();
                loadFacebookNativeBanner();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * type 1 toggles commentaries, 2 notes, 3 verse numbers; any other value skips the switch but
     * still rebuilds the list. A toggle flips its flag, tints its icon active or dimmed, retitles
     * the matching menu item once the menu exists, and saves the flag in preferences so onCreate
     * restores it.
     */
    private void toggleSection(int type) {
        MenuItem commentsItem = null;
        MenuItem notesItem = null;
        MenuItem numbersItem = null;

        // Hides the search empty view, which onQueryTextChange may have shown.
        emptyView.setVisibility(View.GONE);
        if (optionsMenu != null) {
            commentsItem = optionsMenu.findItem(R.id.comen);
            notesItem = optionsMenu.findItem(R.id.note);
            numbersItem = optionsMenu.findItem(R.id.numbers);
        }
        switch (type) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.xsfgPduxn));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.knoteWasti));
                    }
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.wsortOldes));
                    }
                }

                prefs.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // Notes can be toggled only when the database holds at least one note. Otherwise a
                // message is shown and showNotes keeps its value. The cursor is closed in both
                // cases.
                Cursor cursor = database.getNotes();
                if (cursor.getCount() == 0) {
                    appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.olifeUnlea)), "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesIcon.setColorFilter(getResources().getColor(R.color.xsfgPduxn));
                        if (notesItem != null) {
                            notesItem.setTitle(getResources().getString(R.string.skztAttemp));
                        }
                    } else {
                        showNotes = true;
                        notesIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
                        if (notesItem != null) {
                            notesItem.setTitle(getResources().getString(R.string.nwhatPointed));
                        }
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                cursor.close();
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.xsfgPduxn));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.wpjoMotion));
                    }
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.idbysxRushi));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // The new adapter starts with a null cursor and rows reach it only through onLoadFinished, so the
        // id-112 reload follows. The search filter goes over to the new adapter.
        FilterQueryProvider search = adapter.getFilterQueryProvider();
        // The flags are passed as the new adapter's creation flags and are also read live in
        // getView, so both must agree for a section to show.
        listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
        adapter.setFilterQueryProvider(search);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        // appConfig scrolls the list using the value 650 once the reload has been requested.
        appConfig.smoothScrollTo(listView, 650);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the loading overlay added in onCreate and hands the rows to the adapter. A null or
     * closed cursor keeps the previous rows, and only the overlay is hidden.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadingOverlay.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            // swapCursor does not close the cursor it replaces; cursors delivered here belong to
            // the loader.
            adapter.swapCursor(cursor);
        }
    }

    /**
     * Closes any bottom sheet, then opens a new instance of this activity for the neighbouring
     * chapter and saves that chapter under "last" plus the book name. Crossing a book uses
     * database lookups. From book 5 chapter 1, "prev" opens book 4 at its last chapter, for
     * example 34 of 34. From a book's last chapter, "next" opens chapter 1 of the following book
     * unless that would pass bookTotal. Any other action only closes the sheet.
     */
    public void navigateChapter(String action) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        switch (action) {
            case "prev":
                // Speech is stopped before leaving so the old engine does not keep reading the
                // previous chapter.
                stopSpeech();
                // Not the first chapter, so the step stays inside the current book.
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();

                    Intent intent = new Intent(VersesActivity.this, VersesActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", (chapterNumber - 1));
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("gavzIduet", "Verse");
                    // A screen opened with a non-zero Daily extra finishes before the new one
                    // starts. Otherwise it stays on the back stack.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    int prevBook = bookNumber - 1;
                    // Book 1 chapter 1 has no predecessor. The return comes before any preference
                    // write or transition.
                    if (prevBook == 0) return;
                    String prevBookName = database.getBookName(prevBook);
                    int prevBookQuant = database.getChapterCount(prevBook);

                    SharedPreferences.Editor editor = prefs.edit();
                    // The previous book is entered at its last chapter, so that chapter number is
                    // what gets remembered for it.
                    editor.putString("last" + prevBookName, String.valueOf(prevBookQuant));
                    editor.apply();

                    Intent intent = new Intent(VersesActivity.this, VersesActivity.class);
                    intent.putExtra("Book", prevBook);
                    intent.putExtra("Chap", prevBookQuant);
                    intent.putExtra("ChapQuant", prevBookQuant);
                    intent.putExtra("BookName", prevBookName);
                    intent.putExtra("gavzIduet", "Verse");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                // One transition pair covers both "prev" branches; "next" sets its pair right
                // after each startActivity.
                overridePendingTransition(R.anim.mountai_agree, R.anim.hebro_great);
                break;
            case "next":
                stopSpeech();
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();

                    Intent intent = new Intent(VersesActivity.this, VersesActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("gavzIduet", "Verse");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.troubl_burned, R.anim.puteoli_things);
                } else {
                    int nextBook = bookNumber + 1;
                    // bookTotal is read from preferences and defaults to 0 when it was never
                    // stored. In that case nextBook <= bookTotal is false and nothing opens.
                    if (nextBook <= bookTotal) {
                        String nextBookName = database.getBookName(nextBook);
                        int nextBookQuant = database.getChapterCount(nextBook);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + nextBookName, String.valueOf(1));
                        editor.apply();

                        Intent intent = new Intent(VersesActivity.this, VersesActivity.class);
                        intent.putExtra("Book", nextBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", nextBookQuant);
                        intent.putExtra("BookName", nextBookName);
                        intent.putExtra("gavzIduet", "Verse");
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.troubl_burned, R.anim.puteoli_things);
                    }
                }
                break;
        }
    }

    /**
     * Saves the tapped verse's id, list position, current background color, number and text in
     * preferences, then shows the color bottom sheet. lusedOvch reads these values back when a
     * sheet button is pressed; they are the only link between the row and the sheet. Posted
     * through runOnUiThread, so it works from any calling thread.
     */
    public void saveVerseColor(final String verseId, final int verPosition,
                               final int currentColor, final String verNumber,
                               final String verseText) {
        VersesActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", verPosition);
                editor.putInt("ver_prior_color", currentColor);
                editor.putString("kstraighYearsber", verNumber);
                editor.putString("ver_text", verseText);
                editor.apply();

                int layout;
                // API 21 and later inflate one sheet layout, older versions another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.reward_agains;
                } else {
                    layout = R.layout.balaam_togethe;
                }
                View dialogView = getLayoutInflater().inflate(layout, null);

                bottomSheet = new BottomSheetDialog(VersesActivity.this);
                bottomSheet.setContentView(dialogView);
                // The sheet is created either way but shown only while the activity is not
                // finishing.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Queues a header of book, chapter and verse number with one second of silence, then the
     * subheading with 900 ms of silence when there is one, then the verse under the "Verse" id.
     * That id is what makes onDone restore the idle tint and reset progress after this single
     * verse. If the engine is not ready, is gone, or a search is active, an error toast is shown.
     */
    public void speakVerse(String verseText, String verseNumber) {
        if (ttsReady && !searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                try {
                    HashMap<String, String> verSpeech = ttsParams("Verse");
                    HashMap<String, String> verTitleSpeech = ttsParams("Header");
                    HashMap<String, String> verSilenceSpeech = ttsParams("Silence");

                    if (appConfig.isSpeechHintNeeded(context)) {
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ropeninNaioth)),
                                "SHORT", 4);
                    }

                    soundIcon.setColorFilter(getResources().getColor(R.color.obresSide));
                    // Appended with QUEUE_ADD, so a verse requested during chapter reading plays
                    // after what is already queued.
                    ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, verTitleSpeech);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, verSilenceSpeech);

                    // verseNumber is the number text of the row, so it must parse as an integer.
                    String subheading = database.getSubheading(bookIndex, chapterNumber, Integer.parseInt(verseNumber));
                    if (subheading != null && !subheading.equals("")) {
                        ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(1000 - 100, TextToSpeech.QUEUE_ADD, verSilenceSpeech);
                    }

                    ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, verSpeech);
                } catch (Resources.NotFoundException ignored) {
                }
            } else {
                String message = getResources().getStringArray(R.array.wjerubbaBfkir)[0];
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getResources().getStringArray(R.array.wjerubbaBfkir)[0];
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returning false leaves the submit to the search view's default handling. Filtering happens
     * in onQueryTextChange as the user types.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The up arrow runs the same path as Back, so it also releases speech and counts toward the
     * exit dialog.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * When the loader resets, the adapter is emptied and the cursor it held is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Non-empty text shows the empty view and filters through the provider set in onCreate. Empty
     * text clears the filter, ends search mode and reloads the chapter. searchActive stays true
     * while any text is present, which makes both speak methods refuse.
     */
    @Override
    public synchronized boolean onQueryTextChange(String searchString) {
        if (searchString != null && !searchString.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }

        searchActive = true;

        if (searchString != null && searchString.equals("")) {
            // An empty filter makes the provider return the adapter's current cursor. The loader
            // restart then brings in a fresh chapter cursor.
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(searchString);
        }
        return true;
    }

    // Handles clicks in the verse bottom sheet.
    public void lusedOvch(View view) {
        // The sheet is closed first. Every button below acts on the verse that saveVerseColor
        // stored.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Defaults apply when nothing was stored: id "1", number "1", empty text, position 0, and
        // the row color as the prior color.
        String verid = prefs.getString("ver_id_color", "1");
        String vernum = prefs.getString("kstraighYearsber", "1");
        String vertext = prefs.getString("ver_text", "");
        int verpos = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", rowColor);
        // Looks up the row view for the stored position, which the color animation will run on.
        View rowView = appConfig.getRowView(verpos, listView);
        // Share text in the "Other" style, used by the share action below.
        String shareText = appConfig.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), vernum, vertext);

        switch (view.getId()) {
            // All ten color buttons follow one pattern. toggleMark with that color's id returns
            // true when the mark is applied; the row then animates from the prior color to the new
            // one over 300 ms and a hint is shown. When it returns false, the row animates from
            // that color back to the prior one.
            case R.id.gray:
                if (database.toggleMark(verid, appConfig.lookupColorId("gforcedDoorst"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "gforcedDoorst"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "gforcedDoorst"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.blue:
                if (database.toggleMark(verid, appConfig.lookupColorId("ranakZrqot"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "ranakZrqot"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "ranakZrqot"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (database.toggleMark(verid, appConfig.lookupColorId("kswordJosephs"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "kswordJosephs"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "kswordJosephs"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.skyblue:
                if (database.toggleMark(verid, appConfig.lookupColorId("aifgVtije"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "aifgVtije"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "aifgVtije"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (database.toggleMark(verid, appConfig.lookupColorId("zofqwaOesyn"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "zofqwaOesyn"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "zofqwaOesyn"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.yellow:
                if (database.toggleMark(verid, appConfig.lookupColorId("vwrpeBadu"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "vwrpeBadu"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "vwrpeBadu"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (database.toggleMark(verid, appConfig.lookupColorId("beveryonTitus"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "beveryonTitus"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "beveryonTitus"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.violet:
                if (database.toggleMark(verid, appConfig.lookupColorId("sroughePunis"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "sroughePunis"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "sroughePunis"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.green:
                if (database.toggleMark(verid, appConfig.lookupColorId("xbecamEighth"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "xbecamEighth"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "xbecamEighth"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.brown:
                if (database.toggleMark(verid, appConfig.lookupColorId("vpilateLazarus"))) {
                    appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, "vpilateLazarus"), 300, dailyFlag);
                    snackbarHint();
                } else {
                    appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, "vpilateLazarus"), priorColor, 300, dailyFlag);
                }
                break;
            // Each action has two ids, and either one triggers it.
            case R.id.gneckDelight:
            case R.id.txt_favorites:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
                // toggleFavorite returns true when the verse became a favourite; each outcome
                // shows its own message.
                if (database.toggleFavorite(verid)) {
                    appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xupmwoJidgo)),
                            "SHORT", 1);
                } else {
                    appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wnucgdTaxfar)),
                            "SHORT", 1);
                }
                break;
            case R.id.zpoiwHayb:
            case R.id.txt_note:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                // Opens the note editor for this verse id. notesOpened makes onDestroy release the
                // editor.
                NoteEditor.instance.open(this, Integer.parseInt(verid), 0);
                notesOpened = true;
                break;
            case R.id.ffifteenTwxkn:
            case R.id.txt_copy:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Copies only the verse text stored with the sheet, without the share
                    // formatting.
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vertext);
                    clipboard.setPrimaryClip(clip);
                    appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)),
                            "SHORT", 0);
                }
                break;
            case R.id.tjpnEuphra:
            case R.id.rstoppedBands:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ywxtmhWdpi));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.fmoabitVineg)));
                break;
            case R.id.jgrzmhObqew:
            case R.id.txt_img:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                // Opens the verse-image screen with the stored verse and the share style chosen in
                // appConfig.
                appConfig.openDailyVerse(context, "Verse", chapterCount, vertext, bookName, vernum, chapterNumber, bookNumber,
                        appConfig.getShareStyle(context));
                break;
            case R.id.aonrushUnworke:
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                    bottomSheet.cancel();
                    bottomSheet = null;
                }
                break;
        }
        // Marks the pressed button as selected, then reloads the chapter so rows repaint with the
        // new mark, favourite or note.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * Shows the marking hint after a mark has been applied.
     */
    private void snackbarHint() {
        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)), "SHORT", 3);
    }

    /**
     * Loader 112 queries the verses URI. The chapter number goes in the selection argument and the
     * book number in the sort-order argument, both as strings. The id and args parameters are not
     * consulted, so the current field values decide every reload.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, EffectDecisio.getInstance().versesUri, null, String.valueOf(chapterNumber), null,
                String.valueOf(bookNumber));
    }

    /**
     * Releases speech first. Every back press increments a shared counter. From the tenth press
     * on, an exit dialog replaces the normal back action: yes and more end the whole task, no
     * resets the counter and goes back. A screen opened from the "Remember" source also starts
     * TownsInto for the same book.
     */
    @Override
    public void onBackPressed() {
        releaseTts();

        // The counter lives in AppState, so presses on earlier screens count too; every button of
        // the exit dialog resets it to 0.
        AppState.exitPressCount++;
        if (source != null && source.equals("Remember")) {
            Intent intent = new Intent(VersesActivity.this, TownsInto.class);
            intent.putExtra("Book", bookNumber);
            intent.putExtra("BookName", bookName);
            intent.putExtra("gavzIduet", "Remember");
            startActivity(intent);
        }
        // Below ten presses, Back works as usual.
        if (AppState.exitPressCount >= 10) {
            exitDialog = new Dialog(this, R.style.ubaptismPtbwa);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);

            LinearLayout exitLayout = (LinearLayout) LayoutInflater.from(this).
                    inflate(R.layout.jesus_teachin, null);
            Button yes = exitLayout.findViewById(R.id.yes);
            Button more = exitLayout.findViewById(R.id.more);
            Button no = exitLayout.findViewById(R.id.no);
            exitDialog.setContentView(exitLayout);

            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }

            yes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.exitPressCount = 0;
                    // Clears the shared resumed flag and tells appConfig the app is no longer
                    // running before closing every activity in the task.
                    AppState.resumed = false;
                    appConfig.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.exitPressCount = 0;
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                    Intent intentApps = new Intent(Intent.ACTION_VIEW);
                    // More opens a link from a string resource before closing the task.
                    intentApps.setData(Uri.parse(getString(R.string.qzebedeeStrengt)));
                    startActivity(intentApps);
                    appConfig.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppState.exitPressCount = 0;
                    exitDialog.dismiss();
                    VersesActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Configuration changes handled by this activity set configChanged, which keeps onResume from
     * showing the rate prompt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
    }

    /**
     * Reads the pressed row's number, text, commentary and note from its ViewHolder tag, and takes
     * the verse id from the adapter's row id. Each handled item returns true; unknown ids fall
     * through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int rowPosition = info.position;
        // Taken fresh from the adapter because a reload may have swapped the cursor since the menu
        // opened.
        currentCursor = adapter.getCursor();

        if (currentCursor.getCount() == 0 || currentCursor == null) {
            return super.onContextItemSelected(menuItem);
        } else {
            LinearLayout listLayout = (LinearLayout) info.targetView;
            VerseAdapter.ViewHolder rowViewHolder = (VerseAdapter.ViewHolder) listLayout.getTag();

            String vernum = String.valueOf(rowViewHolder.number.getText());
            String vertext = String.valueOf(rowViewHolder.verse.getText());
            String comment = String.valueOf(rowViewHolder.comment.getText());
            String verid = String.valueOf(info.id);
            String notes = String.valueOf(rowViewHolder.note.getText());

            // Three share texts are built in the styles keyed "FB", "Other" and "WA", one each for
            // the Facebook, plain share and single-package actions.
            String shareTextFB = appConfig.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), vernum, vertext);
            String shareText = appConfig.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), vernum, vertext);
            String shareTextWA = appConfig.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), vernum, vertext);

            switch (menuItem.getItemId()) {
                case R.id.note:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Notes");
                    NoteEditor.instance.open(this, Integer.parseInt(verid), 0);
                    notesOpened = true;
                    return true;
                case R.id.share_as_img:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                    appConfig.openDailyVerse(context, "Verse", chapterCount, vertext, bookName, vernum, chapterNumber, bookNumber,
                            appConfig.getShareStyle(context));
                    return true;
                case R.id.listen:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Listen");
                    // Same three-way switch as the sound icon: stop if speaking, speak at once if
                    // ready, otherwise build the engine with what 2 so the verse is read once init
                    // succeeds.
                    if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                        ttsRef.get().stop();
                        soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
                    } else if (ttsReady) {
                        speakVerse(vertext, vernum);
                    } else {
                        startSpeech(2, vertext, vernum);
                    }
                    return true;
                case R.id.fav:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Favorites");
                    if (database.toggleFavorite(verid)) {
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xupmwoJidgo)),
                                "SHORT", 1);
                    } else {
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wnucgdTaxfar)),
                                "SHORT", 1);
                    }
                    // Reloads so the row shows its new favourite state.
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                case R.id.mark:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Mark");
                    // The cast holds because getView sets every row background with
                    // setBackgroundColor.
                    int color = ((ColorDrawable) listLayout.getBackground()).getColor();
                    // Moves the cursor to the pressed row before its mark column is read.
                    currentCursor.moveToPosition(rowPosition);
                    // "0" in the mark column means unmarked, so the color sheet opens. Any other
                    // value clears the mark with color id 0 and animates the row back to rowColor
                    // over 300 ms.
                    if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) {
                        saveVerseColor(verid, rowPosition, color, vernum, vertext);
                    } else {
                        database.toggleMark(verid, 0);
                        appConfig.animateRowColor(context, listLayout, color, rowColor, 300, 0);
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yojdiAlexan)),
                                "SHORT", 3);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                // Dynamic item that onCreateContextMenu adds only when the verse has a real note;
                // it copies the note text.
                case 7777:
                    ClipboardManager noteClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (noteClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), notes);
                        noteClipboard.setPrimaryClip(clip);
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)),
                                "SHORT", 0);
                    }
                    return true;
                case R.id.share:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share");
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ywxtmhWdpi));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.fmoabitVineg)));
                    return true;
                case R.id.face:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                    // Shares a link to the app's store page with the verse as the quote; the
                    // package name appears in both the id and the referrer.
                    ShareDialog shareDialog = new ShareDialog(this);
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(shareTextFB)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();
                    shareDialog.show(content);
                    return true;
                case R.id.whats:
                    // The send intent is bound to one package and sent only when appConfig reports it
                    // installed. A missing activity is caught.
                    if (appConfig.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null)
                                analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            Intent waIntent = new Intent();
                            waIntent.setAction(Intent.ACTION_SEND);
                            waIntent.setPackage("com.whatsapp");
                            waIntent.putExtra(Intent.EXTRA_TEXT, shareTextWA);
                            waIntent.setType("text/plain");
                            startActivity(waIntent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                    return true;
                case R.id.copy:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Copies the formatted "Other" share text, not just the bare verse.
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                        clipboard.setPrimaryClip(clip);
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)),
                                "SHORT", 0);
                    }
                    return true;
                case R.id.copycom:
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
                    // An empty commentary copies nothing and shows no message.
                    if (!comment.equals("")) {
                        ClipboardManager commentClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (commentClipboard != null) {
                            ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                            commentClipboard.setPrimaryClip(clip);
                            appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)),
                                    "SHORT", 0);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Builds the screen: reads preferences and extras, starts the ad sequence, adds the loading
     * overlay, starts loader 112, creates the adapter and wires every control. Extras must be read
     * before initLoader, because onCreateLoader takes chapterNumber and bookNumber from the
     * fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.omkyh_zodrh);

        // The last orientation is kept in AppState across screens. A change since the previous
        // screen sets configChanged so the rate prompt is held back; the first screen only records
        // it.
        int orientation = getResources().getConfiguration().orientation;
        if (AppState.lastOrientation != 0) {
            if (AppState.lastOrientation != orientation) {
                configChanged = true;
                AppState.lastOrientation = orientation;
            }
        } else {
            AppState.lastOrientation = orientation;
        }

        activity = this;
        ActionBar actionBar = getSupportActionBar();
        appConfig.setupWindow(context, getWindow());

        // Ads and the tracker are initialised on the application context only when AdMob is
        // enabled and a network is present.
        if (AppState.admobAdsEnabled && appConfig.hasNetwork(context)) {
            appConfig.initAds(context.getApplicationContext());
            appConfig.initTracker(context.getApplicationContext());
        }

        rootView = findViewById(android.R.id.content);
        navOverlay = findViewById(R.id.qmineTvpy);
        adContainer = findViewById(R.id.omacedZji);
        emptyView = findViewById(android.R.id.empty);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.destruc_uprig, null);
            titleView = customView.findViewById(R.id.xsworddaFeeble);

            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // The default font size comes from an integer string resource; onResume turns this value
        // into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context
                .getString(R.string.pzxsfmDesires)));
        // A missing bookTotal reads as 0. The next icon's grey check and the next-book step both
        // compare against it.
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        purchased = prefs.getBoolean("isPurchased", false);

        AppState.launchCount++;
        AppState.textMode = prefs.getString("zgreatlUnclea", "DEFAULT");

        if (analytics != null) analytics.logScreen(this, "Verses");

        View contentLayout = findViewById(R.id.contenido);
        // Ads run only with a network, no noBanner flag and no purchase. Mode 0 hides the
        // container and removes the content padding; 1 starts with Facebook, 2 with AdMob native,
        // 3 with the web banner, 4 with the AdMob banner. Any other mode loads nothing.
        if (appConfig.hasNetwork(context) && !noBanner && !purchased) {
            switch (appConfig.getAdMode(this)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contentLayout.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    loadFacebookNativeBanner();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    showWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }

        // A noBanner flag or a purchase hides the container and drops the content padding even
        // when no network was found.
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                contentLayout.setPadding(0, 0, 0, 0);
            }
        }

        // These colors feed both getView's row painting and the mark animations.
        rowColor = getResources().getColor(R.color.fuqxdoUvoi);
        textColor = getResources().getColor(R.color.obresSide);
        selectedRowColor = getResources().getColor(R.color.tfoldiUesc);
        numberColor = getResources().getColor(R.color.zfgxzoUat);
        noteColor = getResources().getColor(R.color.ehighesGuidin);

        // Applies the stored night mode on every creation; onOptionsItemSelected changes modType
        // and recreates the activity.
        AppCompatDelegate.setDefaultNightMode(modType);

        // Missing extras read as 0 or null. A verse of 0 means there is no scroll target and no
        // highlighted verse.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            source = extras.getString("gavzIduet");
            // The "Daily" and "Remember" sources set a shared flag in AppState; onResume also
            // skips the rate prompt for them.
            if (source != null && (source.equals("Daily") || source.equals("Remember"))) {
                AppState.openedFromDaily = true;
            }

            // Daily entry: remembers this chapter and book in preferences and cancels notification
            // 3010.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
        }

        listView = findViewById(android.R.id.list);
        // Text filtering lets the search view drive the adapter's filter; single choice gives the
        // list its selector highlight.
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.xwnzsSins);
        // A full-screen overlay with a centered 100×100 spinner covers the list until onLoadFinished hides it.
        // The same spinner is also the list's empty view.
        loadingOverlay = new RelativeLayout(context);
        // The overlay uses the row background color and is added to the content root, so it sits
        // above the list until onLoadFinished makes it invisible.
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.fuqxdoUvoi));
        ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pb.setIndeterminate(true);
        // The spinner is also the list's empty view; after the overlay hides, an empty result
        // still shows a spinner.
        listView.setEmptyView(pb);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(pb, lp);
        rootView.addView(loadingOverlay);

        // Registers the cursor callbacks under id 112; the rows arrive in onLoadFinished.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();

        // The title shows book name and chapter number separated by a space, for example a book
        // name followed by 3 for chapter 3.
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // Computed once here for the subheading, commentary and note lookups used by getView and
        // both speak methods.
        bookIndex = database.getBookNumber(bookNumber);

        listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
        // Verse numbers start at 1 and list positions at 0, so verse 5 scrolls to position 4. The
        // work is posted so it runs after onCreate returns; any failure is ignored.
        if (verseNumber != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        ImageView homeIcon = findViewById(R.id.home);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(VersesActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        ImageView previousChapter = findViewById(R.id.prev);
        ImageView nextChapter = findViewById(R.id.next);
        // The previous icon is greyed at book 1 chapter 1, and the next icon at the last chapter
        // of the book that equals bookTotal. The taps still call navigateChapter, which stops at
        // those ends.
        previousChapter.setColorFilter((bookNumber == 1 && chapterNumber == 1) ?
                getResources().getColor(R.color.cpkuhBguh) : getResources().getColor(R.color.tfoldiUesc));
        nextChapter.setColorFilter((bookNumber == bookTotal && chapterNumber == chapterCount) ?
                getResources().getColor(R.color.cpkuhBguh) : getResources().getColor(R.color.tfoldiUesc));
        previousChapter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        nextChapter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
        // Tapping stops speech if it is playing, reads the chapter if the engine is ready, and
        // otherwise builds the engine with what 1 so the chapter is read after init.
        soundIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
                } else if (ttsReady) {
                    speakChapter(adapter.getCursor());
                } else {
                    startSpeech(1, "", "");
                }
            }
        });

        commentsIcon = findViewById(R.id.comments);

        // A string resource set to "0" hides the commentary control entirely. Otherwise its tint
        // reflects showComments and a tap toggles section 1.
        if (getResources().getString(R.string.bgedaliaDark).equals("0")) {
            commentsIcon.setVisibility(View.GONE);
        } else {
            commentsIcon.setColorFilter(showComments ?
                    getResources().getColor(R.color.tfoldiUesc) : getResources().getColor(R.color.xsfgPduxn));

            commentsIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSection(1);
                }
            });
        }

        notesIcon = findViewById(R.id.notes);
        // A string resource set to "0" hides the notes control entirely; otherwise a tap toggles
        // section 2.
        if (getResources().getString(R.string.teapcgGjfot).equals("0")) {
            notesIcon.setVisibility(View.GONE);
        } else {
            notesIcon.setColorFilter(showNotes ?
                    getResources().getColor(R.color.tfoldiUesc) : getResources().getColor(R.color.xsfgPduxn));

            notesIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSection(2);
                }
            });
        }

        numbersIcon = findViewById(R.id.numbers);
        numbersIcon.setColorFilter(showNumbers ? getResources().getColor(R.color.tfoldiUesc)
                : getResources().getColor(R.color.xsfgPduxn));
        numbersIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSection(3);
            }
        });

        ImageView textSizeIcon = findViewById(R.id.text);
        textSizeIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
        textSizeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analytics.logEvent(context, "Chapter", "Click", "Font");
                // The dialog gets the current position and daily flag. textSizeOpened makes onStop
                // and onDestroy dismiss it.
                TextSizeDialog.INSTANCE.show(VersesActivity.this, verseNumber, bookNumber, chapterNumber,
                        chapterCount, bookName, dailyFlag);
                textSizeOpened = true;
            }
        });

        // Long press opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a row works like the context menu's mark item: an unmarked row opens
                // the color sheet, a marked row has its mark cleared and animates back to
                // rowColor.
                currentCursor = (Cursor) adapter.getItem(position);
                if (currentCursor != null) {
                    VerseAdapter.ViewHolder rowViewHolder = (VerseAdapter.ViewHolder) view.getTag();

                    String vertext = String.valueOf(rowViewHolder.verse.getText());
                    String vernum = String.valueOf(rowViewHolder.number.getText());
                    String verid = String.valueOf(id);
                    String marked = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    // The row background is a ColorDrawable set in getView; its color becomes the
                    // prior color stored with the sheet.
                    int currentColor = ((ColorDrawable) view.getBackground()).getColor();

                    if (marked.equals("0")) {
                        saveVerseColor(verid, position, currentColor, vernum, vertext);
                    } else {
                        database.toggleMark(verid, 0);
                        appConfig.animateRowColor(context, view, currentColor, rowColor, 300, dailyFlag);
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yojdiAlexan)),
                                "SHORT", 3);
                    }

                    view.setSelected(true);
                    // The reload repaints the row with its new mark state.
                    LoaderManager.getInstance(activity).restartLoader(112, null, VersesActivity.this);
                }
            }
        });

        // Search filter. An empty filter keeps the adapter's current cursor, one character returns
        // the whole chapter, and two or more characters search within the chapter. So "a" lists
        // every verse and "lo" lists only the matches.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence filterString) {
                if (filterString == null || filterString.length() == 0) {
                    return adapter.getCursor();
                } else {
                    if (filterString.length() > 1) {
                        return database.searchChapter(bookNumber, chapterNumber, filterString
                                .toString());
                    } else {
                        return database.getChapterVerses(bookNumber, chapterNumber);
                    }
                }
            }
        });

        // Tapping the title opens the chapters dialog for this book; chaptersOpened makes onPause
        // and onDestroy dismiss it.
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChaptersDialog.INSTANCE.show(VersesActivity.this, bookNumber, chapterCount, bookName);
                chaptersOpened = true;
            }
        });

        // Swipe left goes to the next chapter and swipe right to the previous one. The listener's
        // show and hide callbacks toggle the navigation overlay.
        listView.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void showControls() {
                navOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void hideControls() {
                navOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the long-press menu for a row and adjusts it from the row's tag and background:
     * commentary copy and notes follow resource flags and content, the single-package share
     * appears only when installed, and favourite and mark titles reflect the verse's state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.prison_offerin, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout view = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder rowViewHolder = (VerseAdapter.ViewHolder) view.getTag();

        String comment = String.valueOf(rowViewHolder.comment.getText());
        String verid = String.valueOf(info.id);
        String verseNote = String.valueOf(rowViewHolder.note.getText());

        // A string resource set to "0" hides the commentary copy item.
        if (getResources().getString(R.string.bgedaliaDark).equals("0")) {
            copycom.setVisible(false);
        }

        // The item is also hidden when the commentary is empty or equals a fixed string resource.
        if (comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.reveryoVgjzf))) {
            copycom.setVisible(false);
        }

        // With notes enabled and a note that is neither empty nor a fixed placeholder string, the
        // note item is retitled and a copy-note item is added.
        if (getResources().getString(R.string.teapcgGjfot).equals("0")) {
            note.setVisible(false);

        } else if (!verseNote.equals("") && !verseNote.contentEquals(context.getResources().getText(R.string.jcrvnkPlease))) {
            note.setTitle(getResources().getText(R.string.uuycObjp));
            // Item id 7777 at order 9 in group 0; onContextItemSelected handles it by copying the
            // note.
            menu.add(0, 7777, 9, context.getResources().getText(R.string.tbedsNzkb));
        }

        whats.setVisible(appConfig.isWhatsAppInstalled(context));

        // A verse that is already a favourite gets the alternate favourite title.
        if (database.isFavorite(verid)) fav.setTitle(getResources().getText(R.string.nsxevUplift));

        int color = ((ColorDrawable) view.getBackground()).getColor();
        // A background equal to rowColor counts as unmarked. The title choice reads the color, not
        // the database.
        mark.setTitle((color == rowColor) ? getResources().getText(R.string.ldamageChief) :
                getResources().getText(R.string.ifacePossibl));
    }

    /**
     * Inflates two menus into one with group dividers and sets up the search view with a hint
     * built from a string resource, book name, chapter number and "...". The section and
     * night-mode titles are matched to the current flags. The menu is kept for toggleSection.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.answer_honour, menu);
        inflater.inflate(R.menu.master_talkin, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.qwhitewaPlayin);
        //noinspection ConstantConditions
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.wwarrinArvadi) + " " + bookName + " "
                + chapterNumber + "...");
        // Without a search manager, the view gets no searchable info, submit button or text
        // listener, so typing does not filter.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem commentsItem = menu.findItem(R.id.comen);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem numbers = menu.findItem(R.id.numbers);
        MenuItem nightModeItem = menu.findItem(R.id.menu_night);

        // Sections that are on use their alternate titles. toggleSection swaps them later through
        // optionsMenu.
        if (showComments) {
            commentsItem.setTitle(getResources().getString(R.string.wsortOldes));
        }

        if (showNotes) {
            note.setTitle(getResources().getString(R.string.nwhatPointed));
        }

        if (showNumbers) {
            numbers.setTitle(getResources().getString(R.string.idbysxRushi));
        }

        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            nightModeItem.setTitle(getResources().getString(R.string.sgabbathNinev));
        }

        // Expanding search marks it active and dims the sound icon, which blocks speech.
        // Collapsing clears the flag, hides the empty view and restores the idle tint.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                analytics.logEvent(context, "Chapter", "Click", "Search");
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.xsfgPduxn));
                return true;
            }
        });

        // Kept so toggleSection can retitle these items; it stays null until the menu has been
        // created.
        optionsMenu = menu;
        return true;
    }

    /**
     * Releases speech, destroys each ad and the web view, empties the ad container, detaches the
     * adapter, removes the pending message, empties the adapter, and closes the last seen cursor.
     * It then closes dialogs, including the shared ones this screen opened, and finally clears the
     * shared resumed flag.
     */
    @Override
    public void onDestroy() {
        releaseTts();
        if (nativeBannerAd != null) nativeBannerAd.destroy();
        if (admobNativeAd != null) admobNativeAd.destroy();
        if (admobBannerAd != null) admobBannerAd.destroy();
        if (webView != null) webView.destroy();
        if (adContainer != null) adContainer.removeAllViews();
        if (viewHolder != null) viewHolder = null;
        // Detaching the adapter stops the list from asking for more rows during teardown.
        if (listView != null) listView.setAdapter(null);
        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (adapter != null) adapter.swapCursor(null);

        if (currentCursor != null) currentCursor.close();
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The opened flags limit the release and dismiss calls to the shared dialogs this screen
        // actually showed.
        if (notesOpened) {
            NoteEditor.instance.release();
        }
        if (chaptersOpened) {
            ChaptersDialog.INSTANCE.dismiss();
        }
        if (textSizeOpened) {
            TextSizeDialog.INSTANCE.dismiss();
        }

        AppState.resumed = false;
        super.onDestroy();
    }

    /**
     * A new intent for a running screen replaces the stored intent and sets configChanged. The
     * "gavzIduet" extra is read as an int; when it is non-zero, the chapter reloads and a message
     * follows 300 ms later. Type 1 picks the first string, any other non-zero value the second.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        configChanged = true;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            int type;
            type = extras.getInt("gavzIduet");
            if (type != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int messageId = (type == 1) ? R.string.jbersTable : R.string.qvoicesKmvhc;
                pendingRunnable = new Runnable() {
                    public void run() {
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(messageId)),
                                "LONG", 2);
                    }
                };
                // Kept in pendingRunnable so onPause and onDestroy can cancel it before it runs.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * Top menu: most items log an event and start another screen. The remaining items reuse the
     * speech switch, toggleSection, the shared dialogs, the saved daily verse and night mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Home");
                intent = new Intent(VersesActivity.this, HomeActivity.class);
                startActivity(intent);
                return true;
            case R.id.favorites:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
                intent = new Intent(VersesActivity.this, RightSisters.class);
                startActivity(intent);
                return true;
            case R.id.notes:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
                intent = new Intent(VersesActivity.this, HeariMight.class);
                startActivity(intent);
                return true;
            case R.id.highlighted:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
                intent = new Intent(VersesActivity.this, HighlightedVersesActivity.class);
                startActivity(intent);
                return true;
            case R.id.chapters:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
                ChaptersDialog.INSTANCE
                        .show(this, bookNumber, chapterCount, bookName);
                chaptersOpened = true;
                return true;
            case R.id.listen:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
                // Same three-way switch as the sound icon: stop, speak at once, or build the
                // engine with what 1.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
                    return true;
                } else if (ttsReady) {
                    speakChapter(adapter.getCursor());
                    return true;
                } else {
                    startSpeech(1, "", "");
                    return true;
                }
            case R.id.comen:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
                toggleSection(1);
                return true;
            case R.id.note:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
                toggleSection(2);
                return true;
            case R.id.numbers:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
                toggleSection(3);
                return true;
            case R.id.menu_daily:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
                // The daily-verse list is read by index: 0 chapter count, 1 text, 2 book number, 3
                // book name, 4 verse, 5 chapter, 7 background id. Index 6 is not used, but a
                // non-empty list needs at least eight entries.
                ArrayList<String> dailyVerse = appConfig.getSavedList(context, "dailyVerse");
                // An empty saved list does nothing.
                if (dailyVerse.size() > 0) {
                    int chapterCount = Integer.parseInt(dailyVerse.get(0));
                    String text = dailyVerse.get(1);
                    int bookNumber = Integer.parseInt(dailyVerse.get(2));
                    String bookName = dailyVerse.get(3);
                    String verse = dailyVerse.get(4);
                    int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                    int background = Integer.parseInt(dailyVerse.get(7));

                    appConfig.openDailyVerse(context, "Verse", chapterCount, text, bookName, verse, chapterNumber, bookNumber,
                            background);
                }
                return true;
            case R.id.menu_random:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Random");
                intent = new Intent(VersesActivity.this, VerseImageActivity.class);
                intent.putExtra("gavzIduet", "Random");
                startActivity(intent);
                return true;
            case R.id.text_size:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
                TextSizeDialog.INSTANCE.show(this, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                textSizeOpened = true;
                return true;
            case R.id.menu_ads:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
                intent = new Intent(VersesActivity.this, ProducWaters.class);
                startActivity(intent);
                return true;
            case R.id.menu_night:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Night");
                // Night mode switches modType between MODE_NIGHT_NO and MODE_NIGHT_YES, and any
                // other stored value becomes MODE_NIGHT_NO. It is saved and speech is released
                // before the activity is recreated.
                if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                    modType = AppCompatDelegate.MODE_NIGHT_NO;
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (modType == AppCompatDelegate.MODE_NIGHT_NO) {
                    modType = AppCompatDelegate.MODE_NIGHT_YES;
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    modType = AppCompatDelegate.MODE_NIGHT_NO;
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                prefs.edit().putInt("modType", modType).apply();
                // Recreation is skipped while finishing; the new mode is saved either way.
                if (activity != null && !activity.isFinishing()) {
                    releaseTts();
                    activity.recreate();
                }
                return true;
            case R.id.menu_settings:
                if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
                intent = new Intent(VersesActivity.this, WrathPleased.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the shared resumed flag, restores the idle sound tint and pauses the web view and the
     * banner. It also dismisses the chapters dialog, cancels the pending message and closes the
     * bottom sheet. Speech is stopped later, in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppState.resumed = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
        }
        // The web view is paused only when a network is reported, matching the condition under
        // which it was loaded.
        if (appConfig.hasNetwork(this)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if (chaptersOpened) {
            ChaptersDialog.INSTANCE.dismiss();
        }
        if (admobBannerAd != null) {
            admobBannerAd.pause();
        }
        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Returning to a stopped screen sets configChanged, so the rate prompt is not shown on the
     * following onResume.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        configChanged = true;
    }

    /**
     * Sets the shared resumed flag and applies the font scale. It also resumes the banner and the
     * web view and closes any bottom sheet. The rate prompt is offered only for a screen opened
     * with a source other than "After", "Daily" or "Remember", with no configuration change and no
     * purchase.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppState.resumed = true;
        // The stored size becomes the decimal part of the scale: 3 gives "1.3f", parsed as 1.3,
        // and 12 gives "1.12f", parsed as 1.12. parseFloat accepts the trailing f.
        String fontScale = "1." + fontSize + "f";
        appConfig.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        if (admobBannerAd != null) {
            admobBannerAd.resume();
        }
        if (appConfig.hasNetwork(this)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (source != null && !configChanged && !source.equals("After")
                && !source.equals("Daily") && !source.equals("Remember") && !purchased) {
            appConfig.maybeShowRate(context, activity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech without shutting the engine down, restores the idle tint, destroys the native
     * ad and dismisses the text size dialog if this screen opened it.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        AppState.resumed = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.tfoldiUesc));
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        super.onStop();
        if (textSizeOpened) {
            TextSizeDialog.INSTANCE.dismiss();
        }
    }

    /**
     * Returns a VerseAdapter that starts without a cursor; onLoadFinished supplies the rows.
     * withComments, withNotes and withNumbers are the flags at creation time, and getView combines
     * them with the live fields. Each call to getView paints one row completely, so reusing a row
     * view never keeps the previous row's colors or visibility.
     */
    public VerseAdapter createAdapter(final boolean withComments, final boolean withNotes, final boolean withNumbers) {
        return new VerseAdapter(context, R.layout.house_before, null, cursorColumns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                currentCursor = getCursor();
                // super.getView binds the row and moves the cursor to this position, so the column
                // reads below refer to this row.
                View view = super.getView(position, convertView, parent);
                viewHolder = (VerseAdapter.ViewHolder) view.getTag();
                TextView verse = viewHolder.verse;
                final TextView numberView = viewHolder.number;
                TextView commentaries = viewHolder.comment;
                final TextView note = viewHolder.note;
                final TextView subheading = viewHolder.subheading;
                final ImageView options = viewHolder.options;
                final ImageView shareButton = viewHolder.share;

                final String vertext = String.valueOf(verse.getText());
                // The bound verse text is parsed again as HTML, so markup in the verse column
                // renders.
                verse.setText(Html.fromHtml(vertext));
                options.setColorFilter(context.getResources().getColor(R.color.tfoldiUesc));
                shareButton.setColorFilter(context.getResources().getColor(R.color.egrapeJriqo));
                // "mark" holds a color index, with "0" meaning unmarked. "bis" set to "1"
                // italicises the verse.
                final String marked = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final String italicFlag = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The displayed number must be a plain integer; it keys every per-verse lookup
                // below.
                final int verseNumberInt = Integer.parseInt(numberView.getText().toString());
                // The row id, passed to the note editor as the verse id.
                final int notenum = (int) adapter.getItemId(position);

                // A string resource other than "1" turns subheadings off. Otherwise a subheading
                // shows only when the lookup finds one.
                if (!context.getResources().getString(R.string.isearcHistor).equals("1")) {
                    subheading.setVisibility(View.GONE);
                } else {
                    String subheadingText = database.getSubheading(bookIndex, chapterNumber, verseNumberInt);
                    if (subheadingText != null) {
                        subheading.setVisibility(View.VISIBLE);
                        subheading.setText(subheadingText);
                    } else {
                        subheading.setVisibility(View.GONE);
                    }
                }

                // Commentary shows only when the resource flag is "1", both comment flags are set
                // and a commentary is found. Links inside it respond to taps through the movement
                // method.
                if (!context.getResources().getString(R.string.bgedaliaDark).equals("1") || !withComments) {
                    commentaries.setVisibility(View.GONE);
                } else {
                    commentaries.setMovementMethod(LinkClickMovementMethod.getInstance());
                    final String commentaryText = database.getCommentary(bookIndex, chapterNumber, verseNumberInt);
                    if (commentaryText != null && showComments) {
                        commentaries.setVisibility(View.VISIBLE);
                        commentaries.setText(Html.fromHtml(commentaryText));
                    } else {
                        commentaries.setVisibility(View.GONE);
                    }
                }

                if (!context.getResources().getString(R.string.teapcgGjfot).equals("1") || !withNotes) {
                    note.setVisibility(View.GONE);

                } else {
                    String savedNote = database.getNote(bookIndex, chapterNumber, verseNumberInt);
                    if (savedNote != null && showNotes) {
                        note.setVisibility(View.VISIBLE);
                        // Only the text before the first | is shown, so "abc|def" shows "abc".
                        String[] noteParts = savedNote.split("\\|");
                        note.setText(noteParts[0]);
                    } else {
                        note.setVisibility(View.GONE);
                    }
                }

                // Daily highlight: with Daily set to 1, the verse named in the extras inverts its
                // colors, provided it is not marked.
                if (dailyFlag == 1 && verseNumberInt == verseNumber && marked.equals("0")) {
                    view.setBackgroundColor(selectedRowColor);
                    verse.setTextColor(rowColor);
                    numberView.setTextColor(numberColor);
                    options.setColorFilter(numberColor);
                    subheading.setTextColor(numberColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.kiowLachis));
                } else {
                    view.setBackgroundColor(rowColor);
                    verse.setTextColor(textColor);
                    numberView.setTextColor(selectedRowColor);
                    options.setColorFilter(selectedRowColor);
                    subheading.setTextColor(noteColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.egrapeJriqo));

                    // parseInt runs before the marked test, so the mark column must always hold an
                    // integer.
                    int mark = Integer.parseInt(marked);
                    if (!marked.equals("0")) {
                        // appConfig maps the mark index to a color name and then to a color.
                        view.setBackgroundColor(appConfig.resolveColor(context, appConfig.getMarkColor(mark)));
                        // In night mode, marked rows use fixed colors for the number, subheading
                        // and icons.
                        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                            subheading.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                            shareButton.setColorFilter(context.getResources().getColor(R.color.obresSide));
                            options.setColorFilter(context.getResources().getColor(R.color.zfgxzoUat));
                            numberView.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                        }
                    } else {
                        // Outside the daily case, an unmarked row for the target verse gets its
                        // own highlight background.
                        view.setBackgroundColor((verseNumberInt == verseNumber) ? getResources()
                                .getColor(R.color.qnazejGst) : rowColor);
                    }
                }

                if (italicFlag.equals("1")) {
                    verse.setTypeface(null, Typeface.ITALIC);
                } else {
                    verse.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers are hidden only when both the creation flag and the live flag are off.
                // The number view then narrows to 10 dp and becomes invisible.
                if (!showNumbers && !withNumbers) {
                    numberView.setWidth(appConfig.dpToPx(context, 10.0f));
                    numberView.setVisibility(View.INVISIBLE);
                }

                // Tapping a note reopens the editor for this row's id.
                note.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        NoteEditor.instance.open(VersesActivity.this, notenum, 0);
                        notesOpened = true;
                    }
                });

                options.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The options icon opens the context menu for the row.
                        VersesActivity.this.openContextMenu(v);
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Shares the raw verse text captured before HTML parsing, in the "FB"
                        // style, with a link to the app's store page.
                        String shareText = appConfig.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber),
                                String.valueOf(verseNumberInt), vertext);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareDialog shareDialog = new ShareDialog(VersesActivity.this);
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        shareDialog.show(content);
                    }
                });

                return view;
            }
        };
    }

    /**
     * A Handler holding the activity through a WeakReference, so queued runnables do not keep a
     * finished activity reachable through the handler. It adds no message handling of its own and
     * is used only for postDelayed and removeCallbacks.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<VersesActivity> activityRef;

        public ActivityHandler(VersesActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
}
