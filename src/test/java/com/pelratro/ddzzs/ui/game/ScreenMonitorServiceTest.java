/*
 * Runs ScreenMonitorService, the card tracker, through whole games: each test paints landscape
 * frames with the icons of the WLDDZ_APP config at the config's areas and passes them to
 * DeviceScreen, whose shadows replace screen capture. The test then reads the floating window's
 * texts until they change. The service is started either through the home screen's start button
 * and consent result, or directly with the same extras. The config field is set before the service
 * starts and is used to draw every Frame, and tearDown destroys the service and resets
 * DeviceScreen. The waits allow up to 30 s, because frames are read and sent to the server
 * asynchronously.
 */
package com.pelratro.ddzzs.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.TestSupport;
import com.pelratro.ddzzs.common.Area;
import com.pelratro.ddzzs.common.match.MatchIcon;
import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.common.util.DisplayMetricsHelper;
import com.pelratro.ddzzs.common.util.PrefsUtil;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.request.SessionStartRequest;
import com.pelratro.ddzzs.data.datasource.service.GameRpcService;
import com.pelratro.ddzzs.stub.GameConfigs;
import com.pelratro.ddzzs.stub.StubServer;
import com.pelratro.ddzzs.stub.screen.DeviceScreen;
import com.pelratro.ddzzs.ui.activity.MainActivity;
import com.pelratro.ddzzs.ui.viewmodel.MainViewModel;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The card tracker through a game: frames drawn from the stub server's icons at its config's areas
 * come through the device screen stand-in; the floating window shows what the loop made of them.
 * The phone starts in portrait (the home screen loads the config there) and the game runs in
 * landscape, 1280x720 = the stub's base size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi",
        shadows = {DeviceScreen.ProjectionManager.class, DeviceScreen.Projection.class, DeviceScreen.Reader.class})
public class ScreenMonitorServiceTest {
    private static final String CODE = "WLDDZ_APP";
    // The user's seventeen cards.
    private static final String HAND = "33345567899TJQKA2";
    private static final String BOTTOM = "4JX";
    // The hand plus the three bottom cards, twenty in all, which is what the landlord holds.
    private static final String LANDLORD_HAND = "333445567899TJJQKA2X";

    private final Application app = RuntimeEnvironment.getApplication();
    // Set to null once a test destroys the service itself, so tearDown does not destroy it twice.
    private ServiceController<ScreenMonitorService> controller;
    // Set when the service is started, from the factory entry for the intent's game code, and read
    // by every Frame.
    private GameConfig config;

