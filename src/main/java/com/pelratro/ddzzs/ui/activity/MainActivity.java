/*
 * Hosts the bottom-navigation main screen and keeps it behind a login token. The token is stored
 * in SharedPreferences and copied into DdzzsApplication.TOKEN. In onCreate, a missing token
 * launches LoginActivity; otherwise user info is requested. A token returned from login is saved
 * and user info is fetched again, while a cancelled or empty login finishes this activity. The
 * user-info observer clears the token and goes back to login on null. On the first non-null value
 * it loads, once, the game summaries, goods, launch message, update check and static config. The
 * game and goods adapters are created here and exposed through public getters.
 */
package com.pelratro.ddzzs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.badge.BadgeDrawable;
import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.AppUtil;
import com.pelratro.ddzzs.common.util.DisplayMetricsHelper;
import com.pelratro.ddzzs.common.util.PrefsUtil;
import com.pelratro.ddzzs.data.datasource.dto.GameInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameSummary;
import com.pelratro.ddzzs.data.datasource.dto.GoodsInfo;
import com.pelratro.ddzzs.databinding.ActivityMainBinding;
import com.pelratro.ddzzs.ui.account.GoodsAdapter;
import com.pelratro.ddzzs.ui.home.GameAdapter;
import com.pelratro.ddzzs.ui.settings.SettingsViewModel;
import com.pelratro.ddzzs.ui.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.opencv.android.OpenCVLoader;

public class MainActivity extends AppCompatActivity {

    private ActivityMainBinding binding;
    /**
     * Badge on the settings tab. It stays hidden until the view model reports a new version.
     */
    private BadgeDrawable badgeDrawable;
    private MainViewModel mainViewModel;
    private GoodsAdapter goodsAdapter;
    private GameAdapter gameAdapter;

    private SettingsViewModel settingsViewModel;

    /**
     * Both adapters are created in onCreate before the layout and its navigation host are
     * inflated, so these getters return non-null once onCreate has started.
     */
    public GoodsAdapter getGoodsAdapter() {
        return goodsAdapter;
    }

    public GameAdapter getGameAdapter() {
        return gameAdapter;
    }

    /**
     * Set on the first non-null user info. The one-time data loads therefore run at most once per
     * activity instance, and later user-info updates skip them.
     */
    private boolean loggedIn;

