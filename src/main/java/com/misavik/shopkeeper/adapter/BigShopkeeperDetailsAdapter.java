/*
 * Binds store entries to member rows in a ListView. Each getView call reuses or inflates a row,
 * then either loads an avatar or sets the default icon. It fills in the nickname, the getPhoto
 * value and the formatted creation time. It installs no click listener and shows no member count.
 * The list is kept by reference, so edits show only after the adapter is notified.
 */
package com.misavik.shopkeeper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.DateUtil;
import com.misavik.shopkeeper.vo.ShopKeeperBean;
import com.misavik.shopkeeper.widget.CircleImageView;

import java.util.List;

/**
 * 我的会员信息列表Adapter
 */
public class BigShopkeeperDetailsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Package-private and not copied; a null list makes getCount and getView throw
     * NullPointerException.
     */
    List<ShopKeeperBean.DataEntity.StoreEntity> stores;

    public BigShopkeeperDetailsAdapter(Context context, List<ShopKeeperBean.DataEntity.StoreEntity> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row reuses the holder stored as its tag, which is set once in this inflate
        // branch.
        if (convertView == null) {
            // Passing null as the parent means the root's layout attributes from
            // item_shopkeeper_details are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shopkeeper_details, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShopKeeperBean.DataEntity.StoreEntity storeEntity = stores.get(position);
        // A null or blank head_img starts no load and shows the default head icon, so a recycled row
        // does not keep the previous member's avatar.
        if (storeEntity.getHead_img() != null && storeEntity.getHead_img().trim().length() != 0) {
            // The request is bound to iv_member_head, and onLoadCompleted forwards the bitmap into
            // circleImgView, the circular view found under the iv_member_headIcon id.
            BitmapHelper.getBitmapUtils().display(holder.iv_member_head,
                    "https://api.storefront.example/Uploads" + storeEntity.getHead_img(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            holder.circleImgView.setImageBitmap(bitmap);
                        }
                        @Override
                        public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        }
                    });
        } else {
            holder.circleImgView.setImageResource(R.drawable.default_member);
        }
        // The text fields are set on every bind, because a recycled row shows the previous
        // member's values until they are overwritten.
        holder.tv_member_Name.setText(storeEntity.getNickname());
        holder.tv_member_Tel.setText(storeEntity.getPhoto());
        // created goes through DateUtil with the pattern yyyy-MM-dd HH:mm, the same pattern the
        // shopkeeper list uses, so both screens format times alike.
        holder.tv_member_Time.setText(DateUtil.timeStamp2Date(storeEntity.getCreated(), "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    /**
     * Holds the children of item_shopkeeper_details; the circular head view found under the
     * iv_member_headIcon id is stored in the field circleImgView.
     */
    class ViewHolder {
        CircleImageView circleImgView;
        ImageView iv_member_head;
        TextView tv_member_Name;
        TextView tv_member_Tel;
        TextView tv_shopkeeperType;
        TextView tv_member_Time;

        public ViewHolder(View convertView) {
            circleImgView = (CircleImageView) convertView.findViewById(R.id.iv_member_headIcon);
            iv_member_head = (ImageView) convertView.findViewById(R.id.iv_member_head);
            tv_member_Name = (TextView) convertView.findViewById(R.id.tv_member_Name);
            tv_member_Tel = (TextView) convertView.findViewById(R.id.tv_member_Tel);
            tv_shopkeeperType = (TextView) convertView.findViewById(R.id.tv_shopkeeperType);
            tv_member_Time = (TextView) convertView.findViewById(R.id.tv_member_Time);
        }
    }
}
