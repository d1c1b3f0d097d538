/*
 * Calibrates screenshot card recognition for a game chosen in the spinner. Picking a game loads
 * its config from the server once, downloads its icons and caches it. The user then picks a
 * screenshot at the device resolution and types the hand cards visible in it. A background task
 * uploads the image, derives a scale ratio from template matches, rescales the icons and runs a
 * full recognition, and the user confirms the result in a dialog. Confirmed results are saved as
 * train records keyed by game and screen size, and the history area shows one entry, with a clear
 * action, when the server reports a latest correct record.
 */
package com.pelratro.ddzzs.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.match.OptimizedTemplateMatcher;
import com.pelratro.ddzzs.common.util.AppExecutors;
import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.common.util.DisplayMetricsHelper;
import com.pelratro.ddzzs.common.util.InternetUtil;
import com.pelratro.ddzzs.common.util.LogUtil;
import com.pelratro.ddzzs.common.util.ProgressDialogUtil;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.FileInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameConfigInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameSummary;
import com.pelratro.ddzzs.data.datasource.dto.IconInfo;
import com.pelratro.ddzzs.data.datasource.dto.TrainRecordInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.AddTrainRecordRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetGameConfigRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetTrainRecordRequest;
import com.pelratro.ddzzs.data.datasource.service.BasicRpcService;
import com.pelratro.ddzzs.data.datasource.service.GameRpcService;
import com.pelratro.ddzzs.ui.component.SampleDialog;
import com.pelratro.ddzzs.ui.component.SpinnerGameAdapter;
import com.pelratro.ddzzs.ui.game.GameConfig;
import com.pelratro.ddzzs.ui.game.GameConfigFactory;
import com.pelratro.ddzzs.ui.game.captureservice.GameCaptureService;
import com.pelratro.ddzzs.ui.game.captureservice.GameCaptureServiceManager;
import com.pelratro.ddzzs.ui.util.BaseSizeAndActualSize;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

