/*
 * Builds the settings screen and wires each control to an action, using two view models taken from
 * the host activity's scope. MainViewModel holds the new-version flag and the started flag of
 * ScreenMonitorService, and it performs logout. SettingsViewModel runs the network calls. Every
 * remote action returns a fresh LiveData that is observed against the view lifecycle, so its
 * callback stops once the view is destroyed. The update path runs from checkUpdate to a confirm
 * dialog, then to download, whose Handler messages drive a progress dialog and finally open the
 * package installer through a FileProvider URI. Logout and account deletion both call stopService
 * first.
 */
package com.pelratro.ddzzs.ui.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.AppUtil;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.UpdateInfo;
import com.pelratro.ddzzs.databinding.FragmentSettingsBinding;
import com.pelratro.ddzzs.ui.activity.MoreSettingActivity;
import com.pelratro.ddzzs.ui.activity.TrainActivity;
import com.pelratro.ddzzs.ui.activity.WebActivity;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;
import com.pelratro.ddzzs.ui.viewmodel.MainViewModel;

import java.io.File;
import java.util.Map;

public class SettingsFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so any callback that touches it must run
     * only while the view exists.
     */
    private FragmentSettingsBinding binding;
    /**
     * Taken from the activity scope, so it outlives this fragment's view and is the same instance
     * anything else gets from that activity.
     */
    MainViewModel mainViewModel;
    private SettingsViewModel settingsViewModel;

    @SuppressLint("SetTextI18n")
    public View onCreateView(@NonNull LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        // Both view models come from the activity's store rather than the fragment's, so a
        // recreated view reattaches to the same flags and the same download state.
        mainViewModel = new ViewModelProvider(requireActivity())
                .get(MainViewModel.class);
        settingsViewModel =
                new ViewModelProvider(requireActivity()).get(SettingsViewModel.class);

        binding = FragmentSettingsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Only an explicit true shows the badge; null and false both hide it.
        mainViewModel.getHasNewVersion().observe(getViewLifecycleOwner(), aBoolean -> {
            if (Boolean.TRUE.equals(aBoolean)) {
                binding.updateBadge.setVisibility(View.VISIBLE);
            }
            else {
                binding.updateBadge.setVisibility(View.GONE);
            }
        });

        // stopService runs before logout and acts only if the started flag is true.
        binding.logoutButton.setOnClickListener(v -> {
            stopService();
            mainViewModel.logout();
        });

        binding.versionTv.setText(String.format("Version%s", AppUtil.getAppVersionName(requireContext())));
        binding.checkUpdateBtn.setOnClickListener(v -> {
            // Clearing the flag hides the badge through the observer above as soon as the user
            // checks by hand, whatever the server then answers.
            mainViewModel.setHasNewVersion(false);

            long versionCode = AppUtil.getAppVersionCode(requireContext());
            // Each click creates and observes a new LiveData, so repeated clicks attach to
            // separate sources, and each fires once when its response arrives.
            settingsViewModel.checkUpdate(versionCode).observe(getViewLifecycleOwner(), response -> {
                if (response.isSuccess()) {
                    UpdateInfo updateInfo = response.getData();
                    // Only an explicit false counts as up to date; a null flag falls through to
                    // the new-version dialog.
                    if(Boolean.FALSE.equals(updateInfo.getHasNewVersion())) {
                        Toast.makeText(requireContext(), "当前版本已是最新", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(String.format("新版本%s", updateInfo.getVersionName()));
                        builder.setMessage(updateInfo.getVersionDesc());
                        builder.setCancelable(true);

                        builder.setNegativeButton("取消", (dialog, which) -> {

                        });

                        builder.setPositiveButton("下载", (dialog, which) -> {
                            // Inflated with a null parent because the dialog takes ownership of
                            // the view through setView.
                            @SuppressLint("InflateParams") final View contentView =
                                    LayoutInflater.from(getContext())
                                            .inflate(R.layout.layout_download, null);
                            TextView percentTv = contentView.findViewById(R.id.percent_tv);
                            TextView sizeTv = contentView.findViewById(R.id.size_tv);
                            ProgressBar progressBar = contentView.findViewById(R.id.download_progress);

                            // The dialog can't be closed by back or an outside touch, so before
                            // completion the only exit is the cancel button. That button sets the
                            // view model's canceled flag, and the write loop stops at its next
                            // chunk.
                            final AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(getContext())
                                    .setTitle("下载中")
                                    .setCancelable(false)
                                    .setNegativeButton("取消",
                                    (dialog1, which1) -> settingsViewModel.cancelDownload())
                                    .setView(contentView);
                            final AlertDialog progressDialog = progressDialogBuilder.create();
                            progressDialog.show();

                            // Kept for the handler, which may run after this fragment is detached.
                            Context context = requireContext();
                            // The APK is saved under the app's internal files directory, so the
                            // FileProvider behind the authority below must cover that directory,
                            // or getUriForFile throws.
                            String savePath = context.getFilesDir().getPath();
                            // For example, version name 2.1 gives ddzzs-2.1.apk, and a later
                            // download of the same version overwrites that file.
                            final String fileName = String.format("ddzzs-%s.apk", updateInfo.getVersionName());
                            settingsViewModel.download(
                                    updateInfo.getDownloadUrl(),
                                    savePath,
                                    fileName,
                                    new Handler(msg -> {
                                        switch (msg.what) {
                                            case 1:
                                                int progress = msg.arg1;
                                                int total = msg.arg2;

                                                // For example, arg1 512000 and arg2 2048000 give 25
                                                // percent and 500KB/2000KB. A zero total gives 0
                                                // instead of dividing by zero.
                                                int percent = total == 0 ? 0 : (int)(progress * 100.0 / total);
                                                percentTv.setText(String.format("%s%%", percent));
                                                sizeTv.setText(String.format("%sKB/%sKB", progress / 1024, total / 1024));
                                                progressBar.setProgress(percent);
                                                break;
                                            case 2:
                                                progressDialog.dismiss();
                                                progressDialogBuilder.create().dismiss();

                                                // 安装应用的意图
                                                File appFile = new File(savePath, fileName);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // The read grant lets the installer open the content
                                                // URI served by this app's provider.
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                // The authority is the package name plus a fixed
                                                // suffix and must match the provider this app
                                                // declares.
                                                String authority = context.getPackageName() + ".fileprovider";
                                                Uri apkUri = FileProvider.getUriForFile(context,
                                                        authority, appFile);
                                                intent.setDataAndType(apkUri,"application/vnd.android.package-archive");

                                                // 安装应用
                                                context.startActivity(intent);
                                                break;
                                            case 3:
                                                // A failure (what 3) only closes the progress dialog
                                                // and shows a toast; the user retries through the
                                                // update button.
                                                progressDialog.dismiss();
                                                Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                        // Returning true marks every message as handled.
                                        return true;
                                    }));
                        });

                        builder.show();
                    }

                }
                else {
                    // Any non-success response shows the server's message.
                    Toast.makeText(requireContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        });

        // 联系客服
        binding.customServiceBtn.setOnClickListener(view -> {
            long versionCode = AppUtil.getAppVersionCode(requireContext());
            // Each tap fetches the key/value map again. Every lookup below falls back to a
            // built-in default only when the key is missing.
            settingsViewModel.getStatics(versionCode)
                .observe(getViewLifecycleOwner(), new Observer<Response<Map<String, String>>>() {
                    @Override
                    public void onChanged(Response<Map<String, String>> response) {
                        if (response.isSuccess()) {
                            final String wechatNo = response.getData().getOrDefault("wechatNo", "support_wechat_0001");
                            final String qq = response.getData().getOrDefault("qqNo", "12345678");
                            final String serviceUrl = response.getData().getOrDefault("serviceUrl", "https://work.weixin.qq.com/kfid/YOUR_KFID");

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("客服方式");
                            builder.setMessage("联系微信客服或添加QQ客服");
                            builder.setCancelable(true);

                            builder.setNegativeButton("联系微信客服", (dialog, which) -> {

                                // When the installed client reports an API level at or above this
                                // minimum, a customer-service chat request is sent with the corp
                                // ID and the service URL. Otherwise the fallback copies the
                                // account ID to the clipboard.
                                if(DdzzsApplication.wxApi.getWXAppSupportAPI() >= 671090490) {
                                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                                    req.corpId = DdzzsApplication.CORP_ID; //企业ID
                                    req.url = serviceUrl; //客服URL
                                    DdzzsApplication.wxApi.sendReq(req);
                                }
                                else {
                                    // The toast appears only if the copy succeeded; a failed copy
                                    // gives no feedback.
                                    if(copyToClipboard(wechatNo)) {
                                        Toast.makeText(getContext(), "微信号已复制到剪切板，请到微信添加好友", Toast.LENGTH_LONG).show();
                                    }
                                }

                            });

                            builder.setPositiveButton("添加QQ客服", (dialog, which) -> {
                                if(copyToClipboard(qq)) {
                                    Toast.makeText(getContext(), "QQ号已复制到剪切板，请到QQ添加好友", Toast.LENGTH_LONG).show();
                                }
                            });

                            builder.show();
                        }
                        else {
                            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        });

        // 注销
        binding.closeAccountTv.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("确定要注销当前账号吗？");
            builder.setMessage("账号注销后，将无法使用原账号登录，原账号的所有权益将被视为放弃，请慎重选择!");
            builder.setCancelable(true);

            builder.setNegativeButton("取消", (dialog, which) -> {

            });

            builder.setPositiveButton("确认", (dialog, which) -> {
                // The service stops as soon as deletion is confirmed, before the server answers,
                // so it stays stopped even if deletion then fails.
                stopService();
                settingsViewModel.deleteUser().observe(getViewLifecycleOwner(), response -> {
                    if (response.isSuccess()) {
                        // Logout follows only a success from the server; on failure the session
                        // stays and the message is shown.
                        mainViewModel.logout();
                    }
                    else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            });

            builder.show();
        });

        // 使用帮助
        binding.helpBtn.setOnClickListener(view -> {
            long versionCode = AppUtil.getAppVersionCode(requireContext());
            // Same flow as the customer-service button. The map is fetched on each tap, the
            // helpUrl entry is read, and the page opens in WebActivity through the url extra.
            settingsViewModel.getStatics(versionCode)
                .observe(getViewLifecycleOwner(), response -> {
                    if (response.isSuccess()) {
                        final String helpUrl = response.getData().getOrDefault("helpUrl", "https://www.site.example/help.html");

                        Intent intent = new Intent();
                        intent.putExtra("url", helpUrl);
                        intent.setClass(requireContext(), WebActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        });
        // 用户协议
        binding.userLicenseTv.setOnClickListener(view -> {
            long versionCode = AppUtil.getAppVersionCode(requireContext());
            // Same flow as help, keyed by userLicenseUrl.
            settingsViewModel.getStatics(versionCode)
                    .observe(getViewLifecycleOwner(), response -> {
                        if (response.isSuccess()) {
                            final String userLicenseUrl = response.getData().getOrDefault("userLicenseUrl", "https://www.site.example/user_license.html");

                            Intent intent = new Intent();
                            intent.putExtra("url", userLicenseUrl);
                            intent.setClass(requireContext(), WebActivity.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        });
        // 隐私条款
        binding.privacyPolicyTv.setOnClickListener(view -> {
            long versionCode = AppUtil.getAppVersionCode(requireContext());
            // Same flow as help, keyed by privacyPolicyUrl.
            settingsViewModel.getStatics(versionCode)
                    .observe(getViewLifecycleOwner(), response -> {
                        if (response.isSuccess()) {
                            final String privacyPolicyUrl = response.getData().getOrDefault("privacyPolicyUrl", "https://www.site.example/privacy_policy.html");

                            Intent intent = new Intent();
                            intent.putExtra("url", privacyPolicyUrl);
                            intent.setClass(requireContext(), WebActivity.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        });


        // Passes a fixed address to whichever app handles ACTION_VIEW for it.
        binding.beianTv.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://beian.miit.gov.cn"));
            startActivity(intent);
        });

        // 操作教学
        binding.learnBtn.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(requireContext(), TrainActivity.class);
            startActivity(intent);
        });

        // 更多设置
        binding.moreSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(requireContext(), MoreSettingActivity.class);
                startActivity(intent);
            }
        });
        return root;
    }

    /**
     * Puts the app name on its own line before the text. For example, text abc becomes the app
     * name, a newline, then abc. It then shows a chooser titled with the app name.
     */
    public void shareText(String text) {
        Intent intent = new Intent();
        //指定Action
        intent.setAction(Intent.ACTION_SEND);

        String appName = requireContext().getResources().getString(R.string.app_name);
        //把要分享的文字内容添加到intent
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", appName, text));
        //设置分享内容的类型为文字
        intent.setType("text/plain");
        //分享并显示
        startActivity(Intent.createChooser(intent, "分享" + appName));
    }

    /**
     * Any exception, including requireContext throwing after detach, returns false, so callers
     * skip their success toast.
     */
    private boolean copyToClipboard(String text) {
        try {
            final ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clipData = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the old view hierarchy be collected while the fragment
        // instance lives on.
        binding = null;
    }

    /**
     * Stops the monitor service only when the shared started flag is true, then clears the flag. A
     * second call, or a call when nothing is running, therefore does nothing.
     */
    private void stopService() {
        if(Boolean.TRUE.equals(mainViewModel.getStarted().getValue())) {
            Intent intent = new Intent(requireActivity(), ScreenMonitorService.class);
            requireActivity().stopService(intent);
            mainViewModel.setStarted(false);
        }
    }
}
