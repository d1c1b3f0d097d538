package com.pelratro.ddzzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratro.ddzzs.common.util.HashUtil;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.dto.request.RegisterRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.SendSmsRequest;
import com.pelratro.ddzzs.data.datasource.service.SmsRpcService;
import com.pelratro.ddzzs.data.datasource.service.UserRpcService;
import com.pelratro.ddzzs.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command's host (not a test): starts the stub server, launches the manifest's
 * MAIN/LAUNCHER activity through the Application class as Android does, plays Android's part for
 * activities started for a result, then prints the visible texts of every window and writes a PNG
 * screenshot (target/app-start.png, or -Dddzzs.screenshot=FILE).
 *
 * <pre>
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 *     [-Dddzzs.phone=13800000000 -Dddzzs.password=secret123]
 * </pre>
 * Without a phone it shows what a first start shows. With one, that phone is registered on the
 * stub server (which starts empty), the agreement is accepted and the login screen is filled in
 * and pressed, so the run ends on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** An activity the host runs, with the intent and request code it was started for. */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Intent intent;

        Running(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }

    private final Deque<Running> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("Stub server: " + server.getBaseUrl());
        String phone = System.getProperty("ddzzs.phone", "");
        String password = System.getProperty("ddzzs.password", "secret123");
        if (!phone.isEmpty()) {
            register(phone, password);
        }

        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launching " + launch.getComponent().flattenToShortString());
        launch(launch);
        pump(3000);

        if (!phone.isEmpty()) {
            Activity login = top();
            View agree = findView("btn_agree");
            if (agree != null) {
                agree.performClick();
                pump(500);
            }
            ((EditText) login.findViewById(id("phoneEditText"))).setText(phone);
            ((EditText) login.findViewById(id("pswEditText"))).setText(password);
            login.findViewById(id("loginButton")).performClick();
            pump(6000);
        }

        printScreen();
    }

    /** Registers the phone through the app's own Retrofit services, with the code the stub sends. */
    private static void register(String phone, String password) throws Exception {
        SendSmsRequest sms = new SendSmsRequest();
        sms.setPhone(phone);
        sms.setSmsType("REGISTER");
        String code = RemoteDataSource.getInstance().getService(SmsRpcService.class)
                .sendSMS(sms).execute().body().getData();
        RegisterRequest request = new RegisterRequest();
        request.setPhone(phone);
        request.setPassword(HashUtil.hash(password, "sha1"));
        request.setVerifyCode(code);
        String message = RemoteDataSource.getInstance().getService(UserRpcService.class)
                .register(request).execute().body().getMessage();
        System.out.println("Registered " + phone + ": " + message);
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(new Running(controller, intent));
        controller.setup();
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    /**
     * Runs the main looper for the given time, as Android would: an activity started for a result
     * is created on top, and a finishing one is destroyed and its result delivered to its caller.
     */
    private void pump(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity top = shadowOf(top());
            ShadowActivity.IntentForResult next = top.getNextStartedActivityForResult();
            // An intent without a component is taken off the queue and dropped here, whereas
            // Android would resolve it against the installed activities that match it.
            if (next != null && next.intent.getComponent() != null) {
                System.out.println("Starting " + next.intent.getComponent().flattenToShortString() + " for a result");
                stack.peek().controller.pause().stop();
                top().getWindow().getDecorView().setVisibility(View.INVISIBLE);
                launch(next.intent);
                continue;
            }
            // When only the launcher activity is left, its finishing is ignored and it stays on
            // the stack, whereas Android would destroy it as well.
            if (top().isFinishing() && stack.size() > 1) {
                Running done = stack.pop();
                int code = shadowOf(done.controller.get()).getResultCode();
                Intent data = shadowOf(done.controller.get()).getResultIntent();
                done.controller.pause().stop().destroy();
                System.out.println(done.intent.getComponent().getShortClassName() + " finished with "
                        + (code == Activity.RESULT_OK ? "RESULT_OK" : "result " + code));
                stack.peek().controller.restart();
                top().getWindow().getDecorView().setVisibility(View.VISIBLE);
                shadowOf(top()).receiveResult(done.intent, code, data);
                stack.peek().controller.resume();
                continue;
            }
            Thread.sleep(10);
        }
    }

    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static List<View> rootViews() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(AppStart.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        views.removeIf(v -> !v.isShown());
        // The activity's own window first, then the windows above it (dialogs), as they are stacked.
        views.sort(java.util.Comparator.comparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
        return views;
    }

    private static View findView(String name) {
        for (View root : rootViews()) {
            View v = root.findViewById(id(name));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private void printScreen() throws Exception {
        Activity activity = top();
        System.out.println();
        System.out.println("=== On the screen: " + activity.getClass().getSimpleName() + " ===");
        for (View root : rootViews()) {
            boolean dialog = ((WindowManager.LayoutParams) root.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            System.out.println(dialog ? "--- dialog" : "--- window");
            printTexts(root, "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : rootViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != decor && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            int save = canvas.save();
            int x = 0;
            int y = 0;
            if (root != decor) {
                int gravity = params.gravity;
                // Only LEFT is honoured horizontally, and RIGHT or any other horizontal gravity is
                // drawn centred. The window's x and y offsets are ignored too, whereas Android's
                // window manager places a RIGHT window against the right edge and applies those
                // offsets.
                x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? 0 : (bitmap.getWidth() - root.getWidth()) / 2;
                y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? bitmap.getHeight() - root.getHeight()
                        : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (bitmap.getHeight() - root.getHeight()) / 2;
            }
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        File file = new File(System.getProperty("ddzzs.screenshot", "target/app-start.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            String text = edit.getText().length() > 0 ? edit.getText().toString() : "(" + edit.getHint() + ")";
            System.out.println(indent + "[" + text + "]" + (edit.getError() != null ? " ! " + edit.getError() : ""));
        } else if (view instanceof Button) {
            Button button = (Button) view;
            System.out.println(indent + "<" + button.getText() + ">" + (button.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