public class TrainActivity extends AppCompatActivity {
    private Spinner gameSpinner;
    private ArrayAdapter<String> gameAdapter;
    private LinearLayout historyLayout;
    private Button uploadBtn;
    /**
     * Request codes: PICK_IMAGE is matched in onActivityResult and PERMISSION_REQUEST_CODE in
     * onRequestPermissionsResult.
     */
    private static final int PICK_IMAGE = 1001;
    private static final int PERMISSION_REQUEST_CODE = 1002;
    private ImageView screenshotView;
    private EditText cardsInput;
    private GameCaptureServiceManager gameCaptureServiceManager;
    /**
     * Filled by initScreenSize. They are used to check a screenshot's resolution, to build the
     * "width_height" upload field and, in height-then-width order, to build a GameConfig in
     * parseBy.
     */
    private int screenWidth, screenHeight;// 手机屏幕 长宽，长边（高）
    /**
     * Set only after a screenshot passes the resolution check; startTraining refuses to run while
     * it is null.
     */
    private Bitmap selectedBitmap;
    /**
     * A single worker thread, so training runs queue one after another instead of overlapping; it
     * is shut down in onDestroy.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_activity);
        // Must run before any game config is loaded, because loadGameConfig passes these
        // dimensions to GameConfig.parseBy.
        initScreenSize();

        // 初始化Spinner
        gameSpinner = findViewById(R.id.game_spinner);
        // The placeholder's code "please_select" is what every handler here treats as "no game
        // chosen". It keeps the spinner non-empty until the server list arrives.
        List<GameInfo> gameDTOS = new ArrayList<>();
        // 先添加一个 初始展示信息
        gameDTOS.add(new GameInfo("please_select", "点击选择", null));
        gameSpinner.setAdapter(new SpinnerGameAdapter(this, gameDTOS));
        // Asynchronous: the spinner shows only the placeholder until the response replaces the
        // adapter.
        loadGameSummaries();// 加载游戏摘要信息
        // 设置监听器
        gameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item is read from the spinner rather than from the position
                // argument, so it always matches whichever adapter is current.
                GameInfo selectedGame = (GameInfo) gameSpinner.getSelectedItem();
                // Selecting the placeholder does nothing, so it never reaches the config lookup or
                // the history refresh.
                if (selectedGame != null && !"please_select".equals(selectedGame.getCode())) {
                    // 检查本地已缓存游戏配置
                    GameConfig config = GameConfigFactory.getInstance().getByCode(selectedGame.getCode());
                    // With a cached config the history can be queried at once. Otherwise
                    // loadGameConfig fetches and caches the config first and then calls
                    // refreshHistoryUI itself, because refreshHistoryUI reads that cache.
                    if (config != null) {
                        // 使用缓存配置，更新ui
                        refreshHistoryUI();
                    } else {
                        // 游戏配置未缓存，从服务端获取相关信息
                        loadGameConfig(selectedGame.getCode());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 初始化UI组件
        screenshotView = findViewById(R.id.screenshot_view);
        cardsInput = findViewById(R.id.cards_input);
        findViewById(R.id.learn_btn).setOnClickListener(v -> startTraining());
        historyLayout = findViewById(R.id.training_history);
        uploadBtn = findViewById(R.id.upload_btn);
        // 设置按钮点击事件
        screenshotView.setOnClickListener(v -> openGallery());
        uploadBtn.setOnClickListener(v -> openGallery());
        // 初始化状态
        updateImageUIState(false);
        findViewById(R.id.see_sample).setOnClickListener(view -> {
            GameInfo selectedGame = (GameInfo) gameSpinner.getSelectedItem();
            if (selectedGame == null || "please_select".equals(selectedGame.getCode())) {
                Toast.makeText(getBaseContext(), "请先选择游戏", Toast.LENGTH_SHORT).show();
                return;
            }
            // The sample drawable is resolved by name, the lowercased game code plus "_sample";
            // for example code "ABC" looks up "abc_sample". getIdentifier yields 0 when no such
            // drawable exists.
            showSampleImage(getResources().getIdentifier(selectedGame.getCode().toLowerCase() + "_sample", "drawable", getPackageName()));
        });

        // 初始化 captureServiceManager
        gameCaptureServiceManager = new GameCaptureServiceManager(this, null);

        // At creation the selection is still the placeholder, so this call only clears the history
        // layout.
        refreshHistoryUI();
    }

    private void initScreenSize() {
        // 初始化屏幕尺寸
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Width comes from the display metrics, while height comes from DisplayMetricsHelper
        // rather than from dm.
        screenHeight = DisplayMetricsHelper.getHeightWithVirtualKey(this);
    }

    private void loadGameSummaries() {
        // Fetches the game list; any non-2xx response, empty body, server failure flag or network
        // failure shows the same toast.
        RemoteDataSource.getInstance().getService(GameRpcService.class).getGameSummaries().enqueue(new Callback<Response<List<GameSummary>>>() {
            @Override
            public void onResponse(Call<Response<List<GameSummary>>> call, retrofit2.Response<Response<List<GameSummary>>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    List<GameInfo> gameInfos = new ArrayList<>();
                    // The placeholder is added again first, so position 0 keeps meaning "no game
                    // chosen" after the adapter is replaced.
                    gameInfos.add(new GameInfo("please_select", "点击选择", null));
                    for (GameSummary g : response.body().getData()) {
                        gameInfos.add(new GameInfo(g.getGameCode(), g.getGameName(), g.getGameIconUrl()));
                    }
                    gameSpinner.setAdapter(new SpinnerGameAdapter(TrainActivity.this, gameInfos));
                } else {
                    Toast.makeText(TrainActivity.this, "加载游戏列表失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Response<List<GameSummary>>> call, Throwable t) {
                Toast.makeText(TrainActivity.this, "加载游戏列表失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadGameConfig(String gameCode) {
        // The loading dialog is dismissed on the success path, on a server error, on a network
        // failure and on interruption of the wait below.
        ProgressDialogUtil.showLoading(this);
        GetGameConfigRequest getGameConfigRequest = new GetGameConfigRequest();
        getGameConfigRequest.setGameCode(gameCode);

        RemoteDataSource.getInstance().getService(GameRpcService.class).getGameConfig(getGameConfigRequest).enqueue(new Callback<Response<GameConfigInfo>>() {
            @Override
            public void onResponse(Call<Response<GameConfigInfo>> call, retrofit2.Response<Response<GameConfigInfo>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // 加载图标
                    AppExecutors.getInstance().networkIO().execute(() -> {
                        try {
                            GameConfigInfo gameConfigInfo = response.body().getData();
                            List<IconInfo> loadNeedIcons = new ArrayList<>();
                            // Seven single icons, then the three players' wait-icon lists and the
                            // hand-card icons; the bottom-card icons are optional and are skipped
                            // when absent.
                            loadNeedIcons.add(gameConfigInfo.getFlagIcon());
                            loadNeedIcons.add(gameConfigInfo.getSelfLandlordIcon());
                            loadNeedIcons.add(gameConfigInfo.getPlayer1LandlordIcon());
                            loadNeedIcons.add(gameConfigInfo.getPlayer2LandlordIcon());
                            loadNeedIcons.add(gameConfigInfo.getSelfPassIcon());
                            loadNeedIcons.add(gameConfigInfo.getPlayer1PassIcon());
                            loadNeedIcons.add(gameConfigInfo.getPlayer2PassIcon());
                            loadNeedIcons.addAll(gameConfigInfo.getSelfWaitIcons());
                            loadNeedIcons.addAll(gameConfigInfo.getPlayer1WaitIcons());
                            loadNeedIcons.addAll(gameConfigInfo.getPlayer2WaitIcons());
                            loadNeedIcons.addAll(gameConfigInfo.getHandCardIcons());
                            if (gameConfigInfo.getBottomCardIcons() != null) {
                                loadNeedIcons.addAll(gameConfigInfo.getBottomCardIcons());
                            }
                            // One count per icon. For example, 7 single icons, 3 wait icons for
                            // each of 3 players and 15 hand-card icons give a count of 31. Each
                            // download counts down in finally, so a failed download leaves that
                            // bitmap unset but still releases the wait.
                            CountDownLatch countDownLatch = new CountDownLatch(loadNeedIcons.size());
                            for (IconInfo item : loadNeedIcons) {
                                // Each icon downloads in its own task on the networkIO executor,
                                // and the bitmap is stored on the IconInfo itself.
                                AppExecutors.getInstance().networkIO().execute(() -> {
                                    try {
                                        item.setBitmap(InternetUtil.getBitmapByUrl(item.getUrl()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        countDownLatch.countDown();
                                    }
                                });
                            }
                            countDownLatch.await();
                            // Built only after all download tasks have finished, so parseBy sees
                            // every bitmap that could be fetched.
                            GameConfig gameConfig = GameConfig.parseBy(gameConfigInfo, screenHeight, screenWidth);
                            // Caching and UI work are posted to the main thread. The config is put
                            // into the factory before refreshHistoryUI, which looks it up there.
                            AppExecutors.getInstance().mainThread().execute(() -> {
                                GameConfigFactory.getInstance().put(gameConfig);
                                ProgressDialogUtil.dismissLoading();
                                refreshHistoryUI();
                            });
                        } catch (InterruptedException ex) {
                            AppExecutors.getInstance().mainThread().execute(() -> {
                                ProgressDialogUtil.dismissLoading();
                                Toast.makeText(TrainActivity.this, "加载游戏配置失败", Toast.LENGTH_SHORT).show();
                            });
                        }
                    });
                } else {
                    ProgressDialogUtil.dismissLoading();
                    Toast.makeText(TrainActivity.this, "加载游戏配置失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Response<GameConfigInfo>> call, Throwable t) {
                ProgressDialogUtil.dismissLoading();
                Toast.makeText(TrainActivity.this, "加载游戏配置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * From API level R (30) upward the picker opens without asking for storage permission. Below
     * that, READ_EXTERNAL_STORAGE must be granted first; otherwise it is requested, and
     * onRequestPermissionsResult calls this method again once it is granted.
     */
    private void openGallery() {
        // Android 11及以上版本权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openImagePicker();
            return;
        }
        // 检查权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        } else {
            // 请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooser = Intent.createChooser(intent, "选择图片");
        try {
            // A device with no app that handles the chooser throws ActivityNotFoundException,
            // which becomes a toast instead of a crash.
            startActivityForResult(chooser, PICK_IMAGE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "没有找到图片选择应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and other request codes are ignored, leaving the current
        // screenshot as it is.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                processSelectedImage(selectedImage);
            }
        }
    }

    /**
     * Reads the image twice: first only its dimensions, to reject a wrong resolution cheaply, then
     * the full bitmap.
     */
    private void processSelectedImage(Uri imageUri) {
        InputStream input = null, imagePreviewInput = null;
        try {
            // 使用 inJustDecodeBounds 来获取图片尺寸而不加载整个图片到内存
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            input = getContentResolver().openInputStream(imageUri);
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight.
            BitmapFactory.decodeStream(input, null, options);
            // 横竖屏截图均可
            if ((options.outWidth != screenWidth || options.outHeight != screenHeight)
                    && (options.outWidth != screenHeight || options.outHeight != screenWidth)) {
                Toast.makeText(this, "选择的图片分辨率不匹配", Toast.LENGTH_LONG).show();
                return;
            }
            // The first stream has been read, so it is closed and a fresh one is opened below.
            // Setting it to null keeps finally from closing it a second time.
            closeStream(input);
            input = null;

            // 重新打开流,加载图片
            imagePreviewInput = getContentResolver().openInputStream(imageUri);
            // Decoded at full size without sampling, because matching and upload both work on the
            // image at screen resolution.
            Bitmap originalBitmap = BitmapFactory.decodeStream(imagePreviewInput);
            selectedBitmap = originalBitmap;
            screenshotView.setImageBitmap(originalBitmap);
            updateImageUIState(true);
        } catch (Exception e) {
            Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
        } finally {
            closeStream(input);
            closeStream(imagePreviewInput);
        }
    }

    /**
     * 安全关闭流
     */
    private void closeStream(Closeable stream) {
        // Null is accepted so that finally can pass streams that were never opened or were already
        // handed off. A close error is only logged, never rethrown.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtil.e("DDZZS_LOG_TAG", e.getMessage());
            }
        }
    }

    /**
     * 更新UI元素
     */
    private void updateImageUIState(boolean hasImage) {
        // Toggles between the empty state, where the upload button is shown and the preview is
        // dimmed, and the loaded state, where the button is hidden and the dim foreground removed.
        if (hasImage) {
            uploadBtn.setVisibility(View.GONE);
            screenshotView.setClickable(true);
            // 恢复默认前景
            screenshotView.setForeground(null);
        } else {
            uploadBtn.setVisibility(View.VISIBLE);
            screenshotView.setClickable(false);
            // Resource id 0 clears the preview image.
            screenshotView.setImageResource(0);
            // 设置前景
            screenshotView.setForeground(new ColorDrawable(Color.argb(100, 200, 200, 200)));
        }
    }

    /**
     * Checks run in this order: game selected, screenshot loaded, non-empty input, every character
     * a known card, and at least three distinct cards. The first check that fails shows its toast
     * and stops.
     */
    private void startTraining() {
        // 补充此次训练结果
        GameInfo selectedGame = (GameInfo) gameSpinner.getSelectedItem();
        if (selectedGame == null || "please_select".equals(selectedGame.getCode())) {
            Toast.makeText(this, "请先选择一个游戏", Toast.LENGTH_SHORT).show();
            return;
        }
        // 校验图片
        if (selectedBitmap == null) {
            Toast.makeText(this, "请先选择截图", Toast.LENGTH_SHORT).show();
            return;
        }
        // 校验手牌输入
        String inputCards = cardsInput.getText().toString().trim();
        if (inputCards.isEmpty()) {
            Toast.makeText(this, "请输入手牌信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Duplicates collapse, so "33JJQ" gives {3, J, Q} and passes, while "333JJ" gives {3, J}
        // and is rejected. Each character must be a key of CardsUtil.CARD_INDEX.
        Set<Character> inputCardSet = new HashSet<>();
        for (char inputCard : inputCards.toCharArray()) {
            if (!CardsUtil.CARD_INDEX.containsKey(inputCard)) {
                Toast.makeText(this, "输入的手牌非法", Toast.LENGTH_SHORT).show();
                return;
            }
            inputCardSet.add(inputCard);
        }
        // 探测最少需要三张不同牌型
        if (inputCardSet.size() < 3) {
            Toast.makeText(this, "请至少输入三张不同牌型", Toast.LENGTH_SHORT).show();
            return;
        }

        // Looked up on the main thread before the background task starts; the task then uses this
        // service for matching and recognition.
        GameCaptureService gameCaptureService = gameCaptureServiceManager.getByGameCode(selectedGame.getCode());
        // 后台识别手牌
        ProgressDialogUtil.showLoading(this);
        // The worker thread cannot touch views, so every result, error and dialog dismissal is
        // posted through this main-looper handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            try {
                // 图片上传
                String screenSize = String.format("%s_%s", screenWidth, screenHeight);
                // The upload runs synchronously before any matching, so the image is uploaded even
                // when no ratio is found later. An upload error throws, and its message is shown
                // by the catch below.
                String imgUrl = uploadImage(selectedGame.getCode(), screenSize, selectedBitmap);
                // Empty when any typed card scores below the threshold; see calculateRatio.
                Optional<Float> refreshRatioOpt = calculateRatio(selectedBitmap, gameCaptureService, inputCardSet);
                if (!refreshRatioOpt.isPresent()) {
                    // 结果异常
                    mainHandler.post(() -> {
                        ProgressDialogUtil.dismissLoading();
                        Toast.makeText(TrainActivity.this, "未识别到所输牌型", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }
                // Rescales the capture service's config icons by the averaged ratio, so the full
                // recognition below runs at the screenshot's scale.
                gameCaptureService.getGameConfig().refreshIcon(refreshRatioOpt.get());
                // 完整识别一次，并获取匹配结果手牌
                String matchCards = gameCaptureService.getHandCards(selectedBitmap, false).getFinalResult().orElse("无");
                mainHandler.post(() -> {
                    ProgressDialogUtil.dismissLoading();
                    showValidationDialog(inputCards, matchCards, selectedGame.getCode(), refreshRatioOpt.get(), imgUrl);
                });
            } catch (Exception ex) {
                mainHandler.post(() -> {
                    ProgressDialogUtil.dismissLoading();
                    Toast.makeText(TrainActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });

    }

    /**
     * 上传训练图片到服务端
     *
     * @return 文件路径
     */
    private String uploadImage(String gameCode, String screenSize, Bitmap originalBitmap) {
        // Compressed to JPEG at quality 50 in memory; try-with-resources closes the buffer on
        // every path.
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            // Form fields gameCode and screenSize, plus the image as a file part named by the
            // current time in milliseconds with a ".jpeg" suffix.
            MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("gameCode", gameCode)
                    .addFormDataPart("screenSize", screenSize)
                    .addFormDataPart("file", System.currentTimeMillis() + ".jpeg", RequestBody.create(MediaType.parse("multipart/form-data"), stream.toByteArray())).build();

            // execute() blocks until the server replies, so this method must only be called from a
            // background thread, as startTraining does.
            retrofit2.Response<Response<FileInfo>> uploadResponse = RemoteDataSource.getInstance().getService(BasicRpcService.class).uploadFileV2(multipartBody.parts()).execute();
            // A non-2xx status, an empty body or a server-side failure flag all become a
            // RuntimeException carrying "response error".
            if (!uploadResponse.isSuccessful() || uploadResponse.body() == null || !uploadResponse.body().isSuccess()) {
                throw new RuntimeException("response error");
            }
            return uploadResponse.body().getData().getPath();
        } catch (IOException e) {
            // The IOException is wrapped so that the caller's single catch handles it together
            // with the other errors.
            throw new RuntimeException(e);
        }
    }

    /**
     * The letters X, D and T become 小王, 大王 and 10 only in the message text; the raw matchCards
     * string is what gets saved. The dialog cannot be cancelled, so the user must choose an
     * answer.
     */
    private void showValidationDialog(String handCards, String matchCards, String gameCode, float refreshRatio, String imgUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("识别结果是否正确？")
                .setMessage(String.format("输入手牌:%s\n全部手牌:%s",
                        handCards,
                        matchCards.replace("X", "小王").replace("D", "大王").replace("T", "10")))
                .setCancelable(false);
        // Only the positive answer saves a record, and it always passes true; the negative answer
        // just asks for another image.
        builder.setPositiveButton("正确", (dialogInterface, i) -> {
            handleUserFeedback(gameCode, imgUrl, handCards, matchCards, true, refreshRatio);
            dialogInterface.dismiss();
        });
        builder.setNegativeButton("不正确", (dialogInterface, i) -> {
            Toast.makeText(TrainActivity.this, "请更换图片重试", Toast.LENGTH_SHORT).show();
            dialogInterface.dismiss();
        });
        builder.create().show();
    }

    private void handleUserFeedback(String gameCode, String imgUrl, String handCards, String matchCards, boolean isSuccess, float refreshRatio) {
        // The screen-size key comes from the game config's BaseSizeAndActualSize, not from the
        // "width_height" string used for the upload. refreshHistoryUI and the clear action use the
        // same key, so all three address the same records.
        GameConfig gameConfig = gameCaptureServiceManager.getByGameCode(gameCode).getGameConfig();
        BaseSizeAndActualSize baseSizeAndActualSize = gameConfig.getBaseSizeAndActualSize();
        AddTrainRecordRequest addTrainRecordRequest = new AddTrainRecordRequest();
        addTrainRecordRequest.setGameCode(gameCode);
        addTrainRecordRequest.setScreenSize(baseSizeAndActualSize.getKey());
        addTrainRecordRequest.setImgUrl(imgUrl);
        addTrainRecordRequest.setInputCards(handCards);
        addTrainRecordRequest.setMatchCards(matchCards);
        addTrainRecordRequest.setRatio(refreshRatio);
        // The server stores correctness as an integer, 1 or 0.
        addTrainRecordRequest.setCorrect(isSuccess ? 1 : 0);
        RemoteDataSource.getInstance().getService(BasicRpcService.class).addTrainRecord(addTrainRecordRequest).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // A non-2xx status, an empty body or a server failure flag is reported as a failed
                // save.
                if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                    Toast.makeText(TrainActivity.this, "结果保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isSuccess) {
                    Toast.makeText(TrainActivity.this, "结果已保存用于识别优化", Toast.LENGTH_SHORT).show();
                    // Refreshes the history so the newly saved correct record can appear.
                    refreshHistoryUI();
                } else {
                    Toast.makeText(TrainActivity.this, "请更换图片重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable e) {
                // A network failure is only logged; the user sees no message.
                LogUtil.d("DDZZS_LOG_TAG", "upload train record fail");
            }
        });
    }

    /**
     * The layout is cleared first, and at most one entry is added when the server reply arrives;
     * with the placeholder selected the layout stays empty.
     */
    private void refreshHistoryUI() {
        historyLayout.removeAllViews();
        GameInfo selectedGame = (GameInfo) gameSpinner.getSelectedItem();
        if (selectedGame == null || "please_select".equals(selectedGame.getCode())) {
            return;
        }
        // The config is taken from the cache. The spinner listener only calls this method once the
        // config is cached, either directly or after loadGameConfig stores it.
        GameConfig gameConfig = GameConfigFactory.getInstance().getByCode(selectedGame.getCode());
        BaseSizeAndActualSize baseSizeAndActualSize = gameConfig.getBaseSizeAndActualSize();

        GetTrainRecordRequest getTrainRecordRequest = new GetTrainRecordRequest();
        getTrainRecordRequest.setGameCode(selectedGame.getCode());
        getTrainRecordRequest.setScreenSize(baseSizeAndActualSize.getKey());
        // Only the presence of a latest correct record is checked; its fields are not shown.
        RemoteDataSource.getInstance().getService(BasicRpcService.class).getLatestCorrectTrainRecord(getTrainRecordRequest).enqueue(new Callback<Response<TrainRecordInfo>>() {
            @Override
            public void onResponse(Call<Response<TrainRecordInfo>> call, retrofit2.Response<Response<TrainRecordInfo>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess() && response.body().getData() != null) {
                    showHistoryLayout(gameConfig);
                }
            }

            @Override
            public void onFailure(Call<Response<TrainRecordInfo>> call, Throwable t) {
                LogUtil.e("DDZZS_LOG_TAG", t.toString());
            }
        });
    }

    /**
     * Inflated without a parent and then added to historyLayout, so the item's layout params are
     * set by that container.
     */
    private void showHistoryLayout(GameConfig gameConfig) {
        // 动态添加布局
        View itemView = LayoutInflater.from(this).inflate(R.layout.train_record, null, false);
        // 获取View中的控件并设置数据
        TextView recordTitle = itemView.findViewById(R.id.game_name_tv);
        recordTitle.setText(gameConfig.getGameName());
        // 操作区域
        TextView clearTv = itemView.findViewById(R.id.clear_tv);
        // Deletes this game's records for the same screen-size key on the server and then
        // refreshes the history, which removes the entry. A failed delete is silent.
        clearTv.setOnClickListener(view -> {
            GetTrainRecordRequest getTrainRecordRequest = new GetTrainRecordRequest();
            getTrainRecordRequest.setGameCode(gameConfig.getGameCode());
            getTrainRecordRequest.setScreenSize(gameConfig.getBaseSizeAndActualSize().getKey());
            RemoteDataSource.getInstance().getService(BasicRpcService.class).removeTrainRecord(getTrainRecordRequest).enqueue(new Callback<Response>() {
                @Override
                public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        refreshHistoryUI();
                    }
                }

                @Override
                public void onFailure(Call<Response> call, Throwable t) {
                }
            });
        });
        // 将View添加到LinearLayout中
        historyLayout.addView(itemView);
    }

    /**
     * Template-matches each distinct typed card. The first card whose best value falls below the
     * flag icon's threshold makes the result empty; otherwise the result is the mean of the best
     * scales. For example, scales 0.8, 0.9 and 1.0 give 0.9. startTraining guarantees at least
     * three cards, so the division never has a zero count.
     */
    private Optional<Float> calculateRatio(Bitmap originBitmap, GameCaptureService gameCaptureService, Set<Character> inputCards) {
        float totalRatio = 0, existRatio;
        int totalCards = 0;
        // 根据手牌计算缩放比例
        for (Character inputCard : inputCards) {
            OptimizedTemplateMatcher.MatchResult result = gameCaptureService.calculateRatioByHandCard(originBitmap, inputCard);
            if (result.getBestVal() < gameCaptureService.getGameConfig().getFlagIcon().getThreshold()) {
                return Optional.empty();
            } else {
                existRatio = (float) result.getBestScale();
            }
            totalRatio += existRatio;
            totalCards++;
        }
        // 最终基准比例系数
        return Optional.of(totalRatio / totalCards);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since only one permission is requested. When it is
        // granted, openGallery now reaches the picker; when it is denied, nothing happens.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    /**
     * The id may be 0 when no sample drawable matches the game code.
     */
    private void showSampleImage(int sampleResource) {
        SampleDialog sampleDialog = new SampleDialog(this, sampleResource);
        sampleDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still showing. shutdown() lets an already queued training
        // task finish but accepts no new ones.
        ProgressDialogUtil.dismissLoading();
        executorService.shutdown();
    }
}
