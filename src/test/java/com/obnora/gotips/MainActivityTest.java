package com.obnora.gotips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obnora.gotips.fragment.FreeFragment;
import com.obnora.gotips.fragment.PaidFragment;
import com.obnora.gotips.fragment.ResultsFragment;
import com.obnora.gotips.fragment.StoreFragment;
import com.obnora.gotips.fragment.VipFragment;
import com.obnora.gotips.preferences.AppKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnFreeTipsAndTheBarReachesEachScreen() throws Exception {
        MainActivity activity = launch();
        assertEquals(FreeFragment.class, shown(activity).getClass());

        int[] buttons = {R.id.navPaid, R.id.navResults, R.id.navVip, R.id.navStore, R.id.navFree};
        Class<?>[] screens = {PaidFragment.class, ResultsFragment.class, VipFragment.class, StoreFragment.class, FreeFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            show(activity, buttons[i]);
            assertEquals(screens[i], shown(activity).getClass());
        }
    }

    @Test
    public void signedSessionIsRefreshedOnStartOrClearedWhenRefused() throws Exception {
        signIn("vip@example.com", "vip-code", "");
        launch();
        await(() -> session().getStrings(AppKey.userLoggedId).equals("13"));
        assertEquals("0", session().getStrings(AppKey.userCredit));
        assertEquals(true, session().getBooleans(AppKey.userPremium));

        signIn("vip@example.com", "wrong-code", "13");
        launch();
        await(() -> !session().getSigned());
        assertEquals("", session().getStrings(AppKey.userLoggedEmail));
        assertEquals("Please sign in again", ShadowToast.getTextOfLatestToast());
        assertFalse(session().getBooleans(AppKey.userPremium));
    }
}
