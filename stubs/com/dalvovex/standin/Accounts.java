// Stands in for the app's own backend, which can't be had: accounts (verification codes, register,
// log in, passwords, tokens), the user's profile, authentication records, VIP state, settings and
// courier certification.
package com.dalvovex.standin;

import static com.dalvovex.standin.BackendStandIn.as;
import static com.dalvovex.standin.BackendStandIn.common;
import static com.dalvovex.standin.BackendStandIn.asList;
import static com.dalvovex.standin.BackendStandIn.on;

import com.dalvovex.networkapi.api.model.AppUserInfoModel;
import com.dalvovex.networkapi.api.model.AuthenticationInfoModel;
import com.dalvovex.networkapi.api.model.ComnNuModel;
import com.dalvovex.networkapi.api.model.IdentityModel;
import com.dalvovex.networkapi.api.model.LoginModel;
import com.dalvovex.networkapi.api.model.ResonModel;
import com.dalvovex.networkapi.api.model.SettingModel;
import com.dalvovex.networkapi.api.model.TagGroup;
import com.dalvovex.networkapi.api.model.UserInfoModel;
import com.dalvovex.networkapi.api.model.UserShowAuthTextModel;
import com.dalvovex.networkapi.api.model.UserVipStatusModel;
import com.dalvovex.standin.BackendStandIn.Fail;
import com.dalvovex.standin.BackendStandIn.Ok;
import com.dalvovex.standin.BackendStandIn.Req;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members and a private constructor, so it is never instantiated; routes() must
 * run for any of its handlers to be reachable.
 */
final class Accounts {
    private Accounts() {
    }

    /**
     * Alternative request field names for the phone number, password and verification code; each
     * array is passed as a group wherever that value is read, so every spelling the app uses is
     * accepted.
     */
    static final String[] PHONE = {"phone", "mobile", "account", "userName", "username", "tel"};
    static final String[] PASSWORD = {"pwd", "password", "pswd", "passWord", "newPwd", "newPassword", "newPswd"};
    static final String[] CODE = {"verCode", "code", "verificationCode", "smsCode", "vcode"};

