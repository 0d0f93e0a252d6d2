/*
 * Exercises the post screens end to end under Robolectric: the home feed and its paging, likes,
 * follows and blocks, composing and deleting posts, the lists of own posts, favourites and
 * follows, a post's comments and its reply sheet, reports, the nearby-pet deck and shared-profile
 * links. Tests seed or edit rows through server.posts, open screens with Robolectric.buildActivity
 * or by tapping through them, wait with waitFor for the asynchronous answer, and check both the
 * views and the server rows through has. Each HomeActivity built by home is kept in homes and torn
 * down after the test. In paged lists position 0 is the pull-to-refresh row, so the first item
 * sits at 1.
 */
package com.renvarix.blossom.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.renvarix.blossom.AppTest
import com.renvarix.blossom.R
import com.renvarix.blossom.im.activity.ImActivity
import com.renvarix.blossom.ui.flower.activity.FlowerListActivity
import com.renvarix.blossom.ui.flower.activity.LikeActivity
import com.renvarix.blossom.ui.flower.fragment.FlowerListFragment
import com.renvarix.blossom.ui.flower.fragment.LikeListFragment
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.home.fragment.FlowerFragment
import com.renvarix.blossom.ui.home.fragment.MatchWithFragment
import com.renvarix.blossom.ui.issueflower.activity.IssueFlowerActivity
import com.renvarix.blossom.ui.personalhome.activity.PersonalHomeActivity
import com.renvarix.blossom.ui.personalhome.activity.PlayListActivity
import com.renvarix.blossom.ui.report.activity.ReportActivity
import com.renvarix.blossom.ui.selfdiscipline.activity.SelfDisciplineActivity
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.widget.VerticalCommentLayout
import com.renvarix.blossom.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import me.jingbin.library.ByRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** Jobs D1-D8: the feed, new posts, my posts and favourites, follows, profiles, post detail, reports, matching. */
class PostsTest : AppTest() {