    /**
     * Registered during field initialization because result launchers must be registered before
     * the activity starts.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only RESULT_OK with a non-empty "token" extra continues the session. Any other
                // outcome, including backing out of the login screen, finishes MainActivity as
                // well.
                if(result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String token = result.getData().getStringExtra("token");
                    if(StringUtils.isNotEmpty(token)) {
                        saveToken(token);
                        // 加载用户信息
                        mainViewModel.fetchUserInfo();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both adapters start with empty lists. They are filled once the game summaries and goods
        // arrive after login.
        goodsAdapter = new GoodsAdapter(this, new ArrayList<>());
        gameAdapter = new GameAdapter(this, new ArrayList<>());
        // 默认选中一个游戏
        String gameCode = PrefsUtil.getGameCode(this);
        // Applies the saved game code before any games are loaded. The code is applied again after
        // the summaries arrive.
        gameAdapter.setSelectedByCode(gameCode);

        // OpenCV is initialized before the layout is inflated.
        initOpenCv();

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupWithNavController(binding.navView, navController);

        // Creates the badge on the settings_fragment menu item of the navigation view.
        badgeDrawable = binding.navView.getOrCreateBadge(R.id.settings_fragment);
        badgeDrawable.setVisible(false);

        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        mainViewModel.getHasNewVersion().observe(this, hasNewVersion -> {
            // 更多菜单显示小红点
            badgeDrawable.setVisible(Boolean.TRUE.equals(hasNewVersion));
        });

        settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        // 监听登录用户信息
        mainViewModel.getUserInfo().observe(this, userInfo -> {
            // A null user info clears both the stored token and the in-memory token, then reopens
            // login. The result comes back through activityResultLauncher.
            if(userInfo == null) {
                clearToken();
                navigateToLogin();
            } else {
                if(!loggedIn) {
                    loggedIn = true;
                    int width = DisplayMetricsHelper.getScreenWidthPx(this);
                    int height = DisplayMetricsHelper.getHeightWithVirtualKey(this);
                    // Width and height are only logged here and are used for nothing else in this
                    // method.
                    Log.d("DDZZS_LOG_TAG", String.format("屏幕宽高[%s*%s]", width, height));
                    // 获取已配置的游戏
                    mainViewModel.loadGameSummaries().observe(MainActivity.this, response -> {
                        // Each GameSummary is copied into a GameInfo holding its code, name and
                        // icon URL, in the same order as the response.
                        if(response.isSuccess()) {
                            List<GameSummary> gameSummaries = response.getData();
                            List<GameInfo> gameInfoList = new ArrayList<>();
                            for (GameSummary gameSummary : gameSummaries) {
                                GameInfo gameInfo = new GameInfo(gameSummary.getGameCode(), gameSummary.getGameName(), gameSummary.getGameIconUrl());
                                gameInfoList.add(gameInfo);
                            }
                            gameAdapter.setGameInfoList(gameInfoList);
                            // 默认选中一个游戏
                            String selectedGameCode = PrefsUtil.getGameCode(this);
                            gameAdapter.setSelectedByCode(selectedGameCode);
                            gameAdapter.notifyDataSetChanged();
                            // 允许切换游戏
                            mainViewModel.setClickable(true);
                        } else {
                            Toast.makeText(MainActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // 获取商品信息
                    mainViewModel.fetchGoods().observe(this, response -> {
                        if(response.isSuccess()) {
                            List<GoodsInfo> goodsInfoList = response.getData();
                            goodsAdapter.setGoodsInfoList(goodsInfoList);
                            goodsAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // 获取启动消息
                    mainViewModel.getLaunchMessage(AppUtil.getAppVersionCode(this)).observe(this, response -> {
                        // The dialog appears only when a message exists. The "好的" button has an
                        // empty handler, so it simply closes the dialog.
                        if(response.isSuccess() && response.getData() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(response.getData().getTitle());
                            builder.setMessage(response.getData().getContent());
                            builder.setCancelable(true);
                            builder.setPositiveButton("好的", (dialog, which) -> {});
                            builder.show();
                        }
                    });

                    // 检测新版本
                    mainViewModel.checkUpdate(AppUtil.getAppVersionCode(MainActivity.this)).observe(MainActivity.this, response -> {
                        // Only a TRUE hasNewVersion sets the flag, and nothing here resets it to
                        // false.
                        if(response.isSuccess() && Boolean.TRUE.equals(response.getData().getHasNewVersion())) {
                            // 标记有新版本
                            mainViewModel.setHasNewVersion(true);
                        }
                    });

                    // 获取并缓存静态配置
                    settingsViewModel.getStatics(AppUtil.getAppVersionCode(MainActivity.this)).observe(MainActivity.this, response -> {
                        if(response.isSuccess()) {
                            // On success, replaces the whole shared config map. On failure the
                            // previous map stays in place.
                            DdzzsApplication.configMap = response.getData();
                        }
                    });

                }
            }
        });


        // Placed after all observers are registered, so the result of fetchUserInfo reaches them.
        // getToken also loads the stored token into DdzzsApplication.TOKEN as a side effect.
        if(StringUtils.isEmpty(getToken())) {
            navigateToLogin();
        } else {
            mainViewModel.fetchUserInfo();
        }

    }


    private void navigateToLogin() {
        // 跳转到登录页面
        Intent intent = new Intent(this, LoginActivity.class);
        // Going through the launcher routes the login result to the callback registered above.
        activityResultLauncher.launch(intent);
    }

    private String getToken() {
        // saveToken and clearToken use the same file name and key, both taken from string
        // resources.
        SharedPreferences preferences = this.getSharedPreferences(this.getString(R.string.token_file_key), MODE_PRIVATE);
        // Copying into the static field makes the stored token available in memory before
        // fetchUserInfo runs.
        DdzzsApplication.TOKEN = preferences.getString(this.getString(R.string.token_key), null);
        return DdzzsApplication.TOKEN;
    }

    private void saveToken(String token) {
        // The in-memory token is updated at once, while apply() writes to disk asynchronously.
        DdzzsApplication.TOKEN = token;
        SharedPreferences preferences = this.getSharedPreferences(this.getString(R.string.token_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(this.getString(R.string.token_key), token);
        editor.apply();
    }

    private void clearToken() {
        // Clears both the in-memory copy and the stored entry, so getToken later returns null.
        DdzzsApplication.TOKEN = null;
        SharedPreferences preferences = this.getSharedPreferences(this.getString(R.string.token_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(this.getString(R.string.token_key));
        editor.apply();
    }

    private void initOpenCv() {
        // On failure the code only logs and shows a toast, and startup continues.
        if (OpenCVLoader.initLocal()) {
            Log.i("DDZZS_LOG_TAG", "OpenCV loaded successfully");
        } else {
            Log.e("DDZZS_LOG_TAG", "OpenCV initialization failed!");
            Toast.makeText(this, "OpenCV initialization failed!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