    /**
     * Each call pairs an endpoint path with a handler taking the request; a handler returns a
     * message string or a model, or throws Fail with the text the user sees.
     */
    static void routes() {
        on("sendRegAccountVerificationCode", r -> sendCode(r, "reg"));
        on("sendLoginVerificationCode", r -> sendCode(r, "login"));
        on("sendFindPswdVerificationCode", r -> sendCode(r, "find"));
        on("regAccountVerificationCode", Accounts::register);
        on("userLogin", r -> {
            Rec u = Store.userByMobile(phone(r));
            // An unknown number and a wrong password throw the same message, so the reply does not
            // tell which of the two was wrong.
            if (u == null || !u.s("pswd").equals(Store.sha256(r.s(PASSWORD)))) {
                throw new Fail("手机号或密码错误");
            }
            return login(u);
        });
        on("loginVerificationCode", r -> {
            String phone = phone(r);
            // The code is checked before the account lookup, so a wrong code throws before any
            // account is created.
            checkCode(phone, "login", r.s(CODE));
            // A number not yet known is signed up by its first code login, as the login screen says.
            Rec u = Store.userByMobile(phone);
            return login(u != null ? u : signUp(phone, ""));
        });
        on("loginTokenVerify", r -> {
            // One-click token login is always refused and points the user to code login.
            throw new Fail("一键登录暂不可用，请使用验证码登录");
        });
        on("resetPswdVerificationCode", r -> {
            String phone = phone(r);
            // The account, then the password length, are checked before the code, because
            // checkCode consumes the code on success; a bad request therefore leaves the code
            // usable for a retry.
            Rec u = existing(phone);
            String pwd = password(r);
            checkCode(phone, "find", r.s(CODE));
            u.put("pswd", Store.sha256(pwd));
            // Drops every token of this user, ending all their sessions after a reset; updatePswd
            // below leaves tokens in place.
            Store.TOKENS.values().removeIf(t -> t.i("userId") == u.i("id"));
            return "密码重置成功，请重新登录";
        });
        on("userInfo/updatePswd", r -> {
            Rec u = r.user();
            u.put("pswd", Store.sha256(password(r)));
            return new Ok("密码修改成功", "密码修改成功");
        });

        on("userInfo/getInfo", r -> userInfo(r.user()));
        on("userInfo/getUserBaseInfo", r -> userInfo(r.user()));
        on("userInfo/getPersonalInfo", r -> as(AppUserInfoModel.class,
                r.user().copy("headImg", "mobile", "industryCategory", "idcardAuditStatus", "identityAuthStatus", "trueName")));
        on("userInfo/setPersonalInfo", r -> {
            Rec u = r.user();
            // setIf ignores null, so a field the request does not send keeps its stored value;
            // values that are sent are trimmed.
            setIf(u, "headImg", r.str("headImg", "url", "avatar", "headImgUrl"));
            setIf(u, "industryCategory", r.str("industryCategory", "industry", "category"));
            setIf(u, "trueName", r.str("trueName", "name", "realName"));
            return "保存成功";
        });
        on("userInfo/getCategory", r -> {
            // The seed categories come first, then the user's own, and the LinkedHashSet drops
            // duplicates while keeping that order; seed [A, B] and user [B, C] give A, B, C, each
            // as a tag whose name and value are the same.
            Set<String> names = new LinkedHashSet<>(Store.texts(Store.seed.list("userCategories")));
            names.addAll(Store.texts(r.user().list("categories")));
            List<Rec> out = new ArrayList<>();
            for (String n : names) {
                out.add(Rec.of("name", n, "value", n));
            }
            return asList(TagGroup.class, out);
        });
        on("userInfo/diyCategory", r -> {
            String name = r.s("category", "name", "value", "industryCategory");
            // An empty name is refused before the user's list is touched.
            if (name.isEmpty()) {
                throw new Fail("请输入行业名称");
            }
            List<Object> mine = r.user().list("categories");
            // The app also confirms an industry picked from the list through this call: a known name is kept as is.
            if (!Store.seed.list("userCategories").contains(name) && !mine.contains(name)) {
                mine.add(name);
            }
            return "添加成功";
        });

        on("userInfo/getIdCardAuthenticationInfo", r -> as(AuthenticationInfoModel.class,
                r.user().copy("idcardFrontImg", "idcardBackImg", "idcardAuditStatus", "idcardAuditTime", "idcardAuditReason", "id")));
        on("userInfo/submitIdCardAuthInfo", r -> {
            Rec u = r.user();
            // Statuses, as authText reads them: 0 none, 1 pending, 2 approved, 3 rejected; only 0
            // and 3 may submit, so a rejected user can resubmit.
            if (u.i("idcardAuditStatus") == 1 || u.i("idcardAuditStatus") == 2) {
                throw new Fail("实名认证已提交，请勿重复提交");
            }
            // Upper-casing first lets a lowercase final x pass the 18-character form (17 digits,
            // then a digit or X); the older 15-digit form is also accepted.
            String idCard = r.s("idCard").toUpperCase();
            if (!idCard.matches("^\\d{17}[\\dX]$|^\\d{15}$")) {
                throw new Fail("请填写正确的身份证号码");
            }
            if (r.s("trueName").isEmpty() || r.s("idcardFrontImg").isEmpty() || r.s("idcardBackImg").isEmpty()) {
                throw new Fail("请上传身份证正反面照片并填写姓名");
            }
            for (String k : new String[]{"trueName", "sex", "nation", "idBirthday", "idAddress", "idValidity", "idSignOrg", "idcardFrontImg", "idcardBackImg"}) {
                u.put(k, r.s(k));
            }
            // The submission becomes pending (1), is time-stamped, and any earlier rejection
            // reason is cleared.
            u.with("idCard", idCard).with("idcardAuditStatus", 1).with("idcardAuditTime", Store.now()).with("idcardAuditReason", "");
            return "提交成功，请等待审核";
        });
        on("userInfo/logoutIdCardAuth", r -> {
            Rec u = r.user();
            for (String k : new String[]{"sex", "nation", "idBirthday", "idAddress", "idCard", "idValidity", "idSignOrg", "idcardFrontImg", "idcardBackImg", "idcardAuditTime", "idcardAuditReason"}) {
                u.put(k, "");
            }
            // Resetting to 0 lets the user submit again.
            u.put("idcardAuditStatus", 0);
            return "已撤销实名认证";
        });
        on("userInfo/getIdentityAuth", r -> as(IdentityModel.class,
                r.user().copy("identityAuthStatus", "company", "brandName", "companyImg", "proofMaterialImg", "visitingCardImg", "workCardImg")));
        on("userInfo/submitIdentityAuth", r -> {
            Rec u = r.user();
            if (u.i("identityAuthStatus") == 1 || u.i("identityAuthStatus") == 2) {
                throw new Fail("企业认证已提交，请勿重复提交");
            }
            if (r.s("company").isEmpty() || r.s("brandName").isEmpty()) {
                throw new Fail("请填写公司名称和品牌名称");
            }
            String[] images = {"companyImg", "proofMaterialImg", "visitingCardImg", "workCardImg"};
            // At least one of the four proof images must be present; all four are then stored,
            // empty ones included, replacing any earlier set.
            boolean any = false;
            for (String k : images) {
                any |= !r.s(k).isEmpty();
            }
            if (!any) {
                throw new Fail("请至少上传一张证明材料");
            }
            for (String k : images) {
                u.put(k, r.s(k));
            }
            u.with("company", r.s("company")).with("brandName", r.s("brandName")).with("identityAuthStatus", 1);
            return "提交成功，请等待审核";
        });
        on("userInfo/logoutIdentityAuth", r -> {
            Rec u = r.user();
            for (String k : new String[]{"company", "brandName", "companyImg", "proofMaterialImg", "visitingCardImg", "workCardImg"}) {
                u.put(k, "");
            }
            u.put("identityAuthStatus", 0);
            return "已撤销企业认证";
        });
        on("userInfo/getAuthentication", r -> authText(r.user()));
        on("userInfo/getVipExamStatus", r -> as(UserVipStatusModel.class,
                Rec.of("auditStatus", r.user().i("vipAudit"), "vip", r.user().i("vip"))));
        on("userInfo/getUserQrcodeInfo", r -> {
            Rec u = r.user();
            // The QR code text is a link built from Store.base and the user's invitation code.
            return common(Rec.of("id", u.i("id"), "title", "我的二维码", "qrcode", Store.base + "h5/card/" + u.s("invitationCode"),
                    "brandName", u.s("brandName"), "company", u.s("company"), "mobile", u.s("mobile")));
        });

        on("userConfig/getAppUserSetInfo", r -> as(SettingModel.class,
                r.user().copy("blacklistSwitch", "pressBroadcast", "voiceInputInterval", "removeDupMobile")));
        on("userConfig/setAppUserSetInfo", r -> {
            // The type selects the setting by index: 0 blacklistSwitch, 1 removeDupMobile, 2
            // pressBroadcast, 3 voiceInputInterval; type 2 with status 1 sets pressBroadcast to 1,
            // and a type outside 0 to 3 is refused.
            String[] keys = {"blacklistSwitch", "removeDupMobile", "pressBroadcast", "voiceInputInterval"};
            int type = r.i(-1, "type");
            if (type < 0 || type >= keys.length) {
                throw new Fail("未知的设置项");
            }
            r.user().put(keys[type], r.i(0, "status", "value"));
            return "设置成功";
        });
        on("userConfig/setTemplateLinkNameValue", r -> setLink(r, "linkName"));
        on("userConfig/getTemplateLinkNameValue", r -> common(Rec.of("content", r.user().s("linkName"))));
        on("userConfig/setTemplateLinkPhoneValue", r -> setLink(r, "linkPhone"));
        on("userConfig/getTemplateLinkPhoneValue", r -> common(Rec.of("content", r.user().s("linkPhone"))));

        on("express/getAuditStatus", r -> as(ResonModel.class, Rec.of("status", r.user().i("courierStatus"), "reason", r.user().get("courierReason"))));
        on("express/getCom", r -> {
            // Upper-casing lets lowercase letters in a waybill number match the seed patterns.
            String number = r.s("number", "num", "waybill", "waybillNo", "orderNumber", "expressNo", "code", "result", "_list").toUpperCase();
            Rec c = courierOf(number);
            if (c == null) {
                throw new Fail("未能识别快递公司，请手动选择");
            }
            return new ComnNuModel(c.s("code"), c.s("shortName"), c.s("kdniaoCode"), c.s("company"), c.s("brandName"));
        });
        on("express/courierCertificate", r -> {
            Rec u = r.user();
            // A pending request is answered with status 1 rather than a Fail; the checks below
            // also return status 0 with a reason instead of throwing, so the app reads the outcome
            // from the model.
            if (u.i("courierStatus") == 1) {
                return as(ResonModel.class, Rec.of("status", 1, "reason", "认证信息审核中，请耐心等待"));
            }
            String number = r.s("number", "orderNumber", "waybill", "waybillNo", "expressNo", "num").toUpperCase();
            String code = r.s("code", "expressCode");
            if (number.isEmpty()) {
                return as(ResonModel.class, Rec.of("status", 0, "reason", "请输入快递单号"));
            }
            if (code.isEmpty()) {
                return as(ResonModel.class, Rec.of("status", 0, "reason", "请选择快递公司"));
            }
            // The number is checked against the chosen company's waybill pattern only when that
            // code is in the seed couriers; an unknown code is accepted unchecked.
            Rec chosen = Store.first(Store.seedList("couriers"), c -> c.s("code").equals(code));
            if (chosen != null && !number.matches(chosen.s("waybill"))) {
                return as(ResonModel.class, Rec.of("status", 0, "reason", "快递单号与所选快递公司不符"));
            }
            // Records the certification as pending (1) together with what was submitted.
            u.with("courierStatus", 1).with("courierReason", "").with("courierNumber", number).with("courierCode", code)
                    .with("courierCompany", r.s("company")).with("courierBrand", r.s("brandName", "shortName"));
            return as(ResonModel.class, Rec.of("status", 1));
        });
    }