    /** Lily logged in, as a login stores her record; the follow-back offer was shown a moment ago. */
    private fun login() {
        // The account is parsed from the server's own record, so the client holds the same id and
        // token the server checks.
        UserUtil.setUser(Gson().fromJson(server.accounts.byToken("tk-seed-lily-0000000000").toString(),
            WechatLoginBean.DataBean::class.java), app, true)
        // Stamping dialogShowTime with the current time keeps the follow-back offer from opening
        // over the feed; the follow-back test sets it to 0 to get the offer.
        SharedPreferencesUtil.putLong(app, "dialogShowTime", System.currentTimeMillis())
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Runs the tasks due on the main looper, so pending layout and adapter updates land before a
     * view is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * performClick returns true only when a click listener ran, so a tap on a view without a
     * handler fails the test.
     */
    private fun click(v: View, id: Int) = assertTrue(v.findViewById<View>(id).performClick())

    /**
     * Searching from the decor view reaches every view of the window, not only those under the
     * content view.
     */
    private fun click(a: Activity, id: Int) = click(a.window.decorView, id)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** A paged list; its rows: the pull-to-refresh row, any headers, the items, the load-more row. */
    private fun list(f: Fragment): ByRecyclerView? = f.view?.findViewById(R.id.recyclerView)

    /** Whether the stand-in keeps a row with these values in the named list. */
    private fun has(list: String, vararg values: Pair<String, Any>) = server.posts.array(list).any { row ->
        values.all { row.asJsonObject[it.first]?.let { v -> if (v.isJsonPrimitive) v.asString else v.toString() } == it.second.toString() }
    }

    /** The item view at an adapter position, scrolled to as a user would. */
    private fun row(rv: RecyclerView, position: Int): View {
        // scrollToPosition only requests a layout; idle performs it so the holder is bound, and
        // the !! fails the test if it still is not.
        rv.scrollToPosition(position)
        idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Controllers of every HomeActivity made through home, so closeHomes can take each one down.
     */
    private val homes = mutableListOf<ActivityController<HomeActivity>>()

    /** Home as the launcher opens it; closed after the test, which stops its feed's daily-task timer. */
    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().also { homes += it }.get()

    /**
     * Pause, stop and destroy run in lifecycle order, so each home goes through its normal
     * teardown.
     */
    @After
    fun closeHomes() = homes.forEach { it.pause().stop().destroy() }

    /** Home on its feed tab, once the first page shows. */
    private fun feed(): FlowerFragment {
        val home = home()
        // The tab tap starts a fragment transaction; idle lets it commit before the fragment is
        // looked up by its tab1 tag.
        click(home, R.id.tv_flower)
        idle()
        val feed = home.supportFragmentManager.findFragmentByTag("tab1") as FlowerFragment
        // Waiting for the first page lets callers read rows at once.
        waitFor("the feed") { feed.flowerList.isNotEmpty() }
        return feed
    }

    /** Tom's "Rex at the park" (second in the feed) opened by a tap on its picture, its comments loaded. */
    private fun openRex(): PlayListActivity {
        // Position 2 is the second post, after the pull-to-refresh row at 0 and the newest post at
        // 1.
        click(row(list(feed())!!, 2), R.id.iv_image)
        val post = next(PlayListActivity::class.java).get()
        // Three comments are seeded for this post; waiting for all of them keeps the positions in
        // the comment list fixed.
        waitFor("the comments") { post.replyList.size == 3 }
        return post
    }

    /** A result handed back to the screen that asked for it. */
    private fun deliver(child: ActivityController<out Activity>, parent: Activity) {
        assertTrue(child.get().isFinishing)
        // The child's launching intent stands for the request and is handed over with the result
        // code and data.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child.get()).resultCode, shadowOf(child.get()).resultIntent)
    }

    /** Types into the comment box that the screen opened and sends it. */
    private fun send(text: String) {
        // The comment box opens as a dialog, so it is taken from the latest dialog and not from
        // the activity's views.
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_input_message).setText(text)
        assertTrue(input.findViewById<View>(R.id.bt_send).performClick())
    }

    @Test
    fun feedPagesUntilTheLastPost() {
        val feed = feed()
        val rv = list(feed)!!
        // Position 1 holds the newest post of the first page.
        assertEquals("Roses", text(row(rv, 1), R.id.tv_title))
        // A page holds three posts.
        assertEquals(3, feed.flowerList.size)
        more(rv)
        waitFor("the second page") { feed.flowerList.size == 4 }
        more(rv)
        // Loading more when nothing is left shows 暂无更多数据了哦 and adds nothing, so the count stays at
        // four.
        waitFor("the end of the feed") { toast() == "暂无更多数据了哦" }
        // The four posts fill positions 1 to 4.
        assertEquals("Morning walk", text(row(rv, 4), R.id.tv_title))
        assertEquals(4, feed.flowerList.size)
    }

    @Test
    fun feedLikesAndFollowsOthersButNotOneself() {
        login()
        val feed = feed()
        // Row 1 is the logged-in user's own post, where liking and following are both refused with
        // a toast.
        val mine = row(list(feed)!!, 1)
        click(mine, R.id.rl_like)
        waitFor("the refused like") { toast() == "仅可收藏其他用户" }
        click(mine, R.id.iv_focus)
        waitFor("the refused follow") { toast() == "仅可关注其他用户" }

        val toms = row(list(feed)!!, 2)
        // The logged-in user already likes post 3 and its count shows 1, so the first tap unlikes
        // and the second likes again.
        assertEquals("1", text(toms, R.id.tv_likecount))
        click(toms, R.id.rl_like)
        waitFor("the unlike") { text(toms, R.id.tv_likecount) == "0" }
        // has reads the server rows, so each tap is confirmed on the server as well as in the
        // view.
        assertFalse(has("postLikes", "userId" to 1, "postId" to 3))
        click(toms, R.id.rl_like)
        waitFor("the like") { text(toms, R.id.tv_likecount) == "1" }
        assertTrue(has("postLikes", "userId" to 1, "postId" to 3))

        click(toms, R.id.iv_focus)
        // userLikeFlag turns 1 once the follow succeeds; the row is bound again and its follow
        // button hidden.
        waitFor("the follow") { feed.flowerList[1].userLikeFlag == 1 }
        assertTrue(has("follows", "userId" to 1, "likeUserId" to 2))
        assertEquals(View.GONE, row(list(feed)!!, 2).findViewById<View>(R.id.iv_focus).visibility)
    }

    @Test
    fun aMinuteOnTheFeedCompletesTheDailyTask() {
        login()
        SharedPreferencesUtil.putInt(app, "flowerTime", 58)   // 58 seconds seen earlier today
        val home = feed().requireActivity() as HomeActivity
        // About two more seconds on the feed reach a full minute, and the finished task shows
        // home's dialog; 5000 ms leaves room for the timer to tick.
        waitFor("the task done", 5000) { home.myDialog!!.isShowing }
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), SharedPreferencesUtil.getString(app, "flowerNowData", ""))
        // On completion today's date is stored and the counter reset to 0; the default of -1 tells
        // a missing key apart from a reset.
        assertEquals(0, SharedPreferencesUtil.getInt(app, "flowerTime", -1))
    }

    @Test
    fun followersNotFollowedBackAreOfferedOnTheFeed() {
        login()
        // Zero puts the last offer far enough in the past for the offer to show again.
        SharedPreferencesUtil.putLong(app, "dialogShowTime", 0)
        val users = server.posts.array("users")
        for (id in 3..5) {   // three more followers: four fill more than the first page
            // Each copy of the second user's record gets a new id and name and is made to follow
            // the logged-in user.
            users.add(users[1].asJsonObject.deepCopy().apply { addProperty("id", id); addProperty("nickName", "Fan $id") })
            server.posts.array("follows").add(Gson().toJsonTree(mapOf("userId" to id, "likeUserId" to 1)))
        }
        feed()
        waitFor("the follow-back offer") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv) != null }
        val rv = ShadowDialog.getLatestDialog().findViewById<ByRecyclerView>(R.id.rv)
        more(rv)
        // Six adapter items are the refresh row, the four followers and the load-more row.
        waitFor("the second page") { rv.adapter!!.itemCount == 6 }
        assertEquals(listOf("Tom", "Fan 3", "Fan 4", "Fan 5"), (1..4).map { text(row(rv, it), R.id.tv_nickname) })
        val tom = row(rv, 1)
        // A follower not yet followed back shows 回关; after the tap it reads 互相关注 and the server
        // gains the reverse follow.
        assertEquals(listOf("Tom", "该用户关注了你", "回关"), listOf(R.id.tv_nickname, R.id.tv_tips, R.id.tv_like).map { text(tom, it) })
        click(tom, R.id.tv_like)
        waitFor("the follow back") { text(tom, R.id.tv_like) == "互相关注" }
        assertTrue(has("follows", "userId" to 1, "likeUserId" to 2))
        // Showing the offer stamps dialogShowTime again with a time after 0.
        assertTrue(SharedPreferencesUtil.getLong(app, "dialogShowTime", 0) > 0)
    }

    @Test
    fun aPledgedUserPostsWithAnImageAndTheFeedShowsIt() {
        login()
        val feed = feed()
        val home = feed.requireActivity()
        row(list(feed)!!, 2)   // Tom's post seen, then back to the top
        row(list(feed)!!, 1)
        click(feed.requireView(), R.id.iv_add)
        val pledge = next(SelfDisciplineActivity::class.java)
        // The pledge screen turns its button text into 同意 only after a countdown, which is why the
        // wait allows 13 seconds.
        waitFor("the pledge countdown", 13_000) { text(pledge.get().window.decorView, R.id.tv_confirm) == "同意" }
        click(pledge.get(), R.id.tv_confirm)
        // Delivering the pledge result to home is what leads home to open the compose screen next.
        deliver(pledge, home)

        val compose = next(IssueFlowerActivity::class.java)
        val form = compose.get()
        val labels = form.findViewById<ViewGroup>(R.id.label_view)
        // Three labels come from the server; tapping the second stores label id 2 with the post.
        waitFor("the labels") { labels.childCount == 3 }
        labels.getChildAt(1).performClick()
        for (name in listOf("one.png", "two.png")) {
            // The last image slot is the add button, so its position is imageList.size - 1 and
            // moves along as images are added.
            click(row(form.findViewById(R.id.recyclerView), form.imageList.size - 1), R.id.ll_selectimage)
            idle()
            val file = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
            // Answers the image picker the tap started with a file URI pointing at the bytes just
            // written.
            shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(file)))
            // An upload counts as done when every slot shows progress 100 and no file id is still
            // empty.
            waitFor("the upload of $name") { form.imageList.all { it.progress == 100 } && form.selectImageList.none { it.isEmpty() } }
        }
        // selectImageList holds the uploaded files' server ids in upload order; the first one is
        // removed next.
        val (dropped, kept) = form.selectImageList
        click(row(form.findViewById(R.id.recyclerView), 0), R.id.iv_delete)
        waitFor("the removed image") { form.imageList.size == 2 }
        assertEquals(listOf(kept), form.selectImageList)
        // Deleting the image also deletes its file row on the server, so only the kept image
        // remains.
        assertFalse(has("images", "fileId" to dropped))

        form.findViewById<EditText>(R.id.et_theme).setText("Tulips")
        form.findViewById<EditText>(R.id.et_content).setText("Yellow ones.")
        click(form, R.id.bt_publish)
        waitFor("the post") { form.isFinishing }
        deliver(compose, home)
        // single also checks that exactly one image row is left.
        val path = server.posts.array("images").single().asJsonObject["path"].asString
        // postImages and labels are stored as JSON array strings, the image by its server path and
        // the label by its id.
        assertTrue(has("posts", "postTitle" to "Tulips", "postImages" to "[\"$path\"]", "labels" to "[2]"))
        // The new post shows at position 2, and the post that was there moves down to 3.
        assertEquals("Tulips", text(row(list(feed)!!, 2), R.id.tv_title))
        assertEquals("Rex at the park", text(row(list(feed)!!, 3), R.id.tv_title))
    }

    @Test
    fun myPostIsDeletedOnceConfirmed() {
        login()
        val mine = Robolectric.buildActivity(FlowerListActivity::class.java).setup().get()
        // page 2 marks the first page as loaded; the four items are the refresh row, two posts and
        // the load-more row.
        waitFor("my posts") { (mine.fragments[0] as FlowerListFragment).page == 2 && list(mine.fragments[0])?.adapter?.itemCount == 4 }
        click(row(list(mine.fragments[0])!!, 1), R.id.iv_delete)
        val confirm = ShadowDialog.getLatestDialog()
        // Deleting asks for confirmation first; only the positive button sends the request.
        assertEquals("确认删除该作品？", confirm.findViewById<TextView>(R.id.txt_msg).text.toString())
        assertTrue(confirm.findViewById<View>(R.id.btn_pos).performClick())
        waitFor("the deletion") { list(mine.fragments[0])!!.adapter!!.itemCount == 3 }
        // The confirmed delete removes post 4 from the server.
        assertFalse(has("posts", "postId" to 4))
    }

    @Test
    fun favouritesDropRemovedPostsAndAreUnfavourited() {
        login()
        val mine = Robolectric.buildActivity(FlowerListActivity::class.java).setup().get()
        mine.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        // Opening the favourites tab clears the favourite whose post was removed, and reports one
        // cleared record in a dialog.
        waitFor("the cleared favourites") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txt_msg)?.text.toString() == "已为您清除已删除收藏记录1条"
        }
        assertFalse(has("postLikes", "postId" to 9))
        // Three items mean one remaining favourite between the refresh and load-more rows.
        waitFor("the favourites") { list(mine.fragments[1])?.adapter?.itemCount == 3 }
        val rex = row(list(mine.fragments[1])!!, 1)
        assertEquals("Tom", text(rex, R.id.tv_nickname))
        val heart = rex.findViewById<TextView>(R.id.iv_like)
        click(rex, R.id.iv_like)
        // The heart's state is read from its text color: white once unfavourited, color_FF0041
        // once favourited again.
        waitFor("the unfavourite") { heart.currentTextColor == app.getColor(R.color.colorWhite) }
        assertFalse(has("postLikes", "userId" to 1, "postId" to 3))
        click(rex, R.id.iv_like)
        waitFor("the favourite") { heart.currentTextColor == app.getColor(R.color.color_FF0041) }
        assertTrue(has("postLikes", "userId" to 1, "postId" to 3))
    }

    @Test
    fun followersAreFollowedBackThenUnfollowed() {
        login()
        val likes = Robolectric.buildActivity(LikeActivity::class.java).setup().get()
        val pager = likes.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 1
        waitFor("my followers") { list(likes.fragments[1])?.adapter?.itemCount == 3 }
        val fan = row(list(likes.fragments[1])!!, 1)
        // 关注 marks a follower whom the logged-in user does not follow yet.
        assertEquals("关注", text(fan, R.id.tv_like))
        click(fan, R.id.tv_like)
        waitFor("the follow back") { text(fan, R.id.tv_like) == "互相关注" }
        assertTrue(has("follows", "userId" to 1, "likeUserId" to 2))

        pager.currentItem = 0
        // The first tab loads again when selected, so the wait is for row 1 to be bound to the
        // followed user rather than reading an old row.
        waitFor("whom I follow") { list(likes.fragments[0])?.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.tv_nickname)?.text.toString() == "Tom" }
        val followed = row(list(likes.fragments[0])!!, 1)
        assertEquals("互相关注", text(followed, R.id.tv_like))
        click(followed, R.id.tv_like)
        // Unfollowing turns the button back to 关注 and removes the server row.
        waitFor("the unfollow") { text(followed, R.id.tv_like) == "关注" }
        assertFalse(has("follows", "userId" to 1, "likeUserId" to 2))
    }

    @Test
    fun profileFollowsBlocksAndMessagesItsUser() {
        login()
        val feed = feed()
        click(row(list(feed)!!, 2), R.id.iv_head)
        val profile = next(PersonalHomeActivity::class.java).get()
        val rv = profile.findViewById<ByRecyclerView>(R.id.recyclerView)
        // The header name and the full item count together show that both the profile and its
        // posts have loaded.
        waitFor("Tom's page") { rv.adapter!!.itemCount == 5 && text(rv, R.id.tv_name) == "Tom" }
        assertEquals("1 获赞 | 0 关注", text(rv, R.id.tv_focus))
        click(rv, R.id.tv_addfocus)
        waitFor("the follow") { text(rv, R.id.tv_addfocus) == "已关注" }
        assertTrue(has("follows", "userId" to 1, "likeUserId" to 2))

        click(rv, R.id.tv_shield)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick())
        // Blocking asks for confirmation, then also drops that user's posts from the feed that is
        // still open behind.
        waitFor("the block") { text(rv, R.id.tv_shield) == "已屏蔽" }
        assertTrue(has("blocks", "userId" to 1, "hmdUserId" to 2))
        assertTrue(feed.flowerList.none { it.postUserId == 2 })

        click(rv, R.id.tv_sendmessage)
        // The chat screen is only checked as started, by the class name of the next started
        // activity.
        waitFor("the chat") { shadowOf(app).nextStartedActivity?.component?.className == ImActivity::class.java.name }
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    fun aCommentIsAddedAndLaterPagesRepeatNone() {
        login()
        val post = openRex()
        val rv = post.findViewById<ByRecyclerView>(R.id.recyclerView)
        // Position 1 is the post itself, so comments start at 2, newest first.
        assertEquals("Rex says hi.", text(row(rv, 2), R.id.tv_content))
        click(post, R.id.tv_comment)
        send("Good boy")
        // The new comment joins the three seeded ones and takes the top position.
        waitFor("the comment") { post.replyList.size == 4 }
        assertEquals("Good boy", text(row(rv, 2), R.id.tv_content))
        assertTrue(has("replies", "postId" to 3, "userId" to 1, "rootId" to 0, "replyContent" to "Good boy"))
        more(rv)
        // page 3 means two pages were loaded; the list must hold the four comments once each,
        // without the new one repeated by the later page.
        waitFor("the second page") { post.page == 3 }
        assertEquals(listOf("Good boy", "Rex says hi.", "Thanks!", "Lovely dog!"), post.replyList.map { it.replyContent })

        row(rv, 1).findViewById<RecyclerView>(R.id.recyclerView_images).getChildAt(0).performClick()
        // Tapping the first picture opens a viewer that shows its index out of two.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("1/2"))
    }

    @Test
    fun uncollectingAndFollowingOnAPostShowInTheFeedBehindIt() {
        login()
        val feed = feed()
        click(row(list(feed)!!, 2), R.id.iv_image)
        val head = row(next(PlayListActivity::class.java).get().findViewById(R.id.recyclerView), 1)
        assertEquals("已收藏", text(head, R.id.tv_collection))
        click(head, R.id.rl_collection)
        waitFor("the uncollect") { text(head, R.id.tv_collection) == "收藏" }
        click(head, R.id.tv_focus)
        waitFor("the follow") { text(head, R.id.tv_focus) == "已关注" }
        assertFalse(has("postLikes", "userId" to 1, "postId" to 3))
        assertTrue(has("follows", "userId" to 1, "likeUserId" to 2))
        // The open feed's item is updated without a reload: likeFlag and likeNum fall to 0, and
        // userLikeFlag becomes 1.
        assertEquals(listOf(0, 0, 1), feed.flowerList[1].run { listOf(likeFlag, likeNum, userLikeFlag) })
    }

    @Test
    fun theRepliesSheetStaysOnTheCommentItWasOpenedFor() {
        login()
        val post = openRex()
        val comments = post.findViewById<ByRecyclerView>(R.id.recyclerView)
        click(row(comments, 3), R.id.ll_like)   // "Thanks!"
        waitFor("the comment's like") { text(row(comments, 3), R.id.tv_like_count) == "1" }
        assertTrue(has("replyLikes", "userId" to 1, "replyId" to 2))
        // The first child of the comment's inline replies opens the bottom sheet for the comment
        // at position 4.
        row(comments, 4).findViewById<VerticalCommentLayout>(R.id.verticalCommentLayout).getChildAt(0).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val replies = sheet.findViewById<ByRecyclerView>(R.id.dialog_bottomsheet_rv_lists)
        waitFor("the replies") { post.subReplyList.size == 2 }
        // The sheet's header shows the comment it was opened for.
        assertEquals("Lovely dog!", text(sheet.window!!.decorView, R.id.tv_content))
        click(sheet.window!!.decorView, R.id.ll_like)
        // That comment already had one like, so a like from the sheet raises it to 2.
        waitFor("the like") { text(sheet.window!!.decorView, R.id.tv_like_count) == "2" }
        click(row(replies, 1), R.id.ll_like)   // "He is Rex."
        waitFor("the reply's like") { text(row(replies, 1), R.id.tv_like_count) == "1" }

        // Tapping a reply row answers that reply's author, so the new reply carries the author's
        // id as toUserId and a 回复 prefix with the name.
        click(row(replies, 1), R.id.rl_group)
        send("Good boy")
        waitFor("the reply") { post.subReplyList.size == 3 }
        assertTrue(has("replies", "rootId" to 1, "toUserId" to 2, "replyContent" to "Good boy"))
        assertEquals("回复 Tom : Good boy", text(row(replies, 3), R.id.tv_content))
        // The sheet's comment is the third in the main list, and its replyCount there rises to 3.
        assertEquals(listOf(0, 0, 3), post.replyList.map { it.replyCount })
        server.posts.array("replies").first { it.asJsonObject["replyId"].asInt == 4 }.asJsonObject.addProperty("replyContent", "Hi Rex, again!")
        pull(replies)
        // The pull reloads the replies of the same root comment, showing the edited text in place
        // and keeping the order.
        waitFor("the refreshed replies") {
            !replies.isRefreshing && post.subReplyList.map { it.replyContent } == listOf("He is Rex.", "Hi Rex, again!", "Good boy")
        }
        assertEquals("回复 Tom : Hi Rex, again!", text(row(replies, 2), R.id.tv_content))

        click(row(replies, 1), R.id.ll_reply)   // the reply button of "He is Rex." answers the comment
        send("Yes, Rex!")
        waitFor("the answer") { post.subReplyList.size == 4 }
        assertTrue(has("replies", "rootId" to 1, "userId" to 1, "replyContent" to "Yes, Rex!"))
        // The answer to the comment also counts toward its replyCount, which becomes 4.
        assertEquals(listOf(0, 0, 4), post.replyList.map { it.replyCount })
    }

    @Test
    fun aReportNeedsAValidEmailAndContent() {
        login()
        click(row(openRex().findViewById(R.id.recyclerView), 1), R.id.tv_report)
        val report = next(ReportActivity::class.java).get()
        val email = report.findViewById<EditText>(R.id.et_cause)
        // Each case shows the first failing check: an empty email, an address without a domain
        // suffix, then missing content.
        for ((typed, refusal) in listOf("" to "请输入邮箱地址", "lily@mail" to "请输入正确的邮箱地址", "lily@mail.example" to "请输入举报内容")) {
            email.setText(typed)
            click(report, R.id.bt_commit)
            assertEquals(refusal, toast())
        }
        report.findViewById<EditText>(R.id.et_content).setText("Not a dog.")
        click(report, R.id.bt_commit)
        waitFor("the report") { report.isFinishing }
        assertEquals("举报成功", toast())
        // The report is stored with the reporter, the post and both typed fields.
        assertTrue(has("reports", "userId" to 1, "postId" to 3, "jbEmail" to "lily@mail.example", "jbContent" to "Not a dog."))
    }

    @Test
    fun aNearbyPetSwipedRightFollowsItsOwner() {
        login()
        val home = home()
        click(home, R.id.tv_match)
        idle()
        // Without a granted location permission the match tab shows 请开启定位权限.
        assertEquals("请开启定位权限", toast())
        val match = home.supportFragmentManager.findFragmentByTag("tab2") as MatchWithFragment
        match.latitude = 30.5800   // the location fix, 1.5 km from Tom
        match.longitude = 114.3000
        click(home, R.id.tv_flower)
        // Leaving the tab and coming back makes it load again using the coordinates just set.
        click(home, R.id.tv_match)
        val deck = list(match)!!
        waitFor("Tom's pet") { deck.childCount == 1 }
        assertEquals(listOf("Rex", "♂ 公", "金毛"), listOf(R.id.card_txt, R.id.tv_sex, R.id.tv_type).map { text(deck, it) })
        // Tapping the card opens its owner's profile, whose id travels as postUserId.
        click(deck, R.id.rl_bg)
        assertEquals(2, next(PersonalHomeActivity::class.java).get().intent.getIntExtra("postUserId", 0))

        val t = SystemClock.uptimeMillis()
        val x = deck.width / 2f
        val y = deck.height / 2f
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The pointer moves right in five steps of 20 percent of the width, ending a full width
        // from the center, which the deck takes as a right swipe.
        for (i in 1..5) deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x + deck.width * 0.2f * i, y, 0))
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + deck.width, y, 0))
        // Advancing the clock in steps of 300 ms lets the swipe animation finish and its callback
        // run.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }
        waitFor("the follow") { has("follows", "userId" to 1, "likeUserId" to 2) }
        // With the only card swiped away the empty view shows.
        assertEquals(View.VISIBLE, match.requireView().findViewById<View>(R.id.rl_empty).visibility)
    }

    @Test
    fun aSharedProfileOpensFromALinkAndFromAWeChatMessage() {
        // Both entry paths receive the same encrypted JSON payload naming the profile to open.
        val payload = AesUtil.getInstance().encrypt("""{"type":"user","userId":2}""")
        Robolectric.buildActivity(WXEntryActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/app/share.html?data=$payload"))).setup()
        // Each path starts Home first and then the profile of the user in the payload.
        next(HomeActivity::class.java)
        assertEquals(2, next(PersonalHomeActivity::class.java).get().intent.getIntExtra("postUserId", 0))

        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onReq(ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = payload } })
        next(HomeActivity::class.java)
        assertEquals(2, next(PersonalHomeActivity::class.java).get().intent.getIntExtra("postUserId", 0))
    }

    @Test
    fun aProfileThatCannotLoadLeavesFollowMessageAndShareIdle() {
        login()
        val intent = Intent(app, PersonalHomeActivity::class.java).putExtra("postUserId", 99)   // a user no longer there
        val profile = Robolectric.buildActivity(PersonalHomeActivity::class.java, intent).setup().get()
        // Waits until the profile answer arrives with code 2.
        waitFor("the refused profile") { profile.userInfoBean?.code == 2 }
        val rv = profile.findViewById<ByRecyclerView>(R.id.recyclerView)
        // None of the three taps may act: no follow row is written and no activity is started.
        for (id in listOf(R.id.tv_addfocus, R.id.tv_sendmessage, R.id.img_share)) click(rv, id)
        // The safe call covers a share tap that opened no dialog.
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_share_hy)?.performClick()
        idle()
        assertFalse(has("follows", "userId" to 1, "likeUserId" to 99))
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anAuthorWithoutAPictureShowsOnHisPageAndHisPost() {
        login()
        server.posts.array("users")[1].asJsonObject.add("headPic", JsonNull.INSTANCE)   // Tom set no picture
        click(row(list(feed())!!, 2), R.id.iv_head)
        val page = next(PersonalHomeActivity::class.java).get().findViewById<ByRecyclerView>(R.id.recyclerView)
        waitFor("Tom's page") { page.adapter!!.itemCount == 5 && text(page, R.id.tv_name) == "Tom" }
        // Position 2 is the user's post below the profile header.
        assertEquals("He found a stick.", text(row(page, 2), R.id.tv_content))
        row(page, 2).performClick()
        val post = next(PlayListActivity::class.java).get()
        waitFor("the comments") { post.replyList.size == 3 }
        val comments = post.findViewById<ByRecyclerView>(R.id.recyclerView)
        assertEquals("Thanks!", text(row(comments, 3), R.id.tv_content))
        // Replying to the comment at position 3 sends a reply with rootId 2.
        click(row(comments, 3), R.id.ll_reply)
        send("Welcome")
        waitFor("the reply to Tom") { has("replies", "rootId" to 2, "replyContent" to "Welcome") }
        row(comments, 4).findViewById<VerticalCommentLayout>(R.id.verticalCommentLayout).getChildAt(0).performClick()
        val replies = ShadowDialog.getLatestDialog().findViewById<ByRecyclerView>(R.id.dialog_bottomsheet_rv_lists)
        waitFor("the replies") { post.subReplyList.size == 2 }
        // The reply sheet's first row is the reply to that comment.
        assertEquals("He is Rex.", text(row(replies, 1), R.id.tv_content))
        click(row(replies, 1), R.id.rl_group)
        send("Good boy")
        waitFor("the reply to Tom's reply") { has("replies", "rootId" to 1, "toUserId" to 2, "replyContent" to "Good boy") }
    }

    @Test
    fun aPictureThatCannotBeFetchedIsReportedAsNotDownloaded() {
        row(openRex().findViewById(R.id.recyclerView), 1).findViewById<RecyclerView>(R.id.recyclerView_images).getChildAt(0).performClick()
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.iv_download)   // the picture's host is not reachable here
        waitFor("the failed download") { toast() == "下载失败" }
    }

    /** A pull that fails or is refused ends the list's refresh. */
    private fun pullFails(rv: ByRecyclerView) {
        // The count is read before the pull, so a refresh that already ended can still be told
        // apart from a pull that sent nothing.
        val sent = requests.get()
        pull(rv)
        assertTrue(rv.isRefreshing || requests.get() > sent)   // a quick answer can end the refresh before the pull returns
        waitFor("the refresh to end") { !rv.isRefreshing }
    }

    /** A post the stand-in gains, newest of all. */
    private fun newPost(id: Int, userId: Int, images: String) = server.posts.array("posts").add(Gson().toJsonTree(mapOf("postId" to id,
        "postUserId" to userId, "postTitle" to "Post $id", "postContent" to "Text $id", "postImages" to images, "postTime" to "2026-12-05 09:00:00", "labels" to listOf<Int>())))

    @Test
    fun theFeedShowsNoEarlierPictureForAPostWithoutOneAndEndsAFailedPull() {
        val feed = feed()
        val rv = list(feed)!!
        assertTrue(row(rv, 1).findViewById<ImageView>(R.id.iv_image).drawable != null)   // Roses, loading
        // A newer post without images takes position 1, where a picture was shown before.
        newPost(5, 2, "[]")
        pull(rv)
        waitFor("the new post") { !rv.isRefreshing && feed.flowerList[0].postId == 5 }
        assertEquals("Post 5", text(row(rv, 1), R.id.tv_title))
        // A null drawable shows that the earlier picture was cleared and not left behind.
        assertEquals(null, row(rv, 1).findViewById<ImageView>(R.id.iv_image).drawable)
        networkDown()
        pullFails(rv)
    }

    @Test
    fun myPostsPageOnAndShowNoEarlierCover() {
        login()
        // Two newer posts by the logged-in user push the list past one page.
        newPost(5, 1, "[\"post/tulip.png\"]")
        newPost(6, 1, "[\"post/lily.png\"]")
        val screen = Robolectric.buildActivity(FlowerListActivity::class.java).setup()
        val posts = screen.get().fragments[0] as FlowerListFragment
        waitFor("my first page") { posts.flowerList.size == 3 }
        val rv = list(posts)!!
        more(rv)
        waitFor("my second page") { posts.flowerList.size == 4 }
        // Newest first, three per page: 6, 5 and 4, then 2 on the second page.
        assertEquals(listOf(6, 5, 4, 2), posts.flowerList.map { it.postId })
        assertTrue(row(rv, 1).findViewById<ImageView>(R.id.iv_cover).drawable != null)
        newPost(7, 1, "[]")
        screen.pause().resume()   // back from another screen, the page reloads
        waitFor("the new post") { posts.flowerList[0].postId == 7 }
        // The new post without pictures now holds position 1, and its cover is empty.
        assertEquals(null, row(rv, 1).findViewById<ImageView>(R.id.iv_cover).drawable)
    }

    @Test
    fun aFavouriteWithoutPicturesShowsNoEarlierCover() {
        login()
        val screen = Robolectric.buildActivity(FlowerListActivity::class.java).setup()
        val mine = screen.get()
        mine.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        waitFor("the favourites") { list(mine.fragments[1])?.adapter?.itemCount == 3 }
        val rv = list(mine.fragments[1])!!
        assertTrue(row(rv, 1).findViewById<ImageView>(R.id.iv_cover).drawable != null)   // Rex, loading
        newPost(5, 2, "[]")
        // A favourite newer than the others, for a post without pictures.
        server.posts.array("postLikes").add(Gson().toJsonTree(mapOf("userId" to 1, "postId" to 5, "likeTime" to "2026-12-05 10:00:00")))
        screen.pause().resume()   // back from another screen, the page reloads
        // Four items are the refresh row, the two favourites and the load-more row.
        waitFor("the new favourite") { rv.adapter!!.itemCount == 4 }
        assertEquals(null, row(rv, 1).findViewById<ImageView>(R.id.iv_cover).drawable)
    }

    @Test
    fun myPostsAndFavouritesEndARefusedOrFailedPull() {
        login()
        val mine = Robolectric.buildActivity(FlowerListActivity::class.java).setup().get()
        // Passing false switches the page without animation.
        mine.findViewById<ViewPager>(R.id.viewpager).setCurrentItem(1, false)
        waitFor("both lists") { list(mine.fragments[0])?.adapter?.itemCount == 4 && list(mine.fragments[1])?.adapter?.itemCount == 3 }
        server.accounts.byToken("tk-seed-lily-0000000000")!!.addProperty("token", "tk-lily-elsewhere")   // logged in on another phone
        // Starts the request count that pullFails compares against.
        countRequests()
        pullFails(list(mine.fragments[1])!!)
        mine.findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0, false)
        pullFails(list(mine.fragments[0])!!)
        networkDown()
        pullFails(list(mine.fragments[0])!!)
    }

    @Test
    fun whomIFollowPagesOnAndBothListsEndARefusedOrFailedPull() {
        login()
        val users = server.posts.array("users")
        for (id in 2..5) {   // four followed users fill more than the first page
            // Id 2 already exists, so only 3 to 5 are added; all four are followed by the
            // logged-in user.
            if (id > 2) users.add(users[1].asJsonObject.deepCopy().apply { addProperty("id", id); addProperty("nickName", "Pal $id") })
            server.posts.array("follows").add(Gson().toJsonTree(mapOf("userId" to 1, "likeUserId" to id)))
        }
        val likes = Robolectric.buildActivity(LikeActivity::class.java).setup().get()
        val following = likes.fragments[0] as LikeListFragment
        // A page holds three users, so the fourth arrives only with the next page.
        waitFor("whom I follow") { following.userList.size == 3 }
        more(list(following)!!)
        waitFor("the second page") { following.userList.size == 4 }
        server.accounts.byToken("tk-seed-lily-0000000000")!!.addProperty("token", "tk-lily-elsewhere")   // logged in on another phone
        countRequests()
        pullFails(list(following)!!)
        networkDown()
        likes.findViewById<ViewPager>(R.id.viewpager).setCurrentItem(1, false)
        // The follower list fails offline as well and must stop its spinner.
        pullFails(list(likes.fragments[1])!!)
    }
}
