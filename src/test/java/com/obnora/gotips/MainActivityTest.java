package com.obnora.gotips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obnora.gotips.fragment.FreeFragment;
import com.obnora.gotips.fragment.PaidFragment;
import com.obnora.gotips.fragment.ResultsFragment;
import com.obnora.gotips.fragment.StoreFragment;
import com.obnora.gotips.fragment.VipFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void startsOnFreeTipsAndTheBarReachesEachScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof FreeFragment);
        ListView list = activity.findViewById(R.id.liste);
        TestBackend.await(() -> list.getAdapter().getCount() == 3);

        int[] buttons = {R.id.navPaid, R.id.navResults, R.id.navVip, R.id.navStore, R.id.navFree};
        Class<?>[] screens = {PaidFragment.class, ResultsFragment.class, VipFragment.class, StoreFragment.class, FreeFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shown(activity).getClass());
        }
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