    // ---------------------------------------------------------------- codes and accounts

    static String phone(Req r) {
        // The number is normalised by Store.digits before validation, and that form is what
        // account lookups and code keys use.
        String phone = Store.digits(r.s(PHONE));
        if (!Store.validPhone(phone)) {
            throw new Fail("请输入正确的手机号码");
        }
        return phone;
    }

    private static String password(Req r) {
        String pwd = r.s(PASSWORD);
        // Lengths 6 to 20 inclusive pass; a 5-character password fails.
        if (pwd.length() < 6 || pwd.length() > 20) {
            throw new Fail("密码长度为6-20位");
        }
        return pwd;
    }

    private static Rec existing(String phone) {
        Rec u = Store.userByMobile(phone);
        if (u == null) {
            throw new Fail("该手机号未注册，请先注册");
        }
        return u;
    }

    /**
     * A registration code needs a new number and a reset code a known one; a login code is sent
     * either way, since code login signs up new numbers.
     */
    private static Object sendCode(Req r, String purpose) {
        String phone = phone(r);
        Rec u = Store.userByMobile(phone);
        if ("reg".equals(purpose) && u != null) {
            throw new Fail("该手机号已注册，请直接登录");
        }
        if ("find".equals(purpose) && u == null) {
            throw new Fail("该手机号未注册，请先注册");
        }
        // nextInt(100000) gives 0 to 99999, padded to five digits, so 42 becomes 00042.
        String code = String.format("%05d", Store.RANDOM.nextInt(100000));
        int minutes = Store.seed.i("smsCodeMinutes");
        // Codes are keyed by purpose and phone, so a login code and a reset code for one number
        // live side by side, while a new send replaces the previous code of the same purpose; the
        // long literal keeps minutes times 60000 from overflowing int, 5 minutes giving 300000 ms.
        Store.CODES.put(purpose + "|" + phone, Rec.of("code", code, "expires", System.currentTimeMillis() + minutes * 60_000L));
        Store.LAST_CODE.put(phone, code);
        // The SMS text is printed to standard output, formatted from the seed template with the
        // code and its lifetime in minutes.
        System.out.println("[backend stand-in] SMS to " + phone + ": " + String.format(Store.seed.s("smsCodeTemplate"), code, minutes));
        return "验证码已发送";
    }

