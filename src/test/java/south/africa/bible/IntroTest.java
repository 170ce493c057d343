/*
 * Robolectric tests that take the app from its launcher activity to the intro screen. They walk
 * the intro's pages with its single Next/Finish button and check each page's title, the
 * permissions it requests, the settings screens it starts and the preferences it saves. Each test
 * sets permission grants, the overlay flag, the manufacturer or preferences before calling
 * launchIntro, so the intro built next reflects them. The launchIntro, page, title, next and
 * pageTitles helpers build on one another, and most tests start from launchIntro.
 */
package south.africa.bible;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.bible.store.AppConfig;
import app.intro.permissions.PermissionPageFragment;
import south.africa.bible.siriodistri.SavioJehoia;
import south.africa.bible.siriodistri.SecretsThoug;

/** The intro on the first launch, its pages and the actions they hand on. */
public class IntroTest extends AppTest {

    /** Runs the launcher on this install; the screen it hands on to must be the intro. */
    private SavioJehoia launchIntro() throws Exception {
        // Empties the queue of started activities, so an intent left over from an earlier launch
        // in the same test is not read as this launch's screen.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must name SecretsThoug, so the test goes through the real
        // entry point and does not skip it.
        assertEquals(SecretsThoug.class.getName(), launch.getComponent().getClassName());
        // setup() takes the launcher through create, start and resume, which kicks off its
        // background work.
        Robolectric.buildActivity(SecretsThoug.class, launch).setup();
        Intent next = null;
        // The database is copied on a background thread: wait in real time too.
        for (int i = 0; i < 500 && next == null; i++) {
            // There is no sleep on the first pass, then 20 ms per pass, so 500 passes cap the
            // sleeping at about ten seconds plus the idle time.
            Thread.sleep(i == 0 ? 0 : 20);
            idle(100);
            next = StartApp.nextScreen(app);
        }
        // A null here means the loop used up all its passes without the launcher handing on.
        assertNotNull("the launcher opened no screen", next);
        assertEquals(SavioJehoia.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SavioJehoia.class, next).setup().get();
    }

