/*
 * Shows a dialog listing users, with pull-to-refresh, load-more paging and a per-row follow action
 * that posts to the server and updates the tapped row. builder() must run first, because it
 * creates the dialog and finds the list view that setCancelable and show use. show binds the
 * caller's list to a new adapter and wires the listeners. getUnLikeBackUser and likeUser then
 * fetch or post and change that same list on the UI thread. Each network callback casts the
 * context to HomeActivity, so the dialog has to be built from that activity.
 */
package com.renvarix.blossom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renvarix.blossom.R;
import com.renvarix.blossom.bean.User;
import com.renvarix.blossom.ui.home.activity.HomeActivity;
import com.renvarix.blossom.ui.home.adapter.UnLikeUserAdapter;
import com.renvarix.blossom.ui.home.bean.UnLikeUserBean;
import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean;
import com.renvarix.blossom.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.jingbin.library.ByRecyclerView;

import org.json.JSONObject;

import rxhttp.RxHttp;

public class AlertDialog5 {

    private Context context;
    private Dialog dialog;
    private Display display;

    private LinearLayout lLayout_bg;
    private ByRecyclerView recyclerView;

    private UnLikeUserAdapter unLikeUserAdapter;
    /**
     * The next page to request: show sets it to 2, refresh resets it to 1, and each response with
     * code 1 adds one.
     */
    private int page = 1;

    private ArrayList<UnLikeUserBean.DataBean> userList = new ArrayList();

