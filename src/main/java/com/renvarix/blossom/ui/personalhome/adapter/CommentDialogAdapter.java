/*
 * Binds second-level comment beans into the item_comment_new row: avatar, name, like state and
 * HTML-rendered content. Plain comments show their text as is, while replies are prefixed with the
 * target user's name by makeReplyCommentSpan. Clicks on the row, the reply area and the like area
 * all go to one OnItemListener with the clicked view and the item's position, so the listener
 * tells them apart by view.
 */
package com.renvarix.blossom.ui.personalhome.adapter;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvarix.blossom.R;
import com.renvarix.blossom.ui.home.bean.SecondLevelBean;
import com.renvarix.blossom.utils.HtmlUtils;
import com.renvarix.blossom.widget.TextClickSpans;
import com.renvarix.blossom.widget.TextMovementMethods;
import com.renvarix.blossom.widget.VerticalCommentLayout;

public class CommentDialogAdapter extends BaseQuickAdapter<SecondLevelBean, BaseViewHolder> {

    private VerticalCommentLayout.CommentItemClickListener mItemClickListener;

    /**
     * Set through setOnItemListener; while it is null, clicks in the row do nothing.
     */
    private OnItemListener mOnItemListener;

    public interface OnItemListener {
        void onItemListener(View view, int position);
    }

    public CommentDialogAdapter(VerticalCommentLayout.CommentItemClickListener listener) {
        super(R.layout.item_comment_new);
        mItemClickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, SecondLevelBean item) {
        ImageView ivHeader = helper.getView(R.id.iv_header);
        ImageView ivLike = helper.getView(R.id.iv_like);
        TextView tvLikeCount = helper.getView(R.id.tv_like_count);
        TextView tvUserName = helper.getView(R.id.tv_user_name);
        TextView tvContent = helper.getView(R.id.tv_content);
        LinearLayout llReply = helper.getView(R.id.ll_reply);

        // The position is looked up from the item when the click happens, not captured at bind
        // time.
        helper.getView(R.id.rl_group).setOnClickListener(v -> {
            if (null != mOnItemListener) {
                mOnItemListener.onItemListener(v, getItemPosition(item));
            }
        });

        llReply.setOnClickListener(v -> {
            if (null != mOnItemListener) {
                mOnItemListener.onItemListener(v, getItemPosition(item));
            }
        });
        helper.getView(R.id.ll_like).setOnClickListener(v -> {
            if (null != mOnItemListener) {
                mOnItemListener.onItemListener(v, getItemPosition(item));
            }
        });

        // The icon uses the liked image for any isLike other than 0, while the count colour below
        // switches to titleColor only when isLike is exactly 1.
        ivLike.setImageResource(item.getIsLike() == 0 ? R.mipmap.icon_like_un : R.mipmap.icon_like_se);
        tvLikeCount.setText(item.getLikeCount() + "");

        if (item.getIsLike() == 1) {
            tvLikeCount.setTextColor(tvLikeCount.getContext().getResources().getColor(R.color.titleColor));
        } else {
            tvLikeCount.setTextColor(tvLikeCount.getContext().getResources().getColor(R.color.color_like_un));
        }
        //富文本显示
        tvContent.setText(Html.fromHtml(HtmlUtils.replace(item.getContent())));
        tvUserName.setText(Html.fromHtml(HtmlUtils.replace(item.getUserName())));
        // Avatar paths starting with https load as given; anything else is treated as a path under
        // the service base URL. Both are cropped to a circle.
        if (item.getHeadImg().startsWith("https://")) {
            Glide.with(ivHeader.getContext()).load(item.getHeadImg()).apply(RequestOptions.circleCropTransform()).into(ivHeader);
        } else {
            Glide.with(ivHeader.getContext()).load("https://blossom.example/" + item.getHeadImg()).apply(RequestOptions.circleCropTransform()).into(ivHeader);
        }

        SpannableString spannable;
        TextMovementMethods mTextMovementMethod = new TextMovementMethods();
        // 普通回复的点击事件处理
        if (0 == item.getIsReply()) {
            // isReply 0 marks a plain comment, shown with no movement method so its text does not
            // respond to link taps.
            tvContent.setText(Html.fromHtml(HtmlUtils.replace(item.getContent())));
            tvContent.setMovementMethod(null);

        } else {    // 评论的回复处理
            // Replies are rebuilt as "回复 name : content"; its plain string goes through
            // HtmlUtils.replace and Html.fromHtml, and TextMovementMethods handles touches on the
            // result.
            spannable = makeReplyCommentSpan(item.getReplyUserName(), item.getReplyUserId(), item.getContent());
            //设置点击事件
            Spanned spannedString = Html.fromHtml(HtmlUtils.replace(spannable.toString()));
            tvContent.setText(spannedString);
            tvContent.setMovementMethod(mTextMovementMethod);
        }

        tvUserName.setText(Html.fromHtml(HtmlUtils.replace(item.getUserName())));
    }

    /**
     * Formats the reply prefix and, for a non-empty name, attaches a TextClickSpans over it; a
     * null name is formatted as the text "null" by String.format and gets no span.
     */
    public SpannableString makeReplyCommentSpan(final String replyName, final String replyUserid, final String replyContent) {

        String formatStr = "回复 %s : %s";
        SpannableString mSS;

        String allContent = String.format(formatStr, replyName, replyContent);

        mSS = new SpannableString(allContent);

        if (!TextUtils.isEmpty(replyName)) {
            //回复人名称设置可点击样式
            int start = 2;
            // The span starts at index 2, the space after "回复", and ends one past the name; for
            // "Ann" it covers indices 2 to 5, that is " Ann".
            int end = start + replyName.length() + 1;
            TextClickSpans tcs = new TextClickSpans() {
                @Override
                public void onClick(View view) {
                }
            };
            mSS.setSpan(tcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mSS;
    }

    /**
     * Replacing the listener affects rows already bound too, since the click lambdas read the
     * field when clicked.
     */
    public void setOnItemListener(OnItemListener l) {
        mOnItemListener = l;
    }
}
