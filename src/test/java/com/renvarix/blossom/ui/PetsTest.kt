/*
 * Drives the pet, insurance, settings and feedback screens end to end under Robolectric against
 * the test server, and checks the views, toasts, dialogs and started activities a user would see.
 * A test logs in through login when it needs an account, opens a screen with
 * Robolectric.buildActivity, then follows the app's own navigation: next supplies the controller
 * of the screen a tap launched, and deliver hands a finished child's result back to its parent.
 * Answers from the server arrive asynchronously, so each step taps, waits with waitFor for a
 * visible condition, and only then asserts.
 */
package com.renvarix.blossom.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.Gson
import com.renvarix.blossom.AppTest
import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.constant.Api
import com.renvarix.blossom.ui.commonproblem.activity.AnswerActivity
import com.renvarix.blossom.ui.commonproblem.activity.CommonProblemActivity
import com.renvarix.blossom.ui.contactus.activity.ConstactusActivity
import com.renvarix.blossom.ui.feedback.activity.FeedbackActivity
import com.renvarix.blossom.ui.insurance.activity.InsuranceListActivity
import com.renvarix.blossom.ui.insurance.activity.InsuranceWebviewActivity
import com.renvarix.blossom.ui.petinsurance.activity.PetInsuranceActivity
import com.renvarix.blossom.ui.petlist.activity.AddPetActivity
import com.renvarix.blossom.ui.petlist.activity.PetListActivity
import com.renvarix.blossom.ui.petlist.activity.SeleteVarietiesActivity
import com.renvarix.blossom.ui.settting.activity.SettingActivity
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.LetterView
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

class PetsTest : AppTest() {

    /** Lily logged in, as a login stores her record. */
    private fun login() = UserUtil.setUser(
        Gson().fromJson(server.accounts.byToken("tk-seed-lily-0000000000").toString(), WechatLoginBean.DataBean::class.java), app, true)

    /**
     * Text of the most recent toast, or null when none was shown since the last ShadowToast.reset;
     * it is read right after a tap that is checked on the spot, or inside waitFor after a server
     * call.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * A missing id makes the generic findViewById return null and fails the test on performClick,
     * instead of letting it pass silently.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * The pet list, the policy list and the FAQ list all use this same view id, so one helper
     * serves all three.
     */
    private fun rows(activity: Activity) = activity.findViewById<ByRecyclerView>(R.id.recyclerView)

    /** The pet list as MeFragment opens it, once the server's cards are shown. */
    private fun petList(): PetListActivity {
        // setup runs create, start, postCreate, resume and visible, so the screen has started
        // loading its cards before get returns.
        val list = Robolectric.buildActivity(PetListActivity::class.java).setup().get()
        // At least one attached card is needed, because cardMenu reaches the first card through
        // getChildAt(0).
        waitFor("the pet list") { rows(list).childCount > 0 }
        return list
    }

    /** Opens the first card's "more" popup and taps one of its entries. */
    private fun cardMenu(list: PetListActivity, entry: Int) {
        rows(list).getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        // The popup is not part of the activity's view tree, so its entries are found through the
        // application shadow's latest popup window and not through list.findViewById.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(entry).performClick()
    }

    /** What a finished screen handed back, delivered to the screen that started it. */
    private fun deliver(child: ActivityController<out Activity>, parent: Activity) {
        // A result only exists once the child has called finish; checking that first makes a
        // missing finish fail here rather than deliver an empty result.
        assertTrue(child.get().isFinishing)
        // The child's own launching intent serves as the request, passed with its result code and
        // data to the parent's onActivityResult.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child.get()).resultCode, shadowOf(child.get()).resultIntent)
    }

