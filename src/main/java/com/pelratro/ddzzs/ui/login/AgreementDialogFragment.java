/*
 * Shows the agreement dialog from dialog_agreement; its two buttons are the only way out, and only
 * agreeing records that the first launch has passed.
 */
package com.pelratro.ddzzs.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.PrefsUtil;

/**
 * 首次启动的用户协议弹窗. Agreeing clears the first-launch flag; declining closes the activity, so
 * the app is left.
 */
public class AgreementDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two buttons close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_agreement, container, false);
        view.findViewById(R.id.btn_agree).setOnClickListener(v -> {
            // Stores false so that the first-launch check no longer holds after the user agrees.
            PrefsUtil.setFirstLaunch(requireContext(), false);
            dismiss();
        });
        view.findViewById(R.id.btn_disagree).setOnClickListener(v -> {
            // Dismisses first, then finishes the host activity.
            dismiss();
            requireActivity().finish();
        });
        return view;
    }
}