    @BeforeClass
    public static void setUp() {
        TestSupport.startServer();
        assertTrue(OpenCVLoader.initLocal());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroying the service removes its floating window before the next test.
            controller.destroy();
        }
        // DeviceScreen keeps static state, which is reset so the next test starts with no earlier
        // frame.
        DeviceScreen.reset();
    }

    @Test
    public void homeStartsTheTrackerWhichFollowsEvaluateStartAndPlay() {
        startService(pressStart(loggedInHome()));

        // A hand with no landlord icon and no bottom cards puts the tracker in the evaluation
        // phase.
        DeviceScreen.show(new Frame().hand(HAND).bitmap);
        waitForText(R.id.suggestLabel, "当地主胜率");
        // The stub's count rule: one 2 and one ace give 38%, not worth calling.
        assertEquals("38.00%(建议不叫)", text(R.id.suggestCards));

        // The landlord icon in the user's own area, together with the bottom cards, marks the user
        // as landlord and starts play.
        DeviceScreen.show(new Frame().hand(LANDLORD_HAND).bottom(BOTTOM).icon(config.getSelfLandlordArea(), config.getSelfLandlordIcon()).bitmap);
        waitForText(R.id.suggestLabel, "建议出牌");
        // The full text is passed as the failure message, so a wrong suggestion shows what was
        // suggested.
        assertTrue(text(R.id.suggestCards), text(R.id.suggestCards).startsWith("333("));
        // The others hold the deck less the landlord's 20: one 3, two 4s, no small joker, the big one.
        assertEquals("1", text(R.id.card3CountTv));
        assertEquals("2", text(R.id.card4CountTv));
        assertEquals("0", text(R.id.cardSCountTv));
        assertEquals("1", text(R.id.cardBCountTv));

        // The hand loses the 333 that now appears in the user's played-cards area, so the play is
        // recorded as the user's.
        DeviceScreen.show(new Frame().hand(CardsUtil.getLeft(LANDLORD_HAND, "333"))
                .icon(config.getSelfLandlordArea(), config.getSelfLandlordIcon())
                .play(config.getSelfCardsArea(), config.getSelfActionCardIcons(), "333").bitmap);
        waitForText(R.id.historyMeTv, "333");
        assertEquals("地主", text(R.id.suggestLabel));
        window().findViewById(R.id.historyTv).performClick();
        assertEquals(View.VISIBLE, window().findViewById(R.id.history_layout).getVisibility());
        // Turned to portrait, only the portrait panel shows.
        RuntimeEnvironment.setQualifiers("+port");
        controller.get().onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(View.VISIBLE, window().findViewById(R.id.portraitLayout).getVisibility());
        assertEquals(View.GONE, window().findViewById(R.id.history_layout).getVisibility());
    }

    @Test
    public void aSecondStartTakesOverAndStopLeavesNoWindow() {
        startService(pressStart(loggedInHome()));
        // The back control opens the launcher, leaving the tracker running.
        window().findViewById(R.id.backTv).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second start command with start id 2 reaches the same running service, which keeps a
        // single window.
        controller.withIntent(pressStart(again)).startCommand(0, 2);
        assertEquals(1, windows().size());
        DeviceScreen.show(new Frame().hand(HAND).bitmap);
        waitForText(R.id.suggestLabel, "当地主胜率");

        // Pressing start while the tracker runs stops the service; the controller is destroyed
        // here to run onDestroy, and set to null so tearDown skips it.
        again.findViewById(R.id.startButton).performClick();
        assertEquals(ScreenMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        controller = null;
        assertEquals(0, windows().size());
    }

    @Test
    public void theServersGameOverEndsTheGameSoTheNextDealIsTracked() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        TestSupport.makeMember(account.token);
        startService(account);
        // The user is a farmer with the landlord on the left; seeing the bottom cards moves the
        // tracker to waiting for plays.
        DeviceScreen.show(farmer().bottom(BOTTOM).bitmap);
        waitForText(R.id.suggestLabel, "待出牌");
        // The landlord on the left plays out in two planes while the user holds 17 cards.
        DeviceScreen.show(farmer().play(config.getPlayer1CardsArea(), config.getPlayerActionCardIcons(), "TTTJJJQQQKKK").bitmap);
        waitForText(R.id.suggestLabel, "建议出牌");
        Frame passed = farmer().icon(config.getSelfCardsArea(), config.getSelfPassIcon());
        // Frame.icon draws onto the same bitmap, so the next frame keeps the user's pass and adds
        // the right seat's pass.
        DeviceScreen.show(passed.bitmap);
        waitForText(R.id.historyMeTv, "不要");
        DeviceScreen.show(passed.icon(config.getPlayer2CardsArea(), config.getPlayer2PassIcon()).bitmap);
        waitForText(R.id.historyDownTv, "不要");
        // 12 cards and then 8 make up the landlord's 20, and the game-over from the server sends
        // the label back to waiting for a start.
        DeviceScreen.show(farmer().play(config.getPlayer1CardsArea(), config.getPlayerActionCardIcons(), "77788899").bitmap);
        waitForText(R.id.suggestLabel, "待开始");

        // A fresh hand after the game over is evaluated again, so the tracker starts a new game.
        DeviceScreen.show(new Frame().hand(HAND).bitmap);
        waitForText(R.id.suggestLabel, "当地主胜率");
    }

    @Test
    public void farmerTypesMissingBottomCardsThenWaitAndIllegalPlaysAreSkippedAndAPassIsPlayed() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        TestSupport.makeMember(account.token);
        startService(account);
        // The left seat is the landlord; the bottom cards are not to be seen.
        DeviceScreen.show(farmer().icon(config.getPlayer1CardsArea(), config.getPlayer1WaitIcons().get(0)).bitmap);
        TestSupport.waitUntil(() -> window().findViewById(R.id.manual_layout).getVisibility() == View.VISIBLE, 30000);
        // Typing 4, J and X enters the same cards as BOTTOM.
        for (int id : new int[]{R.id.btn_4, R.id.btn_j, R.id.btn_x}) {
            window().findViewById(id).performClick();
        }
        waitForText(R.id.suggestLabel, "待出牌");
        assertEquals("3", text(R.id.card4CountTv));

        hold(3000);
        // Only one 3 is left outside the user's hand, so the landlord cannot have played two.
        DeviceScreen.show(farmer().play(config.getPlayer1CardsArea(), config.getPlayerActionCardIcons(), "33").bitmap);
        // After 1.5 s the illegal 33 has still not changed the label, which shows it was skipped
        // and not just slow.
        hold(1500);
        assertEquals("待出牌", text(R.id.suggestLabel));
        DeviceScreen.show(farmer().play(config.getPlayer1CardsArea(), config.getPlayerActionCardIcons(), "5").bitmap);
        waitForText(R.id.suggestLabel, "建议出牌");
        assertEquals("5", text(R.id.historyUpTv));
        // The suggestion is a reply to the landlord's 5.
        assertTrue(text(R.id.suggestCards).startsWith("6("));

        // The landlord's 5 is still on screen next to the user's pass, so only the pass is new;
        // the left seat's history stays 5.
        DeviceScreen.show(farmer().play(config.getPlayer1CardsArea(), config.getPlayerActionCardIcons(), "5")
                .icon(config.getSelfCardsArea(), config.getSelfPassIcon()).bitmap);
        waitForText(R.id.historyMeTv, "不要");
        assertEquals("5", text(R.id.historyUpTv));
    }

    @Test
    public void unrecognisedLandlordIsAskedForAndResetEndsTheGame() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        TestSupport.makeMember(account.token);
        startService(account);
        // With no landlord icon in any area, the tracker cannot tell the roles and shows the role
        // choice.
        DeviceScreen.show(new Frame().hand(LANDLORD_HAND).bottom(BOTTOM).bitmap);
        View roles = window().findViewById(R.id.role_selection_layout);
        TestSupport.waitUntil(() -> roles.getVisibility() == View.VISIBLE, 30000);
        window().findViewById(R.id.btn_landlord_is_self).performClick();
        waitForText(R.id.suggestLabel, "建议出牌");
        assertEquals("1", text(R.id.card3CountTv));
        // Diagnose sends a feedback to the server, whose text must carry the role chosen by hand.
        window().findViewById(R.id.diagnoseTv).performClick();
        waitForText(R.id.suggestCards, "诊断完成，请联系客服处理");
        List<String> feedbacks = StubServer.get().getFeedbacks();
        assertTrue(feedbacks.get(feedbacks.size() - 1).contains("用户角色: 地主"));

        // Reset ends the game and clears the counts, while the last frame is still shown.
        window().findViewById(R.id.resetTv).performClick();
        waitForText(R.id.suggestLabel, "待开始");
        assertEquals("0", text(R.id.card4CountTv));
        // A new game on the same screen needs the landlord again.
        TestSupport.waitUntil(() -> roles.getVisibility() == View.VISIBLE, 30000);
        assertEquals("待开始", text(R.id.suggestLabel));
    }

    @Test
    public void aRefusedStartIsShownAndRetriedOnceMembershipIsBack() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        TestSupport.makeMember(account.token);
        startService(account);
        // Setting the due time in the past expires the membership before the game starts.
        StubServer.get().setDueTime(account.phone, System.currentTimeMillis() - 1000);
        DeviceScreen.show(new Frame().hand(LANDLORD_HAND).bottom(BOTTOM)
                .icon(config.getSelfLandlordArea(), config.getSelfLandlordIcon()).bitmap);
        waitForText(R.id.suggestCards, "会员过期");
        window().findViewById(R.id.historyTv).performClick();
        // While the start is refused, the history toggle does not open the history panel.
        assertEquals(View.GONE, window().findViewById(R.id.history_layout).getVisibility());

        // Once the membership is renewed the tracker retries by itself and reaches play with no
        // new frame.
        TestSupport.makeMember(account.token);
        waitForText(R.id.suggestLabel, "建议出牌");
    }

    // ------------------------------------------------------------------------------------------

    /** The home screen of a logged-in member, with WLDDZ_APP picked and overlays allowed. */
    private MainActivity loggedInHome() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        TestSupport.makeMember(account.token);
        // Skips the first-launch state and preselects the game, so the home screen loads this game
        // and its config.
        PrefsUtil.setFirstLaunch(app, false);
        PrefsUtil.setGameCode(app, CODE);
        TestSupport.storeToken(account.token);
        // The service draws an overlay, so the overlay permission is granted here.
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses 开始, grants the screen capture and returns the service start that follows. */
    private Intent pressStart(MainActivity activity) {
        Button start = activity.findViewById(R.id.startButton);
        // The start button stays disabled until the home screen has finished loading.
        TestSupport.waitUntil(start::isEnabled, 5000);
        start.performClick();
        ShadowActivity home = shadowOf(activity);
        // One-element arrays let the waiting lambdas store what they found, since a lambda can
        // only capture effectively final locals.
        ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
        TestSupport.waitUntil(() -> (consent[0] = home.getNextStartedActivityForResult()) != null, 10000);
        // Grants screen capture with an OK result; the DeviceScreen shadows accept this
        // placeholder intent as the projection data.
        home.receiveResult(consent[0].intent, Activity.RESULT_OK, new Intent("consent"));
        Intent[] started = new Intent[1];
        // Robolectric records the service start but does not run it; startService(Intent) runs it
        // from this intent.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 5000);
        return started[0];
    }

    private void startService(Intent intent) {
        // The home screen has already loaded the config into the factory, in portrait.
        config = GameConfigFactory.getInstance().getByCode(intent.getStringExtra("gameCode"));
        // The game is played in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller = Robolectric.buildService(ScreenMonitorService.class, intent).create().startCommand(0, 1);
    }

    /** Starts the tracker for a logged-in user as HomeFragment does, without the home screen. */
    private void startService(TestSupport.Account account) {
        // The factory keeps configs between calls, so the config is loaded only when it is
        // missing, using the portrait size reported by DisplayMetricsHelper.
        if (GameConfigFactory.getInstance().getByCode(CODE) == null) {
            // A raw generic array used as a holder for the LiveData result.
            Response<GameConfig>[] loaded = new Response[1];
            new MainViewModel().loadGameConfig(CODE, DisplayMetricsHelper.getHeightWithVirtualKey(app),
                    DisplayMetricsHelper.getScreenWidthPx(app)).observeForever(r -> loaded[0] = r);
            TestSupport.waitUntil(() -> loaded[0] != null, 10000);
            GameConfigFactory.getInstance().put(loaded[0].getData());
        }
        Intent intent = new Intent(app, ScreenMonitorService.class);
        // The extras are the consent result code and data, game, mode, session and admin flag that
        // the service reads from its start intent.
        intent.putExtra("code", Activity.RESULT_OK);
        intent.putExtra("data", new Intent("consent"));
        intent.putExtra("gameCode", CODE);
        intent.putExtra("gameMode", "WP");
        intent.putExtra("sessionId", session());
        intent.putExtra("isAdmin", false);
        startService(intent);
    }

    private static String session() {
        SessionStartRequest request = new SessionStartRequest();
        request.setGameCode(CODE);
        try {
            return RemoteDataSource.getInstance().getService(GameRpcService.class).startSession(request).execute().body().getData();
        } catch (java.io.IOException e) {
            // A failed session call fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    // The user's hand with the landlord icon in the left seat, so the user plays as a farmer.
    private Frame farmer() {
        return new Frame().hand(HAND).icon(config.getPlayer1LandlordArea(), config.getPlayer1LandlordIcon());
    }

    private static void hold(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Polls until the time has passed; the extra 5 s keeps the wait from timing out first.
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    /** The floating windows on the screen. */
    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Only the tracker's window contains suggestLabel, so other views held by the window
        // manager are left out.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream()
                .filter(view -> view.findViewById(R.id.suggestLabel) != null).collect(Collectors.toList());
    }

    private View window() {
        List<View> views = windows();
        // The newest window is the last one added; if none is shown this throws.
        return views.get(views.size() - 1);
    }

    private String text(int id) {
        return ((TextView) window().findViewById(id)).getText().toString();
    }

    private void waitForText(int id, String expected) {
        TestSupport.waitUntil(() -> expected.equals(text(id)), 30000);
    }

    /** A landscape frame of the game drawn from the config's icons, as the stub lays them out. */
    private class Frame {
        final Bitmap bitmap = Bitmap.createBitmap(GameConfigs.BASE_WIDTH, GameConfigs.BASE_HEIGHT, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        Frame() {
            // ORing in 0xFF000000 makes TABLE_COLOR fully opaque.
            canvas.drawColor(0xFF000000 | GameConfigs.TABLE_COLOR);
        }

        private Frame cards(List<MatchIcon> icons, String cards, int x, int y, int pitch) {
            for (int i = 0; i < cards.length(); i++) {
                // CARD_INDEX maps a card letter to its position in the icon list; the cards are
                // laid from x to the right, one pitch apart.
                canvas.drawBitmap(icons.get(CardsUtil.CARD_INDEX.get(cards.charAt(i))).getIcon(), x + i * pitch, y, null);
            }
            return this;
        }

        Frame hand(String cards) {
            // The hand row starts at (200, 580), spaced CARD_PITCH apart.
            return cards(config.getHandCardIcons(), cards, 200, 580, GameConfigs.CARD_PITCH);
        }

        Frame bottom(String cards) {
            // The bottom cards sit at the top, from (560, 30), 24 px apart.
            return cards(config.getBottomCardIcons(), cards, 560, 30, 24);
        }

        Frame play(Area area, List<MatchIcon> icons, String cards) {
            Point corner = area.getLeftTop();
            // Played cards start 40 px inside the area's top-left corner, 22 px apart.
            return cards(icons, cards, corner.x + 40, corner.y + 40, 22);
        }

        /** A landlord, pass or wait icon inside an area. */
        Frame icon(Area area, MatchIcon icon) {
            Point corner = area.getLeftTop();
            // Icons go at the same 40 px inset as played cards, so an icon and cards in one area
            // overlap.
            canvas.drawBitmap(icon.getIcon(), corner.x + 40, corner.y + 40, null);
            return this;
        }
    }
}