    public AlertDialog5(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display is kept only so builder can size the dialog's background to a share of the
        // screen width.
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Creates the dialog, so it must run before setCancelable or show; both use the dialog field,
     * which stays null until this runs. On a 1080 px wide display the background gets (int)(1080 *
     * 0.85) = 918 px of width.
     */
    @SuppressLint("InflateParams")
    public AlertDialog5 builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog5, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        // The close icon only dismisses the dialog; the list and page are kept for the next show.
        view.findViewById(R.id.tv_close_icon).setOnClickListener((paramAnonymousView) ->
                dismiss());
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public AlertDialog5 setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void show(ArrayList<UnLikeUserBean.DataBean> dataBeans) {
        // userList becomes the caller's list itself, also held by the adapter, so refresh and
        // load more change that list in place.
        userList = dataBeans;
        // The caller shows page 1, so load more goes on from page 2.
        page = 2;
        // Records when the dialog was shown, in milliseconds, under the key "dialogShowTime".
        SharedPreferencesUtil.putLong(context, "dialogShowTime", System.currentTimeMillis());
        // Each call builds a new adapter and replaces the listeners, so calling show again rebinds
        // the dialog to the new list.
        unLikeUserAdapter = new UnLikeUserAdapter(dataBeans);
        recyclerView.setAdapter(unLikeUserAdapter);

        // Refresh requests page 1; on success the page becomes 2, so the next load more asks for
        // page 2.
        recyclerView.setOnRefreshListener(() -> {
            page = 1;
            getUnLikeBackUser(false);
        });

        // Load more keeps the current page, so it fetches the page after the last one that loaded.
        recyclerView.setOnLoadMoreListener(() -> {
            getUnLikeBackUser(true);
        });

        // Rows with hgFlag 1 ignore taps. position indexes the same list as userList.
        unLikeUserAdapter.setOnLikeListener((like, follow, position) -> {
            if (dataBeans.get(position).getHgFlag() != 1) {
                likeUser(dataBeans.get(position).getUserId(), position, like, follow);
            }
        });

        // The guard keeps a second call from showing a dialog that is already open; the new data
        // still gets bound.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        // Returns false before builder has run, since the dialog is then null.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Posts the token and current page as JSON. On code 1 it raises the page and either appends
     * the rows (load more) or swaps the list's contents (refresh). Any other code, or an error,
     * only stops the refresh spinner and leaves page unchanged, so the next load more asks for the
     * same page again.
     */
    private void getUnLikeBackUser(boolean isLoadMore) {
        Map map = new HashMap();
        map.put("token", User.getInstance().getToken());
        map.put("page", page);
        RxHttp.postJson("/app/user/getUnLikeBackUser")
                .addAll(new JSONObject(map).toString())
                .asClass(UnLikeUserBean.class)
                .subscribe(unLikeUserBean -> {
                    if (unLikeUserBean.getCode() == 1) {
                        // For example, after show sets page to 2, a successful load more requests
                        // page 2 and leaves page at 3.
                        page++;
                        // The list that the adapter shows changes on the UI thread only.
                        if (isLoadMore) {
                            ((HomeActivity) context).runOnUiThread(() -> {
                                if (null != unLikeUserBean.getData()) {
                                    userList.addAll(unLikeUserBean.getData());
                                }
                                // The adapter gets back the same list object, now grown in place,
                                // and with null data the rows stay as they were.
                                unLikeUserAdapter.setNewData(userList);
                            });
                        } else {
                            ((HomeActivity) context).runOnUiThread(() -> {
                                // Clearing and refilling the same list keeps the adapter and the
                                // like listener, which reads the caller's list, working on one
                                // shared object.
                                userList.clear();
                                if (null != unLikeUserBean.getData()) {
                                    userList.addAll(unLikeUserBean.getData());
                                }
                                unLikeUserAdapter.setNewData(userList);
                                recyclerView.setRefreshing(false);
                            });
                        }
                    } else {
                        ((HomeActivity) context).runOnUiThread(() -> recyclerView.setRefreshing(false));
                    }
                }, throwable -> {
                    ((HomeActivity) context).runOnUiThread(() -> {
                        // On an error the spinner stops and nothing else changes.
                        recyclerView.setRefreshing(false);
                    });
                });
    }

    /**
     * 关注用户
     *
     * @param userId 用户ID
     */
    private void likeUser(int userId, int position, TextView like, TextView follow) {
        // Posts the token and the tapped user's ID. On code 1 it sets the row's hgFlag to 1, so
        // the listener in show ignores later taps on it, and sets both labels to the mutual-follow
        // text. Any other code, or an error, leaves the row and labels unchanged.
        Map map = new HashMap();
        map.put("token", User.getInstance().getToken());
        map.put("likeUserId", userId);
        RxHttp.postJson("/app/user/likeUser")
                .addAll(new JSONObject(map).toString())
                .asClass(LikeUserBean.class)
                .subscribe(likeUserBean -> {
                    if (likeUserBean.getCode() == 1) {
                        ((HomeActivity) context).runOnUiThread(() -> {
                            userList.get(position).setHgFlag(1);
                            like.setText("互相关注");
                            follow.setText("已互相关注");
                            like.setBackgroundResource(R.drawable.button_unlike1);
                        });
                    }
                }, throwable -> {
                });
    }

    /**
     * 取关用户
     *
     * @param userId 用户ID
     */
    private void unLikeUser(int userId, int position, TextView like, TextView follow) {
        // Reverses likeUser: on code 1 it sets hgFlag back to 0, so taps on the row act again, and
        // puts back the follow-back labels and background.
        Map map = new HashMap();
        map.put("token", User.getInstance().getToken());
        map.put("likeUserId", userId);
        RxHttp.postJson("/app/user/unLikeUser")
                .addAll(new JSONObject(map).toString())
                .asClass(LikeUserBean.class)
                .subscribe(likeUserBean -> {
                    if (likeUserBean.getCode() == 1) {
                        ((HomeActivity) context).runOnUiThread(() -> {
                            userList.get(position).setHgFlag(0);
                            like.setText("回关");
                            follow.setText("该用户关注了你");
                            like.setBackgroundResource(R.drawable.button_unlike);
                        });
                    }
                }, throwable -> {
                });
    }
}
