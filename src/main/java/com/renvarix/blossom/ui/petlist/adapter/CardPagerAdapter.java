/*
 * Pages pet cards in a ViewPager, inflating item_petlist for each CardItem and filling its photo
 * and text fields. mViews runs parallel to mData: addCardItem reserves a null slot,
 * instantiateItem stores the page's CardView, and destroyItem clears it again, so getCardViewAt
 * returns null for pages not currently built. The first inflated card's elevation becomes the
 * base, and every card's maximum elevation is set to eight times it.
 */
package com.renvarix.blossom.ui.petlist.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.renvarix.blossom.R;
import com.renvarix.blossom.ui.petlist.bean.CardItem;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    private List<CardItem> mData;
    private List<CardView> mViews;
    private float mBaseElevation;
    private CallBack callBack;

    public CardPagerAdapter() {
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
    }


    /**
     * Call before the pager reads the count; the null keeps both lists the same length so the
     * position-based set calls work.
     */
    public void addCardItem(CardItem item) {
        mViews.add(null);
        mData.add(item);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object o) {
        // instantiateItem returns the inflated root view itself as the page key.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_petlist, container, false);
        container.addView(view);

        view.findViewById(R.id.iv_more).setOnClickListener(v -> {
            if (callBack != null) {
                // position is the value captured when this page was built.
                callBack.OnClick(position, v);
            }
        });

        CardView cardView = view.findViewById(R.id.cardView);
        CardItem item = mData.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.getName());
        ImageView iv_photo = view.findViewById(R.id.iv_photo);
        Glide.with(iv_photo.getContext()).load("https://blossom.example/" + item.getPhoto()).into(iv_photo);
        ((TextView) view.findViewById(R.id.tv_sex)).setText("性别：" + item.getSex());
        ((TextView) view.findViewById(R.id.tv_type)).setText("品种：" + item.getPzName());

        TextView tv_csrq = view.findViewById(R.id.tv_csrq);
        if (!TextUtils.isEmpty(item.getCsrq())) {
            // Only the part before the first space is shown, e.g. "day time" shows "day".
            tv_csrq.setText("出生日期：" + item.getCsrq().split(" ")[0]);
        }

        TextView tv_color = view.findViewById(R.id.tv_color);
        if (!TextUtils.isEmpty(item.getColor())) {
            tv_color.setText("毛色：" + item.getColor());
        }

        TextView tv_height = view.findViewById(R.id.tv_height);
        // Zero or negative heights leave the layout's own text in place, as do empty date and
        // colour values above.
        if (item.getHeight() > 0) {
            tv_height.setText("肩高：" + item.getHeight() + "CM");
        }
        ((TextView) view.findViewById(R.id.tv_jy)).setText("备注：" + item.getYm() + "," + item.getJy());

        // Zero means not yet captured, so the first built card sets the base; e.g. an elevation of
        // 2 gives a maximum of 16.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        mViews.set(position, null);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void OnClick(int id, View view);
    }

}
