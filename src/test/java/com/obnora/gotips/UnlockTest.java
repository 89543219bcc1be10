package com.obnora.gotips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnora.gotips.preferences.AppKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class UnlockTest extends AppTestBase {

    /** Opens the paid list and taps its locked match (id 4, price 5). */
    static void tapLockedMatch(MainActivity activity) throws Exception {
        show(activity, R.id.navPaid);
        TipListsTest.row(activity, 0).findViewById(R.id.tahminrelative).performClick();
    }

    @Test
    public void unlockShowsTheTipAndChargesThePrice() throws Exception {
        signIn("ayse@example.com", "ayse-code", "11");
        MainActivity activity = launch();
        tapLockedMatch(activity);
        await(() -> session().getStrings(AppKey.userCredit).equals("5"));
        assertEquals("true", session().getStrings(AppKey.userOpenedId + "4"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = TipListsTest.row(activity, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.oranLayout).getVisibility());
        assertEquals("2.40", TipListsTest.text(row, R.id.oran));
        assertEquals("HT/FT 1/1", TipListsTest.text(row, R.id.tahmin));

        pullToRefresh(activity);
        waitForList(activity);
        assertEquals("HT/FT 1/1", TipListsTest.text(TipListsTest.row(activity, 0), R.id.tahmin));
    }

    @Test
    public void notEnoughCreditKeepsTheMatchLocked() throws Exception {
        signIn("mehmet@example.com", "mehmet-code", "12");
        MainActivity activity = launch();
        tapLockedMatch(activity);
        await(() -> "Not enough credit".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Locked: tap to open for 5 credits", TipListsTest.text(TipListsTest.row(activity, 0), R.id.tahmin));
        assertTrue(session().getSigned());
    }

    @Test
    public void refusedOrUnknownUserClearsTheSession() throws Exception {
        String[][] sessions = {{"ayse@example.com", "wrong-code"}, {"nobody@example.com", "ayse-code"}};
        for (String[] user : sessions) {
            ShadowToast.reset();
            MainActivity activity = launch();
            signIn(user[0], user[1], "11");
            tapLockedMatch(activity);
            await(() -> !session().getSigned());
            assertEquals("Please sign in again", ShadowToast.getTextOfLatestToast());
            assertEquals("", session().getStrings(AppKey.userLoggedEmail));
        }
    }

    @Test
    public void creditsScreenFromTheStoreShowsTheCredit() throws Exception {
        signIn("ayse@example.com", "ayse-code", "11");
        MainActivity activity = launch();
        await(() -> session().getStrings(AppKey.userCredit).equals("10"));
        show(activity, R.id.navStore);
        activity.findViewById(R.id.elmas).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreditActivity.class.getName(), intent.getComponent().getClassName());
        CreditActivity credits = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();
        assertEquals("Your credit: 10", ((TextView) credits.findViewById(R.id.creditText)).getText().toString());
    }
}
