/*
 * Each request passes through serve, which answers a path found among the registered files first,
 * then a registered API handler, and otherwise gives 404. Handlers run while holding the server's
 * own lock, which the synchronized test methods also take, and they get the user looked up from
 * the "token" header. A thrown Fail becomes an error Response carrying its code under HTTP 200,
 * Unauthorized becomes HTTP 401 with NO_AUTHORITY, and any other exception becomes SYS_ERR.
 */
package com.pelratro.ddzzs.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.ResponseFactory;
import com.pelratro.ddzzs.data.datasource.dto.FileInfo;
import com.pelratro.ddzzs.data.datasource.dto.GoodsInfo;
import com.pelratro.ddzzs.data.datasource.dto.LoginResult;
import com.pelratro.ddzzs.data.datasource.dto.MessageInfo;
import com.pelratro.ddzzs.data.datasource.dto.PayOrderInfo;
import com.pelratro.ddzzs.data.datasource.dto.PrepayInfo;
import com.pelratro.ddzzs.data.datasource.dto.TrainRecordInfo;
import com.pelratro.ddzzs.data.datasource.dto.UpdateInfo;
import com.pelratro.ddzzs.data.datasource.dto.UserInfo;
import com.pelratro.ddzzs.data.datasource.dto.VipInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.AddTrainRecordRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.BaseRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.BuyRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.FeedbackRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetMessageRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetTrainRecordRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.LoginRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.PayOrderQueryRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.RegisterRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.SendSmsRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A small working stand-in for the app's own server (which can't be had), in memory, on
 * 127.0.0.1. It serves every path of the app's Retrofit interfaces (data.datasource.service)
 * under /prophet/api/, with the app's own DTOs as JSON wrapped in the app's Response and the codes
 * of ErrorCode, and the files it makes (icons, pages, update file, uploads) under /prophet/static/.
 * The header "token" (AuthenticateInterceptor) names the user; a call that needs a user and has no
 * valid token gets HTTP 401. Billing stays in force: pay orders stay unpaid until a test's own
 * in-process call, markPaid, pays one. Game calls live in GameStub, game configs and their icons
 * in GameConfigs.
 *
 * Start in-process with StubServer.start() (sets RemoteDataSource.BASE_URL_PROPERTY), or on its
 * own with main([port]).
 */
public class StubServer {
    public static final String API_PATH = "/prophet/api/";
    public static final String STATIC_PATH = "/prophet/static/";
    /** The stub's newest app version by default: above the app's versionCode 1. */
    public static final long DEFAULT_LATEST_VERSION_CODE = 2;

    private static final long SMS_INTERVAL_MS = 60_000;
    private static final long DAY_MS = 24L * 3600 * 1000;

    private static StubServer instance;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final String baseUrl;
    private final String staticUrl;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, StaticFile> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    // users, SMS, membership, pay orders
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, PayOrder> payOrders = new HashMap<>();
    // basic
    private long latestVersionCode = DEFAULT_LATEST_VERSION_CODE;
    private final List<String> feedbacks = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, List<TrainRecordInfo>> trainRecords = new HashMap<>();
    final GameStub games;

    /** A handler: returns the reply's data, or throws Fail / Unauthorized. */
    interface Api {
        Object handle(Call call) throws Exception;
    }

    static final class Fail extends RuntimeException {
        final ErrorCode code;

        Fail(ErrorCode code) {
            super(code.getDesc());
            this.code = code;
        }
    }

    static final class Unauthorized extends RuntimeException {
    }

    /** One request: its body, its headers and the user its token names (or null). */
    final class Call {
        final HttpExchange exchange;
        final byte[] body;
        final User user;

        Call(HttpExchange exchange, byte[] body, User user) {
            this.exchange = exchange;
            this.body = body;
            this.user = user;
        }

