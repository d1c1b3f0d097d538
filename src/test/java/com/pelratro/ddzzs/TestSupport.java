/*
 * Gives tests a stub server, fresh accounts and paid memberships, made by calling the app's own
 * Retrofit services synchronously. registerAndLogin, makeMember and storeToken all write the
 * shared static DdzzsApplication.TOKEN. Each of them asserts on every response through call and
 * ok, so a failed request ends the test at once. waitUntil lets tests poll state that the app
 * updates on the main looper and on network threads.
 */
package com.pelratro.ddzzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelratro.ddzzs.common.util.HashUtil;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.LoginResult;
import com.pelratro.ddzzs.data.datasource.dto.PrepayInfo;
import com.pelratro.ddzzs.data.datasource.dto.UserInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.BuyRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.LoginRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.RegisterRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.SendSmsRequest;
import com.pelratro.ddzzs.data.datasource.service.SmsRpcService;
import com.pelratro.ddzzs.data.datasource.service.UserRpcService;
import com.pelratro.ddzzs.data.datasource.service.VipRpcService;
import com.pelratro.ddzzs.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the tests (not a test): the stub server and users made through the app's own
 * Retrofit services.
 *
 * <pre>
 * static StubServer startServer()      starts StubServer once per Robolectric sandbox (port 0) and sets
 *                                      RemoteDataSource.BASE_URL_PROPERTY; call it from @BeforeClass
 *                                      before any app code runs (RemoteDataSource reads it once).
 * static void waitUntil(BooleanSupplier condition, long timeoutMs)
 *                                      idles the main looper, checks, sleeps 10 ms, loops; fails on timeout.
 * static Account registerAndLogin()   a fresh user (unique phone, PASSWORD) via sendSMS(REGISTER),
 *                                      register, login (sha1 password, as LoginViewModel); sets
 *                                      DdzzsApplication.TOKEN; returns phone, password, token, userId.
 * static String makeMember(String token)
 *                                      DdzzsApplication.TOKEN = token, buys goods "MONTH" (WECHAT_PAY) via
 *                                      VipRpcService, then StubServer.get().markPaid(payOrderId); returns it.
 * static void storeToken(String token) saves the token where MainActivity reads it (prefs) and in
 *                                      DdzzsApplication.TOKEN, so MainActivity starts logged in.
 * </pre>
 * StubServer (stubs/server/java, package com.pelratro.ddzzs.stub), a test's own in-process calls:
 *   static StubServer start() / start(int port)  starts once per sandbox, sets the property; get() the same
 *   String getBaseUrl()                 http://127.0.0.1:PORT/prophet/api/ ; int getPort()
 *   String staticUrl(String name)       URL of a file it serves, e.g. "icons/3.png", "pages/help.html"
 *   boolean markPaid(String payOrderId) pays an order: status PAYED, its user a member for the goods' days
 *   String getPayOrderStatus(String id) "UNPAY" / "PAYED" / null
 *   void setDueTime(String phone, long ms)  sets a member's due time (a past time: expired)
 *   void setLatestVersionCode(long code)    newest version (default 2; the app is 1)
 *   String getSmsCode(String phone, String smsType); void forgetSmsSent(String phone) (lifts the 60 s limit)
 *   List<String> getFeedbacks(); List<StubServer.Upload> getUploads() (path, fileName, content, fields, userId)
 * Goods: MONTH (30 days), QUARTER (90), YEAR (365). Games: WLDDZ_MINI, WLDDZ_APP, HLDDZ_MINI, HLDDZ_APP,
 * JJDDZ_MINI, JJDDZ_APP, QQDDZ_APP; their config layout is described in stub/GameConfigs.java.
 */
public final class TestSupport {
    public static final String PASSWORD = "secret123";

    /**
     * Seeding from the clock makes a run unlikely to reuse phones registered in earlier runs, and
     * incrementAndGet keeps every number handed out in one run distinct, even across threads.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 1_000_000_000L);

    /** A registered, logged-in user. */
    public static final class Account {
        public final String phone;
        public final String password;
        public final String token;
        public final String userId;

