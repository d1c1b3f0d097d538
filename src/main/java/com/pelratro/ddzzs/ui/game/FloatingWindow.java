/*
 * Runs a draggable overlay window that shows live card-game state: how many of each rank remain, a
 * suggested play with its confidence, a win-rate call hint, and per-seat play history. In
 * landscape one of four panels is visible at a time (main, history, manual bottom-card entry, role
 * selection), chosen by three flags that updateLayout reads; in portrait only a tip and a way back
 * to the app are shown. The monitoring service feeds results in through the public update methods.
 * Manual entries, role picks, reset and diagnose requests go back out to that service. show must
 * run before any other method that touches views, and destroy removes the window so show can run
 * again.
 */
package com.pelratro.ddzzs.ui.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.common.util.DiagnosticStatus;
import com.pelratro.ddzzs.common.util.LogUtil;
import com.pelratro.ddzzs.common.util.PlayerRole;
import com.pelratro.ddzzs.common.util.PrefsUtil;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.dto.EvaluateResult;
import com.pelratro.ddzzs.data.datasource.dto.FileInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameRecordInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.FeedbackRequest;
import com.pelratro.ddzzs.data.datasource.service.BasicRpcService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Every view field is null until show has inflated the layout, so public update methods called
 * before show, or after destroy, would dereference null views.
 */
public class FloatingWindow {
    private Context context;
    private final ScreenMonitorService screenMonitorService;
    private WindowManager windowManager;
    private View floatView;

    // 竖屏
    private LinearLayout portraitLayout;
    private TextView backTv;
    private TextView tvPortraitTip;
    // 横屏
    private ImageView iconView;
    private LinearLayout mainLayout;
    private LinearLayout landscapeLayout;
    private TextView suggestLabelTv;
    private TextView suggestCardsTv;
    private TextView diagnoseTv;
    // 手动模式
    private LinearLayout manualLayout;
    private TextView bottomCardsTv;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btn10;
    private Button btnJ;
    private Button btnQ;
    private Button btnK;
    private Button btnA;
    private Button btn2;
    private Button btnX;
    private Button btnD;
    // 角色选择
    private LinearLayout roleSelectionLayout;
    private Button btnLandlordIsUp;
    private Button btnLandlordIsSelf;
    private Button btnLandlordIsDown;
    private TextView diagnosticStatusTv;
    // 历史出牌
    private LinearLayout historyLayout;
    private TextView historyUpTv;
    private TextView historyMeTv;
    private TextView historyDownTv;
    private TextView historyTv;
    // 3
    private TextView label3Tv;
    private TextView count3Tv;
    // 4
    private TextView label4Tv;
    private TextView count4Tv;
    // 5
    private TextView label5Tv;
    private TextView count5Tv;
    // 6
    private TextView label6Tv;
    private TextView count6Tv;
    // 7
    private TextView label7Tv;
    private TextView count7Tv;
    // 8
    private TextView label8Tv;
    private TextView count8Tv;
    // 9
    private TextView label9Tv;
    private TextView count9Tv;
    // 10
    private TextView labelTTv;
    private TextView countTTv;
    // J
    private TextView labelJTv;
    private TextView countJTv;
    // Q
    private TextView labelQTv;
    private TextView countQTv;
    // K
    private TextView labelKTv;
    private TextView countKTv;
    // A
    private TextView labelATv;
    private TextView countATv;
    // 2
    private TextView label2Tv;
    private TextView count2Tv;
    // 小王
    private TextView labelXTv;
    private TextView countXTv;
    // 大王
    private TextView labelDTv;
    private TextView countDTv;

    private Game game;

    /**
     * Cached from the configuration at construction and replaced only through
     * onConfigurationChanged; updateLayout and updateDiagnosticStatus branch on it.
     */
    private int currentOrientation;
    /**
     * When true, updateLayout shows only the small icon and collapses the main layout; toggled by
     * the hide text and by the icon itself.
     */
    private boolean isHidden = false;
    /**
     * Read once in the constructor, so changing the preference has no effect on labels or count
     * mapping until a new FloatingWindow is built.
     */
    private boolean descending;
    /**
     * A single worker thread, so diagnosis uploads queue up and run one after another instead of
     * overlapping.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Used to post UI text changes back from the worker thread, because views may only be touched
     * on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one of these three flags is set by the show* methods; when several are set,
     * updateLayout gives history priority, then manual, then role selection.
     */
    private boolean isShowingHistory = false;
    private boolean isShowingManual = false;
    private boolean isShowingRoleSelection = false;
    private TextView btnReset;
    private TextView btnHide;

