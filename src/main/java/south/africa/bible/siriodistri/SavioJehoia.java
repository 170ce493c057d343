/*
 * Builds an intro pager whose pages depend on the permission flags passed in the launching intent
 * and on the find and state modes stored in preferences. The chosen page types go in order into a
 * list that IntroPagerAdapter turns into pages. A page-change listener swaps the button label on
 * the last page, and the click handler uses that label to decide whether to leave the activity or
 * advance. onResume turns the stored font size into a font scale.
 */
package south.africa.bible.siriodistri;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import intro.IntroPagerAdapter;
import south.africa.bible.BaseActivity;
import south.africa.bible.R;

public class SavioJehoia extends BaseActivity {
    private Button nextButton;
    /**
     * All three stay 0 when prefs is null, which skips pages 1 to 3 and gives a font scale of 1.0.
     */
    private int fontSize, findMode, stateMode;
    private int pageCount;
    private ViewPager pager;
    private boolean locationPerm, chinesePerm, statePerm, overlayPerm, xiaomiPerm;
    private boolean isChinese = false, isXiaomi = false;
    /**
     * Order is the page order; 0 and 6 are always added, so there are at least two pages.
     */
    private List<Integer> pageTypes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.offeri_write);
        appConfig.setupWindow(context, getWindow());
        if(analytics != null) analytics.logScreen(this, "Intro");

        // Without extras every permission and device flag stays false, so pages 4 and 5 are never
        // added and pages 1 to 3 depend only on the modes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            locationPerm = bundle.getBoolean("Perm_Location");
            statePerm    = bundle.getBoolean("Perm_State");
            overlayPerm  = bundle.getBoolean("Perm_Overlay");
            chinesePerm = bundle.getBoolean("Perm_Chinese");
            xiaomiPerm = bundle.getBoolean("Perm_Xiaomi");
            isChinese    = bundle.getBoolean("Is_Chinese");
            isXiaomi = bundle.getBoolean("Is_Xiaomi");
        }

        if (prefs != null) {
            // Defaults are string resources parsed with Integer.parseInt, so a non-numeric
            // resource would throw NumberFormatException here.
            findMode = prefs.getInt("find", Integer.parseInt(getString(R.string.qwhitewaPlayin)));
            stateMode = prefs.getInt("state", Integer.parseInt(getString(R.string.botnkVcrs)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));
        }

        // page types shown by the intro adapter, first and last always present
        pageTypes.add(0);

        if (!locationPerm && findMode == 1) pageTypes.add(1);

        // Pages 2 and 3 both require stateMode 1, each also needing its own permission to be
        // missing.
        if (!statePerm && stateMode == 1) pageTypes.add(2);

        if (!overlayPerm && stateMode == 1) pageTypes.add(3);

        if(isChinese && !chinesePerm)  pageTypes.add(4);

        if(isXiaomi && !xiaomiPerm) pageTypes.add(5);

        pageTypes.add(6);

        pager = findViewById(R.id.qjvasdBetwee);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(),
                IntroPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, pageTypes);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        pageCount = adapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Exiting needs both the finish label, which only onPageSelected sets, and the
                // last position; on earlier pages the click just advances.
                if (getResources().getString(R.string.ndrivingTrue).contentEquals(nextButton.getText())
                && pager.getCurrentItem() + 1 == pageCount)
                {
                    appConfig.exitActivity(context, "IntroActivity");
                }

                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);

                }


            }

        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // The last index is pageCount - 1, so with pages 0, 1 and 6, position 2 gets the
                // finish label.
                if (position == pageCount - 1) {

                    // last page
                    nextButton.setText(R.string.ndrivingTrue);

                } else {
                    // still pages are left
                    nextButton.setText(R.string.htgxhZion);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The size is appended as decimal digits: 2 gives "1.2f" and 1.2, while 15 gives 1.15,
        // which is smaller; parseFloat accepts the trailing f, but a negative size makes the text
        // unparseable.
        String fontScaleString = "1." + fontSize + "f";
        float fontScale = Float.parseFloat(fontScaleString);
        appConfig.applyFontScale(this, getResources().getConfiguration(), fontScale);
    }
}