        Account(String phone, String password, String token, String userId) {
            this.phone = phone;
            this.password = password;
            this.token = token;
            this.userId = userId;
        }
    }

    private TestSupport() {
    }

    public static StubServer startServer() {
        return StubServer.start();
    }

    /**
     * Polls until the condition holds. The check runs before the deadline test, so a condition
     * that becomes true just as time runs out still passes.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Running the queued main-looper work first lets posted LiveData and UI callbacks land
            // before the condition is read. The 10 ms sleep gives background network threads time
            // to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, so the test stops instead of spinning
                // on.
                throw new AssertionError(e);
            }
        }
    }

    /** A new unique 11-digit phone number starting with 1. */
    public static String newPhone() {
        // The modulus keeps the counter to ten digits, padded with zeros. For example, counter
        // 123456789 gives "0123456789", and the phone is "10123456789".
        return "1" + String.format("%010d", PHONES.incrementAndGet() % 10_000_000_000L);
    }

    public static Account registerAndLogin() {
        // The server must be running, with its base-URL property set, before RemoteDataSource is
        // first used.
        startServer();
        String phone = newPhone();
        RemoteDataSource ds = RemoteDataSource.getInstance();
        SendSmsRequest sms = new SendSmsRequest();
        sms.setPhone(phone);
        sms.setSmsType("REGISTER");
        // For the stub, the data of a successful sendSMS response is the verify code itself.
        String code = ok(call(ds.getService(SmsRpcService.class).sendSMS(sms)));

        RegisterRequest register = new RegisterRequest();
        register.setPhone(phone);
        // The password is sent as its sha1 hash, the same as the login screen sends it, so typing
        // PASSWORD into the app later logs in as this user.
        register.setPassword(HashUtil.hash(PASSWORD, "sha1"));
        register.setVerifyCode(code);
        UserInfo user = ok(call(ds.getService(UserRpcService.class).register(register)));

        LoginRequest login = new LoginRequest();
        login.setPhone(phone);
        login.setPassword(HashUtil.hash(PASSWORD, "sha1"));
        // Only login yields a token. The register response supplies the userId that is kept in the
        // Account.
        LoginResult result = ok(call(ds.getService(UserRpcService.class).login(login)));
        // Leaves the new user as the current token holder, so later service calls in the same test
        // run as this user.
        DdzzsApplication.TOKEN = result.getToken();
        return new Account(phone, PASSWORD, result.getToken(), user.getUserId());
    }

    /**
     * The buy request is made under whatever DdzzsApplication.TOKEN holds, so the token is set
     * first. The stub then pays the order, which makes the user a member for MONTH's 30 days.
     */
    public static String makeMember(String token) {
        startServer();
        DdzzsApplication.TOKEN = token;
        BuyRequest buy = new BuyRequest();
        buy.setGoodsCode("MONTH");
        buy.setPayType("WECHAT_PAY");
        PrepayInfo prepay = ok(call(RemoteDataSource.getInstance().getService(VipRpcService.class).buy(buy)));
        // markPaid returns false when the order could not be paid, and the helper then fails
        // instead of returning an unpaid order id.
        if (!StubServer.get().markPaid(prepay.getPayOrderId())) {
            fail("pay order not marked paid");
        }
        return prepay.getPayOrderId();
    }

    public static void storeToken(String token) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so an activity built right after this call already finds
        // the token in prefs.
        context.getSharedPreferences(context.getString(R.string.token_file_key), Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.token_key), token).commit();
        DdzzsApplication.TOKEN = token;
    }

    /**
     * Executes the call on the test thread. A non-2xx status or an empty body fails the test and
     * reports the status and URL, and an IOException is rethrown as an AssertionError.
     */
    private static <T> Response<T> call(retrofit2.Call<Response<T>> call) {
        try {
            retrofit2.Response<Response<T>> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                fail("HTTP " + response.code() + " for " + call.request().url());
            }
            return response.body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app-level code "2000" marks success. On any other code, the assertion message is the
     * server's own message, and the data is returned only when the code matches.
     */
    private static <T> T ok(Response<T> response) {
        assertEquals(response.getMessage(), "2000", response.getCode());
        return response.getData();
    }
}