        <T> T body(Class<T> type) {
            try {
                T t = gson.fromJson(new String(body, StandardCharsets.UTF_8), type);
                if (t == null) {
                    throw new Fail(ErrorCode.PARAM_ERR);
                }
                return t;
            } catch (JsonSyntaxException e) {
                throw new Fail(ErrorCode.PARAM_ERR);
            }
        }

        User user() {
            if (user == null) {
                throw new Unauthorized();
            }
            return user;
        }
    }

    static final class User {
        String userId;
        String phone;
        String password;
        String createTime;
        Long dueTime;
        int leftCount;
    }

    static final class Goods {
        final String code, name;
        final long priceCents;
        final int days;

        Goods(String code, String name, long priceCents, int days) {
            this.code = code;
            this.name = name;
            this.priceCents = priceCents;
            this.days = days;
        }
    }

    static final class PayOrder {
        PayOrderInfo info;
        Goods goods;
    }

    /** A file kept by uploadFileV2, with the form's other fields. */
    public static final class Upload {
        public final String path;
        public final String fileName;
        public final byte[] content;
        public final Map<String, String> fields;
        public final String userId;

        Upload(String path, String fileName, byte[] content, Map<String, String> fields, String userId) {
            this.path = path;
            this.fileName = fileName;
            this.content = content;
            this.fields = fields;
            this.userId = userId;
        }
    }

    private static final class StaticFile {
        final String contentType;
        final byte[] bytes;

        StaticFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        String root = "http://127.0.0.1:" + server.getAddress().getPort();
        baseUrl = root + API_PATH;
        staticUrl = root + STATIC_PATH;
        server.createContext("/", this::serve);
        addGoods(new Goods("MONTH", "月卡", 1800, 30));
        addGoods(new Goods("QUARTER", "季卡", 4800, 90));
        addGoods(new Goods("YEAR", "年卡", 16800, 365));
        routes();
        games = new GameStub(this);
        server.start();
    }

    // ---------------------------------------------------------------- starting

    /**
     * Starts the server once (port 0: a free port) and points the app at it by setting
     * RemoteDataSource.BASE_URL_PROPERTY; later calls return the running one.
     */
    public static synchronized StubServer start() {
        return start(0);
    }

    /** As start(), on the given port (0 for a free one). */
    public static synchronized StubServer start(int port) {
        if (instance == null) {
            try {
                instance = new StubServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty(RemoteDataSource.BASE_URL_PROPERTY, instance.baseUrl);
        return instance;
    }

    /** The running server (started if it is not yet). */
    public static StubServer get() {
        return start();
    }

    /** Runs the server on its own: args[0] is the port (default 8080). */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + s.getBaseUrl());
    }

    /** The API's base URL, ending in "/", e.g. http://127.0.0.1:PORT/prophet/api/. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL at which the stub serves one of its files, e.g. staticUrl("icons/x.png"). */
    public String staticUrl(String name) {
        return staticUrl + name;
    }

    // ---------------------------------------------------------------- a test's own calls

    /**
     * Marks a pay order PAYED and makes its user a member until the goods' duration past the later
     * of now and the current due time. Only tests call this, in-process; there is no endpoint.
     */
    public synchronized boolean markPaid(String payOrderId) {
        PayOrder order = payOrders.get(payOrderId);
        if (order == null || "PAYED".equals(order.info.getStatus())) {
            return false;
        }
        order.info.setStatus("PAYED");
        User user = userById(order.info.getUserId());
        if (user != null) {
            long from = Math.max(System.currentTimeMillis(), user.dueTime == null ? 0 : user.dueTime);
            user.dueTime = from + order.goods.days * DAY_MS;
        }
        return true;
    }

    /** Sets a user's membership due time (ms since epoch) directly, e.g. to a past time to test expiry. */
    public synchronized void setDueTime(String phone, long dueTimeMs) {
        usersByPhone.get(phone).dueTime = dueTimeMs;
    }

