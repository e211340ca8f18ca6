/*
 * Binds a list of store entries to shopkeeper rows in a ListView, and opens a details screen when
 * a row is tapped. getView reuses or inflates a row, then either starts an asynchronous avatar
 * load or sets the default icon. It fills in the nickname, creation time, the getPhoto value and
 * member count, then installs a click listener that copies those fields into Intent extras. The
 * adapter keeps the caller's list by reference, so callers change it and then notify the adapter
 * before the ListView sees the change.
 */
package com.misavik.shopkeeper.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.misavik.shopkeeper.activity.BigShopkeeperDetailsActivity;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.DateUtil;
import com.misavik.shopkeeper.vo.ShopKeeperBean;
import com.misavik.shopkeeper.widget.CircleImageView;

import java.util.List;

/**
 * 我的大店管理小Adapter
 */
public class BigShopkeeperAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and not copied, so outside code can swap or edit it; getCount and getView read it on
     * every call, and a null list makes them throw NullPointerException.
     */
    public List<ShopKeeperBean.DataEntity.StoreEntity> stores;

    public BigShopkeeperAdapter(Context context, List<ShopKeeperBean.DataEntity.StoreEntity> stores) {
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
        // The position itself serves as the id, so an item's id shifts whenever entries are
        // inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag from the inflate branch, so
        // only a fresh inflation pays for the findViewById lookups.
        if (convertView == null) {
            // With a null parent, the root layout attributes from the XML are not applied; the
            // ListView attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shopkeeper, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShopKeeperBean.DataEntity.StoreEntity storeEntity = stores.get(position);
        // A null or blank head_img starts no load and shows the default head icon, so a recycled row
        // does not keep the previous store's avatar.
        if (storeEntity.getHead_img() != null && storeEntity.getHead_img().trim().length() != 0) {
            // The load request is bound to iv_member_head, while onLoadCompleted puts the decoded
            // bitmap into the circular iv_member_headIcon. The URL is the fixed uploads base
            // followed by head_img as stored.
            BitmapHelper.getBitmapUtils().display(holder.iv_member_head,
                    "https://api.storefront.example/Uploads" + storeEntity.getHead_img(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            holder.iv_member_headIcon.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                        }
                    });

        } else {
            holder.iv_member_headIcon.setImageResource(R.drawable.default_member);
        }
        holder.tv_member_name.setText(storeEntity.getNickname());
        // created is passed to DateUtil with the pattern yyyy-MM-dd HH:mm; the TIME extra below
        // sends the raw created value, not this text.
        holder.tv_member_time.setText(DateUtil.timeStamp2Date(storeEntity.getCreated(), "yyyy-MM-dd HH:mm"));
        // The getPhoto value fills the telephone field, and the same value travels as the PHONE
        // extra on click.
        holder.tv_member_tel.setText(storeEntity.getPhoto());
        // member_count is joined to a fixed suffix, so a count of 3 shows as 3 followed by that
        // label.
        holder.tv_member_num.setText(storeEntity.getMember_count() + "位成员");
        final String store_id=storeEntity.getStore_id();
        // Each bind replaces the listener on the reused row, and the listener captures this
        // position's storeEntity and store_id. A recycled row therefore opens the store it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is started with five extras: NAME, STORE_ID, TIME, PHONE and
                // HEAD_IMG. Any screen that reads them must use these same key strings.
                context.startActivity(new Intent(context, BigShopkeeperDetailsActivity.class).
                        putExtra("NAME", storeEntity.getNickname()).
                        putExtra("STORE_ID",store_id) .
                        putExtra("TIME", storeEntity.getCreated()).
                        putExtra("PHONE", storeEntity.getPhoto()).
                        putExtra("HEAD_IMG", storeEntity.getHead_img())
                );
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so that recycling skips repeated lookups; it holds view
     * references only, so every bound value is set again in getView.
     */
    class ViewHolder {
        CircleImageView iv_member_headIcon;
        ImageView iv_member_head, back_right;
        TextView tv_member_name, tv_member_time, tv_member_tel, tv_member_num;

        public ViewHolder(View convertView) {
            iv_member_headIcon = (CircleImageView) convertView.findViewById(R.id.iv_member_headIcon);
            iv_member_head = (ImageView) convertView.findViewById(R.id.iv_member_head);
            tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
            tv_member_time = (TextView) convertView.findViewById(R.id.tv_member_time);
            tv_member_tel = (TextView) convertView.findViewById(R.id.tv_member_tel);
            tv_member_num = (TextView) convertView.findViewById(R.id.tv_member_num);
            back_right = (ImageView) convertView.findViewById(R.id.back_right);
        }
    }

}