    private static void checkCode(String phone, String purpose, String code) {
        Rec sent = Store.CODES.get(purpose + "|" + phone);
        // Fails when no code was sent, when it has expired, or when it differs; the code is
        // removed only on success, so it works once and a wrong guess leaves it in place.
        if (sent == null || sent.l("expires") < System.currentTimeMillis() || !sent.s("code").equals(code)) {
            throw new Fail("验证码错误或已过期");
        }
        Store.CODES.remove(purpose + "|" + phone);
    }

    private static Object register(Req r) {
        String phone = phone(r);
        String pwd = password(r);
        // The number is checked again here because it may have been registered after the code was
        // sent.
        if (Store.userByMobile(phone) != null) {
            throw new Fail("该手机号已注册，请直接登录");
        }
        checkCode(phone, "reg", r.s(CODE));
        signUp(phone, Store.sha256(pwd));
        return "注册成功";
    }

    /** A new account with its gift, welcome notices and starter templates; an empty pswd takes no password login. */
    private static Rec signUp(String phone, String pswd) {
        // For an 11-digit number the nickname ends with its last four digits; the invitation code
        // is id times 7919 plus 100000 in base 36, upper-cased, so id 1 gives 107919, that is
        // 2B9R.
        int id = Store.id();
        String now = Store.now();
        Rec u = Rec.of("id", id, "mobile", phone, "pswd", pswd, "createTime", now, "loginTime", "",
                "nickName", "用户" + phone.substring(7), "trueName", "", "headImg", "", "industryCategory", "",
                "brandName", "", "company", "", "address", "", "invitationCode", Integer.toString(id * 7919 + 100000, 36).toUpperCase(),
                "balance", 0.0, "giveBalance", 0.0, "score", 0, "type", 0, "idcardAuditStatus", 0, "identityAuthStatus", 0,
                "vip", 0, "vipAudit", 0, "deposit", 0.0,
                "blacklistSwitch", 1, "pressBroadcast", 0, "voiceInputInterval", 2, "removeDupMobile", 1,
                "linkName", "", "linkPhone", phone, "sendSms", 1, "sendFlash", 0, "sendVoice", 0, "courierStatus", 0);
        Store.USERS.add(u);
        // A positive seed gift goes to giveBalance and is logged as a gift money record; zero or
        // less gives nothing.
        double gift = Store.seed.d("newUserGift");
        if (gift > 0) {
            u.put("giveBalance", gift);
            Store.MONEY.add(Rec.of("id", Store.id(), "userId", id, "kind", "gift", "payMoney", gift, "memo", Store.seed.s("newUserGiftMemo"), "createTime", now));
        }
        for (Rec n : Store.seedList("welcomeNotices")) {
            Services.notify(u, n.s("title"), n.i("type"), n.s("content"), n.s("url"), n.i("stress"));
        }
        for (Rec t : Store.seedList("starterTemplates")) {
            // Starter templates are stored with audit 1, so they are not counted in userInfo's
            // auditNum, which counts audit 0.
            Store.TEMPLATES.add(Rec.of("id", Store.id(), "userId", id, "type", t.i("type"), "name", t.s("name"), "content", t.s("content"),
                    "audit", 1, "auditReason", "", "sort", 0, "createTime", now));
        }
        return u;
    }

