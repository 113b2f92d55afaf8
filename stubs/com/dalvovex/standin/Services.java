// Stands in for the app's own backend, which can't be had: notices, FAQ, questions, feedback, uploads,
// bills and balance history, pay packages and orders (never paid: no payment service exists), VIP
// deposit, the H5 pages, version check, share links, banners, courier companies, and the Baidu token
// and number-OCR answers.
package com.dalvovex.standin;

import static com.dalvovex.standin.BackendStandIn.as;
import static com.dalvovex.standin.BackendStandIn.common;
import static com.dalvovex.standin.BackendStandIn.commonList;
import static com.dalvovex.standin.BackendStandIn.asList;
import static com.dalvovex.standin.BackendStandIn.asNamed;
import static com.dalvovex.standin.BackendStandIn.on;
import static com.dalvovex.standin.BackendStandIn.page;

import com.dalvovex.networkapi.api.model.BillDetailModel;
import com.dalvovex.networkapi.api.model.FAQListModel;
import com.dalvovex.networkapi.api.model.FeedBackQueryModel;
import com.dalvovex.networkapi.api.model.MessageModel;
import com.dalvovex.networkapi.api.model.OrderPayDetail;
import com.dalvovex.networkapi.api.model.OrderPayModel;
import com.dalvovex.networkapi.api.model.PayHistoryModel;
import com.dalvovex.networkapi.api.model.PayProductModel;
import com.dalvovex.networkapi.api.model.PayTypeMudel;
import com.dalvovex.networkapi.api.model.SharedNetModel;
import com.dalvovex.networkapi.api.model.UserMessageQueryModel;
import com.dalvovex.networkapi.api.model.VersionModel;
import com.dalvovex.standin.BackendStandIn.Fail;
import com.dalvovex.standin.BackendStandIn.Ok;
import com.dalvovex.standin.BackendStandIn.Req;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Services {
    private Services() {
    }

    static void routes() {
        // ------------------------------------------------ notices
        on("notice/getList", r -> as(UserMessageQueryModel.class, page(noticeViews(r.user()), r)));
        on("notice/info/", r -> as(MessageModel.class, noticeView(notice(r))));
        on("notice/markRead/", r -> {
            notice(r).put("readStatus", 1);
            return "已读";
        });
        on("notice/del/", r -> {
            Store.NOTICES.remove(notice(r));
            return "删除成功";
        });
        on("notice/markAllRead", r -> {
            for (Rec n : Store.mine(Store.NOTICES, r.user())) {
                n.put("readStatus", 1);
            }
            return "全部已读";
        });
        on("notice/unreadNum", r -> Messaging.unreadNotices(r.user()).getNum());
        on("getExistMyMsgs", r -> Messaging.unreadNotices(r.user()));

        // ------------------------------------------------ FAQ, questions, feedback
        on("faqGroup/getAvailableList", r -> commonList(Store.seedList("faqGroups")));
        on("faq/getList", r -> {
            int group = r.i(0, "id", "groupId", "faqGroupId", "lastRequestId");
            List<Rec> rows = Store.where(Store.seedList("faqs"), f -> group <= 0 || f.i("groupId") == group);
            return as(FAQListModel.class, page(rows, r).with("date", Store.now()));
        });
        on("faq/info/", r -> {
            int id = r.tailId();
            Rec f = Store.first(Store.seedList("faqs"), x -> x.i("id") == id);
            if (f == null) {
                throw new Fail("问题不存在");
            }
            return common(f.copy("id", "title", "msg", "url").with("content", f.s("msg")));
        });
        on("question/save", r -> question(r, "question"));
        on("question/sendDoubt", r -> question(r, "orderDoubt"));
        on("complaintSuggest/save", r -> {
            Rec u = r.user();
            String content = r.s("content", "fbContent", "feedbackContent");
            if (content.isEmpty()) {
                throw new Fail("请填写反馈内容");
            }
            Store.FEEDBACK.add(Rec.of("id", Store.id(), "userId", u.i("id"), "type", r.i(0, "type"), "content", content,
                    "contact", r.s("contact", "contactPath", "contactWay", "mobile"), "image", r.s("image", "filePath", "img", "imgUrl"),
                    "feedbackBody", "", "status", 0, "createTime", Store.now(), "feedbackTime", ""));
            return "提交成功，感谢您的反馈";
        });
        on("complaintSuggest/getList", r -> as(FeedBackQueryModel.class, page(Store.newestFirst(Store.mine(Store.FEEDBACK, r.user())), r)));
        on("file/upload", r -> {
            r.user();
            if (r.files.isEmpty()) {
                throw new Fail("请选择要上传的图片");
            }
            Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
            String ext = f.getKey().contains(".") ? f.getKey().substring(f.getKey().lastIndexOf('.')).toLowerCase() : ".jpg";
            String name = Store.randomHex(8) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
            Store.FILES.put("/files/" + name, new Object[]{mime(name), f.getValue()});
            String url = Store.base + "files/" + name;
            return common(Rec.of("id", r.i(0, "type"), "filePath", url, "url", url, "imgUrl", url));
        });

        // ------------------------------------------------ money: bills, packages, orders, history
        on("bill/getList", r -> {
            Map<String, Rec> months = new LinkedHashMap<>();
            for (Rec d : Store.newestFirst(Store.where(Store.mine(Store.MONEY, r.user()), x -> "deduct".equals(x.s("kind"))))) {
                Rec m = months.computeIfAbsent(d.s("createTime").substring(0, 7), k -> Rec.of("billDate", k.substring(0, 4) + "年" + k.substring(5) + "月"));
                for (String c : new String[]{"sms", "voice", "flash"}) {
                    m.put(c, m.d(c) + d.d(c));
                }
            }
            List<Rec> rows = new ArrayList<>();
            for (Rec m : months.values()) {
                rows.add(Rec.of("isShowBody", false, "billDate", m.s("billDate"), "smsCost", Store.money(m.d("sms")),
                        "voiceCost", Store.money(m.d("voice")), "flashCost", Store.money(m.d("flash")),
                        "totalCost", Store.money(m.d("sms") + m.d("voice") + m.d("flash"))));
            }
            return asList(BillDetailModel.class, (List<?>) page(rows, r).get("data"));
        });
        on("packagePrice/getList", r -> as(PayProductModel.class, page(Store.seedList("payPackages"), r).with("offset", "0")));
        on("order/getPayWayList", r -> {
            List<Rec> out = new ArrayList<>();
            for (Object w : Store.seed.list("payWays")) {
                out.add(Rec.of("type", Store.text(w), "selected", out.isEmpty() ? 1 : 0));
            }
            return asList(PayTypeMudel.class, out);
        });
        on("userConfig/getUserPriceDescription", r -> Store.seed.s("priceDescription"));
        on("order/save", r -> {
            Rec u = r.user();
            int id = r.i(0, "productNo", "packageId", "productId", "id", "priceId");
            Rec pkg = Store.first(Store.seedList("payPackages"), p -> p.i("id") == id);
            if (pkg == null) {
                throw new Fail("请选择充值套餐");
            }
            Rec o = order(u, "recharge", payType(r), pkg.d("money"), pkg.d("giveMoney"), "充值" + Store.text(pkg.get("money")) + "元");
            return o.s("orderNo");
        });
        on("order/createVipOrder", r -> {
            Rec u = r.user();
            if (!vipCondition(u)) {
                throw new Fail("请先完成实名认证再申请特权");
            }
            if (u.i("vip") == 1) {
                throw new Fail("您已开通特权");
            }
            return order(u, "vip", payType(r), Store.seed.d("vipDeposit"), 0, "特权押金").s("orderNo");
        });
        on("order/prepay", r -> prepay(r, "recharge"));
        on("order/payDeposit", r -> prepay(r, "vip"));
        on("order/info/", r -> {
            Rec u = r.user();
            Rec o = Store.first(Store.mine(Store.ORDERS, u), x -> x.s("id").equals(r.tail) || x.s("orderNo").equals(r.tail));
            if (o == null) {
                throw new Fail("订单不存在");
            }
            return as(OrderPayDetail.class, o.copy("id", "payType", "payMoney", "giveMoney", "memo", "createTime", "payStatus", "orderNo")
                    .with("payWay", o.i("payType") == 0 ? "微信支付" : "支付宝").with("tradeCode", "").with("preTradeCode", o.s("prepayId")));
        });
        on("order/update", r -> {
            Rec o = orderOf(r, r.user());
            if (r.i(-1, "payStatus", "status") == 3 && o.i("payStatus") < 2) {
                o.put("payStatus", 3);
                return "订单已取消";
            }
            throw new Fail("订单状态不能修改");
        });
        on("report/getAppMonthBillList", Services::history);
        on("order/getPayHistoryList", Services::history);
        on("vipRecord/openVipCondition", r -> {
            boolean ok = vipCondition(r.user());
            return new Ok(ok, ok ? "可以申请开通特权" : "抱歉，您还未提交实名认证，请先完成实名认证再来开通~");
        });
        on("vipRecord/returnDeposit", r -> {
            Rec u = r.user();
            if (u.d("deposit") <= 0) {
                return new Ok("", "您尚未缴纳押金，无需退还");
            }
            u.with("vip", 5).with("vipAudit", 1);
            return new Ok("", "退还押金申请已提交，请等待审核");
        });
        on("sysconfig/getApplyVipExplain", r -> asNamed("com.dalvovex.networkapi.api.model.VipProtocolListDataModel", Store.seedRec("vipExplain")));

        // ------------------------------------------------ pages, version, share, banners, couriers
        on("sysconfig/", r -> common(pageModel(r.tail, pageUrl(r.tail, null))));
        on("userConfig/getShareGift", r -> common(pageModel("getShareGift", pageUrl("getShareGift", r.user()))));
        on("userConfig/getcountReport", r -> common(Rec.of("title", "发送统计", "url", Store.base + "h5/countReport/" + r.user().i("id"),
                "linkContent", Store.base + "h5/countReport/" + r.user().i("id"))));
        on("version/check", r -> {
            if (published != null) {
                return as(VersionModel.class, published);
            }
            VersionModel v = as(VersionModel.class, Store.seedRec("version"));
            v.setDownloadUrl("");
            return v;
        });
        on("shareLink/getShareLink", r -> {
            Rec u = r.user();
            Rec share = Store.seedRec("share");
            List<Object> out = new ArrayList<>();
            for (int source = 0; source <= 5; source++) {
                SharedNetModel m = new SharedNetModel();
                m.setTitle(share.s("title"));
                m.setContent(share.s("content"));
                m.setUrl(Store.base + "h5/share/" + u.s("invitationCode"));
                m.setImg(Store.base + "img/logo-2D7CF6.png");
                m.setCode(u.s("invitationCode"));
                m.setSource(source);
                m.setId(source);
                m.setOs(0);
                out.add(m);
            }
            return out;
        });
        on("getHomeBannerList", r -> {
            List<Rec> out = new ArrayList<>();
            for (Rec b : Store.seedList("banners")) {
                out.add(Rec.of("id", b.i("id"), "title", b.s("title"), "orderNum", b.i("id"), "imgUrl", Store.base + "img/banner" + b.i("id") + "-" + b.s("color") + ".png",
                        "redirectUrl", pageUrl(b.s("page"), r.user()), "linkContent", pageUrl(b.s("page"), r.user())));
            }
            return commonList(out);
        });
        on("express/getList", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec c : Store.seedList("couriers")) {
                Rec v = c.copy("letter", "pinyin", "brandName", "code", "kdniaoCode", "company", "shortName")
                        .with("icon", Store.base + "img/courier-" + c.s("code") + "-" + String.format("%06X", c.s("code").hashCode() & 0xFFFFFF) + ".png");
                out.add(asNamed("com.dalvovex.networkapi.api.model.SortBean", v));
            }
            return out;
        });
    }

    // ---------------------------------------------------------------- notices

    static void notify(Rec u, String title, int type, String content, String url, int stress) {
        Store.NOTICES.add(Rec.of("id", Store.id(), "userId", u.i("id"), "title", title, "type", type, "stress", stress, "content", content,
                "readStatus", 0, "createTime", Store.now(), "url", url));
    }

    private static Rec notice(Req r) {
        return Store.mineById(Store.NOTICES, r.user(), "id", r.tailId(), "消息");
    }

    private static Rec noticeView(Rec n) {
        return n.copy("id", "title", "type", "stress", "content", "readStatus", "createTime", "url");
    }

    private static List<Rec> noticeViews(Rec u) {
        List<Rec> out = new ArrayList<>();
        for (Rec n : Store.newestFirst(Store.mine(Store.NOTICES, u))) {
            out.add(noticeView(n));
        }
        return out;
    }

    private static Object question(Req r, String kind) {
        Rec u = r.user();
        String content = r.s("content", "question", "msg", "_list");
        if (content.isEmpty()) {
            throw new Fail("请填写问题内容");
        }
        Store.QUESTIONS.add(Rec.of("id", Store.id(), "userId", u.i("id"), "kind", kind, "content", content,
                "orderId", r.s("orderId", "orderNo", "id"), "createTime", Store.now()));
        return "提交成功，我们会尽快回复您";
    }

    // ---------------------------------------------------------------- money

    /** Charges a send (gift balance first); refuses when the balance does not cover it. */
    static void charge(Rec u, double sms, double voice, double flash, String memo, int taskId) {
        double amount = Store.round(sms + voice + flash);
        if (amount <= 0) {
            return;
        }
        double give = u.d("giveBalance");
        double cash = u.d("balance");
        if (give + cash + 1e-9 < amount) {
            throw new Fail("余额不足，本次发送需" + Store.money(amount) + "元，请先充值");
        }
        double fromGive = Math.min(give, amount);
        u.put("giveBalance", Store.round(give - fromGive));
        u.put("balance", Store.round(cash - (amount - fromGive)));
        Store.MONEY.add(Rec.of("id", Store.id(), "userId", u.i("id"), "kind", "deduct", "payMoney", amount, "fromGive", fromGive, "memo", memo,
                "createTime", Store.now(), "taskId", taskId, "sms", sms, "voice", voice, "flash", flash));
    }

    private static int payType(Req r) {
        int t = r.i(-1, "payType", "payWay", "type");
        if (!Store.seed.list("payWays").contains((double) t)) {
            throw new Fail("请选择支付方式");
        }
        return t;
    }

    private static Rec order(Rec u, String kind, int payType, double money, double give, String memo) {
        int id = Store.id();
        Rec o = Rec.of("id", id, "userId", u.i("id"), "kind", kind, "orderNo", Store.fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + id,
                "payType", payType, "payMoney", money, "giveMoney", give, "memo", memo, "createTime", Store.now(), "payStatus", 0,
                "payTime", "", "prepayId", "");
        Store.ORDERS.add(o);
        return o;
    }

    private static Rec orderOf(Req r, Rec u) {
        String no = r.s("orderNo", "productNo", "orderId", "id", "_list");
        Rec o = Store.first(Store.mine(Store.ORDERS, u), x -> x.s("orderNo").equals(no) || x.s("id").equals(no));
        if (o == null) {
            throw new Fail("订单不存在");
        }
        return o;
    }

    /**
     * Prepares a payment: the order becomes "prepaid" (1) and the answer carries what the payment SDKs
     * take. No payment service exists behind it, so an order never becomes paid.
     */
    private static Object prepay(Req r, String kind) {
        Rec u = r.user();
        Rec o = orderOf(r, u);
        if (!kind.equals(o.s("kind"))) {
            throw new Fail("订单类型不符");
        }
        if (o.i("payStatus") >= 2) {
            throw new Fail("订单已支付或已关闭");
        }
        int payType = r.i(o.i("payType"), "payType", "payWay");
        String prepayId = "wx" + Store.randomHex(14);
        String nonce = Store.randomHex(16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        o.with("payStatus", 1).with("payType", payType).with("prepayId", prepayId);
        String info = "out_trade_no=" + o.s("orderNo") + "&total_amount=" + Store.money(o.d("payMoney")) + "&subject=" + o.s("memo") + "&timestamp=" + timestamp;
        return new OrderPayModel("", prepayId, "Sign=WXPay", nonce, timestamp,
                Store.sha256(prepayId + nonce + timestamp + o.s("orderNo")), o.s("id"), payType == 1 ? info : null);
    }

    private static Object history(Req r) {
        Rec u = r.user();
        int type = r.i(0, "type", "payType");
        String begin = r.s("beginIntoTime", "beginTime", "startTime");
        String end = r.s("endIntoTime", "endTime");
        List<Rec> rows = new ArrayList<>();
        double sum = 0;
        if (type == 0) {
            for (Rec o : Store.newestFirst(Store.where(Store.mine(Store.ORDERS, u), o -> "recharge".equals(o.s("kind"))))) {
                if (Store.inRange(o.s("createTime"), begin, end)) {
                    rows.add(o);
                    sum += o.i("payStatus") == 2 ? o.d("payMoney") : 0;
                }
            }
        } else {
            String kind = type == 1 ? "gift" : "deduct";
            for (Rec m : Store.newestFirst(Store.where(Store.mine(Store.MONEY, u), m -> kind.equals(m.s("kind"))))) {
                if (Store.inRange(m.s("createTime"), begin, end)) {
                    rows.add(m.copy("id", "payMoney", "memo", "createTime").with("payType", 2).with("payStatus", 2).with("payTime", m.s("createTime")));
                    sum += m.d("payMoney");
                }
            }
        }
        List<Rec> views = new ArrayList<>();
        for (Object o : (List<?>) page(rows, r).get("data")) {
            Rec x = (Rec) o;
            views.add(x.copy("payType", "payStatus", "createTime", "memo", "payTime").with("id", x.s("id")).with("payMoney", Store.money(x.d("payMoney"))));
        }
        String[] titles = {"充值记录", "赠送记录", "扣款记录"};
        return as(PayHistoryModel.class, Rec.of("type", type, "title", titles[Math.max(0, Math.min(2, type))], "sumMoney", Store.money(sum),
                "orderList", views, "date", Store.fmt("yyyy-MM", System.currentTimeMillis())));
    }

    private static boolean vipCondition(Rec u) {
        return u.i("idcardAuditStatus") == 1 || u.i("idcardAuditStatus") == 2;
    }

    // ---------------------------------------------------------------- published build

    /** The build the operators published last (BackendStandIn.publishVersion); null: the seed's version, nothing to download. */
    private static Rec published;

    /**
     * Publishes a build: version/check answers it, with a download URL the stand-in serves under
     * /files/. No real build can be made here, so the file is a small archive naming the build.
     */
    static String publishVersion(int versionCode, String versionName, String notes) {
        String name = "app-" + versionCode + ".apk";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("build.txt"));
            zip.write(("versionCode=" + versionCode + "\nversionName=" + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Store.FILES.put("/files/" + name, new Object[]{"application/vnd.android.package-archive", bytes.toByteArray()});
        published = Rec.of("versionCode", versionCode, "versionName", versionName, "title", "发现新版本", "versionDesc", notes,
                "forceUpdate", 0, "releaseDate", Store.now(), "downloadUrl", Store.base + "files/" + name);
        return published.s("downloadUrl");
    }

    // ---------------------------------------------------------------- pages and files

    private static String pageUrl(String key, Rec u) {
        Rec p = Rec.from(Store.seedRec("pages").get(key));
        if (!p.s("url").isEmpty()) {
            return p.s("url");
        }
        return Store.base + "h5/" + key + (u == null ? "" : "/" + u.s("invitationCode"));
    }

    private static Rec pageModel(String key, String url) {
        if (!Store.seedRec("pages").containsKey(key)) {
            throw new Fail(404, "页面不存在: " + key);
        }
        return Rec.of("title", Rec.from(Store.seedRec("pages").get(key)).s("title"), "url", url, "linkContent", url);
    }

    /** The HTML of a page the stand-in serves itself: seed pages, a user's card, share page and send report. */
    static String html(String path) {
        String[] parts = path.split("/");
        String key = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        Rec p = Rec.from(Store.seedRec("pages").get(key));
        String title = p.s("title");
        String body = p.s("html");
        if ("countReport".equals(key)) {
            Rec u = Store.userById(parseInt(arg));
            title = "发送统计";
            if (u == null) {
                body = "<p>没有该用户的统计。</p>";
            } else {
                List<Rec> msgs = Store.mine(Store.MESSAGES, u);
                int sent = Store.where(msgs, m -> Messaging.status(m) == 1).size();
                body = "<p>累计提交：" + msgs.size() + " 条</p><p>成功提交运营商：" + sent + " 条</p><p>收到回复："
                        + Store.mine(Store.REPLIES, u).size() + " 条</p><p>客户：" + Store.mine(Store.CUSTOMERS, u).size() + " 位</p>";
            }
        } else if ("card".equals(key) || "share".equals(key)) {
            Rec u = Store.first(Store.USERS, x -> x.s("invitationCode").equals(arg));
            title = "card".equals(key) ? "名片" : Store.seedRec("share").s("title");
            body = u == null ? "<p>邀请码无效。</p>" : "card".equals(key)
                    ? "<p>" + esc(u.s("brandName")) + "</p><p>" + esc(u.s("company")) + "</p><p>" + u.s("mobile") + "</p>"
                    : "<p>" + esc(Store.seedRec("share").s("content")) + "</p><p>邀请码：" + u.s("invitationCode") + "</p>";
        } else if (title.isEmpty()) {
            title = "页面不存在";
            body = "<p>页面不存在。</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** {content type, bytes} of an uploaded file, or a solid-colour PNG for /img/NAME-RRGGBB.png. */
    static Object[] file(String path) {
        if (path.startsWith("/files/")) {
            return Store.FILES.get(path);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(".*-([0-9A-Fa-f]{6})\\.png$").matcher(path);
        return m.matches() ? new Object[]{"image/png", png(Integer.parseInt(m.group(1), 16), 160, 64)} : null;
    }

    private static String mime(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
    }

    private static byte[] png(int rgb, int w, int h) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- Baidu token and number OCR

    static Object baiduToken(Req r) {
        if (r.s("client_id").isEmpty() || r.s("client_secret").isEmpty() || !"client_credentials".equals(r.s("grant_type"))) {
            return Rec.of("error", "invalid_client", "error_description", "unknown client id");
        }
        String token = "24." + Store.randomHex(16) + "." + 2592000 + "." + System.currentTimeMillis() / 1000;
        Store.BAIDU_TOKENS.put(token, System.currentTimeMillis() + 2_592_000_000L);
        warmUpOcr();
        return Rec.of("access_token", token, "refresh_token", "25." + Store.randomHex(16), "expires_in", 2592000,
                "scope", "public brain_all_scope", "session_key", Store.randomHex(16), "session_secret", Store.randomHex(16));
    }

    /** Runs outside Store.LOCK (reading an image takes a while): only the token check holds it. */
    static Object baiduNumbers(Req r) {
        Long expires;
        synchronized (Store.LOCK) {
            expires = Store.BAIDU_TOKENS.get(r.s("access_token"));
        }
        if (expires == null || expires < System.currentTimeMillis()) {
            return Rec.of("error_code", 110, "error_msg", "Access token invalid or no longer valid");
        }
        String image = r.s("image");
        if (image.isEmpty()) {
            return Rec.of("error_code", 216101, "error_msg", "param image not exist");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image.replaceFirst("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            return Rec.of("error_code", 216201, "error_msg", "image format error");
        }
        List<Rec> words = new ArrayList<>();
        for (String n : readNumbers(bytes)) {
            words.add(Rec.of("words", n));
        }
        return Rec.of("log_id", Math.abs(Store.RANDOM.nextLong()), "direction", r.s("detect_direction").equals("true") ? 0 : null,
                "words_result_num", words.size(), "words_result", words);
    }

    private static boolean ocrWarm;

    /**
     * Loads libtesseract and its trained data once, in the background, when a client asks for a
     * token (a scan screen opening): the first load takes seconds, and the picture comes later.
     */
    private static synchronized void warmUpOcr() {
        if (ocrWarm) {
            return;
        }
        ocrWarm = true;
        Thread warmUp = new Thread(() -> {
            try {
                singleThreadedOcr();
                net.sourceforge.tess4j.TessAPI api = net.sourceforge.tess4j.TessAPI.INSTANCE;
                net.sourceforge.tess4j.ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
                api.TessBaseAPIInit3(handle, System.getProperty("tessdata.dir", "/usr/share/tesseract-ocr/5/tessdata"), "eng");
                api.TessBaseAPIEnd(handle);
                api.TessBaseAPIDelete(handle);
            } catch (Throwable e) {
                // No libtesseract here: readNumbers finds none.
            }
        }, "ocr-warm-up");
        warmUp.setDaemon(true);
        warmUp.start();
    }

    /**
     * Debian's libtesseract reads with OpenMP threads, which spin for tens of seconds on a busy
     * machine; one thread reads a picture in well under a second. libgomp takes its setting from
     * the environment when it loads, so this runs before libtesseract is loaded (a value already
     * set is kept).
     */
    private static void singleThreadedOcr() {
        com.sun.jna.NativeLibrary.getInstance("c").getFunction("setenv").invokeInt(new Object[]{"OMP_THREAD_LIMIT", "1", 0});
    }

    /**
     * The digit strings an image (JPEG or PNG bytes) shows, read by Tesseract: Debian's
     * libtesseract through tess4j's TessAPI, with the trained data of the setting tessdata.dir
     * (default Debian's tesseract-ocr-eng folder). Where the image, the library or the trained
     * data can't be read, none are found.
     */
    static List<String> readNumbers(byte[] image) {
        List<String> numbers = new ArrayList<>();
        java.awt.image.BufferedImage picture;
        try {
            picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
        } catch (java.io.IOException | RuntimeException e) {
            return numbers;
        }
        if (picture == null) {
            return numbers;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        ByteBuffer gray = ByteBuffer.allocateDirect(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = picture.getRGB(x, y);
                gray.put((byte) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000));
            }
        }
        gray.flip();
        String dataDir = System.getProperty("tessdata.dir", "/usr/share/tesseract-ocr/5/tessdata");
        String text;
        try {
            singleThreadedOcr();
            net.sourceforge.tess4j.TessAPI api = net.sourceforge.tess4j.TessAPI.INSTANCE;
            net.sourceforge.tess4j.ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
            try {
                if (api.TessBaseAPIInit3(handle, dataDir, "eng") != 0) {
                    return numbers;
                }
                api.TessBaseAPISetVariable(handle, "tessedit_char_whitelist", "0123456789");
                api.TessBaseAPISetImage(handle, gray, width, height, 1, width);
                com.sun.jna.Pointer utf8 = api.TessBaseAPIGetUTF8Text(handle);
                text = utf8 == null ? "" : utf8.getString(0, "UTF-8");
                if (utf8 != null) {
                    api.TessDeleteText(utf8);
                }
            } finally {
                api.TessBaseAPIEnd(handle);
                api.TessBaseAPIDelete(handle);
            }
        } catch (Throwable e) {
            // UnsatisfiedLinkError / NoClassDefFoundError: no libtesseract on this system.
            return numbers;
        }
        for (String word : text.split("\\s+")) {
            if (!word.isEmpty()) {
                numbers.add(word);
            }
        }
        return numbers;
    }
}
