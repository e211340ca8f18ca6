/*
 * Feeds a list widget with one row per store entry, holding the caller's stores list by reference
 * rather than copying it. Rows are inflated from item_shopkeeper2 and recycled through a
 * ViewHolder cached in each row's tag. getView takes the entry at the requested position, starts
 * an asynchronous head-image load through the BitmapHelper utilities, and fills the name,
 * creation-time and phone text views.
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

public class UnitShopkeeperAdapter extends BaseAdapter {
    private Context context;
    /**
     * getCount and getView read this list directly, so it must be non-null and must not shrink
     * between getCount and a getView call for a higher position.
     */
    public List<ShopKeeperBean.DataEntity.StoreEntity> stores;

    public UnitShopkeeperAdapter(Context context, List<ShopKeeperBean.DataEntity.StoreEntity> store) {
        this.context = context;
        this.stores = store;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder stored in the tag; otherwise the cached holder is reused and findViewById runs
        // only once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_shopkeeper2, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopKeeperBean.DataEntity.StoreEntity storeEntity = stores.get(position);
        // Only a non-null head_img with non-whitespace content starts a network load; the stored
        // path is appended directly to the server's upload base path.
        if (storeEntity.getHead_img() != null && storeEntity.getHead_img().trim().length() != 0) {
            BitmapHelper.getBitmapUtils().display(holder.iv_member_head, "https://api.shopapp.example/Uploads" + storeEntity.getHead_img(), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    // The bitmap decoded for iv_member_head is also put on the circular head icon,
                    // which is the same view the blank-path branch resets.
                    holder.iv_member_headIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
        } else {
            // Recycled rows can still show an earlier store's image, so a blank path explicitly
            // resets the icon to the default drawable.
            holder.iv_member_headIcon.setImageResource(R.drawable.default_member);
        }
        holder.tv_member_name.setText(storeEntity.getNickname());
        holder.tv_member_time.setText(DateUtil.timeStamp2Date(storeEntity.getCreated(), "yyyy-MM-dd HH:mm"));
        holder.tv_member_tel.setText(storeEntity.getPhoto());
        return convertView;
    }

    class ViewHolder {
        CircleImageView iv_member_headIcon;
        ImageView iv_member_head;
        TextView tv_member_name, tv_member_time, tv_member_tel;

        public ViewHolder(View view) {
            iv_member_headIcon = (CircleImageView) view.findViewById(R.id.iv_member_headIcon);
            iv_member_head = (ImageView) view.findViewById(R.id.iv_member_head);
            tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
            tv_member_time = (TextView) view.findViewById(R.id.tv_member_time);
            tv_member_tel = (TextView) view.findViewById(R.id.tv_member_tel);
        }
    }
}
