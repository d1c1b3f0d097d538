/*
 * Home screen for picking a game and starting or stopping screen monitoring. The game grid uses
 * the adapter held by MainActivity. Tapping a game changes and saves the selection, but only while
 * monitoring is stopped. Start runs a fixed chain of steps: check the overlay permission, load and
 * cache the game's config for this screen size if needed, ask for screen capture, open a session
 * with device details, then start ScreenMonitorService in the foreground and move the app to the
 * background. The started flag in MainViewModel drives the button's label and the stop path.
 */
package com.pelratro.ddzzs.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.common.util.AppUtil;
import com.pelratro.ddzzs.common.util.DeviceUtil;
import com.pelratro.ddzzs.common.util.DisplayMetricsHelper;
import com.pelratro.ddzzs.common.util.ImageUtil;
import com.pelratro.ddzzs.common.util.PlayerRole;
import com.pelratro.ddzzs.common.util.PrefsUtil;
import com.pelratro.ddzzs.common.util.ProgressDialogUtil;
import com.pelratro.ddzzs.databinding.FragmentHomeBinding;
import com.pelratro.ddzzs.ui.activity.MainActivity;
import com.pelratro.ddzzs.ui.activity.WebActivity;
import com.pelratro.ddzzs.ui.game.GameConfig;
import com.pelratro.ddzzs.ui.game.GameConfigFactory;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;
import com.pelratro.ddzzs.ui.game.captureservice.JJAppGameCaptureService;
import com.pelratro.ddzzs.ui.settings.SettingsViewModel;
import com.pelratro.ddzzs.ui.viewmodel.MainViewModel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HomeFragment extends Fragment {

    private static final String TAG = "DDZZS_LOG_TAG";

    /**
     * Ties the screen-capture request to its result; onActivityResult acts only on this code.
     */
    private static final int MEDIA_PROJECTION_REQUEST_CODE = 1001;

    /**
     * Valid only between onCreateView and onDestroyView, and cleared in onDestroyView.
     */
    private FragmentHomeBinding binding;

    private MainViewModel mainViewModel;

    private HomeViewModel homeViewModel;

    private SettingsViewModel settingsViewModel;

    private GameAdapter gameAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view models are scoped to the activity, so the started state, user info and settings
        // data are shared with other screens of the same activity.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        settingsViewModel = new ViewModelProvider(requireActivity()).get(SettingsViewModel.class);
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * 申请截图权限
     */
    private void requirePermission() {
        // 创建截图intent对象
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) requireActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Asks the system for the capture consent screen. The result Intent it returns is later
        // passed to the service as the "data" extra.
        Intent intent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, MEDIA_PROJECTION_REQUEST_CODE);

    }

    /**
     * 处理授权回调
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only when the user granted capture and returned data. A denial or any other
        // request code does nothing.
        if (requestCode == MEDIA_PROJECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The code is read from the adapter when the result arrives, so it matches the game
            // selected when Start was tapped; switching is blocked only while monitoring is
            // started.
            String gameCode = gameAdapter.getSelectedGame().getCode();
            // The session id from a successful response is what the service receives. On failure a
            // toast shows the server message and no service is started.
            homeViewModel.startSession(gameCode, buildDeviceInfo()).observe(getViewLifecycleOwner(), response -> {
                if (response.isSuccess()) {
                    startService(data, response.getData(), gameCode);
                    // Sends the app's task to the background so the game in front can be captured.
                    requireActivity().moveTaskToBack(true);
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void startService(@NonNull Intent data, String sessionId, String gameCode) {
        Intent serviceIntent = new Intent(requireActivity(), ScreenMonitorService.class);
        // Always RESULT_OK, since startService is reached only after that result code was checked.
        serviceIntent.putExtra("code", Activity.RESULT_OK);
        serviceIntent.putExtra("data", data);
        serviceIntent.putExtra("gameCode", gameCode);
        serviceIntent.putExtra("gameMode", "WP");
        serviceIntent.putExtra("sessionId", sessionId);
        // isAdmin is evaluated when the service starts, from the current user info.
        serviceIntent.putExtra("isAdmin", isAdmin());
        // Starting a foreground service requires API 26 or later. The started flag is set right
        // after, which flips the button to "停止".
        requireActivity().startForegroundService(serviceIntent);
        mainViewModel.setStarted(true);
    }


    private void stopService() {
        Intent serviceIntent = new Intent(requireActivity(), ScreenMonitorService.class);
        requireActivity().stopService(serviceIntent);
        // Clearing the flag returns the button to "开始" through the observer in onViewCreated.
        mainViewModel.setStarted(false);
    }

    /**
     * 释放
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    // 检查是否有“显示悬浮窗”权限
    private boolean checkOverlayDisplayPermission() {
        // Needed because monitoring draws over other apps. Start stops at the dialog below until
        // this returns true.
        return Settings.canDrawOverlays(requireContext());
    }

    // 打开“显示悬浮窗”权限设置页面
    private void requestOverlayDisplayPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(true);
        builder.setTitle("需要打开悬浮窗权限");
        builder.setMessage("在系统设置中为本应用打开悬浮窗权限,或允许该应用显示在其他应用上层。");
        builder.setPositiveButton("打开设置", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName()));
            // onActivityResult ignores this request code, so after granting the permission the
            // user must tap Start again.
            startActivityForResult(intent, Activity.RESULT_OK);
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the host is MainActivity; the adapter and its selection come from there, not
        // from this fragment.
        gameAdapter = ((MainActivity) getActivity()).getGameAdapter();
        binding.gameGridview.setAdapter(gameAdapter);
        binding.gameGridview.setOnItemClickListener((parent, v, position, id) -> {
            // While monitoring runs, the selection is frozen, so the game code given to the
            // session and service cannot change underneath it.
            if (Boolean.TRUE.equals(mainViewModel.getStarted().getValue())) {
                Toast.makeText(getContext(), "请先点击停止再进行切换", Toast.LENGTH_SHORT).show(); //游戏过程中，不能切换
                return;
            }
            gameAdapter.setSelected(position);
            // Redraws every row so the bold and colour highlight moves to the new position.
            gameAdapter.notifyDataSetChanged();
            // Saves the chosen code for later reads elsewhere in the app.
            PrefsUtil.setGameCode(requireContext(), gameAdapter.getSelectedGame().getCode());
        });

        binding.startButton.setOnClickListener(v -> {
            // The same button toggles: while started it only stops the service.
            if (Boolean.TRUE.equals(mainViewModel.getStarted().getValue())) {
                stopService();
                return;
            }
            //申请必要权限
            if (!checkOverlayDisplayPermission()) {
                requestOverlayDisplayPermission();
                return;
            }
            String code = gameAdapter.getSelectedGame().getCode();
            // Configs are cached by game code in GameConfigFactory, so the download happens once
            // per code and later starts go straight to the capture request.
            if (GameConfigFactory.getInstance().getByCode(code) == null) {
                ProgressDialogUtil.showLoading(requireContext());
                int width = DisplayMetricsHelper.getScreenWidthPx(requireContext());
                // The height includes the virtual key area. Both sizes are passed to
                // loadGameConfig in height-then-width order.
                int height = DisplayMetricsHelper.getHeightWithVirtualKey(requireContext());
                mainViewModel.loadGameConfig(code, height, width).observe(getViewLifecycleOwner(), response -> {
                    // The loading dialog is closed whether the config load succeeds or fails.
                    ProgressDialogUtil.dismissLoading();
                    if (response.isSuccess()) {
                        // The config is cached before asking for capture, so anything looking it
                        // up by code during the session finds it.
                        GameConfigFactory.getInstance().put(response.getData());
                        requirePermission();
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                requirePermission();
            }
        });

        // Keeps the button label in step with the started flag, whichever path changed it.
        mainViewModel.getStarted().observe(getViewLifecycleOwner(), aBoolean -> binding.startButton.setText(aBoolean ? "停止" : "开始"));
        // The view model can disable Start independently of the started state.
        mainViewModel.getClickableLiveData().observe(getViewLifecycleOwner(), b -> binding.startButton.setEnabled(b));
        binding.referenceTv.setOnClickListener(v -> {
            // Fetches help settings for this app version and opens the helpUrl entry in
            // WebActivity, using a built-in default page when the key is absent.
            settingsViewModel.getStatics(AppUtil.getAppVersionCode(requireContext())).observe(getViewLifecycleOwner(), response -> {
                if (response.isSuccess()) {
                    String url = response.getData().getOrDefault("helpUrl", "https://app.example/help.html");
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    intent.setClass(requireContext(), WebActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }


    private Map<String, String> buildDeviceInfo() {
        // A LinkedHashMap keeps the fields in the order they are put.
        Map<String, String> deviceInfo = new LinkedHashMap<>();
        deviceInfo.put("brand", DeviceUtil.getPhoneBrand());
        deviceInfo.put("model", DeviceUtil.getPhoneModel());
        deviceInfo.put("appVersion", AppUtil.getAppVersionName(requireContext()));
        // Width comes from display metrics while height includes virtual keys, matching the sizes
        // used when the config is loaded.
        deviceInfo.put("screenWidth", requireContext().getResources().getDisplayMetrics().widthPixels + "");
        deviceInfo.put("screenHeight", DisplayMetricsHelper.getHeightWithVirtualKey(requireContext()) + "");
        return deviceInfo;
    }


    private boolean isAdmin() {
        // Compares the configured admin id with the logged-in user's id. A blank config value or
        // no user info gives false.
        String admin = DdzzsApplication.configMap.get("admin");
        if (StringUtils.isEmpty(admin)) {
            return false;
        }
        if (mainViewModel.getUserInfo().getValue() == null) {
            return false;
        }
        return admin.equals(mainViewModel.getUserInfo().getValue().getUserId());
    }

    private void test(Context context) {
        // Loads a bundled drawable by name and runs user-role detection on it with icons refreshed
        // at scale 1.0 and no ScreenMonitorService, then logs the detected role's code.
        Bitmap bitmap = ImageUtil.getBitMap(context, context.getResources().getIdentifier("jjddz_app_test", "drawable", context.getPackageName()));
        GameConfig gameConfig = GameConfigFactory.getInstance().getByCode("JJDDZ_APP");
        gameConfig.refreshIcon(1.0f);
        JJAppGameCaptureService jjAppGameCaptureService = new JJAppGameCaptureService(context, gameConfig, null);

        PlayerRole userRole = jjAppGameCaptureService.getUserRole(bitmap).orElse(null);
        Log.d(TAG, userRole.getCode());
    }
}