    /**
     * The save button reports the first missing field, in the order name, breed, photo, so the
     * fields are filled one at a time and the toast checked after each tap.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    fun petIsAddedWithAPhotoAndABreedChosenByLetter() {
        login()
        val list = petList()
        // The seeded card shows the name, sex and breed with labels, and a remark built from the
        // vaccine and neuter states joined by a comma.
        assertTrue(texts(rows(list)).containsAll(listOf("Mimi", "性别：MM", "品种：橘猫", "备注：已打疫苗,已绝育")))
        click(list, R.id.tv_add)
        val form = next(AddPetActivity::class.java)
        val add = form.get()
        click(add, R.id.bt_add)
        assertEquals("请输入宠物姓名", toast())
        add.findViewById<EditText>(R.id.et_name).setText("Doudou")
        click(add, R.id.bt_add)
        assertEquals("请选择宠物品种", toast())

        click(add, R.id.ll_type)
        val picker = next(SeleteVarietiesActivity::class.java)
        val breeds = picker.get().findViewById<ByRecyclerView>(R.id.recyclerView_varieties)
        // The picker first shows the breeds of the first type only; the next line pins down that
        // 泰迪 is not among them until its letter is chosen.
        waitFor("the first type's breeds") { texts(breeds).contains("柴犬") }
        assertFalse(texts(breeds).contains("泰迪"))
        val letters = picker.get().findViewById<LetterView>(R.id.letter_view)
        // The letter index holds an up-arrow entry followed only by the initials that have breeds,
        // in order, not the whole alphabet.
        assertEquals(listOf("↑", "C", "H", "J", "T"), texts(letters))
        (0 until letters.childCount).map { letters.getChildAt(it) as TextView }.first { it.text == "T" }.performClick()
        waitFor("the T breeds") { texts(breeds).contains("泰迪") }
        (0 until breeds.childCount).map { breeds.getChildAt(it) as TextView }.first { it.text == "泰迪" }.performClick()
        // Tapping a breed finishes the picker; delivering its result is what makes the form show
        // the chosen breed name.
        deliver(picker, add)
        assertEquals("泰迪", add.findViewById<TextView>(R.id.tv_typename).text.toString())
        click(add, R.id.bt_add)
        assertEquals("请上传宠物图片", toast())

        click(add, R.id.rl_photo)
        // The photo tap starts a picker activity; its intent is kept so that the fake result below
        // answers exactly that request.
        val boxing = shadowOf(app).nextStartedActivity
        val photo = Uri.parse("content://media/external/images/media/7")
        // A real 4 by 4 PNG is encoded so that the form decodes valid image data from the content
        // URI registered on the next line.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStream(photo, png.toByteArray().inputStream())
        shadowOf(add).receiveResult(boxing, Activity.RESULT_OK, Intent().setData(photo))
        // headPic is set only once the upload has answered, so a non-null value marks the finished
        // upload; the same value must later appear as the new card's photo.
        waitFor("the photo upload") { add.headPic != null }
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.iv_pic).visibility)
        click(add, R.id.bt_add)
        waitFor("the pet saved") { add.isFinishing }
        assertEquals("保存成功", toast())
        // Delivering the form's result adds the new card to the open list without a reload; a
        // second petList then checks that the server kept the pet.
        deliver(form, list)
        assertEquals(listOf("Mimi", "Doudou"), list.cardList.map { it.name })
        assertEquals(add.headPic, list.cardList[1].photo)
        val again = petList()
        assertEquals(listOf("Mimi", "Doudou"), again.cardList.map { it.name })
        // Fields never touched on the form are saved with their defaults, shown here as sex GG and
        // the not-vaccinated remark.
        assertEquals(listOf("泰迪", "GG", "未打疫苗"), again.cardList[1].let { listOf(it.pzName, it.sex, it.ym) })
    }

    @Test
    fun editFormRestoresThePetAndSavesItsCardInPlace() {
        login()
        val list = petList()
        // This menu entry opens AddPetActivity already filled with the first pet's saved values.
        cardMenu(list, R.id.popupwindow_score)
        val form = next(AddPetActivity::class.java)
        val edit = form.get()
        assertEquals("Mimi", edit.findViewById<EditText>(R.id.et_name).text.toString())
        assertEquals("橘猫", edit.findViewById<TextView>(R.id.tv_typename).text.toString())
        // The birth date comes back formatted as year-month-day with two-digit month and day.
        assertEquals("2021-05-02", edit.findViewById<TextView>(R.id.tv_calendar).text.toString())
        assertEquals("25", edit.findViewById<EditText>(R.id.et_height).text.toString())
        assertTrue(edit.findViewById<RadioButton>(R.id.radioButton_female).isChecked)
        assertTrue(edit.findViewById<CheckBox>(R.id.cb_ym).isChecked && edit.findViewById<CheckBox>(R.id.cb_jy).isChecked)

        edit.findViewById<EditText>(R.id.et_name).setText("Mimi Two")
        edit.findViewById<CheckBox>(R.id.cb_jy).isChecked = false
        click(edit, R.id.bt_add)
        waitFor("the pet saved") { edit.isFinishing }
        assertEquals("修改成功", toast())
        deliver(form, list)
        // An edit replaces the card in place, so the list still holds exactly one.
        assertEquals(1, list.cardList.size)
        // Clearing the neuter box turns the remark's second part from 已绝育 into 未绝育.
        waitFor("the card updated") { texts(rows(list)).containsAll(listOf("Mimi Two", "备注：已打疫苗,未绝育")) }
        assertEquals("Mimi Two", petList().cardList.single().name)
    }

    @Test
    fun deletingAPetAsksFirstThenRemovesItsCard() {
        login()
        val list = petList()
        // This entry only opens a confirmation dialog; nothing is sent until the positive button
        // is tapped.
        cardMenu(list, R.id.popupwindow_distance)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确认删除该宠物？", confirm.findViewById<TextView>(R.id.txt_msg).text.toString())
        // Cancelling sends no delete, so a freshly loaded list still gets the one card from the
        // server.
        confirm.findViewById<View>(R.id.btn_neg).performClick()
        assertEquals(1, petList().cardList.size)

        cardMenu(list, R.id.popupwindow_distance)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        waitFor("the delete") { toast() == "删除成功" }
        assertTrue(list.cardList.isEmpty())
        val again = petList()
        assertTrue(again.cardList.isEmpty())
        // An empty list shows the 暂无数据 placeholder row instead of cards.
        assertTrue(texts(rows(again)).contains("暂无数据"))
    }

    @Test
    fun policiesListOpensAPolicyPageAndTheInsuranceShop() {
        login()
        val list = Robolectric.buildActivity(InsuranceListActivity::class.java).setup().get()
        waitFor("the policies") { texts(rows(list)).isNotEmpty() }
        // Amounts are shown as doubles, so a limit of 10000 is printed as 10000.0元.
        assertEquals(listOf("产品名称：宠物医疗险", "保单号：PB2023000101", "保险额度：10000.0元", "保险费用：199.0元",
            "有效时间：2023-06-01~2024-05-31", "产品名称：宠物责任险", "保单号：PB2024000207", "保险额度：50000.0元",
            "保险费用：88.5元", "有效时间：2024-06-01~2025-05-31"), texts(rows(list)))
        rows(list).getChildAt(2).performClick()   // the second policy, below the pull-to-refresh row
        val policy = next(InsuranceWebviewActivity::class.java).get()
        // The policy page URL is Api.insuranceUrl with the policy number as the bdh query
        // parameter.
        assertEquals(Api.insuranceUrl + "?bdh=PB2024000207", shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        click(list, R.id.iv_add)
        val shop = next(PetInsuranceActivity::class.java).get()
        // The shop URL is Api.petInsuranceUrl with e1000001 appended directly, with no separator.
        assertEquals(Api.petInsuranceUrl + "e1000001", shadowOf(shop.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun settingsOpenContactUsAndTheFaqWhoseRowsOpenTheirAnswers() {
        // No login happens in this test, so contact, FAQ and answers open without an account.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(settings, R.id.ll_contactus)
        val contact = next(ConstactusActivity::class.java).get()
        assertTrue(texts(contact.findViewById(android.R.id.content)).contains("联系我们"))
        // In this screen ll_feedback leads to the FAQ list, and the feedback form is reached from
        // there.
        click(settings, R.id.ll_feedback)
        val faq = next(CommonProblemActivity::class.java).get()
        waitFor("the questions") { texts(rows(faq)).isNotEmpty() }
        assertEquals(listOf("如何添加宠物档案？", "如何查看我的保单？"), texts(rows(faq)))
        // Child 1 is the second question; the answer screen shows that question and its answer.
        rows(faq).getChildAt(1).performClick()
        val answer = next(AnswerActivity::class.java).get()
        assertEquals("如何查看我的保单？", answer.findViewById<TextView>(R.id.tv_problem).text.toString())
        assertEquals("在“我的”页面点击保险，列表中点击保单即可查看详情。", answer.findViewById<TextView>(R.id.tv_answer).text.toString())
    }

    @Test
    fun feedbackNeedsALoginATitleAndContentWithoutEmoji() {
        val faq = Robolectric.buildActivity(CommonProblemActivity::class.java).setup().get()
        click(faq, R.id.tv_feedback)
        // Without a logged-in user the feedback tap starts no activity at all.
        assertNull(shadowOf(app).nextStartedActivity)
        login()
        click(faq, R.id.tv_feedback)
        val feedback = next(FeedbackActivity::class.java).get()
        click(feedback, R.id.bt_commit)
        assertEquals("请输入您要反馈的主题", toast())
        feedback.findViewById<EditText>(R.id.et_cause).setText("闪退")
        click(feedback, R.id.bt_commit)
        assertEquals("请输入您要反馈的内容", toast())
        // The content holds a surrogate pair, which the form refuses with a toast and keeps open.
        feedback.findViewById<EditText>(R.id.et_content).setText("打开就闪退\uD83D\uDE00")
        click(feedback, R.id.bt_commit)
        waitFor("the emoji refused") { toast() == "无法识别此emoji图标，请更换。" }
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.et_content).setText("打开宠物档案就闪退")
        click(feedback, R.id.bt_commit)
        waitFor("the feedback sent") { feedback.isFinishing }
        assertEquals("反馈提交成功", toast())
    }

    @Test
    fun aPhotoThatCannotBeReadIsNotUploaded() {
        login()
        val add = Robolectric.buildActivity(AddPetActivity::class.java, Intent().putExtra("where", "add")).setup().get()
        click(add, R.id.rl_photo)
        ShadowBitmapFactory.setAllowInvalidImageData(false)   // as the platform decoder: no bitmap from bytes that hold none
        val photo = Uri.parse("content://media/external/images/media/8")
        shadowOf(app.contentResolver).registerInputStream(photo, "not an image".byteInputStream())
        shadowOf(add).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent().setData(photo))
        // A failed decode leaves headPic null and the form open, so no upload was made.
        assertNull(add.headPic)
        assertFalse(add.isFinishing)
    }

    @Test
    fun petScreensReportALostConnection() {
        login()
        val list = petList()
        networkDown()
        cardMenu(list, R.id.popupwindow_distance)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        waitFor("the failed delete") { toast() == "网络连接失败" }
        // A delete that fails keeps the card in the open list.
        assertEquals(1, list.cardList.size)

        // Clearing the toast makes each later wait match a new failure, not the one already shown.
        ShadowToast.reset()
        Robolectric.buildActivity(PetListActivity::class.java).setup()
        waitFor("the failed pet list") { toast() == "网络连接失败" }
        ShadowToast.reset()
        // The breed picker loads the pet types when it starts, so it reports the same lost
        // connection.
        Robolectric.buildActivity(SeleteVarietiesActivity::class.java).setup()
        waitFor("the failed pet types") { toast() == "网络连接失败" }
    }

    @Test
    fun policiesPullStopsItsSpinnerWhenRefusedOrOffline() {
        login()
        val list = Robolectric.buildActivity(InsuranceListActivity::class.java).setup().get()
        val rv = rows(list)
        waitFor("the policies") { texts(rv).isNotEmpty() }
        // A pull made while an answer still redraws the list is not taken, so it is made again until it is.
        User.getInstance().token = "tk-expired"
        // The token is changed only in the client, so the server refuses the pull and the list
        // shows 请先登录 once its spinner stops.
        waitFor("a pull to refresh") { pull(rv); rv.isRefreshing }
        waitFor("the refused refresh to stop") { !rv.isRefreshing }
        assertEquals("请先登录", toast())

        // Offline the spinner must still stop, though no toast is checked for this case.
        networkDown()
        waitFor("a pull to refresh") { pull(rv); rv.isRefreshing }
        waitFor("the failed refresh to stop") { !rv.isRefreshing }
    }
}
