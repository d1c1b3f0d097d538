/*
 * Checks that MoreSettingActivity loads its switches and radio buttons from PrefsUtil, writes each
 * change back at once with no save step, and that a second instance shows the saved values. The
 * debug log switch must also update LogUtil's static flag straight away, both when it is turned on
 * and when it is turned off.
 */
package com.pelratro.ddzzs.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.LogUtil;
import com.pelratro.ddzzs.common.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The more-settings screen shows the saved preferences, saves what is switched, and applies the
 * debug log switch to LogUtil at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingActivityTest {

    @Test
    public void switchesShowAndSavePreferences() {
        // On a fresh install the defaults are allow-move off and ascending card order.
        MoreSettingActivity activity = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        SwitchCompat allowMove = activity.findViewById(R.id.allow_move_switch);
        SwitchCompat debugLog = activity.findViewById(R.id.debug_log_switch);
        assertFalse(allowMove.isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_order_asc)).isChecked());

        // Each click is checked against the preferences immediately afterwards, so the activity
        // has to save on every change and not only on exit.
        allowMove.performClick();
        debugLog.performClick();
        activity.findViewById(R.id.radio_order_desc).performClick();

        assertTrue(PrefsUtil.getAllowMove(activity));
        assertTrue(PrefsUtil.isDebugLogEnabled(activity));
        // LogUtil keeps its own flag, which the switch updates at the same time as the preference.
        assertTrue(LogUtil.isDebugLogEnabled());
        assertTrue(PrefsUtil.isCardOrderDescending(activity));

        // A second opening shows what was saved.
        MoreSettingActivity again = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.allow_move_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.debug_log_switch)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio_order_desc)).isChecked());

        // This uses the switch on the first instance, which stays usable after the second one was
        // opened; turning it off clears both the LogUtil flag and the preference.
        debugLog.performClick();
        assertFalse(LogUtil.isDebugLogEnabled());
        assertFalse(PrefsUtil.isDebugLogEnabled(activity));
    }
}
