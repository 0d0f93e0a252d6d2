/*
 * Binds a list of location results to RecyclerView cards, where each card shows a photo, name,
 * sex, pzName, distance and age from the item's first CwInfoPos entry. Tapping a card opens
 * PersonalHomeActivity for the item's user. The constructor builds one RequestOptions that every
 * bind reuses. onCreateViewHolder inflates item_card, and CardHolder looks up its child views
 * once. onBindViewHolder then fills those views from the item at the given position.
 */
package com.renvarix.blossom.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.azhon.appupdate.utils.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvarix.blossom.R;
import com.renvarix.blossom.ui.home.bean.SelectLocationBean;
import com.renvarix.blossom.ui.personalhome.activity.PersonalHomeActivity;
import com.renvarix.blossom.utils.BirthdayToAgeUtil;
import com.renvarix.blossom.utils.HtmlUtils;
import com.renvarix.blossom.utils.RoundedCornersTransform;

import java.text.DecimalFormat;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    private Context mContext;
    private List<SelectLocationBean.DataBean> mCardBeanList;
    private RequestOptions mRequestOptions;

    public CardAdapter(Context context, List<SelectLocationBean.DataBean> list) {
        mContext = context;
        mCardBeanList = list;
        mRequestOptions = new RequestOptions();
        // The corner radius is 15dp converted to pixels for the device density.
        RoundedCornersTransform transform = new RoundedCornersTransform(mContext, DensityUtil.dip2px(mContext, 15.0F));
        transform.setNeedCorner(true, true, false, false);
        // DiskCacheStrategy.NONE keeps images out of Glide's disk cache, so a reload that misses
        // memory fetches the image again.
        mRequestOptions
                .transform(transform)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new CardHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        // Only the first CwInfoPos entry is shown, and an empty list throws
        // IndexOutOfBoundsException here.
        SelectLocationBean.DataBean.CwInfoPosBean cwInfo = mCardBeanList.get(position).getCwInfoPos().get(0);
        Glide.with(holder.itemView)
                .load("https://api.example/" + cwInfo.getPhoto())
                .apply(mRequestOptions)
                .into(holder.img);
        // The name goes through HtmlUtils.replace and is then parsed as HTML, so markup in it is
        // rendered rather than shown as text.
        holder.text.setText(Html.fromHtml(HtmlUtils.replace(cwInfo.getName())));
        // Only the exact value "GG" gives the ♂ label, and any other string falls to ♀, while a
        // null sex throws NullPointerException.
        if (cwInfo.getSex().equals("GG")) {
            holder.tv_sex.setText("♂ 公");
        } else {
            holder.tv_sex.setText("♀ 母");
        }
        holder.tv_type.setText(cwInfo.getPzName());
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // A distance of 10 or more is divided by 1000 and formatted to two decimals, so 1534
        // becomes "1.53km", and anything smaller hides the view.
        if (mCardBeanList.get(position).getUserInfo().getDistance() >= 10.0) {
            holder.tv_distance.setVisibility(View.VISIBLE);
            holder.tv_distance.setText(decimalFormat.format(mCardBeanList.get(position).getUserInfo().getDistance() / 1000.0) + "km");
        } else {
            holder.tv_distance.setVisibility(View.GONE);
        }
        // With a null csrq the age text is left untouched, so a recycled holder keeps whatever age
        // it showed before.
        if (cwInfo.getCsrq() != null) {
            holder.tv_age.setText(BirthdayToAgeUtil.birthdayToAge(cwInfo.getCsrq()));
        }
        // The lambda captures the bound position and sends that item's userId as the "postUserId"
        // extra.
        holder.rl_bg.setOnClickListener(view ->
                mContext.startActivity(new Intent(mContext, PersonalHomeActivity.class)
                        .putExtra("postUserId", mCardBeanList.get(position).getUserInfo().getUserId())));
    }

    @Override
    public int getItemCount() {
        return mCardBeanList.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView text;
        TextView tv_sex;
        TextView tv_type;
        TextView tv_distance;
        TextView tv_age;
        RelativeLayout rl_bg;

        public CardHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.card_img);
            text = itemView.findViewById(R.id.card_txt);
            tv_sex = itemView.findViewById(R.id.tv_sex);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_age = itemView.findViewById(R.id.tv_age);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }
}
