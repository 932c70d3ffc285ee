/*
 * Starts MainAct again and again under Robolectric and checks, through the MD_LITE_RATER
 * preferences, when the rate dialog appears and what each of its three buttons leaves behind. The
 * preferences survive every start() within a test, so LAUNCHES_DM accumulates, and each step of
 * the first test depends on the state the step before it left. fiveDaysPass back-dates
 * LAST_PROMPT_DM, so after it only the launch count and DISABLED_DM decide whether the next start
 * prompts.
 */
package com.garviren.dictadomusical_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 9: the rate prompt on MainAct's start, and its three buttons. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    /**
     * Six days in milliseconds, so the back-dated prompt time lies more than five days in the
     * past.
     */
    private static final long SIX_DAYS = 6L * 24 * 3600 * 1000;
    private MainAct main;

    /**
     * The rater's own preferences file: the test reads LAUNCHES_DM and DISABLED_DM from it and
     * writes all three keys to force each case.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MD_LITE_RATER", Context.MODE_PRIVATE);
    }

    /** Starts MainAct and returns the rate dialog it shows, or null. */
    private Dialog start() {
        // Each call builds a new activity and counts as one more launch in LAUNCHES_DM, as the
        // first loop asserts.
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Attaches any dialog fragment committed during setup before the fragment list is read;
        // the first fragment is taken to be the rate dialog.
        main.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().getFragments().isEmpty() ? null
                : ((DialogFragment) main.getFragmentManager().getFragments().get(0)).getDialog();
    }

    /**
     * commit() writes synchronously, so the very next start reads the back-dated time.
     */
    private static void fiveDaysPass() {
        prefs().edit().putLong("LAST_PROMPT_DM", System.currentTimeMillis() - SIX_DAYS).commit();
    }

    @Test
    public void promptShowsWhenDueAndEachButtonDoesWhatItSays() {
        // Six launches in a row never prompt, and each raises the counter by one, from 1 to 6.
        for (int launch = 1; launch <= 6; launch++) {
            assertNull("launch " + launch, start());
            assertEquals(launch, prefs().getInt("LAUNCHES_DM", 0));
        }
        fiveDaysPass();
        // The seventh start, with the time back-dated, shows an untitled dialog and resets the
        // counter to 0.
        Dialog dialog = start();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(0, prefs().getInt("LAUNCHES_DM", -1));

        dialog.findViewById(R.id.btn_rate_later).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // After the later button the counter starts again from 0, so six more launches stay quiet.
        for (int launch = 1; launch <= 6; launch++) {
            assertNull(start());
        }
        fiveDaysPass();
        dialog = start();
        dialog.findViewById(R.id.btn_rate_now).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garviren.dictadomusical_lite", store.getDataString());

        // Nine launches with an old prompt time would otherwise prompt, so a null here shows that
        // rating turned the prompt off.
        prefs().edit().putInt("LAUNCHES_DM", 9).commit();
        fiveDaysPass();
        assertNull("never again after rating", start());

        // Clearing DISABLED_DM brings the prompt back so the never button can be checked the same
        // way.
        prefs().edit().putBoolean("DISABLED_DM", false).commit();
        fiveDaysPass();
        start().findViewById(R.id.btn_rate_never).performClick();
        prefs().edit().putInt("LAUNCHES_DM", 9).commit();
        fiveDaysPass();
        assertNull("never after never", start());
    }

    @Test
    public void rateNowWithNoStoreToOpenClosesTheDialog() {
        // Nine launches plus the back-dated time make the very first start of this test prompt.
        prefs().edit().putInt("LAUNCHES_DM", 9).commit();
        fiveDaysPass();
        Dialog dialog = start();
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // market intent has nothing to open; the dialog must still close and the prompt be
        // disabled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.btn_rate_now).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("DISABLED_DM", false));
    }
}
