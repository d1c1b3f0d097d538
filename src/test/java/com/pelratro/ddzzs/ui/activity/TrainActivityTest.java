/*
 * Exercises the calibration screen end to end: choosing a game from the spinner loads its config
 * into GameConfigFactory, a PNG screenshot is painted from the server's hand-card icons and passed
 * back through the image chooser result, and typed cards are recognised against it. A confirmed
 * result is uploaded and saved as a train record, and the history list shows only the latest
 * record per visit. Input checks on image size, card count and letters are covered too. NATIVE
 * graphics mode is needed so that the painted bitmaps and the OpenCV matching work on real pixels.
 */
package com.pelratro.ddzzs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.TestSupport;
import com.pelratro.ddzzs.common.util.InternetUtil;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.dto.GameConfigInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.GetGameConfigRequest;
import com.pelratro.ddzzs.data.datasource.service.GameRpcService;
import com.pelratro.ddzzs.stub.GameConfigs;
import com.pelratro.ddzzs.stub.StubServer;
import com.pelratro.ddzzs.ui.component.SampleDialog;
import com.pelratro.ddzzs.ui.game.GameConfigFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The calibration screen against the stub server: the game list, a game's config, a made-up
 * screenshot of a hand drawn from the stub's card icons, and the train record it leaves. The
 * screen is the stub's base size (1280x720), so the cards keep their size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class TrainActivityTest {
    /**
     * One game code drives the spinner choice, the config fetch used to paint screenshots, and the
     * upload check.
     */
    private static final String GAME = "HLDDZ_APP";
    /**
     * One card of each letter, fifteen in all; the result dialog lists T as 10 and gives X and D
     * by their names.
     */
    private static final String HAND = "3456789TJQKA2XD";
    private TrainActivity activity;

    @BeforeClass
    public static void setUpClass() {
        TestSupport.startServer();
        // Recognition runs on OpenCV, so its native library has to load before any test runs.
        assertTrue(OpenCVLoader.initLocal());
    }

    @Before
    public void openAndChooseGame() {
        // Logs an account in first, so the server calls made by the screen run for a user.
        TestSupport.registerAndLogin();
        activity = openAndChoose();
    }

    /**
     * This is static and returns a fresh activity, so a test can open the screen a second time as
     * a later visit would.
     */
    private static TrainActivity openAndChoose() {
        TrainActivity activity = Robolectric.buildActivity(TrainActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.game_spinner);
        // The placeholder plus the server's seven games.
        TestSupport.waitUntil(() -> spinner.getAdapter().getCount() == 8, 5000);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (GAME.equals(((GameInfo) spinner.getAdapter().getItem(i)).getCode())) {
                // Selecting the game with no animation makes the screen load that game's config,
                // and the next line waits for it to reach the factory.
                spinner.setSelection(i, false);
            }
        }
        TestSupport.waitUntil(() -> GameConfigFactory.getInstance().getByCode(GAME) != null, 10000);
        return activity;
    }

    /**
     * A table of this size with the given cards in the hand area: white cards laid left to right,
     * the stub's card face, drawn scale times its size, in each one's corner.
     */
    private Uri screenshot(String cards, int width, int height, float scale) throws Exception {
        // The card spacing grows with the scale; at 1.25 it is CARD_PITCH times 1.25, rounded, so
        // the larger cards do not overlap.
        int pitch = Math.round(GameConfigs.CARD_PITCH * scale);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(0xFF2E6B3F);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // The white strip starts 10 px left of and above the first card at (200, 580) and ends 40
        // px past the start of the slot after the last card: 240 + n*pitch = 200 + (n-1)*pitch +
        // pitch + 40. With an empty string it is only 50 px wide.
        canvas.drawRect(190, 570, 240 + cards.length() * pitch, 700, white);
        GetGameConfigRequest request = new GetGameConfigRequest();
        request.setGameCode(GAME);
        // The config is fetched straight from the server to get the icon URLs, separately from the
        // config the activity loaded.
        GameConfigInfo config = RemoteDataSource.getInstance().getService(GameRpcService.class)
                .getGameConfig(request).execute().body().getData();
        for (int i = 0; i < cards.length(); i++) {
            String name = String.valueOf(cards.charAt(i));
            // Only letters present among the config's hand icons are passed in; for any other
            // letter get() would throw.
            String url = config.getHandCardIcons().stream().filter(icon -> name.equals(icon.getName()))
                    .findFirst().get().getUrl();
            Bitmap face = InternetUtil.getBitmapByUrl(url);
            // Each face is resized by the same scale and placed one pitch to the right of the
            // previous one, at the same top edge.
            canvas.drawBitmap(Bitmap.createScaledBitmap(face, Math.round(face.getWidth() * scale),
                    Math.round(face.getHeight() * scale), true), 200 + i * pitch, 580, null);
        }
        // A nanoTime file name keeps every screenshot distinct in the cache directory.
        File file = new File(activity.getCacheDir(), System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels the recogniser reads are exactly the ones painted;
            // the quality value has no effect for PNG.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void pick(Uri image) {
        activity.findViewById(R.id.upload_btn).performClick();
        // The upload button opens a chooser for a result; the chosen image comes back as the data
        // URI of an OK result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
    }

    private void train(String cards) {
        ((EditText) activity.findViewById(R.id.cards_input)).setText(cards);
        // Pressing learn checks the typed cards against the picked screenshot; some refusals show
        // at once and recognition answers later.
        activity.findViewById(R.id.learn_btn).performClick();
    }

    private void waitForToast(String text) {
        // Compares with the newest toast only, and waits up to 10 s for it.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The calibration's result dialog, once one other than the given one is shown. */
    private static AlertDialog confirmAfter(AlertDialog previous) {
        // The shadow keeps the latest alert dialog, so after one calibration the answered dialog
        // would still match; requiring a different instance waits for the new one, and null
        // accepts any dialog for the first calibration.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && "识别结果是否正确？"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void calibratesSavesAndClearsRecord() throws Exception {
        // Counts the uploads first, so the index picked after the calibration is this test's
        // upload even if other tests uploaded before it.
        int uploads = StubServer.get().getUploads().size();
        pick(screenshot(HAND, 1280, 720, 1));
        train("754");

        AlertDialog confirm = confirmAfter(null);
        // The typed cards are shown in the order they were typed, followed by every card
        // recognised in the hand.
        assertEquals("输入手牌:754\n全部手牌:345678910JQKA2小王大王", shadowOf(confirm).getMessage().toString());
        StubServer.Upload upload = StubServer.get().getUploads().get(uploads);
        assertEquals(GAME, upload.fields.get("gameCode"));
        assertEquals("720_1280", upload.fields.get("screenSize"));

        // Confirming saves the result, shows the toast and adds one row to the history list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("结果已保存用于识别优化");
        TestSupport.waitUntil(() -> ((LinearLayout) activity.findViewById(R.id.training_history)).getChildCount() == 1, 5000);
        // A second correct record of the same screenshot.
        ShadowToast.reset();
        train("754");
        confirmAfter(confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("结果已保存用于识别优化");

        // The next visit shows the latest record; a clear removes it and shows the one before.
        LinearLayout history = openAndChoose().findViewById(R.id.training_history);
        TestSupport.waitUntil(() -> history.getChildCount() == 1, 5000);
        assertEquals("欢乐斗地主", ((TextView) history.getChildAt(0).findViewById(R.id.game_name_tv)).getText().toString());
        View latest = history.getChildAt(0);
        latest.findViewById(R.id.clear_tv).performClick();
        // Clearing the latest record replaces the row with a different view for the record before
        // it, and clearing that one leaves the list empty.
        TestSupport.waitUntil(() -> history.getChildCount() == 1 && history.getChildAt(0) != latest, 5000);
        history.getChildAt(0).findViewById(R.id.clear_tv).performClick();
        TestSupport.waitUntil(() -> history.getChildCount() == 0, 5000);
    }

    @Test
    public void wrongSizeTooFewCardsUnknownLetterAndMissingCardsAreRefused() throws Exception {
        // A 640x360 image does not match the screen size, so it is refused as soon as it is
        // picked.
        pick(screenshot(HAND, 640, 360, 1));
        waitForToast("选择的图片分辨率不匹配");

        // A table with no cards in hand.
        pick(screenshot("", 1280, 720, 1));
        // Four cards but only two different ranks; the check runs synchronously, so the toast is
        // read without waiting.
        train("3344");
        assertEquals("请至少输入三张不同牌型", ShadowToast.getTextOfLatestToast());
        // Z is not a card letter and is refused synchronously.
        train("34Z5");
        assertEquals("输入的手牌非法", ShadowToast.getTextOfLatestToast());
        // This input is valid, but the screenshot has no cards, so recognition runs and fails
        // later, which is why this one waits.
        train("345");
        waitForToast("未识别到所输牌型");
    }

    @Test
    public void calibratesCardsDrawnLarger() throws Exception {
        // Cards drawn 1.25 times larger, with the pitch scaled to match, must still be recognised.
        pick(screenshot(HAND, 1280, 720, 1.25f));
        train("94D");
        assertEquals("输入手牌:94D\n全部手牌:345678910JQKA2小王大王", shadowOf(confirmAfter(null)).getMessage().toString());
    }

    @Test
    public void sampleButtonShowsGameSample() {
        // Before a game is chosen, only the placeholder is selected.
        Robolectric.buildActivity(TrainActivity.class).setup().get().findViewById(R.id.see_sample).performClick();
        assertEquals("请先选择游戏", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.see_sample).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SampleDialog);
        ImageView image = dialog.findViewById(R.id.sample_image);
        assertNotNull(image.getDrawable());
        // The sample image is the drawable resource of the chosen game.
        assertEquals(R.drawable.hlddz_app_sample, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