    /** The page in front: the one the pager marked visible. */
    private static PermissionPageFragment page(SavioJehoia intro) {
        // The pager can keep neighbouring pages attached, so only the fragment with the visible
        // hint set is taken; any other visible fragment type would fail the cast.
        for (Fragment fragment : intro.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) return (PermissionPageFragment) fragment;
        }
        throw new AssertionError("no visible page");
    }

    private static String title(SavioJehoia intro) {
        // requireView throws if the page has no view yet, which fails the test rather than
        // returning a stale title.
        return ((TextView) page(intro).requireView().findViewById(R.id.slide_title)).getText().toString();
    }

    private static void next(SavioJehoia intro) {
        // The same button reads Next on every page but the last; idle runs the posted work so the
        // next page has settled before it is read.
        intro.findViewById(R.id.button).performClick();
        idle();
    }

    /** Walks the pages with "Next" until the button reads "Finish"; returns the titles seen. */
    private static List<String> pageTitles(SavioJehoia intro) {
        Button button = intro.findViewById(R.id.button);
        List<String> titles = new ArrayList<>();
        titles.add(title(intro));
        // The list includes the page that shows Finish. With seven pages that is Welcome plus six
        // clicks. The cap of 10 titles stops the loop if the button never reads Finish.
        while (!"Finish".contentEquals(button.getText()) && titles.size() < 10) {
            next(intro);
            titles.add(title(intro));
        }
        return titles;
    }

    private int pending() {
        // Holds the string resource id of the page whose action is waiting; the tests expect 0
        // while none is waiting.
        return ((AppState) app).getPendingPermissionAction();
    }

    private SharedPreferences prefs() {
        // These are the preferences the app itself reads, so values written here reach the next
        // launch.
        return AppConfig.INSTANCE.getPreferences(app);
    }

    @Test
    public void firstLaunchShowsTheIntroWhoseFinishOpensHomeCountingALaunch() throws Exception {
        SavioJehoia intro = launchIntro();
        Button button = intro.findViewById(R.id.button);
        assertEquals("Welcome", title(intro));
        assertEquals("Next", button.getText().toString());
        // The welcome page has no action button.
        assertEquals(View.GONE, page(intro).requireView().findViewById(R.id.slide_action).getVisibility());

        List<String> titles = pageTitles(intro);
        // There is one tab per page, so the count of titles walked must equal the tab count.
        assertEquals(titles.size(), ((TabLayout) intro.findViewById(R.id.tabs)).getTabCount());
        assertEquals("All set", titles.get(titles.size() - 1));
        assertEquals("Finish", button.getText().toString());

        button.performClick();
        idle();
        Intent home = StartApp.nextScreen(app);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The gavzIduet extra carries "IntroActivity" to the home screen.
        assertEquals("IntroActivity", home.getStringExtra("gavzIduet"));
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        idle(200);
        // numRun starts at 0 on a fresh install and is 1 once the home screen has been set up and
        // has idled.
        assertEquals(1, prefs().getInt("numRun", 0));
    }

    @Test
    public void eachMissingPermissionAndVendorStepGetsItsPage() throws Exception {
        // A fresh install holds no location, phone state nor overlay permission.
        assertEquals(asList("Welcome", "Location", "Phone state", "Show over other apps", "All set"),
                pageTitles(launchIntro()));

        // The manufacturer adds vendor pages: one for Huawei and two for Xiaomi. Each launchIntro
        // builds a new intro from the current settings.
        ShadowBuild.setManufacturer("Huawei");
        assertEquals(asList("Welcome", "Location", "Phone state", "Show over other apps", "Autostart",
                "All set"), pageTitles(launchIntro()));

        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals(asList("Welcome", "Location", "Phone state", "Show over other apps", "Autostart",
                "Start in background", "All set"), pageTitles(launchIntro()));
    }

    @Test
    public void grantedPermissionsDoneStepsAndModesOffLeaveOnlyStartAndFinish() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowBuild.setManufacturer("Xiaomi");
        // A value of 1 in these keys marks the vendor steps as done, so their pages are left out.
        prefs().edit().putInt("chinesePermission", 1).putInt("xiaomiPermission", 1).commit();
        assertEquals(asList("Welcome", "All set"), pageTitles(launchIntro()));

        // Missing again, but the "find" and "state" modes are off.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(false);
        // With "find" and "state" at 0, the missing permissions and the overlay still produce no
        // pages.
        prefs().edit().putInt("find", 0).putInt("state", 0).commit();
        assertEquals(asList("Welcome", "All set"), pageTitles(launchIntro()));
    }

    @Test
    public void eachPageLeavesItsActionForTheNextPageToRun() throws Exception {
        SavioJehoia intro = launchIntro();
        ShadowActivity shadow = shadowOf(intro);
        // Nothing is pending while the welcome page is in front.
        assertEquals(0, pending());

        next(intro);
        assertEquals("Location", title(intro));
        // Showing a page stores its own title id as the pending action, and the action runs only
        // when the following page appears.
        assertEquals(R.string.intro_title_setup, pending());
        next(intro);
        assertEquals("Phone state", title(intro));
        assertEquals(R.string.intro_title_phone_state, pending());
        // The page after the location page asks for it.
        assertEquals(asList(Manifest.permission.ACCESS_COARSE_LOCATION),
                asList(shadow.getLastRequestedPermission().requestedPermissions));

        // The page after the phone state page asks for it.
        next(intro);
        assertEquals("Show over other apps", title(intro));
        assertEquals(asList(Manifest.permission.READ_PHONE_STATE),
                asList(shadow.getLastRequestedPermission().requestedPermissions));
        assertEquals(R.string.intro_title_overlay, pending());
        // While the overlay page is in front, its settings screen must not have been started yet;
        // the loop also drains the queue for the check below.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(started.getAction()));
        }

        // The finish page opens the overlay settings the overlay page left pending.
        next(intro);
        assertEquals("All set", title(intro));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent names this package as a package: URI.
        assertEquals("package:south.africa.bible", settings.getDataString());

        // A page swiped back to runs no action again.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        ((ViewPager) intro.findViewById(R.id.qjvasdBetwee)).setCurrentItem(3);
        idle();
        assertEquals("Show over other apps", title(intro));
        // The same request object means no new permission request was made.
        assertSame(asked, shadow.getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTapAsksAtOnceAndWhatIsHeldIsNotAskedAgain() throws Exception {
        SavioJehoia intro = launchIntro();
        next(intro);
        next(intro);
        assertEquals("Phone state", title(intro));
        // A tap on the action button asks at once instead of waiting for the next page.
        page(intro).requireView().findViewById(R.id.slide_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.READ_PHONE_STATE), asList(request.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The result is fed back by hand, since the shadow does not deliver it.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        next(intro);
        assertEquals("Show over other apps", title(intro));
        // The phone state page's pending request is skipped because the permission is now held.
        assertSame(request, shadowOf(intro).getLastRequestedPermission());

        // The overlay image opens its settings; coming back without it says so.
        page(intro).requireView().findViewById(R.id.slide_image).performClick();
        // It is started for a result, so the intro receives the answer below.
        Intent settings = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Drains the application's queue so the final null check sees only later starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Coming back cancelled while the overlay is still not allowed produces the toast.
        shadowOf(intro).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Permission not granted. Some features may not work.", ShadowToast.getTextOfLatestToast());

        // Granted meanwhile: the finish page opens nothing.
        ShadowSettings.setCanDrawOverlays(true);
        // Now that drawing over apps is allowed, the overlay page's pending action starts nothing.
        next(intro);
        assertEquals("All set", title(intro));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theLocationPagesAllowAsksForLocationAndADenialSaysSo() throws Exception {
        SavioJehoia intro = launchIntro();
        next(intro);
        assertEquals("Location", title(intro));
        page(intro).requireView().findViewById(R.id.slide_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.ACCESS_COARSE_LOCATION), asList(request.requestedPermissions));

        // A denial fed back for the location request produces the same toast as a cancelled
        // overlay.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Permission not granted. Some features may not work.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVendorPagesOpenTheirScreensAndTheIntroRemembers() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        // Registers the first autostart intent's component so it resolves and the page can start
        // it.
        ComponentName autostart = AppConfig.INSTANCE.autostartIntents[0].getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        SavioJehoia intro = launchIntro();
        List<String> titles = pageTitles(intro);
        assertEquals("All set", titles.get(titles.size() - 1));

        Set<String> opened = new HashSet<>();
        // Collects the class names of every explicit intent started while walking the pages.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) opened.add(started.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(asList(autostart.getClassName(),
                "com.miui.permcenter.permissions.PermissionsEditorActivity")), opened);
        // Both flags are now 1, the same values that remove these pages in the test above.
        assertEquals(1, prefs().getInt("chinesePermission", 0));
        assertEquals(1, prefs().getInt("xiaomiPermission", 0));

        // The next launch leaves both steps out.
        titles = pageTitles(launchIntro());
        assertFalse(titles.contains("Autostart"));
        assertFalse(titles.contains("Start in background"));
    }

    @Test
    public void theFinishPageNeverActionAsksBeforeSaving() throws Exception {
        SavioJehoia intro = launchIntro();
        pageTitles(intro);
        TextView never = page(intro).requireView().findViewById(R.id.slide_action);
        assertEquals("Never ask for permissions", never.getText().toString());

        never.performClick();
        // The tap shows a confirmation dialog first. The negative button leaves the key absent,
        // and only the positive button saves true.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No permissions", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs().contains("neverPermissions"));

        never.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("neverPermissions", false));
    }
}