    /** Sets the stub's newest version code (default DEFAULT_LATEST_VERSION_CODE). */
    public synchronized void setLatestVersionCode(long versionCode) {
        latestVersionCode = versionCode;
    }

    /** The SMS code last made for this phone and type, or null. */
    public synchronized String getSmsCode(String phone, String smsType) {
        return smsCodes.get(phone + "|" + smsType);
    }

    /** Forgets when the last SMS went to this phone, so the next one is not "too frequent". */
    public synchronized void forgetSmsSent(String phone) {
        smsSentAt.remove(phone);
    }

    /** The feedback texts received, oldest first. */
    public synchronized List<String> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The uploads received, oldest first. */
    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads.values());
    }

    /** The pay order's status ("UNPAY" or "PAYED"), or null for an unknown id. */
    public synchronized String getPayOrderStatus(String payOrderId) {
        PayOrder order = payOrders.get(payOrderId);
        return order == null ? null : order.info.getStatus();
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        api("sms/sendSMS", c -> sendSms(c.body(SendSmsRequest.class)));
        api("user/register", c -> register(c.body(RegisterRequest.class)));
        api("user/login", c -> login(c.body(LoginRequest.class)));
        api("user/resetPsw", c -> resetPsw(c.body(RegisterRequest.class)));
        api("user/getUserInfo", c -> userInfo(c.user()));
        api("user/delete", c -> {
            User u = c.user();
            usersByPhone.remove(u.phone);
            tokens.values().removeIf(u.userId::equals);
            return null;
        });
        api("vip/getAllGoods", c -> allGoods());
        api("vip/buy", c -> buy(c.user(), c.body(BuyRequest.class)));
        api("payOrder/queryPayOrder", c -> queryPayOrder(c.user(), c.body(PayOrderQueryRequest.class)));
        api("basic/getStatics", c -> statics());
        api("basic/getMessage", c -> message(c.body(GetMessageRequest.class)));
        api("basic/checkUpdate", c -> checkUpdate(c.body(BaseRequest.class)));
        api("basic/feedback", c -> {
            FeedbackRequest r = c.body(FeedbackRequest.class);
            if (r.getContent() == null || r.getContent().isEmpty()) {
                throw new Fail(ErrorCode.PARAM_ERR);
            }
            feedbacks.add(r.getContent());
            return null;
        });
        api("basic/uploadFileV2", this::upload);
        api("basic/addTrainRecord", c -> addTrainRecord(c.user(), c.body(AddTrainRecordRequest.class)));
        api("basic/getLatestCorrectTrainRecord", c -> latestCorrect(c.user(), c.body(GetTrainRecordRequest.class)));
        api("basic/removeTrainRecord", c -> {
            // Only the latest correct record goes, so the one before it is the latest again.
            GetTrainRecordRequest r = c.body(GetTrainRecordRequest.class);
            trainRecords.getOrDefault(trainKey(c.user(), r), new ArrayList<>()).remove(latestCorrect(c.user(), r));
            return null;
        });
        api("basic/getRemoteRatio", c -> {
            TrainRecordInfo latest = latestCorrect(c.user(), c.body(GetTrainRecordRequest.class));
            return latest == null ? null : latest.getRatio();
        });
        addFile("pages/help.html", page("使用帮助", "打开游戏后点击开始，按悬浮窗提示出牌。"));
        addFile("pages/user_license.html", page("用户协议", "本应用仅供学习交流。"));
        addFile("pages/privacy_policy.html", page("隐私政策", "本应用不收集个人信息。"));
        addFile("pages/vip_license.html", page("会员协议", "会员在有效期内可使用记牌功能。"));
        addFile("pages/service.html", page("在线客服", "客服工作时间 9:00-18:00。"));
    }

    void api(String path, Api api) {
        apis.put(API_PATH + path, api);
    }

    void addFile(String name, String contentType, byte[] bytes) {
        files.put(STATIC_PATH + name, new StaticFile(contentType, bytes));
    }

    private void addFile(String name, String html) {
        addFile(name, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    private void addGoods(Goods g) {
        goods.put(g.code, g);
    }

    // ---------------------------------------------------------------- users and SMS

    private String sendSms(SendSmsRequest r) {
        if (r.getPhone() == null || r.getPhone().isEmpty()
                || !("REGISTER".equals(r.getSmsType()) || "RESET_PSW".equals(r.getSmsType()))) {
            throw new Fail(ErrorCode.PARAM_ERR);
        }
        long now = System.currentTimeMillis();
        Long last = smsSentAt.get(r.getPhone());
        if (last != null && now - last < SMS_INTERVAL_MS) {
            throw new Fail(ErrorCode.SMS_TOO_FREQUENTLY);
        }
        smsSentAt.put(r.getPhone(), now);
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(r.getPhone() + "|" + r.getSmsType(), code);
        return code;
    }

    private void checkCode(String phone, String type, String code) {
        if (code == null || !code.equals(smsCodes.get(phone + "|" + type))) {
            throw new Fail(ErrorCode.SMS_VERIFY_CODE_ERR);
        }
    }

    private UserInfo register(RegisterRequest r) {
        checkCode(r.getPhone(), "REGISTER", r.getVerifyCode());
        if (usersByPhone.containsKey(r.getPhone())) {
            throw new Fail(ErrorCode.ALREADY_REGISTER);
        }
        if (r.getPassword() == null || r.getPassword().isEmpty()) {
            throw new Fail(ErrorCode.PARAM_ERR);
        }
        smsCodes.remove(r.getPhone() + "|REGISTER");
        User u = new User();
        u.userId = String.valueOf(ids.incrementAndGet());
        u.phone = r.getPhone();
        u.password = r.getPassword();
        u.createTime = format(System.currentTimeMillis());
        usersByPhone.put(u.phone, u);
        return userInfo(u);
    }

    private LoginResult login(LoginRequest r) {
        User u = r.getPhone() == null ? null : usersByPhone.get(r.getPhone());
        if (u == null) {
            throw new Fail(ErrorCode.USER_NOT_EXIST);
        }
        if (!u.password.equals(r.getPassword())) {
            throw new Fail(ErrorCode.PASSWORD_ERR);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        LoginResult result = new LoginResult();
        result.setToken(token);
        return result;
    }

    private UserInfo resetPsw(RegisterRequest r) {
        checkCode(r.getPhone(), "RESET_PSW", r.getVerifyCode());
        User u = usersByPhone.get(r.getPhone());
        if (u == null) {
            throw new Fail(ErrorCode.USER_NOT_EXIST);
        }
        if (r.getPassword() == null || r.getPassword().isEmpty()) {
            throw new Fail(ErrorCode.PARAM_ERR);
        }
        smsCodes.remove(r.getPhone() + "|RESET_PSW");
        u.password = r.getPassword();
        return userInfo(u);
    }

    User userById(String userId) {
        for (User u : usersByPhone.values()) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    UserInfo userInfo(User u) {
        UserInfo info = new UserInfo();
        info.setUserId(u.userId);
        info.setPhone(u.phone);
        info.setNickName("用户" + u.phone.substring(Math.max(0, u.phone.length() - 4)));
        info.setCreateTime(u.createTime);
        info.setVipInfo(vipInfo(u));
        return info;
    }

    /** A user who has paid once is a member; past the due time the membership is expired. */
    VipInfo vipInfo(User u) {
        VipInfo vip = new VipInfo();
        vip.setIsVip(u.dueTime != null);
        vip.setExpired(u.dueTime != null && u.dueTime <= System.currentTimeMillis());
        vip.setDueTime(u.dueTime == null ? null : format(u.dueTime));
        vip.setLeftCount(u.leftCount);
        return vip;
    }

    private static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    // ---------------------------------------------------------------- membership and pay orders

    private List<GoodsInfo> allGoods() {
        List<GoodsInfo> list = new ArrayList<>();
        for (Goods g : goods.values()) {
            GoodsInfo info = new GoodsInfo();
            info.setCode(g.code);
            info.setName(g.name);
            info.setPrice(String.format("%d.%02d", g.priceCents / 100, g.priceCents % 100));
            info.setRemark(g.days + "天");
            list.add(info);
        }
        return list;
    }

    private PrepayInfo buy(User u, BuyRequest r) {
        Goods g = r.getGoodsCode() == null ? null : goods.get(r.getGoodsCode());
        if (g == null || !("WECHAT_PAY".equals(r.getPayType()) || "ALIPAY".equals(r.getPayType()))) {
            throw new Fail(ErrorCode.PARAM_ERR);
        }
        PayOrder order = new PayOrder();
        order.goods = g;
        PayOrderInfo info = new PayOrderInfo();
        info.setPayOrderId("P" + ids.incrementAndGet());
        info.setOrderId("O" + ids.incrementAndGet());
        info.setUserId(u.userId);
        info.setPayAmount(g.priceCents);
        info.setPayType(r.getPayType());
        info.setReqId(UUID.randomUUID().toString().replace("-", ""));
        info.setStatus("UNPAY");
        order.info = info;
        payOrders.put(info.getPayOrderId(), order);

        PrepayInfo prepay = new PrepayInfo();
        prepay.setPayOrderId(info.getPayOrderId());
        prepay.setTradeNo(info.getOrderId());
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> extra = new LinkedHashMap<>();
        if ("ALIPAY".equals(r.getPayType())) {
            prepay.setPrepayId("app_id=stub&biz_content=" + info.getOrderId() + "&total_amount=" + info.getPayAmount());
        } else {
            prepay.setPrepayId("wx" + nonce.substring(0, 20));
            extra.put("appId", "wxstub0000000000");
            extra.put("merchantId", "1900000000");
            extra.put("packageValue", "Sign=WXPay");
            extra.put("nonceStr", nonce);
            extra.put("timeStamp", timeStamp);
            extra.put("sign", Integer.toHexString((prepay.getPrepayId() + nonce + timeStamp).hashCode()));
        }
        prepay.setExtra(extra);
        return prepay;
    }

    private PayOrderInfo queryPayOrder(User u, PayOrderQueryRequest r) {
        PayOrder order = r.getPayOrderId() == null ? null : payOrders.get(r.getPayOrderId());
        if (order == null) {
            throw new Fail(ErrorCode.PARAM_ERR);
        }
        if (!order.info.getUserId().equals(u.userId)) {
            throw new Fail(ErrorCode.NO_AUTHORITY);
        }
        return order.info;
    }

    // ---------------------------------------------------------------- basic

    private Map<String, String> statics() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("helpUrl", staticUrl("pages/help.html"));
        map.put("userLicenseUrl", staticUrl("pages/user_license.html"));
        map.put("privacyPolicyUrl", staticUrl("pages/privacy_policy.html"));
        map.put("vipLicenseUrl", staticUrl("pages/vip_license.html"));
        map.put("serviceUrl", staticUrl("pages/service.html"));
        map.put("wechatNo", "ddzzs_service");
        map.put("qqNo", "10001000");
        map.put("vipNotice", "会员在有效期内可无限次使用记牌功能");
        map.put("payTypeBlackList", "");
        map.put("admin", "");
        return map;
    }

    private MessageInfo message(GetMessageRequest r) {
        long version = r.getVersionCode() == null ? 0 : r.getVersionCode();
        if (!"LAUNCH".equals(r.getScene()) || version >= latestVersionCode) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        info.setTitle("新版本已发布");
        info.setContent("版本" + versionName(latestVersionCode) + "已发布，请在设置中检查更新。");
        return info;
    }

    private UpdateInfo checkUpdate(BaseRequest r) {
        long version = r.getVersionCode() == null ? 0 : r.getVersionCode();
        String name = versionName(latestVersionCode);
        String file = "files/ddzzs-" + name + ".apk";
        if (!files.containsKey(STATIC_PATH + file)) {
            addFile(file, "application/vnd.android.package-archive",
                    ("stub update package " + name).getBytes(StandardCharsets.UTF_8));
        }
        UpdateInfo info = new UpdateInfo();
        info.setHasNewVersion(latestVersionCode > version);
        info.setVersionCode(latestVersionCode);
        info.setVersionName(name);
        info.setVersionDesc("1. 优化识别速度\n2. 修复已知问题");
        info.setDownloadUrl(staticUrl(file));
        return info;
    }

    private static String versionName(long code) {
        return "1." + (code - 1) + ".0";
    }

    private FileInfo upload(Call c) {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        String[] file = new String[1];
        byte[][] content = new byte[1][];
        Multipart.parse(type, c.body, (name, fileName, bytes) -> {
            if (fileName != null) {
                file[0] = fileName;
                content[0] = bytes;
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        });
        if (file[0] == null) {
            throw new Fail(ErrorCode.PARAM_ERR);
        }
        String safeName = file[0].replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "upload/" + ids.incrementAndGet() + "/" + safeName;
        String contentType = safeName.endsWith(".png") ? "image/png"
                : safeName.endsWith(".jpeg") || safeName.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        addFile(path, contentType, content[0]);
        uploads.put(path, new Upload(path, file[0], content[0], fields, c.user == null ? null : c.user.userId));
        FileInfo info = new FileInfo();
        info.setPath(path);
        info.setUrl(staticUrl(path));
        return info;
    }

    private String trainKey(User u, GetTrainRecordRequest r) {
        return u.userId + "|" + r.getGameCode() + "|" + r.getScreenSize();
    }

    private Object addTrainRecord(User u, AddTrainRecordRequest r) {
        if (r.getGameCode() == null || r.getScreenSize() == null || r.getCorrect() == null) {
            throw new Fail(ErrorCode.PARAM_ERR);
        }
        TrainRecordInfo record = new TrainRecordInfo();
        record.setGameCode(r.getGameCode());
        record.setImgUrl(r.getImgUrl());
        record.setInputCards(r.getInputCards());
        record.setMatchCards(r.getMatchCards());
        record.setCorrect(r.getCorrect() == 1);
        record.setScreenSize(r.getScreenSize());
        record.setRatio(r.getRatio());
        GetTrainRecordRequest key = new GetTrainRecordRequest();
        key.setGameCode(r.getGameCode());
        key.setScreenSize(r.getScreenSize());
        trainRecords.computeIfAbsent(trainKey(u, key), k -> new ArrayList<>()).add(record);
        return null;
    }

    private TrainRecordInfo latestCorrect(User u, GetTrainRecordRequest r) {
        List<TrainRecordInfo> list = trainRecords.getOrDefault(trainKey(u, r), Collections.emptyList());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (Boolean.TRUE.equals(list.get(i).getCorrect())) {
                return list.get(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = in.readAllBytes();
            StaticFile file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null) {
                send(exchange, 200, file.contentType, file.bytes);
                return;
            }
            Api api = apis.get(path);
            if (api == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Response<?> reply;
            synchronized (this) {
                String token = exchange.getRequestHeaders().getFirst("token");
                String userId = token == null ? null : tokens.get(token);
                User user = userId == null ? null : userById(userId);
                try {
                    reply = ResponseFactory.success(api.handle(new Call(exchange, body, user)));
                } catch (Fail f) {
                    reply = ResponseFactory.fail(f.code);
                } catch (Unauthorized u) {
                    reply = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = ResponseFactory.fail(ErrorCode.SYS_ERR);
                }
            }
            if (reply == null) {
                send(exchange, 401, "application/json; charset=utf-8",
                        gson.toJson(ResponseFactory.fail(ErrorCode.NO_AUTHORITY)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
