// Stands in for the app's own backend, which can't be had: SMS templates (the user's own with their
// review state, industry templates), drafts, sending (one task and one message per number, charged to
// the balance), send history and details with their filters and marks, replies and chat, the home
// counters and search, customers and tag groups, and the blacklist.
package com.dalvovex.standin;

import static com.dalvovex.standin.BackendStandIn.as;
import static com.dalvovex.standin.BackendStandIn.common;
import static com.dalvovex.standin.BackendStandIn.asList;
import static com.dalvovex.standin.BackendStandIn.asNamed;
import static com.dalvovex.standin.BackendStandIn.on;
import static com.dalvovex.standin.BackendStandIn.page;

import com.dalvovex.networkapi.api.model.BlackListQueryModel;
import com.dalvovex.networkapi.api.model.CountModel;
import com.dalvovex.networkapi.api.model.CustomerModel;
import com.dalvovex.networkapi.api.model.GroupNameModel;
import com.dalvovex.networkapi.api.model.HomeFlagTotalModel;
import com.dalvovex.networkapi.api.model.LoadMobilesModel;
import com.dalvovex.networkapi.api.model.ReplyMsgModel;
import com.dalvovex.networkapi.api.model.ReplySms;
import com.dalvovex.networkapi.api.model.ReplySmsModel;
import com.dalvovex.networkapi.api.model.ReplyUserMsgChatModel;
import com.dalvovex.networkapi.api.model.SearchResult;
import com.dalvovex.networkapi.api.model.SendDetail;
import com.dalvovex.networkapi.api.model.SendDetailModel;
import com.dalvovex.networkapi.api.model.SendDetailViewModel;
import com.dalvovex.networkapi.api.model.SmsFailModel;
import com.dalvovex.networkapi.api.model.StoreSMSModel;
import com.dalvovex.networkapi.api.model.StoreSms;
import com.dalvovex.networkapi.api.model.TagGroup;
import com.dalvovex.networkapi.api.model.Template;
import com.dalvovex.networkapi.api.model.TemplateCodeVarInfo;
import com.dalvovex.networkapi.api.model.TemplateModel;
import com.dalvovex.networkapi.api.model.UserBlackMobilesModel;
import com.dalvovex.networkapi.api.model.UserDataSunName;
import com.dalvovex.networkapi.api.model.UserMobileInfoModel;
import com.dalvovex.standin.BackendStandIn.Fail;
import com.dalvovex.standin.BackendStandIn.Ok;
import com.dalvovex.standin.BackendStandIn.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Messaging {
    private Messaging() {
    }

    static final String[] WORD = {"word", "keyword", "keyWord", "key", "search", "searchWord", "content", "_list"};
    static final String[] MOBILE = {"mobile", "phone", "receiveNum", "tel", "_list"};
    /** Per-channel status labels (the scale of smsStatus/voiceStatus/flashStatus), with what each means. */
    static final String[][] STATUS = {
            {"提交失败", "提交运营商失败，请稍后重试。"}, {"提交成功", "已提交运营商发送。"}, {"待发送", "定时发送，到达发送时间后发出。"},
            {"待审核", "发送内容需审核通过后才会发出。"}, {"黑名单", "该号码在您的黑名单中，未发送，不计费。"},
            {"已驳回", "发送内容未通过审核，未发送，费用已退回。"}, {"取消发送", "任务已取消，未发送。"}, {"平台拦截", "内容被平台拦截，未发送。"},
            {"号码有误", "号码格式不正确，未发送，不计费。"}, {"发送中", "正在发送。"}, {"接收失败", "运营商回执接收失败。"}, {"成功接收", "对方已成功接收。"}};

    static void routes() {
        // ------------------------------------------------ templates
        on("contentTemplate/getPassList", r -> templates(r, t -> t.i("audit") == 1, TemplateModel.class));
        on("contentTemplate/getAuditList", r -> templates(r, t -> t.i("audit") == 0, TemplateModel.class));
        on("contentTemplate/getRejectList", r -> templates(r, t -> t.i("audit") == 2, TemplateModel.class));
        on("sendPage/getSendTemplateList", r -> templates(r, t -> t.i("audit") == 1 && t.i("type") == 0, TemplateModel.class));
        on("contentTemplate/getReplyTemplateList", r -> templates(r, t -> t.i("audit") == 1 && t.i("type") == 1, ReplyMsgModel.class));
        on("sendPage/getDefaultPassList", r -> {
            List<Rec> passed = sorted(Store.where(Store.mine(Store.TEMPLATES, r.user()), t -> t.i("audit") == 1 && t.i("type") == 0));
            return passed.isEmpty() ? new Ok(null, "暂无审核通过的发送模板") : as(Template.class, templateView(passed.get(0)));
        });
        on("contentTemplate/save", Messaging::saveTemplate);
        on("contentTemplate/update", Messaging::saveTemplate);
        on("contentTemplate/del/", r -> {
            Store.TEMPLATES.remove(Store.mineById(Store.TEMPLATES, r.user(), "id", r.tailId(), "模板"));
            return "删除成功";
        });
        on("contentTemplate/contentTemplateSort", r -> {
            List<Object> ids = r.list("ids", "idList", "templateIds", "sort", "_list");
            for (int i = 0; i < ids.size(); i++) {
                Store.mineById(Store.TEMPLATES, r.user(), "id", Integer.parseInt(Store.text(ids.get(i)).trim()), "模板").put("sort", i);
            }
            return "排序已保存";
        });
        on("contentTemplate/saveTo", r -> {
            Rec u = r.user();
            String content = r.s("content", "templateContent", "_list");
            if (content.isEmpty()) {
                throw new Fail("请输入模板内容");
            }
            String plain = content.replaceAll("\\[icon\\d]", "");
            addTemplate(u, 0, plain.substring(0, Math.min(8, plain.length())), content, 0);
            return "已保存为模板，请等待审核";
        });
        on("Industry/getAvailableList", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec i : Store.seedList("industries")) {
                out.add(as(Template.class, Rec.of("id", i.i("id"), "name", i.s("name"), "content", "")));
            }
            return out;
        });
        on("IndustryTemplate/getList", r -> {
            int industry = r.i(0, "industryId", "categoryId", "id", "industry", "category");
            String word = r.s("word", "keyword", "keyWord", "name", "search", "content");
            List<Rec> rows = new ArrayList<>();
            for (Rec t : Store.seedList("industryTemplates")) {
                if ((industry <= 0 || t.i("industryId") == industry) && (word.isEmpty() || t.s("name").contains(word) || t.s("content").contains(word))) {
                    rows.add(Rec.of("id", t.i("id"), "name", t.s("name"), "content", t.s("content"), "type", 0, "auditReason", ""));
                }
            }
            return as(TemplateModel.class, page(rows, r));
        });
        on("IndustryTemplate/downloadTemplate/", r -> {
            Rec u = r.user();
            int id = r.tailId();
            Rec t = Store.first(Store.seedList("industryTemplates"), x -> x.i("id") == id);
            if (t == null) {
                throw new Fail("模板不存在");
            }
            if (Store.first(Store.mine(Store.TEMPLATES, u), x -> x.s("content").equals(t.s("content"))) != null) {
                throw new Fail("该模板已在我的模板中");
            }
            addTemplate(u, 0, t.s("name"), t.s("content"), 1);
            return "下载成功，已添加到我的模板";
        });
        on("sysconfig/getAllTemplateVarInfo", r -> as(TemplateCodeVarInfo.class, Store.seedRec("templateVars")));
        on("sendPage/contentPreview", r -> {
            Rec vars = Store.seedRec("templateVars");
            return render(r.s("content", "_list"), Rec.of("code", vars.s("temVarCodeExample"), "name", vars.s("temVarNameExample"),
                    "surname", vars.s("temVarSurnameExample"), "shortName", vars.s("temVarSortNameExample"),
                    "honorificTitle", vars.s("temVarHonorificTitleExample")));
        });

        // ------------------------------------------------ drafts
        on("draft/save", r -> {
            Rec u = r.user();
            List<Rec> to = recipients(r, u);
            if (to.isEmpty()) {
                throw new Fail("请先添加号码");
            }
            String now = Store.now();
            Store.DRAFTS.add(Rec.of("id", Store.id(), "userId", u.i("id"), "noticeType", r.i(1, "noticeType", "sendType"), "details", to,
                    "templateId", r.i(0, "templateId", "tempId"), "templateName", r.s("templateName", "tempName"),
                    "templateContent", r.s("templateContent", "tempContent", "content"), "scheduleTime", seconds(r),
                    "createTime", now, "operateTime", now));
            return new Ok("已存入草稿", "已存入草稿");
        });
        on("draft/getList", r -> {
            List<Rec> rows = Store.newestFirst(Store.mine(Store.DRAFTS, r.user()));
            Rec p = page(rows, r);
            List<Rec> views = new ArrayList<>();
            for (Object d : (List<?>) p.get("data")) {
                views.add(draftView((Rec) d));
            }
            return as(StoreSMSModel.class, Rec.of("count", rows.size(), "date", Store.now(), "desc", "", "data", views, "status", 1,
                    "has_finish", r.pageNo() * r.pageSize() >= rows.size()));
        });
        on("draft/getInfo/", r -> as(StoreSms.class, draftView(Store.mineById(Store.DRAFTS, r.user(), "id", r.tailId(), "草稿"))));
        on("draft/del/", r -> {
            Store.DRAFTS.remove(Store.mineById(Store.DRAFTS, r.user(), "id", r.tailId(), "草稿"));
            return "删除成功";
        });

        // ------------------------------------------------ sending
        on("sendPage/getCurrentSendWay", r -> common(Rec.of("smsStatus", r.user().i("sendSms"),
                "flashMsgStatus", r.user().i("sendFlash"), "voiceStatus", r.user().i("sendVoice"))));
        on("sendPage/setCurrentSendWay", r -> {
            Rec u = r.user();
            u.with("sendSms", r.i(u.i("sendSms"), "smsStatus", "sms")).with("sendFlash", r.i(u.i("sendFlash"), "flashMsgStatus", "flashStatus", "flash"))
                    .with("sendVoice", r.i(u.i("sendVoice"), "voiceStatus", "voice"));
            return "设置成功";
        });
        on("sendPage/submitSms", Messaging::submit);
        on("sendPage/submitReplySms", r -> {
            Rec u = r.user();
            String mobile = Store.digits(r.s("mobile", "phone"));
            String content = r.s("content", "inputContent", "replyContent", "msg");
            if (!Store.validPhone(mobile)) {
                throw new Fail("号码格式不正确");
            }
            if (content.isEmpty()) {
                throw new Fail("请输入回复内容");
            }
            if (blacklisted(u, mobile)) {
                throw new Fail("该号码在您的黑名单中");
            }
            Rec to = Rec.of("mobile", mobile, "name", r.s("name"), "contactId", r.i(0, "contactId"));
            Rec task = createTask(u, 1, content, r.i(0, "tempId", "templateId"), "", 0, List.of(to), needsReview(u, content));
            return new Ok("提交成功", task.i("status") == 5 ? "回复已提交，审核通过后发送" : "回复已发送");
        });
        on("sendPage/getUserAllMobileKind", r -> {
            Rec u = r.user();
            List<Object> out = new ArrayList<>();
            for (Rec b : Store.mine(Store.BLACKLIST, u)) {
                out.add(contactModel(Rec.of("mobile", b.s("mobile"), "kind", 0, "contactId", 0, "name", b.s("memo"))));
            }
            for (Rec c : Store.mine(Store.CUSTOMERS, u)) {
                if (!blacklisted(u, c.s("mobile"))) {
                    out.add(contactModel(c.copy("mobile", "contactId", "name", "honorificTitle", "shortName", "surname").with("kind", 2)));
                }
            }
            return out;
        });
        on("sendPage/getBatchMobileKind", r -> {
            Rec u = r.user();
            List<Rec> out = new ArrayList<>();
            for (Object m : r.list("mobiles", "mobileList", "phones", "_list")) {
                String mobile = Store.digits(Store.text(m));
                out.add(Rec.of("mobile", mobile, "kind", kindOf(u, mobile, 1)));
            }
            return as(com.dalvovex.networkapi.api.model.UserPhoneStatusModel.class, Rec.of("mobiles", out));
        });
        on("sendPage/getContactsByGroupName", r -> {
            Rec u = r.user();
            Set<String> groups = new LinkedHashSet<>(Store.texts(r.list("groupNames", "groupName", "groupNameString", "names", "groups", "_list")));
            List<Object> out = new ArrayList<>();
            for (Rec c : Store.mine(Store.CUSTOMERS, u)) {
                if (groups.contains(c.s("groupName"))) {
                    out.add(contactModel(c.copy("mobile", "contactId", "name", "honorificTitle", "shortName", "surname")
                            .with("kind", kindOf(u, c.s("mobile"), 2))));
                }
            }
            return out;
        });
        on("sendPage/getGroupNames", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Rec c : Store.mine(Store.CUSTOMERS, r.user())) {
                if (!c.s("groupName").isEmpty()) {
                    counts.merge(c.s("groupName"), 1, Integer::sum);
                }
            }
            List<Object> out = new ArrayList<>();
            counts.forEach((g, n) -> out.add(new GroupNameModel(n, g)));
            return out;
        });
        on("sendPage/loadBlacklist", r -> {
            List<Rec> out = new ArrayList<>();
            for (Rec b : Store.mine(Store.BLACKLIST, r.user())) {
                out.add(Rec.of("mobile", b.s("mobile"), "name", b.s("memo")));
            }
            return asList(UserBlackMobilesModel.class, out);
        });
        on("sendPage/loadMobilesBykind", r -> {
            Rec u = r.user();
            Set<String> old = new LinkedHashSet<>();
            for (Rec m : Store.mine(Store.MESSAGES, u)) {
                old.add(m.s("mobile"));
            }
            List<String> black = new ArrayList<>();
            for (Rec b : Store.mine(Store.BLACKLIST, u)) {
                black.add(b.s("mobile"));
            }
            return new LoadMobilesModel(String.join(",", black), String.join(",", old));
        });
        on("sendPage/loadContact", r -> {
            List<String> out = new ArrayList<>();
            for (Rec c : Store.mine(Store.CUSTOMERS, r.user())) {
                out.add(c.s("mobile"));
            }
            return out;
        });

        // ------------------------------------------------ send history (tasks) and details (messages)
        on("mtTask/getList", r -> {
            settle();
            int status = r.i(0, "status");
            String begin = r.s("beginIntoTime", "beginTime", "startTime");
            String end = r.s("endIntoTime", "endTime");
            List<Rec> rows = Store.newestFirst(Store.where(Store.mine(Store.TASKS, r.user()),
                    t -> (status <= 0 || t.i("status") == status) && Store.inRange(t.s("createTime"), begin, end)));
            return as(SendDetailModel.class, views(page(rows, r), Messaging::taskView));
        });
        on("mtTask/searchBox", r -> {
            settle();
            Rec u = r.user();
            String word = r.s(WORD);
            List<Rec> rows = Store.newestFirst(Store.where(Store.mine(Store.TASKS, u), t -> t.s("content").contains(word)
                    || Store.first(Store.MESSAGES, m -> m.i("taskId") == t.i("id") && (m.s("mobile").contains(word) || m.s("name").contains(word))) != null));
            List<Object> out = new ArrayList<>();
            for (Object t : (List<?>) page(rows, r).get("data")) {
                out.add(as(SendDetail.class, taskView((Rec) t)));
            }
            return out;
        });
        on("mtTask/markFlag/", r -> markTask(r, 1));
        on("mtTask/markNoFlag/", r -> markTask(r, 0));
        on("mtMsg/getList", r -> {
            String task = r.s("id", "msgListId", "taskId", "mtTaskId", "listId");
            return messages(r, m -> task.isEmpty() || m.s("taskId").equals(task));
        });
        on("mtMsg/getNoMarkFlagList", r -> messages(r, m -> m.i("markFlag") == 0));
        on("mtMsg/searchMsg", r -> {
            settle();
            String word = Store.digits(r.s(WORD)).isEmpty() ? r.s(WORD) : Store.digits(r.s(WORD));
            List<Rec> rows = Store.newestFirst(Store.where(Store.mine(Store.MESSAGES, r.user()),
                    m -> m.s("mobile").contains(word) || m.s("name").contains(word)));
            return as(SendDetailModel.class, views(page(rows, r), Messaging::msgView));
        });
        on("mtMsg/markFlag/", r -> {
            Store.mineById(Store.MESSAGES, r.user(), "id", r.tailId(), "记录").put("markFlag", 1);
            return "已标记";
        });
        on("mtMsg/markNoFlag/", r -> {
            Store.mineById(Store.MESSAGES, r.user(), "id", r.tailId(), "记录").put("markFlag", 0);
            return "已取消标记";
        });
        on("mtMsg/batchMarkFlag", r -> {
            settle();
            List<Rec> rows = filtered(r, m -> m.i("markFlag") == 0);
            for (Rec m : rows) {
                m.put("markFlag", 1);
            }
            return new Ok(String.valueOf(rows.size()), "已全部标记（" + rows.size() + "条）");
        });
        on("mtMsg/info/", r -> {
            settle();
            Rec m = Store.mineById(Store.MESSAGES, r.user(), "id", r.tailId(), "记录");
            Rec v = msgView(m);
            List<Rec> channels = new ArrayList<>();
            String[][] kinds = {{"smsStatus", "短信", "1"}, {"voiceStatus", "语音", "2"}, {"flashStatus", "闪信", "4"}};
            for (String[] k : kinds) {
                if (v.get(k[0]) != null) {
                    int st = v.i(k[0]);
                    channels.add(Rec.of("count", m.i("num"), "phone", m.s("mobile"), "date", m.s("createTime"), "desc", k[1] + STATUS[st][0],
                            "status", st, "type", Integer.parseInt(k[2]), "has_finish", st != 2 && st != 3 && st != 9));
                }
            }
            int st = status(m);
            return as(SendDetailViewModel.class, Rec.of("count", channels.size(), "phone", m.s("mobile"), "date", m.s("createTime"), "data", channels,
                    "desc", STATUS[st][1], "status", st, "type", task(m).i("noticeType"), "has_finish", st != 2 && st != 3 && st != 9));
        });

        // ------------------------------------------------ home
        on("getHomeFlagTotal", r -> {
            settle();
            Rec u = r.user();
            long day = 86_400_000L;
            String today = Store.fmt("yyyy-MM-dd", System.currentTimeMillis());
            String yesterday = Store.fmt("yyyy-MM-dd", System.currentTimeMillis() - day);
            Rec v = new Rec();
            for (String[] d : new String[][]{{"today", today}, {"yesterday", yesterday}}) {
                List<Rec> sent = Store.where(Store.mine(Store.MESSAGES, u), m -> m.s("createTime").startsWith(d[1]));
                v.put(d[0] + "SendNum", sent.size());
                v.put(d[0] + "FailedNum", Store.where(sent, m -> failed(status(m))).size());
                v.put(d[0] + "MarkNum", Store.where(sent, m -> m.i("markFlag") == 1).size());
                v.put(d[0] + "ReplyNum", Store.where(Store.mine(Store.REPLIES, u), x -> x.s("receiveTime").startsWith(d[1])).size());
            }
            return as(HomeFlagTotalModel.class, v);
        });
        on("reply/unreadNum", r -> Store.where(Store.mine(Store.REPLIES, r.user()), x -> x.i("readStatus") == 0).size());
        on("searchBox", r -> {
            Rec u = r.user();
            String word = r.s(WORD);
            List<Rec> rows = Store.newestFirst(Store.where(Store.mine(Store.MESSAGES, u),
                    m -> !word.isEmpty() && (m.s("mobile").contains(word) || m.s("content").contains(word) || m.s("name").contains(word))));
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) page(rows, r).get("data")) {
                Rec m = (Rec) o;
                out.add(new SearchResult(m.i("id"), m.s("content"), m.s("mobile"), task(m).i("noticeType"), m.s("createTime")));
            }
            return out;
        });

        // ------------------------------------------------ replies and chat
        on("reply/getList", r -> {
            String begin = r.s("beginIntoTime", "beginTime", "startTime");
            String end = r.s("endIntoTime", "endTime");
            return replies(r, x -> Store.inRange(x.s("receiveTime"), begin, end));
        });
        on("reply/searchBox", r -> {
            String word = r.s("phone", "mobile", "word", "keyword", "_list");
            return replies(r, x -> x.s("mobile").contains(word) || x.s("content").contains(word));
        });
        on("reply/markRead/", r -> {
            Store.mineById(Store.REPLIES, r.user(), "id", r.tailId(), "回复").put("readStatus", 1);
            return "已读";
        });
        on("reply/del/", r -> {
            Store.REPLIES.remove(Store.mineById(Store.REPLIES, r.user(), "id", r.tailId(), "回复"));
            return "删除成功";
        });
        on("reply/getInfo/", r -> as(ReplySms.class, replyView(r.user(), Store.mineById(Store.REPLIES, r.user(), "id", r.tailId(), "回复"))));
        on("reply/batchRead", r -> {
            for (Rec x : Store.mine(Store.REPLIES, r.user())) {
                x.put("readStatus", 1);
            }
            return "全部已读";
        });
        on("reply/chatList", r -> {
            settle();
            Rec u = r.user();
            String mobile = Store.digits(r.s(MOBILE));
            List<Rec> chat = new ArrayList<>();
            for (Rec m : Store.where(Store.mine(Store.MESSAGES, u), m -> m.s("mobile").equals(mobile))) {
                chat.add(Rec.of("type", 0, "showTime", m.s("createTime"), "mobile", mobile, "content", m.s("content"),
                        "status", status(m), "rptCode", failed(status(m)) ? status(m) : 0, "seq", m.i("id")));
            }
            for (Rec x : Store.where(Store.mine(Store.REPLIES, u), x -> x.s("mobile").equals(mobile))) {
                chat.add(Rec.of("type", 1, "showTime", x.s("receiveTime"), "mobile", mobile, "content", x.s("content"), "status", -1, "rptCode", -1, "seq", x.i("id")));
            }
            chat.sort(Comparator.comparing((Rec c) -> c.s("showTime")).thenComparingInt(c -> c.i("seq")));
            return asList(ReplyUserMsgChatModel.class, chat);
        });
        on("reply/chatError", r -> {
            int st = r.i(-1, "status", "smsStatus");
            SmsFailModel f = new SmsFailModel();
            if (st >= 0 && st < STATUS.length) {
                f.setMsg(STATUS[st][0]);
                f.setMemo(STATUS[st][1]);
            } else {
                f.setMsg("未知状态");
                f.setMemo("暂无该号码的发送状态说明。");
            }
            return f;
        });

        // ------------------------------------------------ customers and tag groups
        on("contact/getList", r -> customers(r, c -> true));
        on("contact/searchList", r -> {
            String word = r.s(WORD);
            return customers(r, c -> c.s("mobile").contains(word) || c.s("name").contains(word) || c.s("remark").contains(word)
                    || c.s("groupName").contains(word));
        });
        on("contact/getListByTagGroup", r -> {
            String group = r.s("tagGroup", "groupName", "group", "value", "name", "_list");
            return customers(r, c -> c.s("groupName").equals(group));
        });
        on("contact/save", r -> saveCustomer(r, false));
        on("contact/update", r -> saveCustomer(r, true));
        on("contact/del/", r -> {
            Store.CUSTOMERS.remove(Store.mineById(Store.CUSTOMERS, r.user(), "contactId", r.tailId(), "客户"));
            return "删除成功";
        });
        on("contact/getOneRecordByMobile", r -> {
            Rec c = customerOf(r.user(), Store.digits(r.s(MOBILE)));
            if (c == null) {
                return new Ok(null, "未找到该号码的客户资料");
            }
            Rec v = c.copy("mobile", "name", "honorificTitle", "remark", "surname", "shortName", "birthday", "address", "groupName", "area",
                    "province", "city", "sex").with("contactId", c.s("contactId"));
            return as(UserMobileInfoModel.class, v);
        });
        on("contact/simplifyName", r -> {
            String[] parts = splitName(r.s("name", "str", "userName", "_list"));
            return new UserDataSunName(parts[0], parts[1]);
        });
        on("selectItem/getTagGroupSelectItems", r -> {
            List<Object> out = new ArrayList<>();
            for (String g : groups(r.user())) {
                out.add(new TagGroup(g, g));
            }
            return out;
        });

        // ------------------------------------------------ blacklist
        on("blacklist/getList", r -> as(BlackListQueryModel.class, page(blackRows(r.user(), ""), r)));
        on("blacklist/searchBox", r -> as(BlackListQueryModel.class, page(blackRows(r.user(), r.s("word", "mobile", "phone", "keyword", "_list")), r)));
        on("blacklist/save", r -> {
            Rec u = r.user();
            String mobile = blackMobile(r, u, 0);
            Store.BLACKLIST.add(Rec.of("id", Store.id(), "userId", u.i("id"), "mobile", mobile, "memo", r.s("memo", "remark"), "createTime", Store.now()));
            return "添加成功";
        });
        on("blacklist/update", r -> {
            Rec u = r.user();
            Rec b = Store.mineById(Store.BLACKLIST, u, "id", r.i(0, "id", "blackListId"), "黑名单记录");
            b.with("mobile", blackMobile(r, u, b.i("id"))).with("memo", r.s("memo", "remark"));
            return "修改成功";
        });
        on("blacklist/del/", r -> {
            Store.BLACKLIST.remove(Store.mineById(Store.BLACKLIST, r.user(), "id", r.tailId(), "黑名单记录"));
            return "删除成功";
        });
        on("blacklist/replySaveBlacklist", r -> {
            Rec u = r.user();
            String mobile = blackMobile(r, u, 0);
            Store.BLACKLIST.add(Rec.of("id", Store.id(), "userId", u.i("id"), "mobile", mobile, "memo", r.s("name", "memo"), "createTime", Store.now()));
            return "已加入黑名单";
        });
    }

    // ---------------------------------------------------------------- templates

    private static Object templates(Req r, Predicate<Rec> which, Class<?> model) {
        List<Rec> rows = new ArrayList<>();
        for (Rec t : sorted(Store.where(Store.mine(Store.TEMPLATES, r.user()), which))) {
            rows.add(templateView(t));
        }
        return as(model, page(rows, r));
    }

    /** The user's own order (drag-sort) first, newest first within the same place. */
    private static List<Rec> sorted(List<Rec> rows) {
        List<Rec> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingInt((Rec t) -> t.i("sort")).thenComparing((a, b) -> Integer.compare(b.i("id"), a.i("id"))));
        return out;
    }

    private static Rec templateView(Rec t) {
        return Rec.of("id", t.i("id"), "name", t.s("name"), "content", t.s("content"), "type", t.i("type"), "auditReason", t.s("auditReason"));
    }

    private static void addTemplate(Rec u, int type, String name, String content, int audit) {
        int sort = 0;
        for (Rec t : Store.mine(Store.TEMPLATES, u)) {
            sort = Math.min(sort, t.i("sort") - 1);
        }
        Store.TEMPLATES.add(Rec.of("id", Store.id(), "userId", u.i("id"), "type", type, "name", name, "content", content, "audit", audit,
                "auditReason", "", "sort", sort, "createTime", Store.now()));
    }

    private static Object saveTemplate(Req r) {
        Rec u = r.user();
        String content = r.s("content", "templateDesc", "templateContent", "desc");
        String name = r.s("name", "templateTile", "templateTitle", "title", "templateName");
        int type = r.i(-1, "templateType", "type");
        int id = r.i(0, "templateId", "id");
        boolean edit = r.path.endsWith("/update") || (id > 0 && ("true".equalsIgnoreCase(r.s("isEdit")) || "1".equals(r.s("isEdit"))));
        if (content.isEmpty() || name.isEmpty()) {
            throw new Fail("请填写模板标题和内容");
        }
        if (type != 0 && type != 1) {
            throw new Fail("请选择模板类型");
        }
        if (content.length() > 500) {
            throw new Fail("模板内容不能超过500字");
        }
        if (edit) {
            Store.mineById(Store.TEMPLATES, u, "id", id, "模板").with("name", name).with("content", content).with("type", type)
                    .with("audit", 0).with("auditReason", "");
            return "模板已修改，请等待审核";
        }
        addTemplate(u, type, name, content, 0);
        return "模板已提交，请等待审核";
    }

    /** Content that is not exactly one of the user's passed templates must be reviewed before it goes out. */
    private static boolean needsReview(Rec u, String content) {
        return Store.first(Store.mine(Store.TEMPLATES, u), t -> t.i("audit") == 1 && t.s("content").trim().equals(content.trim())) == null;
    }

    static int review(boolean pass) {
        int n = 0;
        for (Rec t : Store.where(Store.TEMPLATES, t -> t.i("audit") == 0)) {
            t.with("audit", pass ? 1 : 2).with("auditReason", pass ? "" : "内容不符合短信内容规范");
            Rec u = Store.userById(t.i("userId"));
            Services.notify(u, pass ? "模板审核通过" : "模板审核未通过", 0,
                    "您的模板“" + t.s("name") + "”" + (pass ? "已审核通过，可以使用了。" : "未通过审核：内容不符合短信内容规范。"), "", 0);
            n++;
        }
        for (Rec task : Store.where(Store.TASKS, t -> t.i("status") == 5)) {
            task.put("status", pass ? (task.l("scheduleTime") * 1000 > System.currentTimeMillis() ? 2 : 1) : 6);
            if (!pass) {
                refund(task);
            }
            n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- drafts and sending

    /** Recipients from phoneList / draftDetailList (objects with phone or mobile) or plain numbers (with codes/kinds alongside). */
    private static List<Rec> recipients(Req r, Rec u) {
        List<Object> raw = r.list("phoneList", "phones", "draftDetailList", "sendSMSModels", "mobileList", "mobiles", "phoneNums", "list");
        List<Object> codes = r.list("codes");
        List<Object> kinds = r.list("kinds");
        List<Rec> out = new ArrayList<>();
        for (int i = 0; i < raw.size(); i++) {
            Object o = raw.get(i);
            Rec p;
            if (o instanceof Map) {
                Rec m = Rec.from(o);
                p = m.copy("name", "code", "kind", "contactId", "honorificTitle", "shortName", "surname")
                        .with("mobile", Store.digits(m.s("phone").isEmpty() ? m.s("mobile") : m.s("phone")));
            } else {
                p = Rec.of("mobile", Store.digits(Store.text(o)), "code", i < codes.size() ? Store.text(codes.get(i)) : "",
                        "kind", i < kinds.size() ? Store.text(kinds.get(i)) : "1");
            }
            if (!p.s("mobile").isEmpty()) {
                for (String k : new String[]{"name", "code", "honorificTitle", "shortName", "surname"}) {
                    p.put(k, p.s(k));
                }
                p.with("kind", p.get("kind") == null ? 1 : p.i("kind")).with("contactId", p.i("contactId"));
                out.add(p);
            }
        }
        return out;
    }

    /** scheduleTime in seconds (the app's unit); milliseconds are accepted too; 0 = at once. */
    private static long seconds(Req r) {
        long v = r.l(0, "scheduleTime", "timing", "sendTime");
        return v > 100_000_000_000L ? v / 1000 : Math.max(0, v);
    }

    private static Rec draftView(Rec d) {
        List<Rec> details = Store.recs(d.get("details"));
        List<String> mobiles = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        List<String> kinds = new ArrayList<>();
        List<Rec> list = new ArrayList<>();
        for (int i = 0; i < details.size(); i++) {
            Rec p = details.get(i);
            mobiles.add(p.s("mobile"));
            codes.add(p.s("code"));
            kinds.add(p.s("kind"));
            list.add(p.copy("honorificTitle", "contactId", "shortName", "surname", "mobile", "name", "code", "kind").with("id", i + 1));
        }
        long at = d.l("scheduleTime");
        String title = d.s("templateName").isEmpty() ? d.s("templateContent").replaceAll("\\[icon\\d]", "") : d.s("templateName");
        return d.copy("id", "userId", "noticeType", "templateId", "createTime", "operateTime", "templateName", "templateContent")
                .with("source", 0).with("status", 0).with("mobiles", String.join(",", mobiles)).with("codes", String.join(",", codes))
                .with("kinds", String.join(",", kinds)).with("mobileNum", details.size()).with("num", details.size())
                .with("scheduleTime", at > 0 ? Store.fmt("yyyy-MM-dd HH:mm", at * 1000) : "")
                .with("title", title.substring(0, Math.min(20, title.length()))).with("draftDetailList", list);
    }

    private static Object submit(Req r) {
        Rec u = r.user();
        List<Rec> to = recipients(r, u);
        String content = r.s("content", "tempContent", "templateContent", "smsContent");
        int noticeType = r.i(1, "noticeType", "sendType");
        if (to.isEmpty()) {
            throw new Fail("请添加接收号码");
        }
        if (to.size() > 200) {
            throw new Fail("单次最多发送200个号码");
        }
        if (content.isEmpty()) {
            throw new Fail("请输入短信内容");
        }
        if (content.length() > 500) {
            throw new Fail("短信内容不能超过500字");
        }
        if (noticeType < 1 || noticeType > 7) {
            throw new Fail("请选择发送方式");
        }
        long at = seconds(r);
        Rec task = createTask(u, noticeType, content, r.i(0, "tempId", "templateId"), r.s("templateName", "tempName"), at, to, needsReview(u, content));
        String msg = task.i("status") == 5 ? "已提交，内容审核通过后发送" : task.i("status") == 2 ? "已预约定时发送" : "发送成功";
        return new Ok(msg, msg);
    }

    /** Records a task and one message per number, and charges what goes out (gift balance first). */
    private static Rec createTask(Rec u, int noticeType, String content, int templateId, String templateName, long at, List<Rec> to, boolean review) {
        String now = Store.now();
        int status = review ? 5 : at * 1000 > System.currentTimeMillis() ? 2 : 1;
        Rec task = Rec.of("id", Store.id(), "userId", u.i("id"), "noticeType", noticeType, "content", content, "templateId", templateId,
                "templateName", templateName, "scheduleTime", at, "createTime", now, "status", status, "markFlag", 0, "num", to.size());
        Rec prices = Store.seedRec("prices");
        int segment = Store.seed.i("smsSegmentChars");
        double sms = 0;
        double voice = 0;
        double flash = 0;
        List<Rec> messages = new ArrayList<>();
        for (Rec p : to) {
            String mobile = p.s("mobile");
            Rec customer = customerOf(u, mobile);
            boolean black = blacklisted(u, mobile);
            boolean valid = Store.validPhone(mobile);
            String text = render(content, customer == null ? p : merge(customer, p));
            int segments = Math.max(1, (text.length() + segment - 1) / segment);
            messages.add(Rec.of("id", Store.id(), "taskId", task.i("id"), "userId", u.i("id"), "mobile", mobile,
                    "name", p.s("name").isEmpty() && customer != null ? customer.s("name") : p.s("name"), "code", p.s("code"),
                    "kind", black ? 0 : customer != null ? 2 : p.i("kind") == 3 ? 3 : 1, "content", text, "num", segments,
                    "blocked", black, "invalid", !valid, "createTime", now, "markFlag", 0, "carrier", Store.carrier(mobile)));
            if (!black && valid) {
                sms += (noticeType & 1) != 0 ? segments * prices.d("sms") : 0;
                voice += (noticeType & 2) != 0 ? prices.d("voice") : 0;
                flash += (noticeType & 4) != 0 ? prices.d("flash") : 0;
            }
        }
        Services.charge(u, sms, voice, flash, "发送通知" + messages.size() + "条", task.i("id"));
        Store.TASKS.add(task);
        Store.MESSAGES.addAll(messages);
        return task;
    }

    private static void refund(Rec task) {
        Rec d = Store.first(Store.MONEY, x -> "deduct".equals(x.s("kind")) && x.i("taskId") == task.i("id"));
        if (d != null) {
            Rec u = Store.userById(task.i("userId"));
            u.put("giveBalance", Store.round(u.d("giveBalance") + d.d("fromGive")));
            u.put("balance", Store.round(u.d("balance") + d.d("payMoney") - d.d("fromGive")));
            Store.MONEY.remove(d);
        }
    }

    private static Rec merge(Rec customer, Rec p) {
        Rec m = customer.copy("name", "surname", "shortName", "honorificTitle");
        for (String k : new String[]{"name", "surname", "shortName", "honorificTitle", "code"}) {
            if (!p.s(k).isEmpty()) {
                m.put(k, p.s(k));
            }
        }
        return m;
    }

    /** Fills the variables [icon0] number, [icon1] name, [icon2] surname, [icon3] short name, [icon4] honorific. */
    static String render(String content, Rec p) {
        String[] keys = {"code", "name", "surname", "shortName", "honorificTitle"};
        String out = content;
        for (int i = 0; i < keys.length; i++) {
            out = out.replace("[icon" + i + "]", p.s(keys[i]));
        }
        return out;
    }

    // ---------------------------------------------------------------- tasks and messages

    /** Scheduled tasks whose time has come are sent. */
    private static void settle() {
        long now = System.currentTimeMillis();
        for (Rec t : Store.TASKS) {
            if (t.i("status") == 2 && t.l("scheduleTime") * 1000 <= now) {
                t.put("status", 1);
            }
        }
    }

    static Rec task(Rec m) {
        return Store.first(Store.TASKS, t -> t.i("id") == m.i("taskId"));
    }

    /** The per-channel status (scale of STATUS) of one message. */
    static int status(Rec m) {
        switch (task(m).i("status")) {
            case 5:
                return 3;
            case 6:
                return 5;
            case 2:
                return 2;
            default:
                return Boolean.TRUE.equals(m.get("blocked")) ? 4 : Boolean.TRUE.equals(m.get("invalid")) ? 8 : 1;
        }
    }

    private static boolean failed(int status) {
        return status == 0 || (status >= 4 && status <= 8) || status == 10;
    }

    /** The filter scale of the status menu (0 提交成功, 1 待发送, 3 拦截, 4 待审核, 5 驳回, 8 号码有误, ...). */
    private static int filterStatus(int status) {
        int[] map = {-2, 0, 1, 4, 3, 5, 6, 7, 8, 9, 10, 11};
        return map[status];
    }

    private static Rec msgView(Rec m) {
        Rec t = task(m);
        int st = status(m);
        int nt = t.i("noticeType");
        boolean out = st == 1 || st == 9 || st == 10 || st == 11;
        long sentAt = t.l("scheduleTime") > 0 ? t.l("scheduleTime") * 1000 : parse(m.s("createTime"));
        int[] sendFlag = {0, 1, 2, 6, 7, 8, 4, 5, 9, 3, 10, 11};
        Rec v = Rec.of("id", m.s("id"), "receiveNum", m.s("mobile"), "channelCorp", m.s("carrier"), "province", "", "city", "",
                "content", m.s("content"), "kind", m.i("kind"), "num", m.i("num"), "createTime", m.s("createTime"), "noticeType", nt,
                "status", filterStatus(st), "markFlag", m.i("markFlag"), "sendFlag", sendFlag[st], "mobile", m.s("mobile"),
                "name", m.s("name").isEmpty() ? nameOf(m) : m.s("name"), "ownership", m.s("carrier"));
        String[][] channels = {{"sms", "1"}, {"voice", "2"}, {"flash", "4"}};
        for (String[] c : channels) {
            boolean on = (nt & Integer.parseInt(c[1])) != 0;
            v.with(c[0] + "Status", on ? st : null).with(c[0] + "Rpttime", on && out ? sentAt : 0L)
                    .with(c[0] + "Time", on && out ? Store.fmt("MM-dd HH:mm", sentAt) : "").with(c[0] + "Rptcode", on && failed(st) ? String.valueOf(st) : "");
        }
        return v;
    }

    private static String nameOf(Rec m) {
        Rec c = customerOf(Store.userById(m.i("userId")), m.s("mobile"));
        return c == null ? "" : c.s("name");
    }

    private static long parse(String time) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static Rec taskView(Rec t) {
        List<Rec> msgs = Store.where(Store.MESSAGES, m -> m.i("taskId") == t.i("id"));
        int nt = t.i("noticeType");
        return Rec.of("id", t.s("id"), "receiveNum", String.valueOf(msgs.size()), "channelCorp", "", "province", "", "city", "",
                "content", t.s("content"), "kind", -1, "num", msgs.size(), "createTime", t.s("createTime"), "noticeType", nt,
                "status", t.i("status"), "markFlag", t.i("markFlag"), "sendFlag", t.i("status") == 1 ? 1 : t.i("status") == 2 ? 2 : 6,
                "mobile", msgs.isEmpty() ? "" : msgs.get(0).s("mobile"), "name", t.s("templateName"), "ownership", "",
                "smsTime", "", "smsRptcode", "", "voiceTime", "", "voiceRptcode", "", "flashTime", "", "flashRptcode", "");
    }

    private static Object markTask(Req r, int flag) {
        Rec t = Store.mineById(Store.TASKS, r.user(), "id", r.tailId(), "发送记录");
        t.put("markFlag", flag);
        for (Rec m : Store.where(Store.MESSAGES, m -> m.i("taskId") == t.i("id"))) {
            m.put("markFlag", flag);
        }
        return flag == 1 ? "已标记" : "已取消标记";
    }

    private static List<Rec> filtered(Req r, Predicate<Rec> extra) {
        int status = r.i(-1, "status");
        int kind = r.i(-1, "kind");
        String begin = r.s("beginIntoTime", "beginTime", "startTime");
        String end = r.s("endIntoTime", "endTime");
        return Store.newestFirst(Store.where(Store.mine(Store.MESSAGES, r.user()), m -> extra.test(m)
                && (status < 0 || filterStatus(status(m)) == status) && (kind < 0 || m.i("kind") == kind)
                && Store.inRange(m.s("createTime"), begin, end)));
    }

    private static Object messages(Req r, Predicate<Rec> extra) {
        settle();
        return as(SendDetailModel.class, views(page(filtered(r, extra), r), Messaging::msgView));
    }

    private static Rec views(Rec page, java.util.function.Function<Rec, Rec> view) {
        List<Rec> out = new ArrayList<>();
        for (Object o : (List<?>) page.get("data")) {
            out.add(view.apply((Rec) o));
        }
        return page.with("data", out);
    }

    // ---------------------------------------------------------------- replies

    static boolean receiveReply(String fromPhone, String text) {
        settle();
        Rec last = null;
        for (Rec m : Store.MESSAGES) {
            if (m.s("mobile").equals(fromPhone) && status(m) == 1 && (last == null || m.i("id") > last.i("id"))) {
                last = m;
            }
        }
        if (last == null) {
            return false;
        }
        Store.REPLIES.add(Rec.of("id", Store.id(), "userId", last.i("userId"), "mobile", fromPhone, "content", text == null ? "" : text,
                "receiveTime", Store.now(), "readStatus", 0, "msgId", last.i("id"), "taskId", last.i("taskId")));
        System.out.println("[backend stand-in] SMS from " + fromPhone + " to the account of " + Store.userById(last.i("userId")).s("mobile") + ": " + text);
        return true;
    }

    private static Rec replyView(Rec u, Rec x) {
        Rec c = customerOf(u, x.s("mobile"));
        return x.copy("id", "mobile", "content", "receiveTime", "readStatus").with("name", c == null ? "" : c.s("name"))
                .with("contactId", c == null ? "" : c.s("contactId")).with("kind", kindOf(u, x.s("mobile"), 1));
    }

    private static Object replies(Req r, Predicate<Rec> which) {
        Rec u = r.user();
        return as(ReplySmsModel.class, views(page(Store.newestFirst(Store.where(Store.mine(Store.REPLIES, u), which)), r), x -> replyView(u, x)));
    }

    // ---------------------------------------------------------------- customers, groups, blacklist

    static Rec customerOf(Rec u, String mobile) {
        return Store.first(Store.CUSTOMERS, c -> c.i("userId") == u.i("id") && c.s("mobile").equals(mobile));
    }

    static boolean blacklisted(Rec u, String mobile) {
        return Store.first(Store.BLACKLIST, b -> b.i("userId") == u.i("id") && b.s("mobile").equals(mobile)) != null;
    }

    /** 0 blacklist, 2 customer, else the given fallback (1 a new number). */
    private static int kindOf(Rec u, String mobile, int fallback) {
        return blacklisted(u, mobile) ? 0 : customerOf(u, mobile) != null ? 2 : fallback;
    }

    private static Object contactModel(Rec c) {
        for (String k : new String[]{"name", "honorificTitle", "shortName", "surname"}) {
            c.put(k, c.s(k));
        }
        c.put("contactId", c.i("contactId"));
        return asNamed("com.dalvovex.networkapi.api.model.UserBlackAndContactModel", c);
    }

    private static Object customers(Req r, Predicate<Rec> which) {
        List<Rec> rows = Store.where(Store.mine(Store.CUSTOMERS, r.user()), which);
        rows.sort((a, b) -> Integer.compare(b.i("contactId"), a.i("contactId")));
        return as(CustomerModel.class, views(page(rows, r), c -> c.copy("userId", "mobile", "honorificTitle", "sex", "birthday", "groupName",
                "name", "remark", "createTime", "shortName", "surname").with("contactId", c.s("contactId"))));
    }

    private static Object saveCustomer(Req r, boolean update) {
        Rec u = r.user();
        String mobile = Store.digits(r.s("mobile", "phone"));
        String name = r.s("name", "userName");
        if (!Store.validPhone(mobile)) {
            throw new Fail("请输入正确的手机号码");
        }
        if (name.isEmpty()) {
            throw new Fail("请输入客户姓名");
        }
        int contactId = r.i(0, "contactId", "id");
        Rec c = contactId > 0 ? Store.mineById(Store.CUSTOMERS, u, "contactId", contactId, "客户") : update ? customerOf(u, mobile) : null;
        Rec same = customerOf(u, mobile);
        if (same != null && same != c) {
            throw new Fail("该号码已是您的客户");
        }
        if (c == null) {
            // also an update without contactId: the form opened on a number (e.g. from a chat) that isn't a customer yet
            c = Rec.of("contactId", Store.id(), "userId", u.i("id"), "createTime", Store.now());
            Store.CUSTOMERS.add(c);
        }
        String group = r.s("groupName", "group", "tagGroup");
        if (group.equals("分组标签") || group.startsWith("请选择") || group.equals("新增分组标签")) {
            group = "";
        }
        String[] parts = splitName(name);
        String sex = r.s("sex", "gender");
        c.with("mobile", mobile).with("name", name).with("sex", sex.equals("1") || sex.equals("2") ? sex : "")
                .with("honorificTitle", r.s("honorificTitle", "nickName", "title")).with("birthday", r.s("birthday").startsWith("请") ? "" : r.s("birthday"))
                .with("groupName", group).with("remark", r.s("remark", "remarks", "memo"))
                .with("province", r.s("province")).with("city", r.s("city")).with("area", r.s("area"))
                .with("address", r.s("address", "place", "detailAddress"))
                .with("surname", r.s("surname", "surName").isEmpty() ? parts[0] : r.s("surname", "surName"))
                .with("shortName", r.s("shortName", "sortName").isEmpty() ? parts[1] : r.s("shortName", "sortName"));
        if (!group.isEmpty() && !groups(u).contains(group)) {
            Store.GROUPS.add(Rec.of("userId", u.i("id"), "name", group));
        }
        return update ? "修改成功" : "保存成功";
    }

    private static final String[] COMPOUND = {"欧阳", "司马", "诸葛", "上官", "东方", "慕容", "皇甫", "令狐", "公孙", "尉迟", "长孙", "夏侯", "轩辕", "司徒"};

    /** {surname, short name}: a compound surname when it is one, else the first character; the rest is the given name. */
    static String[] splitName(String name) {
        String n = name.trim();
        if (n.isEmpty()) {
            return new String[]{"", ""};
        }
        int cut = 1;
        for (String c : COMPOUND) {
            if (n.startsWith(c) && n.length() > 2) {
                cut = 2;
            }
        }
        if (n.length() == 1) {
            return new String[]{n, n};
        }
        return new String[]{n.substring(0, cut), n.substring(cut)};
    }

    static Set<String> groups(Rec u) {
        Set<String> out = new LinkedHashSet<>(Store.texts(Store.seed.list("tagGroups")));
        for (Rec g : Store.mine(Store.GROUPS, u)) {
            out.add(g.s("name"));
        }
        for (Rec c : Store.mine(Store.CUSTOMERS, u)) {
            if (!c.s("groupName").isEmpty()) {
                out.add(c.s("groupName"));
            }
        }
        return out;
    }

    private static List<Rec> blackRows(Rec u, String word) {
        return Store.newestFirst(Store.where(Store.mine(Store.BLACKLIST, u), b -> b.s("mobile").contains(word) || b.s("memo").contains(word)));
    }

    private static String blackMobile(Req r, Rec u, int selfId) {
        String mobile = Store.digits(r.s("mobile", "phone"));
        if (!Store.validPhone(mobile)) {
            throw new Fail("请输入正确的手机号码");
        }
        if (Store.first(Store.mine(Store.BLACKLIST, u), b -> b.s("mobile").equals(mobile) && b.i("id") != selfId) != null) {
            throw new Fail("该号码已在黑名单中");
        }
        return mobile;
    }

    static CountModel unreadNotices(Rec u) {
        int n = Store.where(Store.mine(Store.NOTICES, u), x -> x.i("readStatus") == 0).size();
        return new CountModel(n > 0, n);
    }
}
