package com.obnora.gotips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.obnora.gotips.fragment.StoreFragment;
import com.obnora.gotips.preferences.AppKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class TipListsTest extends AppTestBase {

    static View row(MainActivity activity, int position) {
        return ((ListView) activity.findViewById(R.id.liste)).getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.status_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void freeTipsShowEachMatchWithItsStatus() throws Exception {
        MainActivity activity = launch();
        View won = row(activity, 0);
        assertEquals("12.12.2026", text(won, R.id.tarih));
        assertEquals("Galatasaray - Fenerbahce", text(won, R.id.takimlar));
        assertEquals("1.85", text(won, R.id.oran));
        assertEquals("Home win", text(won, R.id.tahmin));
        assertEquals("Turkish Super League", text(won, R.id.ligtipi));
        assertEquals(R.drawable.wins, icon(won));
        assertEquals(R.drawable.lose, icon(row(activity, 1)));
        assertEquals(R.drawable.waiting, icon(row(activity, 2)));
    }

    @Test
    @Config(qualifiers = "tr")
    public void turkishDeviceReadsThePlainFields() throws Exception {
        View row = row(launch(), 0);
        assertEquals("Galatasaray - Fenerbahçe", text(row, R.id.takimlar));
        assertEquals("MS 1", text(row, R.id.tahmin));
        assertEquals("Süper Lig", text(row, R.id.ligtipi));
    }

    @Test
    public void badAnswerAndNoAnswerShowTheirToasts() throws Exception {
        stopBackend();
        startBackend("src/test/resources/bare.tsv");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));

        stopBackend();
        pullToRefresh(activity);
        await(() -> "Could not reach the server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidTipsLockPricedMatchesOnly() throws Exception {
        MainActivity activity = launch();
        show(activity, R.id.navPaid);
        View locked = row(activity, 0);
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.oranLayout).getVisibility());
        assertEquals("", text(locked, R.id.oran));
        assertEquals("Locked: tap to open for 5 credits", text(locked, R.id.tahmin));
        View free = row(activity, 1);
        assertEquals(View.VISIBLE, free.findViewById(R.id.oranLayout).getVisibility());
        assertEquals("1.70", text(free, R.id.oran));
        assertEquals("Draw", text(free, R.id.tahmin));
    }

    @Test
    public void resultsListFinishedMatches() throws Exception {
        MainActivity activity = launch();
        show(activity, R.id.navResults);
        assertEquals(3, ((ListView) activity.findViewById(R.id.liste)).getAdapter().getCount());
        assertEquals("Inter - Milan", text(row(activity, 2), R.id.takimlar));
        assertEquals(R.drawable.wins, icon(row(activity, 2)));
    }

    @Test
    public void vipListForPremiumPromoThatOpensTheStoreForOthers() throws Exception {
        MainActivity activity = launch();
        show(activity, R.id.navVip);
        activity.findViewById(R.id.vipLayout).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(StoreFragment.class, shown(activity).getClass());

        signIn("vip@example.com", "vip-code", "13");
        session().setUserBoolean(AppKey.userPremium, true);
        activity = launch();
        show(activity, R.id.navVip);
        assertEquals(1, ((ListView) activity.findViewById(R.id.liste)).getAdapter().getCount());
        assertEquals("PSG - Lyon", text(row(activity, 0), R.id.takimlar));
    }

    @Test
    public void vipListRefusedByTheBackendShowsNoMatches() throws Exception {
        session().setUserBoolean(AppKey.userPremium, true);
        MainActivity activity = launch();
        activity.findViewById(R.id.navVip).performClick();
        await(() -> "No matches".equals(ShadowToast.getTextOfLatestToast()));
    }

    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void pullToRefreshEmptiesTheListOnItsOwnQueue() throws Exception {
        signIn("vip@example.com", "vip-code", "13");
        MainActivity activity = launch();
        for (int screen : new int[] {R.id.navFree, R.id.navPaid, R.id.navResults, R.id.navVip}) {
            show(activity, screen);
            long dispatchers = volleyThreads();
            pullToRefresh(activity);
            assertEquals(0, ((ListView) activity.findViewById(R.id.liste)).getCount());
            waitForList(activity);
            assertEquals(dispatchers, volleyThreads());
        }
    }

    @Test
    public void leavingListsBeforeTheirAnswersKeepsTheAppRunning() throws Exception {
        session().setUserBoolean(AppKey.userPremium, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int screen : new int[] {R.id.navPaid, R.id.navResults, R.id.navVip, R.id.navFree}) {
            activity.findViewById(screen).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        waitForList(activity);
        Thread.sleep(500); // an answer delivered to a screen already left would throw while idling
        shadowOf(Looper.getMainLooper()).idle();
    }
}