    /**
     * The context must be able to supply the window service, resources and the package manager,
     * because the overlay, colours and relaunch intent all come from it.
     */
    public FloatingWindow(Context context, ScreenMonitorService screenMonitorService) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.currentOrientation = context.getResources().getConfiguration().orientation;
        this.screenMonitorService = screenMonitorService;
        this.descending = PrefsUtil.isCardOrderDescending(context);
    }

    /**
     * The early return makes a repeated call a no-op while the window exists, so the first
     * position and gravity win. TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps
     * permission, and FLAG_NOT_FOCUSABLE leaves key input and touches outside the window to the
     * app underneath. The view is added before initViews runs, and updateLayout then applies the
     * current orientation and flags. The x and y offsets are measured from the edge chosen by
     * gravity.
     */
    public void show(int x, int y, int gravity,boolean isSupportCloudGame,String appName) {
        if (floatView != null) return;
        floatView = LayoutInflater.from(context).inflate(R.layout.layout_float, null);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = gravity;
        layoutParams.y = y;
        layoutParams.x = x;
        windowManager.addView(floatView, layoutParams);
        initViews(isSupportCloudGame, appName);
        updateLayout();
    }

    /**
     * Binds every view and listener once per show. The descending relabel and the manual-entry
     * buttons depend on fields set in the constructor, so the constructor must run before this
     * method.
     */
    private void initViews(boolean isSupportCloudGame,String appName) {
        portraitLayout = floatView.findViewById(R.id.portraitLayout);
        tvPortraitTip = floatView.findViewById(R.id.tipsTv);
        tvPortraitTip.setText(String.format("进入%s开始记牌", appName));
        backTv = floatView.findViewById(R.id.backTv);
        backTv.setOnClickListener(v -> goToMainActivity());
        suggestLabelTv = floatView.findViewById(R.id.suggestLabel);
        suggestCardsTv = floatView.findViewById(R.id.suggestCards);
        iconView = floatView.findViewById(R.id.hideImageView);
        diagnoseTv = floatView.findViewById(R.id.diagnoseTv);
        diagnoseTv.setOnClickListener(v -> diagnose());
        // The diagnose entry is visible only while debug logging is on, and that is checked only
        // here, at show time.
        diagnoseTv.setVisibility(LogUtil.isDebugLogEnabled() ? View.VISIBLE : View.GONE);
        historyTv = floatView.findViewById(R.id.historyTv);
        historyTv.setVisibility(View.VISIBLE);
        historyTv.setOnClickListener(v -> showHistory());
        historyLayout = floatView.findViewById(R.id.history_layout);
        historyUpTv = floatView.findViewById(R.id.historyUpTv);
        historyMeTv = floatView.findViewById(R.id.historyMeTv);
        historyDownTv = floatView.findViewById(R.id.historyDownTv);
        TextView backHistoryTv = floatView.findViewById(R.id.historyBackTv);
        backHistoryTv.setOnClickListener(v -> hideHistory());
        mainLayout = floatView.findViewById(R.id.main_layout);
        landscapeLayout = floatView.findViewById(R.id.landscape_layout);
        btnReset = floatView.findViewById(R.id.resetTv);
        btnHide = floatView.findViewById(R.id.hideTv);
        btnReset.setOnClickListener(v -> reset());
        btnHide.setOnClickListener(v -> {
            toggleVisibility();
        });
        iconView.setOnClickListener(v -> toggleVisibility());

        label3Tv = floatView.findViewById(R.id.card3LabelTv);
        count3Tv = floatView.findViewById(R.id.card3CountTv);
        label4Tv = floatView.findViewById(R.id.card4LabelTv);
        count4Tv = floatView.findViewById(R.id.card4CountTv);
        label5Tv = floatView.findViewById(R.id.card5LabelTv);
        count5Tv = floatView.findViewById(R.id.card5CountTv);
        label6Tv = floatView.findViewById(R.id.card6LabelTv);
        count6Tv = floatView.findViewById(R.id.card6CountTv);
        label7Tv = floatView.findViewById(R.id.card7LabelTv);
        count7Tv = floatView.findViewById(R.id.card7CountTv);
        label8Tv = floatView.findViewById(R.id.card8LabelTv);
        count8Tv = floatView.findViewById(R.id.card8CountTv);
        label9Tv = floatView.findViewById(R.id.card9LabelTv);
        count9Tv = floatView.findViewById(R.id.card9CountTv);
        labelTTv = floatView.findViewById(R.id.cardTLabelTv);
        countTTv = floatView.findViewById(R.id.cardTCountTv);
        labelJTv = floatView.findViewById(R.id.cardJLabelTv);
        countJTv = floatView.findViewById(R.id.cardJCountTv);
        labelQTv = floatView.findViewById(R.id.cardQLabelTv);
        countQTv = floatView.findViewById(R.id.cardQCountTv);
        labelKTv = floatView.findViewById(R.id.cardKLabelTv);
        countKTv = floatView.findViewById(R.id.cardKCountTv);
        labelATv = floatView.findViewById(R.id.cardALabelTv);
        countATv = floatView.findViewById(R.id.cardACountTv);
        label2Tv = floatView.findViewById(R.id.card2LabelTv);
        count2Tv = floatView.findViewById(R.id.card2CountTv);
        labelXTv = floatView.findViewById(R.id.cardSLabelTv);
        countXTv = floatView.findViewById(R.id.cardSCountTv);
        labelDTv = floatView.findViewById(R.id.cardBLabelTv);
        countDTv = floatView.findViewById(R.id.cardBCountTv);

        // In descending mode the fifteen count slots are relabelled high to low: the slot whose id
        // reads 3 shows the big joker and the one reading D shows 3. refreshLeftCards reverses its
        // array indexing to match, so these two blocks must change together.
        if (descending) {
            label3Tv.setText("大");
            label4Tv.setText("小");
            label5Tv.setText("2");
            label6Tv.setText("A");
            label7Tv.setText("K");

            label8Tv.setText("Q");
            label9Tv.setText("J");
            labelTTv.setText("10");
            labelJTv.setText("9");

            labelQTv.setText("8");
            labelKTv.setText("7");
            labelATv.setText("6");
            label2Tv.setText("5");
            labelXTv.setText("4");
            labelDTv.setText("3");
        }

        // Manual entry builds a three-character string, one character per tap. Ten is entered as T
        // and the jokers as X and D, so each card is exactly one character, the same codes
        // cardsToView later expands.
        manualLayout = floatView.findViewById(R.id.manual_layout);
        bottomCardsTv = floatView.findViewById(R.id.bottom_cards_tv);
        btn3 = floatView.findViewById(R.id.btn_3);
        // Each tap appends its code; the third tap hands the string to the service and closes the
        // panel. For example, tapping 3, T and D gives "3TD", which is sent as is.
        btn3.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "3");
            // The check is for exactly 3, and the text is cleared only by finishUpdate, not here.
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btn4 = floatView.findViewById(R.id.btn_4);
        btn4.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "4");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btn5 = floatView.findViewById(R.id.btn_5);
        btn5.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "5");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btn6 = floatView.findViewById(R.id.btn_6);
        btn6.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "6");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btn7 = floatView.findViewById(R.id.btn_7);
        btn7.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "7");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btn8 = floatView.findViewById(R.id.btn_8);
        btn8.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "8");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btn9 = floatView.findViewById(R.id.btn_9);
        btn9.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "9");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btn10 = floatView.findViewById(R.id.btn_10);
        btn10.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "T");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btnJ = floatView.findViewById(R.id.btn_j);
        btnJ.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "J");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btnQ = floatView.findViewById(R.id.btn_q);
        btnQ.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "Q");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btnK = floatView.findViewById(R.id.btn_k);
        btnK.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "K");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btnA = floatView.findViewById(R.id.btn_a);
        btnA.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "A");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btn2 = floatView.findViewById(R.id.btn_2);
        btn2.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "2");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btnX = floatView.findViewById(R.id.btn_x);
        btnX.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "X");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });
        btnD = floatView.findViewById(R.id.btn_d);
        btnD.setOnClickListener(v -> {
            bottomCardsTv.setText(bottomCardsTv.getText() + "D");
            if (bottomCardsTv.getText().length() == 3) {
                screenMonitorService.manualSet(bottomCardsTv.getText().toString());
                hideManual();
            }
        });

        // The button named for the landlord being upstream sends LANDLORD_DOWN, and the one for
        // downstream sends LANDLORD_UP; keep this crossed mapping intact when editing either
        // button.
        roleSelectionLayout = floatView.findViewById(R.id.role_selection_layout);
        btnLandlordIsUp = floatView.findViewById(R.id.btn_landlord_is_up);
        btnLandlordIsUp.setOnClickListener(v -> screenMonitorService.confirmRole(PlayerRole.LANDLORD_DOWN));
        btnLandlordIsSelf = floatView.findViewById(R.id.btn_landlord_is_self);
        btnLandlordIsSelf.setOnClickListener(v -> screenMonitorService.confirmRole(PlayerRole.LANDLORD));
        btnLandlordIsDown = floatView.findViewById(R.id.btn_landlord_is_down);
        btnLandlordIsDown.setOnClickListener(v -> screenMonitorService.confirmRole(PlayerRole.LANDLORD_UP));

        diagnosticStatusTv = floatView.findViewById(R.id.diagnosticStatusTv);
        diagnosticStatusTv.setVisibility(LogUtil.isDebugLogEnabled() ? View.VISIBLE : View.GONE);

        // Drag handling for the whole window; the start values are kept in fields of the listener
        // object between events.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false when moving is disallowed leaves the touch unconsumed, so clicks
                // on child views still reach them.
                if (!PrefsUtil.getAllowMove(context)) {
                    return false;
                }
                // Window position lives in the root view's WindowManager.LayoutParams, so they are
                // read and written back through updateViewLayout rather than by moving the view.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the raw finger offset. For
                        // example, params at (10, 20) and a touch down at raw (100, 200) that
                        // moves to (130, 190) give params (40, 10).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatView, params);
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Only the isHidden, orientation and panel flags decide visibility here. The check against
     * floatView makes calls before show or after destroy harmless.
     */
    private void updateLayout() {
        if (floatView == null) {
            return;
        }
        // These three lookups repeat what initViews already stored; the other panels still rely on
        // the fields set there.
        iconView = floatView.findViewById(R.id.hideImageView);
        mainLayout = floatView.findViewById(R.id.main_layout);
        landscapeLayout = floatView.findViewById(R.id.landscape_layout);
        // When hidden, the panel layouts keep whatever visibility they had, and the next un-hide
        // recomputes all of them.
        if (isHidden) {
            iconView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            // Portrait drops the manual and role-selection flags so they do not return on rotating
            // back to landscape. The history flag is kept, though its panel is hidden.
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitLayout.setVisibility(View.VISIBLE);
                landscapeLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.GONE);
                roleSelectionLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                isShowingManual = false;
                isShowingRoleSelection = false;
            } else {
                portraitLayout.setVisibility(View.GONE);
                // Landscape priority order: history first, then manual entry, then role selection,
                // else the main counter panel.
                if (isShowingHistory) {
                    landscapeLayout.setVisibility(View.GONE);
                    manualLayout.setVisibility(View.GONE);
                    roleSelectionLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.VISIBLE);
                } else if (isShowingManual) {
                    landscapeLayout.setVisibility(View.GONE);
                    manualLayout.setVisibility(View.VISIBLE);
                    roleSelectionLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                } else if (isShowingRoleSelection) {
                    landscapeLayout.setVisibility(View.GONE);
                    manualLayout.setVisibility(View.GONE);
                    roleSelectionLayout.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.GONE);
                } else {
                    landscapeLayout.setVisibility(View.VISIBLE);
                    manualLayout.setVisibility(View.GONE);
                    roleSelectionLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Must be forwarded by the owner on each rotation; otherwise the layout stays on the old
     * orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        currentOrientation = newConfig.orientation;
        updateLayout();
    }

    /**
     * Each call flips the state, so the hide text and the icon act as one toggle.
     */
    private void toggleVisibility() {
        isHidden = !isHidden;
        updateLayout();
    }

    /**
     * Relaunches this app's own launch activity. The intent is used as returned, with no extra
     * flags added.
     */
    private void goToMainActivity() {
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(launchIntent);
    }

    /**
     * Clears the other two panel flags so updateLayout keeps showing manual entry after later
     * changes. The typed text is left in place.
     */
    private void showManual() {
        isShowingManual = true;
        isShowingHistory = false;
        isShowingRoleSelection = false;
        landscapeLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        roleSelectionLayout.setVisibility(View.GONE);
    }

    /**
     * Touches only the manual flag and panel; history and role panels keep their state.
     */
    private void hideManual() {
        isShowingManual = false;
        manualLayout.setVisibility(View.GONE);
        landscapeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Public so the service can ask for a role; it clears the other panel flags in the same way
     * showManual does.
     */
    public void showRoleSelection() {
        isShowingRoleSelection = true;
        isShowingManual = false;
        isShowingHistory = false;
        landscapeLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.GONE);
        roleSelectionLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
    }

    public void hideRoleSelection() {
        isShowingRoleSelection = false;
        roleSelectionLayout.setVisibility(View.GONE);
        landscapeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 重置为正常横屏布局，恢复初始状态
     */
    public void resetToLandscape() {
        // Unlike the single hide methods, this clears all three panel flags, so history is closed
        // as well.
        isShowingManual = false;
        isShowingRoleSelection = false;
        isShowingHistory = false;
        manualLayout.setVisibility(View.GONE);
        roleSelectionLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        landscapeLayout.setVisibility(View.VISIBLE);
    }

    private void showHistory() {
        // History can only be opened once a game is set and started; otherwise the tap does
        // nothing.
        if (game == null || !game.isStarted()) {
            return;
        }

        isShowingHistory = true;
        isShowingManual = false;
        isShowingRoleSelection = false;
        landscapeLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.GONE);
        roleSelectionLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the main panel back without touching the other flags.
     */
    private void hideHistory() {
        isShowingHistory = false;
        historyLayout.setVisibility(View.GONE);
        landscapeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only showHistory and refreshHistoryText read this reference; finishUpdate and
     * updateAfterPlay receive their own game argument.
     */
    public void setGame(Game g) {
        this.game = g;
    }

    /**
     * Does nothing until the game knows the user's role. Seats are then found relative to that
     * role, so the up and down text views always follow the user's seat, not fixed roles.
     */
    private void refreshHistoryText() {
        if (game == null) {
            return;
        }
        // 1. 获取当前用户角色
        PlayerRole userRole = game.getUserRole();
        if (userRole == null) {
            return;
        }

        // 2. 获取上家和下家角色
        PlayerRole upRole = userRole.getPreviousPlayerRole();
        PlayerRole downRole = userRole.getNextPlayerRole();

        // 3. 获取三家的出牌历史
        Deque<String> upHistory = game.getHistory(upRole);
        Deque<String> meHistory = game.getHistory(userRole);
        Deque<String> downHistory = game.getHistory(downRole);

        // 4. 转换历史记录为文本
        String upHistoryText = buildHistoryText(upHistory);
        String meHistoryText = buildHistoryText(meHistory);
        String downHistoryText = buildHistoryText(downHistory);

        // 5. 更新 UI
        historyUpTv.setText(upHistoryText);
        historyMeTv.setText(meHistoryText);
        historyDownTv.setText(downHistoryText);
    }

    /**
     * Walks the deque in reverse iteration order and joins the plays with single spaces, turning
     * each through cardsToView. An empty play becomes "不要", so a deque iterating as ["33", ""]
     * gives "不要 33".
     */
    private String buildHistoryText(Deque<String> history) {
        if (history.isEmpty()) {
            return "";
        }

        // 将 Deque 转换为 List，然后反转
        List<String> list = new ArrayList<>(history);
        Collections.reverse(list);

        // 用空格连接所有出牌记录
        StringBuilder sb = new StringBuilder();
        // A space goes before every entry but the first, so there is no leading or trailing space.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(" ");
            }
            sb.append(cardsToView(list.get(i)));
        }
        return sb.toString();
    }

    /**
     * Passes true to the service's finishGame; the view is cleared only when finishUpdate is
     * called back.
     */
    private void reset() {
        screenMonitorService.finishGame(true);
    }

    /**
     * Nulling the view lets show build a new window later. The worker thread and the three panel
     * flags are not reset here.
     */
    public void destroy() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Fills the fifteen slots from the array. In descending mode slot k reads index 14 − k, so the
     * array order stays the same and only the display is reversed. The array needs at least
     * fifteen entries, otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public void refreshLeftCards(int[] otherCardsArray) {
        refreshCardCount(label3Tv, count3Tv, otherCardsArray[this.descending ? 14 : 0]);
        refreshCardCount(label4Tv, count4Tv, otherCardsArray[this.descending ? 13 : 1]);
        refreshCardCount(label5Tv, count5Tv, otherCardsArray[this.descending ? 12 : 2]);
        refreshCardCount(label6Tv, count6Tv, otherCardsArray[this.descending ? 11 : 3]);
        refreshCardCount(label7Tv, count7Tv, otherCardsArray[this.descending ? 10 : 4]);
        refreshCardCount(label8Tv, count8Tv, otherCardsArray[this.descending ? 9 : 5]);
        refreshCardCount(label9Tv, count9Tv, otherCardsArray[this.descending ? 8 : 6]);
        // Index 7 is the middle slot, which maps to itself both ways (14 − 7 = 7), so it needs no
        // ternary.
        refreshCardCount(labelTTv, countTTv, otherCardsArray[7]);
        refreshCardCount(labelJTv, countJTv, otherCardsArray[this.descending ? 6 : 8]);
        refreshCardCount(labelQTv, countQTv, otherCardsArray[this.descending ? 5 : 9]);
        refreshCardCount(labelKTv, countKTv, otherCardsArray[this.descending ? 4 : 10]);
        refreshCardCount(labelATv, countATv, otherCardsArray[this.descending ? 3 : 11]);
        refreshCardCount(label2Tv, count2Tv, otherCardsArray[this.descending ? 2 : 12]);
        refreshCardCount(labelXTv, countXTv, otherCardsArray[this.descending ? 1 : 13]);
        refreshCardCount(labelDTv, countDTv, otherCardsArray[this.descending ? 0 : 14]);
    }

    /**
     * Highlights a rank only when its count is exactly 4; any other value, including larger ones,
     * uses the normal foreground colour.
     */
    private void refreshCardCount(TextView labelTv, TextView countTv, int count) {
        countTv.setText(String.valueOf(count));
        if (count == 4) {
            labelTv.setTextColor(context.getResources().getColor(R.color.yellow, null));
            countTv.setTextColor(context.getResources().getColor(R.color.yellow, null));
        } else {
            labelTv.setTextColor(context.getResources().getColor(R.color.foreground_color, null));
            countTv.setTextColor(context.getResources().getColor(R.color.foreground_color, null));
        }
    }

    /**
     * Shows "待出牌" first and replaces it only when a suggestion is present, so a record without one
     * leaves the label there and an empty card line.
     */
    public void updateAfterStart(GameRecordInfo record) {
        suggestLabelTv.setText("待出牌");
        refreshLeftCards(CardsUtil.cardsToArray(record.getOtherCards()));
        if (record.getSuggestInfo() != null) {
            suggestLabelTv.setText("建议出牌");
            String suggestCardsStr = cardsToView(record.getSuggestInfo().getSuggestCards());
            if (StringUtils.isNotEmpty(record.getSuggestInfo().getConfidence())) {
                // The confidence string is parsed and printed with two decimals and no scaling, so
                // "87.5" shows as "(87.50%)". A non-numeric string throws NumberFormatException
                // out of this method.
                double percentage = Double.parseDouble(record.getSuggestInfo().getConfidence());
                suggestCardsStr = String.format("%s(%.2f%%)", suggestCardsStr, percentage);
            }
            suggestCardsTv.setText(suggestCardsStr);
        } else {
            suggestCardsTv.setText("");
        }
    }

    /**
     * Shows who played and what, reusing the suggestion label and text views; the next update
     * replaces both.
     */
    public void updatePlay(String playerTitle, String currentCards) {
        suggestLabelTv.setText(playerTitle);
        suggestCardsTv.setText(cardsToView(currentCards));
    }

    /**
     * Unlike updateAfterStart, a record without suggestion info leaves the previous label and text
     * on screen. The history panel is refreshed on every call.
     */
    public void updateAfterPlay(Game game, GameRecordInfo record) {
        refreshLeftCards(CardsUtil.cardsToArray(record.getOtherCards()));
        if (record.getSuggestInfo() != null) {
            suggestLabelTv.setText("建议出牌");
            String suggestCardsStr = cardsToView(record.getSuggestInfo().getSuggestCards());
            if (StringUtils.isNotEmpty(record.getSuggestInfo().getConfidence())) {
                double percentage = Double.parseDouble(record.getSuggestInfo().getConfidence());
                suggestCardsStr = String.format("%s(%.2f%%)", suggestCardsStr, percentage);
            }
            suggestCardsTv.setText(suggestCardsStr);
        }
        refreshHistoryText();
    }

    /**
     * Both fields must be non-null: a null or non-numeric win rate throws. Any action other than
     * exactly "call" reads as do-not-call, so "62.3" with "call" shows "62.30%(建议叫地主)".
     */
    public void updateAfterEvaluate(EvaluateResult evaluateResult) {
        double winRate = Double.parseDouble(evaluateResult.getWinRate());
        suggestLabelTv.setText("当地主胜率");
        suggestCardsTv.setText(String.format("%.2f%%(%s)", winRate, "call".equals(evaluateResult.getAction()) ? "建议叫地主" : "建议不叫"));
    }

    /**
     * Zeroes every count, clears suggestion, manual entry and history text, then closes whichever
     * side panel was open so the main panel shows again.
     */
    public void finishUpdate(Game game) {
        refreshLeftCards(new int[GameConfig.CARD_COUNT]);
        suggestLabelTv.setText("待开始");
        suggestCardsTv.setText("");
        bottomCardsTv.setText("");
        historyUpTv.setText("");
        historyMeTv.setText("");
        historyDownTv.setText("");
        if (isShowingHistory) {
            hideHistory();
        }
        if (isShowingManual) {
            hideManual();
        }
        if (isShowingRoleSelection) {
            hideRoleSelection();
        }
    }

    /**
     * Turns the card code string into display text. Null or empty means a pass, a lone joker pair
     * in either order reads as the rocket, and otherwise codes are replaced one kind at a time, so
     * "TTX" gives "1010小王".
     */
    private String cardsToView(String cards) {
        if (StringUtils.isEmpty(cards)) {
            return "不要";
        }
        if ("XD".equals(cards) || "DX".equals(cards)) {
            return "王炸";
        }
        // T is expanded first; the "10" it inserts contains no X or D, so the later replacements
        // cannot touch it.
        String cardsView = cards.replace("T", "10");
        cardsView = cardsView.replace("X", "小王");
        cardsView = cardsView.replace("D", "大王");
        return cardsView;
    }

    /**
     * Returns early until initViews has run. It clears all panel flags and un-hides the window so
     * the stop message shows in the main landscape panel. In portrait that panel stays hidden.
     */
    public void showProjectionStopped() {
        if (floatView == null || suggestLabelTv == null) {
            return;
        }
        // 恢复正常布局
        isHidden = false;
        isShowingHistory = false;
        isShowingManual = false;
        isShowingRoleSelection = false;

        // 给 suggestLabelTv 和 suggestCardsTv 添加点击事件
        View.OnClickListener clickListener = v -> goToMainActivity();
        suggestLabelTv.setOnClickListener(clickListener);
        suggestCardsTv.setOnClickListener(clickListener);

        // 显示停止信息
        suggestLabelTv.setText("屏幕录制已停止");
        suggestCardsTv.setText("点击这里重新开始");
        updateLayout();
    }

    /**
     * Removes only the click listeners; the stop message stays until the next update overwrites
     * it.
     */
    public void resetProjectionStoppedMessage() {
        if (suggestLabelTv != null) {
            suggestLabelTv.setOnClickListener(null);
        }
        if (suggestCardsTv != null) {
            suggestCardsTv.setOnClickListener(null);
        }
    }

    /**
     * In portrait the status line is hidden and nothing else runs, so no panel switch happens from
     * a status there.
     */
    public void updateDiagnosticStatus(DiagnosticStatus status) {
        if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            diagnosticStatusTv.setVisibility(View.GONE);
            return;
        }
        String text = status.getDisplayText();
        diagnosticStatusTv.setText(text);
        // Even in landscape the line shows only when debug logging is on, though the text, colour
        // and panel changes below still apply.
        diagnosticStatusTv.setVisibility(LogUtil.isDebugLogEnabled() ? View.VISIBLE : View.GONE);
        if (status.isWarning()) {
            diagnosticStatusTv.setTextColor(context.getResources().getColor(R.color.yellow, null));
        } else {
            diagnosticStatusTv.setTextColor(context.getResources().getColor(R.color.white, null));
        }
        // The bottom-card warning wins over a role request. When neither is raised, an open manual
        // or role panel is closed through resetToLandscape, which also closes history.
        if (status.isLongTimeNoBottomCards()) {
            // 长时间未识别到底牌，自动展示手动输入
            showManual();
        } else if (status.isNeedRoleSelection()) {
            showRoleSelection();
        } else if (isShowingManual || isShowingRoleSelection) {
            resetToLandscape();
        }
    }

    /**
     * The placeholder text stays until the upload path later posts its result into the same view.
     */
    private void diagnose() {
        suggestCardsTv.setText("诊断中");
        screenMonitorService.diagnose();
    }

    /**
     * The two bitmaps go into one upload task along with the memo.
     */
    public void onDiagnoseComplete(Bitmap fullImage, Bitmap partImage, String memo) {
        uploadAndFeedback(fullImage, partImage, memo);
    }

    /**
     * Runs on the worker thread with blocking Retrofit calls. Each bitmap is uploaded in turn, and
     * only the paths of successful uploads are kept, so feedback is still sent with zero, one or
     * two images.
     */
    private void uploadAndFeedback(Bitmap fullImage, Bitmap partImage, String memo) {
        executorService.execute(() -> {
            try {
                BasicRpcService basicRpcService = RemoteDataSource.getInstance().getService(BasicRpcService.class);
                List<String> paths = new ArrayList<>();
                // Neither bitmap may be null here; a null one throws inside the loop and ends in
                // the catch below.
                for (Bitmap bitmap : Arrays.asList(fullImage, partImage)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 50 keeps the upload small. The file name is just the current
                    // time in milliseconds.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", System.currentTimeMillis() + ".jpeg", RequestBody.create(MediaType.parse("multipart/form-data"),baos.toByteArray()))
                        .build();
                    Response<com.pelratro.ddzzs.data.datasource.Response<FileInfo>> response = basicRpcService.uploadFileV2(requestBody.parts()).execute();
                    // A failed or rejected upload is skipped silently; it only shortens the image
                    // list.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        paths.add(response.body().getData().getPath());
                    }
                }
                // The feedback content is a JSON string holding the memo under "content" and the
                // uploaded paths under "images".
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("content", memo);
                JsonArray imgs = new JsonArray();
                for (String path : paths) {
                    imgs.add(path);
                }
                jsonObject.add("images", imgs);
                FeedbackRequest feedbackRequest = new FeedbackRequest();
                feedbackRequest.setContent(new Gson().toJson(jsonObject));
                feedbackRequest.setFeedbackType("DIAGNOSIS");
                Response<com.pelratro.ddzzs.data.datasource.Response<String>> feedback = basicRpcService.feedback(feedbackRequest).execute();
                boolean accepted = feedback.isSuccessful() && feedback.body() != null && feedback.body().isSuccess();
                // Both outcomes are posted to the main thread because this lambda runs on the
                // worker thread.
                mainHandler.post(() -> suggestCardsTv.setText(accepted ? "诊断完成，请联系客服处理" : "诊断失败，请重试"));
            } catch (Exception e) {
                LogUtil.e("FloatingWindow", "诊断上报失败", e);
                mainHandler.post(() -> suggestCardsTv.setText("诊断失败，请重试"));
            }
        });
    }
}