    private static LoginModel login(Rec u) {
        // Each login adds a new token expiring after tokenSeconds; earlier tokens of the user stay
        // in the map, and the model carries the lifetime cast to int.
        String token = Store.randomHex(16);
        long seconds = Store.seed.l("tokenSeconds");
        Store.TOKENS.put(token, Rec.of("userId", u.i("id"), "expires", System.currentTimeMillis() + seconds * 1000));
        u.put("loginTime", Store.now());
        return new LoginModel(u.s("mobile"), u.s("trueName"), token, (int) seconds);
    }

    // ---------------------------------------------------------------- profile

    static UserInfoModel userInfo(Rec u) {
        // availableBalance rounds the sum of both balances; cashBalance truncates the paid
        // balance, so 12.7 gives 12.
        double balance = Store.round(u.d("balance"));
        double give = Store.round(u.d("giveBalance"));
        Rec v = u.copy("id", "mobile", "nickName", "trueName", "score", "type", "invitationCode", "brandName", "address",
                "idcardFrontImg", "idcardBackImg", "idcardAuditStatus", "idcardAuditReason", "company", "headImg", "companyImg",
                "proofMaterialImg", "visitingCardImg", "createTime", "loginTime", "vip");
        String idCard = u.s("idCard");
        // An ID number longer than 8 characters shows its first and last four around ten
        // asterisks, so 15- and 18-character numbers both come out 18 long; a shorter or empty
        // value is shown unchanged, and the stored password is never sent.
        v.with("pswd", "").with("idCard", idCard.length() > 8 ? idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4) : idCard)
                .with("balance", balance).with("giveBalance", give).with("availableBalance", Store.round(balance + give))
                .with("cashBalance", (int) balance).with("companyAuditStatus", u.i("identityAuthStatus")).with("companyAuditReason", "")
                .with("proofMaterialAduitStatus", u.i("identityAuthStatus")).with("proofMaterialReason", "")
                .with("visitingCardAuditStatus", u.i("identityAuthStatus")).with("visitingCardReason", "")
                .with("authStatus", u.i("idcardAuditStatus") == 2 && u.i("identityAuthStatus") == 2 ? 1 : 0)
                .with("memo", "").with("level", u.i("vip") == 1 ? "特权用户" : "普通用户")
                .with("auditNum", String.valueOf(Store.where(Store.TEMPLATES, t -> t.i("userId") == u.i("id") && t.i("audit") == 0).size()))
                .with("packageLevel", 0).with("expirseTime", "");
        for (String k : new String[]{"trueName", "brandName", "address", "idcardFrontImg", "idcardBackImg", "idcardAuditReason", "company",
                "companyImg", "proofMaterialImg", "visitingCardImg", "headImg"}) {
            v.put(k, u.s(k));
        }
        return as(UserInfoModel.class, v);
    }

    private static UserShowAuthTextModel authText(Rec u) {
        int idcard = u.i("idcardAuditStatus");
        int identity = u.i("identityAuthStatus");
        // The type is 2 until the ID check is approved, then 3; the text is picked by status,
        // whose index 2 is never reached here because 2 is handled separately.
        if (idcard != 2) {
            String[] text = {"未实名认证", "实名认证审核中", "", "实名认证被驳回"};
            return new UserShowAuthTextModel(2, text[idcard], 0);
        }
        if (identity != 2) {
            String[] text = {"已实名认证", "企业认证审核中", "", "企业认证被驳回"};
            // The last value is 1 when no company check was submitted yet: ID approved with
            // company status 0 gives (3, 已实名认证, 1).
            return new UserShowAuthTextModel(3, text[identity], identity == 0 ? 1 : 0);
        }
        return new UserShowAuthTextModel(3, "已认证", 1);
    }

    private static Object setLink(Req r, String key) {
        // Whatever the request carries under any of these names replaces the stored value.
        r.user().put(key, r.s("value", "content", "name", "phone", "linkName", "linkPhone", "text", "_list"));
        return "保存成功";
    }

    private static void setIf(Rec u, String key, String value) {
        if (value != null) {
            u.put(key, value.trim());
        }
    }

    static Rec courierOf(String number) {
        for (Rec c : Store.seedList("couriers")) {
            // The first seed courier whose waybill pattern matches the whole number wins, so seed
            // order settles overlaps; an empty number never matches.
            if (!number.isEmpty() && number.matches(c.s("waybill"))) {
                return c;
            }
        }
        return null;
    }
}
