/*
 * Screen holding three stored preferences: allow-move, debug logging and card order, all read and
 * written through PrefsUtil. Each control is first set from the stored value and then given a
 * listener that writes every change back immediately. The debug-log switch also updates LogUtil
 * directly. The back text view finishes the activity.
 */
package com.pelratro.ddzzs.ui.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.LogUtil;
import com.pelratro.ddzzs.common.util.PrefsUtil;

public class MoreSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        findViewById(R.id.backTv).setOnClickListener(v -> {
            finish();
        });
        SwitchCompat allowedMoveSwitch = findViewById(R.id.allow_move_switch);
        boolean allowMove = PrefsUtil.getAllowMove(this);
        // The stored value is set before the listener is attached, so restoring the state does not
        // trigger a write.
        allowedMoveSwitch.setChecked(allowMove);
        allowedMoveSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PrefsUtil.setAllowMove(MoreSettingActivity.this, isChecked));

        SwitchCompat debugLogSwitch = findViewById(R.id.debug_log_switch);
        boolean debugLogEnabled = PrefsUtil.isDebugLogEnabled(this);
        debugLogSwitch.setChecked(debugLogEnabled);
        debugLogSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtil.setDebugLogEnabled(MoreSettingActivity.this, isChecked);
            // LogUtil is updated together with the stored flag, so the change takes effect in the
            // running process right away.
            LogUtil.setDebugLogEnabled(isChecked);
        });

        RadioGroup radioGroup = findViewById(R.id.card_order_group);
        boolean descending = PrefsUtil.isCardOrderDescending(this);
        // The saved order is restored before the listener exists, so this check() call does not
        // write anything back.
        if(descending){
            radioGroup.check(R.id.radio_order_desc);
        } else {
            radioGroup.check(R.id.radio_order_asc);
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than radio_order_desc stores false, meaning ascending. That
            // includes radio_order_asc and the -1 reported when the group is cleared.
            boolean isDesc = checkedId == R.id.radio_order_desc;
            PrefsUtil.setCardOrderDescending(MoreSettingActivity.this, isDesc);
        });
    }
}
