/*
 * Drives the customer screens as a person would. CustomerSteps signs in, launches from the
 * launcher and takes the next started activity. It feeds results back to the parent screen and
 * taps, types, swipes or drags wheels with synthetic touch events. Each of those steps then idles
 * the main looper so requests and callbacks finish. CustomerJobsTest seeds customers straight
 * through ApiManager after AppHost.signIn has logged the account in, works the list and the form,
 * and reads the saved record back through getUserInfoByMobile. customers() signs the same number
 * in again before opening the list.
 */
package cn.dallator.app

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.widget.recycleview.SwipeItemLayout
import com.dalvovex.networkapi.api.ApiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** A person's steps on the customer and blacklist screens. */
internal object CustomerSteps {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The home screen of a fresh account [phone], reached from the launcher. */
    fun home(phone: String): Activity {
        // Signing in first means the splash leads to the home screen; signIn also starts the
        // backend.
        AppHost.signIn(phone)
        AppHost.grantPermissions()
        return AppHost.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))
    }

    /** The screen the last tap started. */
    fun next(): Activity {
        // peek leaves the intent queued while waiting up to 3 seconds; the next line then removes
        // it.
        AppHost.idleUntil(3.0) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen was started")
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        AppHost.idleUntil(1.5)
        return screen
    }

    /** [child] closed with its result; [parent] gets it as from the host. */
    fun back(parent: Activity, child: Activity) {
        // The toast is added to the failure message because it usually says why the form stayed
        // open.
        assertTrue("the screen stays open; toast: " + toast(), child.isFinishing)
        // Delivers the child's result code and data to the parent as an activity result for the
        // child's intent, so the parent's list reloads as it would on a device.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        AppHost.idleUntil(2.0)
    }

    fun texts(root: View): List<String> = AppHost.texts(root)

    fun texts(a: Activity) = texts(a.window.decorView)

    /** A tap on the text: the nearest clickable view under it takes it, as on a device. */
    fun tap(root: View, text: String) {
        var v = AppHost.findText(root, text) ?: throw AssertionError("no \"$text\" in " + texts(root))
        // Climbs to the nearest clickable ancestor. Unlike AccountJobsTest.tap, it looks for
        // isClickable instead of a listener and makes no enabled check.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        AppHost.idleUntil(1.0)
    }

    fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        AppHost.idleUntil(1.0)
    }

    /**
     * Sets the text only, with no focus change and no idle; the following save or tap lets
     * watchers react.
     */
    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** The title bar's right button (添加/保存). */
    fun save(a: Activity) {
        tap(a, R.id.rlRightButton)
        // Waits at most 2 seconds and stops early once the form is finishing.
        AppHost.idleUntil(2.0) { a.isFinishing }
    }

    fun search(a: Activity, word: String) {
        a.findViewById<EditText>(R.id.etSearch).setText(word)
        // Fires the search key action, which is the moment the screen runs the search.
        a.findViewById<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.idleUntil(2.0)
    }

    /** The text of the latest toast, also of one with its own view. */
    fun toast(): String? {
        val t = ShadowToast.getLatestToast() ?: return null
        // Returns null only when no toast was shown; a plain text wins, otherwise the custom
        // view's texts are joined with spaces.
        return ShadowToast.getTextOfLatestToast() ?: t.view?.let { texts(it).joinToString(" ") }
    }

    /**
     * The latest PopupWindow's content; the !! fails if none was shown.
     */
    fun popup(): View = shadowOf(app).latestPopupWindow!!.contentView

    /** Drags a list row to the left, as a finger does, to show its 删除 button. */
    fun swipeOpen(list: RecyclerView, index: Int): View {
        // The cast fails unless the row is a SwipeItemLayout.
        val row = list.getChildAt(index) as SwipeItemLayout
        val y = row.top + row.height / 2f
        // Starts at 80% of the list width and moves 40 px left every 30 ms, 400 px in total: on a
        // 720 px wide list it runs from 576 to 176.
        val x = list.width * 0.8f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (k in 1..10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 30L, MotionEvent.ACTION_MOVE, x - k * 40f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330L, MotionEvent.ACTION_UP, x - 400f, y, 0))
        AppHost.idleUntil(1.0)
        // The gesture must leave the row open, or its 删除 button would not take the click.
        assertTrue(row.isOpen)
        return row.findViewById(R.id.tv_item_delete)
    }

    /** A finger drag of [dy] pixels down a wheel (a picker turns back). */
    fun drag(wheel: View, dy: Float) {
        val x = wheel.width / 2f
        // Starts a quarter of the way down so a downward drag stays on the wheel for longer.
        val y = wheel.height / 4f
        val t = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten moves 100 ms apart, each covering a tenth of dy; the slow pace makes the gesture a
        // drag rather than a fling.
        for (k in 1..10) wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100L, MotionEvent.ACTION_MOVE, x, y + dy * k / 10, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100L, MotionEvent.ACTION_UP, x, y + dy, 0))
        AppHost.idleUntil(1.5)
    }

    /** A tap [rows] rows below the selected one of a wheel. */
    fun tapRow(wheel: View, rows: Int, rowHeight: Float) {
        val x = wheel.width / 2f
        // The row height at 938 is 16 sp × 2.2: at xhdpi, with a scaled density of 2, that is 70.4
        // px, so one row below lands 70.4 px under the centre.
        val y = wheel.height / 2f + rows * rowHeight
        val t = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        AppHost.idleUntil(1.5)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CustomerJobsTest {
    private val api get() = ApiManager.getInstance()

    private fun seed(mobile: String, name: String, group: String = "") {
        // Creates a customer with only the number, the name and an optional group; the other text
        // fields are left empty.
        api.requestCreateCustomer("", "", "", "", "", mobile, name, 1, "", "", group, "", false, null, null).blockingFirst()
    }

    private fun customers(account: String): Activity {
        val home = CustomerSteps.home(account)
        CustomerSteps.tap(home, "常用客户")
        return CustomerSteps.next()
    }

    /**
     * Null when the number is not a customer; the delete test relies on this.
     */
    private fun stored(mobile: String) = api.getUserInfoByMobile(mobile).blockingFirst().data

    /** G2: a new customer with the name split by the server, a birthday, a group and an area. */
    @Test
    fun addCustomerWithBirthdayGroupAndArea() {
        val list = customers("13800001101")
        CustomerSteps.tap(list, "+ 添加")
        val form = CustomerSteps.next()
        // Typed with spaces; the record is looked up below by the plain digits.
        CustomerSteps.type(form, R.id.etInputPhone, "138 0000 1111")
        CustomerSteps.tap(form, R.id.etInputName)
        val names = ShadowDialog.getLatestDialog()
        names.findViewById<EditText>(R.id.editUserName).setText("欧阳小明")
        // Leaves time for the surname and short name to be filled in from the full name.
        AppHost.idleUntil(2.0)
        assertEquals("欧阳", names.findViewById<EditText>(R.id.editUserSurName).text.toString())
        assertEquals("小明", names.findViewById<EditText>(R.id.editUserSortName).text.toString())
        CustomerSteps.tap(names.window!!.decorView, "确定")

        CustomerSteps.tap(form, R.id.tvBirthday)
        // The date picker's first child is taken as the year wheel.
        val year = CustomerSteps.popup().findViewById<ViewGroup>(R.id.dpStart).getChildAt(0) as NumberPicker
        // Dragging down by twice the wheel's height turns the year back, so the year asserted
        // below must lie before the current one.
        CustomerSteps.drag(year, year.height * 2f)
        CustomerSteps.tap(CustomerSteps.popup(), "确定")
        val birthday = form.findViewById<TextView>(R.id.tvBirthday).text.toString()
        val thisYear = Calendar.getInstance()[Calendar.YEAR]
        assertTrue(birthday, birthday.matches(Regex("\\d{4}-\\d\\d-\\d\\d")) && birthday.take(4).toInt() < thisYear)

        CustomerSteps.tap(form, R.id.tvGroup)
        CustomerSteps.tap(CustomerSteps.popup(), "重要客户")
        CustomerSteps.tap(form, R.id.tvCity)
        // The area picker is a dialog.
        val area = ShadowDialog.getLatestDialog()
        // Idles so the picker can load its lists before 确定 is tapped.
        AppHost.idleUntil(3.0)
        CustomerSteps.tap(area.window!!.decorView, "确定") // the wheels unturned: their first choice
        assertEquals("北京市北京市东城区", form.findViewById<TextView>(R.id.tvCity).text.toString())
        CustomerSteps.tap(form, R.id.tvCity)
        // The same area dialog object is used again without a fresh lookup, so this step relies on
        // the form reopening that dialog.
        val wheel = area.findViewById<View>(R.id.wheelPro)
        CustomerSteps.tapRow(wheel, 1, 16 * wheel.resources.displayMetrics.scaledDensity * 2.2f) // a row: 2.2 x its 16sp text
        CustomerSteps.tap(area.window!!.decorView, "确定")
        assertEquals("天津市天津市和平区", form.findViewById<TextView>(R.id.tvCity).text.toString())

        // The 📍 button: no fix without a place set for the location stand-in; a fix fills the area and the address.
        CustomerSteps.tap(form, R.id.btnLocationPlace)
        // The first tap on the location button happens before any place is set, and the area stays
        // Tianjin.
        assertEquals("天津市天津市和平区", form.findViewById<TextView>(R.id.tvCity).text.toString())
        val place = mapOf("location.province" to "广东省", "location.city" to "深圳市", "location.district" to "南山区", "location.address" to "科技园路1号")
        // The place is set as system properties and cleared in finally, so a failing tap cannot
        // leak them into later tests.
        place.forEach { (key, value) -> System.setProperty(key, value) }
        try {
            CustomerSteps.tap(form, R.id.btnLocationPlace)
        } finally {
            place.keys.forEach { System.clearProperty(it) }
        }
        assertEquals(listOf("广东省深圳市南山区", "科技园路1号"), listOf(R.id.tvCity, R.id.tvPlace).map { form.findViewById<TextView>(it).text.toString() })
        CustomerSteps.save(form)
        assertEquals("保存成功", CustomerSteps.toast())
        CustomerSteps.back(list, form)
        assertTrue(CustomerSteps.texts(list).containsAll(listOf("欧阳小明", "共1条数据")))
        val saved = stored("13800001111")!!
        // All nine fields are checked, including the area split back into province, city and
        // district.
        assertEquals(listOf("欧阳小明", "欧阳", "小明", birthday, "重要客户", "广东省", "深圳市", "南山区", "科技园路1号"),
            listOf(saved.name, saved.surname, saved.shortName, saved.birthday, saved.groupName, saved.province, saved.city, saved.area, saved.address))
    }

    /** Each avatar is the picture named by two digits of the number: other digits show another picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun customersWhoseDigitsDifferShowDifferentAvatars() {
        AppHost.signIn("13800001106")
        seed("13800001161", "郑十")
        seed("13800001171", "冯十一")
        val rows = customers("13800001106").findViewById<RecyclerView>(R.id.rvCm)
        // Reads the centre pixel of each avatar bitmap; the cast fails if an avatar is not a
        // BitmapDrawable.
        val colours = (0 until rows.childCount).map {
            val bitmap = (rows.getChildAt(it).findViewById<ImageView>(R.id.ivCustomerUserIcon).drawable as BitmapDrawable).bitmap
            bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        }
        // Two distinct colours mean the two numbers got different avatar pictures.
        assertEquals(2, colours.toSet().size)
    }

    /** G1: the group filter and the search each find their customer. */
    @Test
    fun findCustomerByGroupAndBySearch() {
        AppHost.signIn("13800001102")
        seed("13800001121", "张三", "重要客户")
        seed("13800001122", "李四", "老客户")
        val list = customers("13800001102")
        assertTrue(CustomerSteps.texts(list).containsAll(listOf("张三", "13800001121", "李四", "13800001122", "共2条数据")))

        CustomerSteps.tap(list, "分组标签")
        // Picking 老客户 from the popup filters the list in place, and the count label follows it.
        CustomerSteps.tap(CustomerSteps.popup(), "老客户")
        val byGroup = CustomerSteps.texts(list)
        assertTrue(byGroup.toString(), byGroup.containsAll(listOf("老客户", "李四", "共1条数据")) && "张三" !in byGroup)

        CustomerSteps.tap(list, "搜索客户姓名/手机号")
        val search = CustomerSteps.next()
        CustomerSteps.search(search, "张")
        val found = CustomerSteps.texts(search)
        assertTrue(found.toString(), "张三" in found && "李四" !in found)
    }

    /** G2: a tapped row opens the customer's form; a new name is saved; the number can be called. */
    @Test
    fun editCustomerNameFromTheList() {
        AppHost.signIn("13800001103")
        seed("13800001131", "王五")
        val list = customers("13800001103")
        CustomerSteps.tap(list, "王五")
        val form = CustomerSteps.next()
        assertTrue(CustomerSteps.texts(form).containsAll(listOf("编辑客户", "138 0000 1131", "王五")))

        // Tapping the number opens the choice that offers 拨打电话.
        CustomerSteps.tap(form, "138 0000 1131")
        CustomerSteps.tap(form, "拨打电话")
        // Taking the call intent off the queue here means a later next() will not pick it up.
        val call = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:13800001131", call.action to call.dataString)

        CustomerSteps.tap(form, R.id.etInputName)
        val names = ShadowDialog.getLatestDialog()
        names.findViewById<EditText>(R.id.editUserName).setText("赵六")
        AppHost.idleUntil(2.0)
        CustomerSteps.tap(names.window!!.decorView, "确定")
        CustomerSteps.save(form)
        assertEquals("修改成功", CustomerSteps.toast())
        CustomerSteps.back(list, form)
        assertTrue(CustomerSteps.texts(list).containsAll(listOf("赵六", "共1条数据")))
        // The renamed customer's surname and short name come back split as 赵 and 六.
        assertEquals(listOf("赵六", "赵", "六"), stored("13800001131")!!.let { listOf(it.name, it.surname, it.shortName) })
    }

    /** G3: a row swiped left shows 删除, which deletes the customer. */
    @Test
    fun swipeDeletesCustomer() {
        AppHost.signIn("13800001104")
        seed("13800001141", "孙七")
        val list = customers("13800001104")
        // Row 0 is the only customer, so the delete button of that row removes it.
        CustomerSteps.swipeOpen(list.findViewById(R.id.rvCm), 0).performClick()
        AppHost.idleUntil(2.0)
        assertEquals("删除成功", CustomerSteps.toast())
        val after = CustomerSteps.texts(list)
        assertTrue(after.toString(), "共0条数据" in after && "孙七" !in after)
        assertEquals(null, stored("13800001141"))
    }

    /**
     * The form's own messages: no number, no name, an empty name in the name dialog; a number that
     * is already a customer is refused by the server and the form stays open (the app shows no message).
     */
    @Test
    fun customerFormRefusesMissingOrTakenValues() {
        AppHost.signIn("13800001105")
        seed("13800001151", "周八")
        val list = customers("13800001105")
        CustomerSteps.tap(list, "+ 添加")
        val form = CustomerSteps.next()
        CustomerSteps.save(form)
        assertEquals("请输入正确手机号", CustomerSteps.toast())
        CustomerSteps.type(form, R.id.etInputPhone, "13800001152")
        CustomerSteps.save(form)
        assertEquals("请输入客户姓名", CustomerSteps.toast())
        CustomerSteps.tap(form, R.id.etInputName)
        val names = ShadowDialog.getLatestDialog()
        // Confirming the name dialog while it is still empty gives the app's 请输入姓名 message.
        CustomerSteps.tap(names.window!!.decorView, "确定")
        assertEquals("请输入姓名", CustomerSteps.toast())
        names.findViewById<EditText>(R.id.editUserName).setText("吴九")
        AppHost.idleUntil(2.0)
        CustomerSteps.tap(names.window!!.decorView, "确定")

        CustomerSteps.type(form, R.id.etInputPhone, "13800001151")
        val toasts = ShadowToast.shownToastCount()
        // This number is already a customer, so the server refuses and the form stays open.
        CustomerSteps.save(form)
        assertFalse(form.isFinishing)
        assertEquals(toasts, ShadowToast.shownToastCount())
        // The existing customer keeps its name, so the refused save changed nothing.
        assertEquals("周八", stored("13800001151")!!.name)
    }

    /** The Mine container's customer-info tag opens the customer list screen (it had no adapter and crashed). */
    @Test
    fun containerCustomerInfoTagOpensTheCustomerList() {
        AppHost.signIn("13800001109")
        // The screen to show is chosen by a string resource id placed under KEY_FRAGMENT_TAG, and
        // that Bundle is passed under KEY_MINE_BUNDLE.
        val tag = Bundle().apply { putInt("KEY_FRAGMENT_TAG", R.string.customer_info) }
        val screen = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), MineContainerActivity::class.java).putExtra("KEY_MINE_BUNDLE", tag))
        assertTrue(AppHost.visibleTexts(screen).contains("+ 添加"))
        // Checks that the list really has an adapter, beyond the 添加 button being visible.
        assertTrue(screen.findViewById<RecyclerView>(R.id.rvCm).adapter != null)
    }
}
