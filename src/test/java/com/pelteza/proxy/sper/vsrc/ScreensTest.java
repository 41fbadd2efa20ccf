/*
 * Tests each secondary screen on its own. A test sets the static state it needs, such as
 * StartActivity.country, then opens the activity directly and clicks its views. It then checks
 * three things: which activity intents were recorded, whether the source activity is finishing,
 * and what the views show. The helpers drain Robolectric's record of started activities, so each
 * check sees only the starts caused since the previous drain. AppRun.reset in @After returns the
 * statics for the next test.
 */
package com.pelteza.proxy.sper.vsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The screens around the main one, through their own buttons: welcome overlay, main screen,
 * country list, connected screen, settings, rate, about and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        AppRun.reset();
    }

    // ---- helpers

    private static <T extends Activity> T open(Class<T> type) {
        // setup runs the activity through to resumed, and idle(0) then runs what it posted, so
        // views are final before any check.
        T activity = Robolectric.buildActivity(type).setup().get();
        AppRun.idle(0);
        return activity;
    }

    /** Every activity started since the last call, oldest first. */
    private static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent i;
        // Robolectric hands back recorded intents newest first and removes each one as it goes.
        // Looping until null empties the record, so the next call starts clean.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.add(i);
        }
        // Reversed so that index 0 is the first start. In the rate test, for example, this puts
        // the store page before the return to StartActivity.
        Collections.reverse(out);
        return out;
    }

    private static String target(Intent intent) {
        // Implicit intents, such as the store link, carry no component, so null is returned for
        // them instead of throwing.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    private static void assertOpens(Class<?> type, Activity from) {
        List<Intent> s = started();
        // Exactly one start is allowed. A screen that opened two activities, or none, fails here
        // even if the target matches.
        assertEquals(1, s.size());
        assertEquals(type.getName(), target(s.get(0)));
        // Leaving a screen must also finish it, so that the back stack does not fill with copies.
        assertTrue(from.isFinishing());
    }

    private static void assertStorePage(Intent intent) {
        // The store link must be a view intent for this app's own details page, pinned by package
        // to the store app so that no chooser appears.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.pelteza.proxy.sper.vsrc", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    private static int resId(ImageView view) {
        // Robolectric records which resource a drawable was inflated from, so a flag or star image
        // can be compared directly with an R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Click handlers may post work, which idle(0) runs before the caller checks anything.
        AppRun.idle(0);
    }

    // ---- welcome overlay

    @Test
    public void welcomeStoreLinkAndAcceptedChoiceSkipsOverlayOnLaterRun() throws Exception {
        LauncherActivity first = open(LauncherActivity.class);
        // After the simulated 9 s splash the welcome overlay is showing.
        AppRun.idle(9);
        click(first, R.id.wl_txt);
        List<Intent> s = started();
        assertEquals(1, s.size());
        assertStorePage(s.get(0));
        // The store link leaves the overlay open, so the user can still accept.
        assertFalse(first.isFinishing());

        click(first, R.id.wl_acc);
        // Drains the start caused by accepting so that the later run's check sees only its own
        // starts.
        started();

        LauncherActivity later = open(LauncherActivity.class);
        // On a later run the overlay is not offered again. At 8 s nothing has started yet, and at
        // 9 s StartActivity opens with the overlay gone. This pins the skip to the same 9 s point
        // as the first run.
        AppRun.idle(8);
        assertTrue(started().isEmpty());
        AppRun.idle(1);
        assertEquals(View.GONE, later.findViewById(R.id.walbg).getVisibility());
        assertOpens(StartActivity.class, later);
    }

    // ---- main screen and its buttons

    @Test
    public void mainScreenShowsCurrentCountryAndOpensListAndSettings() {
        StartActivity.country = "kr";
        StartActivity start = open(StartActivity.class);
        // The country code "kr" maps to both the display name and a flag drawable of the same
        // name.
        assertEquals("South Korea", text(start, R.id.m_node_txt));
        assertEquals(R.drawable.kr, resId(start.findViewById(R.id.m_node_img)));

        click(start, R.id.m_nodebtn);
        // started() drains after each click, so the settings check below sees only the settings
        // button's start.
        assertEquals(ListActivity.class.getName(), target(started().get(0)));
        click(start, R.id.main_sysbtn);
        assertEquals(SysActivity.class.getName(), target(started().get(0)));
    }

    // ---- country list

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. The test
        // therefore needs all 8 rows on screen, or this line throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertMarked(RecyclerView list, int marked) {
        for (int i = 0; i < 8; i++) {
            View mark = row(list, i).findViewById(R.id.node_mark);
            // Only the current row shows its mark. The other rows must be INVISIBLE rather than
            // GONE, so the row layouts keep their size.
            assertEquals("row " + i, i == marked ? View.VISIBLE : View.INVISIBLE, mark.getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "h1000dp") // all 8 rows laid out, whatever the ad frame takes
    public void countryListTapMakesOnlyThatRowCurrentAndBackShowsIt() throws Exception {
        StartActivity.country = "br";
        ListActivity list = open(ListActivity.class);
        RecyclerView rows = list.findViewById(R.id.nodelist);
        assertEquals(8, rows.getAdapter().getItemCount());
        // The list order is fixed. Index 4 is South Korea and index 6 is Brazil, which the mark
        // checks below rely on.
        String[] names = {"United State", "United Kingdom", "Germany", "Australia",
                "South Korea", "Japan", "Brazil", "Singapore"};
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i], ((TextView) row(rows, i).findViewById(R.id.node_name)).getText().toString());
        }
        assertEquals(R.drawable.kr, resId(row(rows, 4).findViewById(R.id.node_flag)));
        // The mark starts on row 6 because StartActivity.country was set to "br" before the list
        // opened.
        assertMarked(rows, 6);

        row(rows, 4).performClick();
        // One simulated second is allowed for the tap's effect before the marks are checked.
        AppRun.idle(1);
        assertMarked(rows, 4);
        // The tap writes the chosen code into the shared static, which is how StartActivity learns
        // the new country.
        assertEquals("kr", StartActivity.country);

        click(list, R.id.backbtn);
        assertTrue(list.isFinishing());
        // The back button both finishes the list and starts StartActivity, which must now show the
        // new choice.
        StartActivity start = AppRun.follow();
        assertEquals("South Korea", text(start, R.id.m_node_txt));
        assertEquals(R.drawable.kr, resId(start.findViewById(R.id.m_node_img)));
    }

    @Test
    public void countryListBackKeyReturnsToMain() {
        ListActivity list = open(ListActivity.class);
        // The system back key must behave like the on-screen back button.
        list.onBackPressed();
        assertOpens(StartActivity.class, list);
    }

    // ---- connected screen: country, back, servers

    @Test
    public void connectedScreenShowsCountryAndLeadsBackOrToList() {
        StartActivity.country = "br";
        ConedActivity coned = open(ConedActivity.class);
        // ConedActivity reads the same static country as the main screen, so "br" shows Brazil and
        // its flag.
        assertEquals("Brazil", text(coned, R.id.coned_cytxt));
        assertEquals(R.drawable.br, resId(coned.findViewById(R.id.coned_cyimg)));
        click(coned, R.id.backbtn);
        assertOpens(StartActivity.class, coned);

        // The previous instance is finishing, so a new one is opened to test the second button.
        coned = open(ConedActivity.class);
        click(coned, R.id.con_serbtn);
        assertOpens(ListActivity.class, coned);
    }

    // ---- settings

    @Test
    public void settingsMenuOpensRateStoreAboutAndBackReturns() {
        SysActivity sys = open(SysActivity.class);
        click(sys, R.id.menu_t2);
        List<Intent> s = started();
        assertEquals(1, s.size());
        assertStorePage(s.get(0));
        // As on the welcome overlay, the store link leaves the settings screen open.
        assertFalse(sys.isFinishing());

        click(sys, R.id.menu_t1);
        assertOpens(RateActivity.class, sys);

        // Each navigation finishes the settings screen, so every case starts from a freshly opened
        // one.
        sys = open(SysActivity.class);
        click(sys, R.id.menu_t3);
        assertOpens(AboutActivity.class, sys);

        sys = open(SysActivity.class);
        click(sys, R.id.backbtn);
        assertOpens(StartActivity.class, sys);

        sys = open(SysActivity.class);
        sys.onBackPressed();
        assertOpens(StartActivity.class, sys);
    }

    // ---- rate

    @Test
    public void rateStarsRedrawUpAndDown() {
        RateActivity rate = open(RateActivity.class);
        int[] stars = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
        // Levels are visited out of order so that the stars are checked both filling up and
        // clearing. For level 4, for example, stars 1 to 4 must show rate_star0 and star 5 must
        // show rate_star1.
        for (int level : new int[]{5, 1, 4, 2, 3}) {
            click(rate, stars[level - 1]);
            for (int i = 0; i < 5; i++) {
                int want = i < level ? R.drawable.rate_star0 : R.drawable.rate_star1;
                assertEquals("level " + level + " star " + (i + 1), want, resId(rate.findViewById(stars[i])));
            }
        }
    }

    @Test
    public void rateSureSendsOnlyFourOrMoreStarsToStoreThenReturns() {
        RateActivity rate = open(RateActivity.class);
        click(rate, R.id.star_4);
        click(rate, R.id.rate_sure);
        List<Intent> s = started();
        // Four stars produce two starts in this order: the store page first, then the return to
        // StartActivity.
        assertEquals(2, s.size());
        assertStorePage(s.get(0));
        assertEquals(StartActivity.class.getName(), target(s.get(1)));
        assertTrue(rate.isFinishing());

        rate = open(RateActivity.class);
        click(rate, R.id.star_3);
        click(rate, R.id.rate_sure);
        // With three stars the store is skipped, and only the return to StartActivity is recorded.
        assertOpens(StartActivity.class, rate);
    }

    // ---- about

    @Test
    public void aboutBackButtonAndBackKeyReturnToMain() {
        AboutActivity about = open(AboutActivity.class);
        click(about, R.id.backbtn);
        // The back button and the back key must each finish the about screen and open
        // StartActivity.
        assertOpens(StartActivity.class, about);

        about = open(AboutActivity.class);
        about.onBackPressed();
        assertOpens(StartActivity.class, about);
    }

    // ---- resume screen

    @Test
    public void resumePanelAppearsAfterTwoSecondsAndLeadsBack() {
        ResumeActivity resume = open(ResumeActivity.class);
        View panel = resume.findViewById(R.id.lh_bk);
        resume.onBackPressed();
        // One second in, a back press has started nothing, has not finished the screen, and has
        // not brought up the panel.
        AppRun.idle(1);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(started().isEmpty());
        assertFalse(resume.isFinishing());
        AppRun.idle(1);
        // At two seconds after opening, the panel shows.
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(resume, R.id.bk_ac_btn);
        // The button hides the panel before leaving, then starts StartActivity and finishes the
        // resume screen.
        assertEquals(View.GONE, panel.getVisibility());
        assertOpens(StartActivity.class, resume);
    }
}
