/*
 * Drives the send screen end to end under Robolectric. Each test signs in, launches the splash
 * screen into home and opens the send screen. It then types and taps through that screen and
 * checks the rows, toasts, and the history or draft screens the app starts. The helpers form one
 * cycle: tap finds a view by its text and clicks the nearest listener, next or child builds the
 * screen that click started, and back hands a finished child's result to its parent. All tests
 * share the contacts provider, the settings reset in host and a collecting uncaught-exception
 * handler that noCrash checks after each test.
 */
package cn.dallator.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.provider.ContactsContract.AUTHORITY
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.addapp.pickers.widget.WheelView
import cn.dallator.app.activities.SendSMSNewActivity
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.utils.NumSettingUtils
import cn.dallator.app.utils.SharedPreferencesUtils
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Send: sending to many numbers (typing, numbering rules, templates, preview, schedule),
 * batch import, drafts and saving the text as a template, from the home screen's buttons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SendJobsTest {

    /**
     * A getter, so each read returns the application of the running test rather than one captured
     * when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the handler host installs; JUnit builds a new instance for each test, so every
     * test starts with an empty list.
     */
    private val crashes = ArrayList<Throwable>()
    /**
     * Taken when the instance is built, before host replaces the default handler, so noCrash can
     * put the earlier one back.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Today's day of month padded to two digits, e.g. the 7th gives "07"; the date-based numbering
     * rules prefix codes with it, as in "07-5".
     */
    private val day = String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH))

    /**
     * Backend and permissions come first; the provider is then registered under the system
     * contacts authority, so the send screen's name lookups reach Contacts.
     */
    @Before
    fun host() {
        AppHost.startBackend()
        AppHost.grantPermissions()
        // The phone's address book (the send screen names each added number from it).
        Robolectric.setupContentProvider(Contacts::class.java, AUTHORITY)
        // book is a static map shared by all tests, so names put there by one test would otherwise
        // show up in the next.
        Contacts.book.clear()
        // repeatMap lives in the same singleton and is emptied for the same reason.
        NumSettingUtils.getInstance().repeatMap.clear()
        // Settings kept from an earlier test (the preferences singleton outlives the application).
        NumSettingUtils.getInstance().apply { saveType(TYPE_Natural_number); saveNumber(1); saveDateNumber(1) }
        // Duplicate removal, the blacklist check and the typing cue all start off; a test that
        // needs one turns it on itself.
        SharedPreferencesUtils.getInstance().apply { put("remove_duplicate", false); put("open_blacklist", false); put("open_input_voice", false) }
        // Exceptions that no code catches, on any thread, are kept here instead of ending the run,
        // so noCrash can report them.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    @After
    fun noCrash() {
        // Restored before asserting, so a failing assertion does not leave the collecting handler
        // installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // The failure message is the list of collected throwables.
        assertTrue(crashes.toString(), crashes.isEmpty())
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun c1_typedNumbersWithRuleTemplateAndPreviewAreSentAndListedInHistory() {
        // Stored with spaces, yet it names the typed 13800000804 below, so the lookup matches the
        // number across formatting.
        Contacts.book["138 0000 0804"] = "王五"
        AppHost.signIn("13800000801")
        val (main, send) = openSend()
        // Date+number rule starting at 5; the header shows the code the next number will get.
        pickRule(send, R.id.tvDateNumber, "5")
        assertEquals("$day-5", send.findViewById<TextView>(R.id.tvNumbering).text.toString())
        val phone = send.findViewById<EditText>(R.id.etInputPhone)
        // These get codes 5, 6 and 7; the repeated 13800000802 is kept because remove_duplicate is
        // off.
        for (n in listOf("13800000802", "13800000803", "13800000802")) type(phone, n)
        // It begins with 12, so it is refused with the toast below and adds no row; the field
        // keeps the digits, grouped 3-4-4.
        type(phone, "12345678901")
        assertEquals("请输入正确的手机号", toast())
        assertEquals("123 4567 8901", phone.text.toString())
        // Cleared by hand, because the refused digits stay in the field.
        phone.setText("")
        type(phone, "13800000804")
        // Rows come newest first, and only the number that matched a contact has a third part.
        // 13800000804 takes code 8 because the refused number used none.
        assertEquals(listOf("$day-8|138 - 0000 - 0804|王五", "$day-7|138 - 0000 - 0802", "$day-6|138 - 0000 - 0803", "$day-5|138 - 0000 - 0802"), rows(send))
        // Only the later copy of 13800000802 (code 7) is marked as a repeat; the first copy (code
        // 5) is not.
        assertEquals(listOf(false, true, false, false), send.sendSMSModels.map { it.hasRepeat })
        assertTrue(AppHost.visibleTexts(send).contains("共4个号码"))

        // 清空 empties the message text, not the list; the history below still counts 4 numbers.
        tap(send, "清空")
        tap(send, "选择模板")
        val pick = child(send)
        assertTrue(AppHost.visibleTexts(pick.first).contains("取件通知"))
        tap(pick.first, "取件通知")
        back(send, pick)
        val text = "[icon4]您好，您的包裹已到驿站，取件码[icon0]，请尽快领取。"
        assertEquals(text, send.findViewById<EditText>(R.id.inputContent).text.toString())
        // The preview opens as a popup window; its text has the bracketed markers of the template
        // replaced by the values asserted below.
        send.findViewById<View>(R.id.ivShowPreview).performClick()
        AppHost.idleUntil(1.0)
        val preview = shadowOf(app).latestPopupWindow
        assertTrue(texts(preview.contentView).contains("张先生 您好，您的包裹已到驿站，取件码 08-1 ，请尽快领取。"))
        preview.dismiss()

        tap(send, "发送")
        assertEquals("发送成功", toast())
        // A successful send closes the send screen, so the next tap goes to home.
        assertTrue(send.isFinishing)
        tap(main, "发送记录")
        // History rows show the status, the number count and the sent text.
        val history = AppHost.visibleTexts(next())
        assertTrue(history.toString(), history.containsAll(listOf("已完成", "4个号码", text)))
    }

    /**
     * The send screen opens with the template text already filled in, so appending to it makes an
     * edited text. The draft prompt and the review hold both react to that edit.
     */
    @Test
    fun c6_draftSavedOnBackIsResumedAndSent_editedTextWaitsForReview() {
        AppHost.signIn("13800000821")
        val (main, send) = openSend()
        val phone = send.findViewById<EditText>(R.id.etInputPhone)
        type(phone, "13800000822"); type(phone, "13800000823")
        send.findViewById<EditText>(R.id.inputContent).text.append("周末照常营业。")
        AppHost.idleUntil(0.5)
        // Leaving with numbers and an edited text brings up a dialog asking whether to keep a
        // draft.
        send.onBackPressed()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(texts(ask.window!!.decorView).contains("是否将编辑过的内容存为草稿"))
        tap(ask.window!!.decorView, "保存")
        AppHost.idleUntil(2.0)
        assertTrue(send.isFinishing)

        tap(main, "预存发送")
        // The draft list shows one entry with its two numbers and its full text.
        val drafts = next()
        val text = "[icon4]您好，您的包裹已到驿站，取件码[icon0]，请尽快领取。周末照常营业。"
        assertTrue(AppHost.visibleTexts(drafts).containsAll(listOf("共1条数据", "共2个号码", text)))
        tap(drafts, text)
        // Tapping the draft reopens the send screen, started for a result, with the saved numbers
        // and text.
        val resumed = child(drafts).first as SendSMSNewActivity
        // Codes come back as 1 and 2 in typing order, newest first.
        assertEquals(listOf("2|138 - 0000 - 0823", "1|138 - 0000 - 0822"), rows(resumed))
        assertEquals(text, resumed.findViewById<EditText>(R.id.inputContent).text.toString())
        tap(resumed, "发送")
        assertEquals("发送成功", toast())

        // Text that is not exactly a passed template is held for review, then goes out.
        tap(main, "发送记录")
        assertTrue(AppHost.visibleTexts(next()).containsAll(listOf("待审核", "2个号码")))
        // Once the held text passes review, the same record turns 已完成.
        BackendStandIn.reviewTemplates(true)
        tap(main, "发送记录")
        assertTrue(AppHost.visibleTexts(next()).containsAll(listOf("已完成", "2个号码")))
    }

    /**
     * Customers are created through the API. host emptied the contacts book, so the names in the
     * imported rows come from the customer records.
     */
    @Test
    fun c4_numbersImportedFromCustomerGroupAndFromPastedText() {
        val api = ApiManager.getInstance()
        AppHost.signIn("13800000841")
        for ((mobile, name) in listOf("13800000842" to "赵六", "13800000843" to "钱七")) {
            // The group 老客户 is what the import screen lists; for 赵六 the derived arguments are
            // "赵先生" and "赵".
            api.requestCreateCustomer("", "", "", "", "", mobile, name, 1, name.take(1) + "先生", "", "老客户", "", false, "", name.take(1)).blockingFirst()
        }
        val send = openSend().second
        // The import icon starts the import screen for a result, with the group tab showing first.
        send.findViewById<View>(R.id.ivInputPhone).performClick()
        val byGroup = child(send)
        // Importing before picking a group only toasts and leaves the screen open.
        tap(byGroup.first, "导入")
        assertEquals("请选择要导入的分组", toast())
        // The group row shows its member count, here the two customers just created.
        assertTrue(AppHost.visibleTexts(byGroup.first).contains("（2）"))
        tap(byGroup.first, "老客户")
        tap(byGroup.first, "导入")
        back(send, byGroup)
        // Imported numbers take the next codes in turn, newest first, each with its customer name.
        assertEquals(listOf("2|138 - 0000 - 0843|钱七", "1|138 - 0000 - 0842|赵六"), rows(send))

        send.findViewById<View>(R.id.ivInputPhone).performClick()
        val pasted = child(send)
        tap(pasted.first, "粘贴号码导入")
        tap(pasted.first, "导入")
        assertEquals("请输入手机号", toast())
        // Spaces and line breaks both separate numbers; the counter shows 3 of the 200 allowed.
        pasted.first.findViewById<EditText>(R.id.etInputPhone).setText("13800000844 13800000845\n13800000846")
        assertTrue(AppHost.visibleTexts(pasted.first).contains("3/200"))
        tap(pasted.first, "导入")
        back(send, pasted)
        // Pasted numbers continue after the two group imports, with codes 3 to 5.
        assertEquals(listOf("5|138 - 0000 - 0846", "4|138 - 0000 - 0845", "3|138 - 0000 - 0844"), rows(send).take(3))
        assertTrue(AppHost.visibleTexts(send).contains("共5个号码"))
    }

    @Test
    fun c7_editedTextIsSavedAsTemplateForReview() {
        AppHost.signIn("13800000861")
        val send = openSend().second
        tap(send, "存为模板")
        // The untouched pre-filled text cannot be saved as a template.
        assertEquals("内容未进行编辑无法添加模板", toast())
        send.findViewById<EditText>(R.id.inputContent).text.append("新品到店。")
        tap(send, "存为模板")
        assertEquals("已添加为下发模板", toast())
        // The new template is read back from the audit list (page 1, size 10), where it waits for
        // review.
        val pending = ApiManager.getInstance().requestAuditContentTemplateList(1, 10).blockingFirst().data!!.data
        assertEquals(listOf("[icon4]您好，您的包裹已到驿站，取件码[icon0]，请尽快领取。新品到店。"), pending.map { it.content })
    }

    // ------------------------------------------------------------------ rules

    @Test
    fun numberListRules_duplicatesDeletionManualCodesAndThe200Cap() {
        AppHost.signIn("13800000871")
        val send = openSend().second
        val phone = send.findViewById<EditText>(R.id.etInputPhone)
        // Plain numbering from 10, so the three numbers typed next get 10, 11 and 12.
        pickRule(send, R.id.tvNumbering, "10")
        for (n in listOf("13800000872", "13800000873", "13800000872")) type(phone, n)
        // Deleting the second copy gives its code back.
        send.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.ivDel).performClick()
        AppHost.idleUntil(1.0)
        assertEquals(listOf("11|138 - 0000 - 0873", "10|138 - 0000 - 0872"), rows(send))
        assertEquals("12", send.findViewById<TextView>(R.id.tvNumbering).text.toString())
        // Turned on while the screen is open; the next typed number is checked against it.
        SharedPreferencesUtils.getInstance().put("remove_duplicate", true)
        type(phone, "13800000873")
        assertEquals("号码重复", toast())
        assertEquals(2, send.sendSMSModels.size)

        // Date+phone takes no start value. Each code becomes the day plus the number's last four
        // digits, e.g. 13800000873 on the 7th gives "07-0873", and rows already listed are
        // recoded.
        pickRule(send, R.id.tvDatePhone, null)
        assertEquals(listOf("$day-0873|138 - 0000 - 0873", "$day-0872|138 - 0000 - 0872"), rows(send))
        // From the saved 日期+手机号 rule, 编号 with its start cleared can't be confirmed.
        send.findViewById<View>(R.id.lineEditText).performClick()
        val setting = child(send).first
        setting.findViewById<View>(R.id.tvChooseNumberSettingType).performClick()
        AppHost.idleUntil(0.5)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvNumbering).performClick()
        setting.findViewById<EditText>(R.id.edNumber).setText("")
        // An empty start disables the confirm button rather than raising a toast.
        assertFalse(setting.findViewById<View>(R.id.btnDone).isEnabled)

        // User-input rule: the entered start A1 becomes the next number's code exactly as given.
        pickRule(send, R.id.tvUserInput, "A1")
        type(phone, "13800000874")
        assertEquals("A1|138 - 0000 - 0874", rows(send)[0])
        // Batch import is refused while codes are entered by hand.
        send.findViewById<View>(R.id.ivInputPhone).performClick()
        assertEquals("手动录入模式不支持批量导入", toast())

        pickRule(send, R.id.tvNumbering, "1")
        // Two pastes of 160 and 60 numbers, each "1390000" followed by 8000 to 8219, e.g. it = 5
        // gives 13900008005. Three rows are already listed, so the second paste would reach 223;
        // the list stops at 200 and the toast reports the cap.
        for (batch in listOf(0 until 160, 160 until 220)) {
            send.findViewById<View>(R.id.ivInputPhone).performClick()
            val paste = child(send)
            tap(paste.first, "粘贴号码导入")
            paste.first.findViewById<EditText>(R.id.etInputPhone).setText(batch.joinToString(" ") { "1390000" + (8000 + it) })
            tap(paste.first, "导入")
            back(send, paste)
        }
        assertEquals("最多一次可录入200条数据", toast())
        assertEquals(200, send.sendSMSModels.size)
        // A row's own code can be changed, its rule not.
        send.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.lineEditText).performClick()
        val midway = child(send).first
        midway.findViewById<View>(R.id.tvChooseNumberSettingType).performClick()
        assertEquals("中途无法更改编号规则，请至第一条记录处修改", toast())
    }

    @Test
    fun inputCue_eachTypedDigitIsCuedOnce() {
        AppHost.signIn("13800000891")
        // Set before the send screen opens, so the screen starts with the cue on.
        SharedPreferencesUtils.getInstance().put("open_input_voice", true)
        val send = openSend().second
        // Clears start-up log lines, so only typing is counted.
        ShadowLog.clear()
        type(send.findViewById(R.id.etInputPhone), "13912345678")
        // Each logged line under tag "inff" must carry exactly one typed character after its
        // prefix. Joined, they must equal the 11 digits, so a missed or doubled key fails.
        assertEquals("13912345678", ShadowLog.getLogsForTag("inff").joinToString("") { it.msg.removePrefix("afterTextChanged: ") })
    }

    @Test
    fun sendChecks_emptyListEmptyTextBlacklistPromptAndSchedule() {
        AppHost.signIn("13800000881")
        // Blacklisted before the screen opens, with the label 骚扰, which the row then shows in its
        // name slot.
        ApiManager.getInstance().requestSaveBlackList(-1, "13800000889", "骚扰").blockingFirst()
        SharedPreferencesUtils.getInstance().put("open_blacklist", true)
        val (main, send) = openSend()
        // An empty number list is the first thing a send checks.
        tap(send, "发送")
        assertEquals("至少输入一个手机号", toast())
        val phone = send.findViewById<EditText>(R.id.etInputPhone)
        type(phone, "13800000882"); type(phone, "13800000889")
        assertEquals(listOf("2|138 - 0000 - 0889|骚扰", "1|138 - 0000 - 0882"), rows(send))
        tap(send, "清空")
        tap(send, "发送")
        // With numbers listed but the text cleared, the send is refused for missing text.
        assertEquals("请输入要发送的模板内容", toast())
        tap(send, "选择模板")
        child(send).let { tap(it.first, "取件通知"); back(send, it) }

        // Tomorrow, on the schedule wheels.
        tap(send, "定时发送")
        val wheels = shadowOf(app).latestPopupWindow.contentView
        AppHost.idleUntil(1.0)
        // A depth-first walk over the popup's views; the first WheelView found is the one turned.
        val days = ArrayList<WheelView>().also { found -> fun walk(v: View) { if (v is WheelView) found.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }; walk(wheels) }[0]
        // A point a seventh of the wheel's height below its centre, e.g. a 700 px wheel gives 350
        // + 100 = 450. Tapping there moves the wheel one step to tomorrow, as asserted below.
        val y = days.height / 2f + days.height / 7f
        val t = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point make a tap rather than a drag.
        days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, days.width / 2f, y, 0))
        days.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, days.width / 2f, y, 0))
        AppHost.idleUntil(1.5)
        tap(wheels, "确定")
        // Now plus 86,400,000 ms (one day), formatted month-day to match tvTime.
        val tomorrow = SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() + 86_400_000L))
        assertEquals("$tomorrow 00:00", send.findViewById<TextView>(R.id.tvTime).text.toString())

        // With a blacklisted number in the list, the send first shows a confirmation popup.
        tap(send, "发送")
        val prompt = shadowOf(app).latestPopupWindow
        assertTrue(texts(prompt.contentView).contains("有黑名单用户,否继续消息推送"))
        tap(prompt.contentView, "继续发送")
        AppHost.idleUntil(2.0)
        assertEquals("发送成功", toast())
        tap(main, "发送记录")
        // A scheduled send is listed as 待发送, not completed.
        assertTrue(AppHost.visibleTexts(next()).containsAll(listOf("待发送", "2个号码")))
    }

    // ------------------------------------------------------------------ helpers

    /** Home (from the launcher, with the stored login) and the send screen its 发送通知 button opens. */
    private fun openSend(): Pair<Activity, SendSMSNewActivity> {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        // With a stored login the splash leads to home, and this is the screen returned.
        val main = AppHost.launch(launcher)
        tap(main, "发送通知")
        // The cast fails if 发送通知 started any other screen.
        return Pair(main, next() as SendSMSNewActivity)
    }

    /** The numbering screen from the header code: the rule [option] of the rule dialog, start [start]. */
    private fun pickRule(send: Activity, option: Int, start: String?) {
        // Tapping the header's code opens the numbering settings, started for a result.
        send.findViewById<View>(R.id.lineEditText).performClick()
        val setting = child(send)
        setting.first.findViewById<View>(R.id.tvChooseNumberSettingType).performClick()
        AppHost.idleUntil(0.5)
        // The rule choices sit in a separate dialog, reached as the latest one shown.
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        // null leaves the start field as it is, for rules such as date+phone that take none.
        if (start != null) setting.first.findViewById<EditText>(R.id.edNumber).setText(start)
        val done = setting.first.findViewById<View>(R.id.btnDone)
        // Fails the test when the chosen rule and start cannot be confirmed.
        assertTrue(done.isEnabled)
        done.performClick()
        back(send, setting)
    }

    /** Key by key, as a person types. */
    private fun type(field: EditText, digits: String) {
        // One character per append with a short idle between, so text watchers see every
        // keystroke; the longer idle afterwards lets the row be added.
        for (c in digits) { field.append(c.toString()); AppHost.idleUntil(0.02) }
        AppHost.idleUntil(1.0)
    }

    /**
     * Reads the app's custom toast view first and falls back to a plain toast's text; null if no
     * toast was shown.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()?.toString()

    /** The send list's rows as "code|number|name". */
    private fun rows(send: Activity): List<String> {
        // RecyclerView children are only the rows laid out, so long lists are cut to what fits the
        // 360x640 dp screen set in @Config.
        val list = send.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString("|") }
    }

    private fun texts(root: View): List<String> = AppHost.texts(root)

    /** A tap on the text [text]: it reaches the nearest view around it that handles taps. */
    private fun tap(root: View, text: String) {
        var v: View? = AppHost.findText(root, text) ?: throw AssertionError("no visible \"$text\" in " + texts(root))
        // Climbs from the text view through its parents to the first one with a click listener; if
        // none has one, v ends null and v!! throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        AppHost.idleUntil(1.0)
    }

    private fun tap(screen: Activity, text: String) = tap(screen.window.decorView, text)

    /** The screen the last tap started. */
    private fun next(): Activity {
        var started: Intent? = null
        // Waits until an activity start is recorded. Reading the queue consumes the entry, so each
        // call takes the next screen started.
        AppHost.idleUntil(5.0) { started = shadowOf(app).nextStartedActivity; started != null }
        val intent = started ?: throw AssertionError("no screen was started")
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        AppHost.idleUntil(2.0)
        return screen
    }

    /** The screen [parent] started for a result, with the intent it was started with. */
    private fun child(parent: Activity): Pair<Activity, Intent> {
        AppHost.idleUntil(0.5)
        var started = shadowOf(parent).nextStartedActivityForResult
        // Plain startActivity calls are recorded with a negative request code; skipping them
        // leaves the next start made for a result.
        while (started != null && started.requestCode < 0) started = shadowOf(parent).nextStartedActivityForResult
        if (started == null) throw AssertionError("no screen was started for a result")
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent).setup().get()
        AppHost.idleUntil(2.0)
        return Pair(screen, started.intent)
    }

    /** Hands the finished [child]'s result back to [parent], as the system does. */
    private fun back(parent: Activity, child: Pair<Activity, Intent>) {
        // The child must have finished itself, as a screen that returns a result does.
        assertTrue(child.first.isFinishing)
        // The original intent identifies the request, so the parent's result handler gets the
        // request code it used.
        shadowOf(parent).receiveResult(child.second, shadowOf(child.first).resultCode, shadowOf(child.first).resultIntent)
        AppHost.idleUntil(2.0)
    }

    /** The phone's contacts provider: numbers (as stored, with spaces) and display names. */
    class Contacts : ContentProvider() {
        companion object {
            /**
             * A LinkedHashMap keeps insertion order, so row ids follow the order in which numbers
             * were added.
             */
            val book = LinkedHashMap<String, String>()
        }

        override fun onCreate() = true
        /**
         * uri, selection, args and sort are ignored; every query returns the whole book.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): MatrixCursor {
            // A null projection falls back to the id, name and number columns.
            val columns = projection ?: arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.DATA1)
            val cursor = MatrixCursor(columns)
            book.entries.forEachIndexed { i, (number, name) ->
                cursor.addRow(columns.map { when (it) { Phone.DISPLAY_NAME -> name; Phone.DATA1 -> number; else -> i + 1 } })
            }
            return cursor
        }

        /**
         * Read-only: type and insert return null, and delete and update change nothing, reporting
         * 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
