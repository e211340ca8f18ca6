/*
 * Renders goods as list rows with a checkbox, a name, the sale price, a struck-through market
 * price, the margin between sale and purchase price, and a product image. getView inflates or
 * reuses a row and gets its ViewHolder through getHolder, which creates and tags one on first use.
 * It then parses the three price strings to doubles and formats them with two decimals. The
 * checkbox follows each item's isSelect flag on every bind, so its state comes from the data
 * rather than the recycled view.
 */
package com.misavik.shopkeeper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.vo.GoodsInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 商品展示的ListViewAdapter ViewHolder的用法
 */
public class GoodsListViewAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A final reference to the caller's list; the adapter never modifies it, and changes appear
     * after the caller notifies the adapter.
     */
    private final List<GoodsInfo.DataEntity> list;

    public GoodsListViewAdapter(Context context, List<GoodsInfo.DataEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //1.判断缓存区是否为空
        if (view == null) {
            // View.inflate with a null root, so the row's own root layout attributes from the XML
            // are not applied.
            view = View.inflate(context, R.layout.listview_item_goods_display, null);
        }
        //2.获取对象中的孩子
        ViewHolder holder = ViewHolder.getHolder(view);
        //3.查找数据并且使用
        GoodsInfo.DataEntity info = list.get(i);
        // A null entry skips all binding, leaving a recycled row's views as they were.
        if (info != null) {
            // The pattern 0.00 always prints two decimals: 59.9 becomes 59.90 and 100 becomes
            // 100.00.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String marketPrice = info.getMarket_price();
            // Double.parseDouble throws NumberFormatException on a non-numeric string and
            // NullPointerException on null, and either one escapes getView; the same holds for
            // price and in_price below.
            double marketPriceValue = Double.parseDouble(marketPrice);
            String goods_name = info.getGoods_name();
            String price = info.getPrice();
            String inPrice = info.getIn_price();
            System.out.println("price" + price + "*****inprice" + inPrice);
            double priceValue = Double.parseDouble(price);
            double inPriceValue = Double.parseDouble(inPrice);
            // For price "12.5" and in_price "8", get is 4.5 and shows "￥4.50"; price 8 with
            // in_price 10 shows the loss as "￥-2.00".
            double get = priceValue - inPriceValue;
            boolean isSelect = info.getIsSelect();
            String imgUri = info.getDefault_image();
            holder.tv_good_name.setText(goods_name);
            holder.tv_price.setText("￥" + decimalFormat.format(priceValue));
            // Set on every bind, so a recycled checkbox never keeps the previous item's state.
            holder.cb.setChecked(isSelect);
            SpannableString sp = new SpannableString(decimalFormat.format(marketPriceValue));
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            // Both spans cover the whole formatted string, from 0 to its length.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps them from spreading onto text inserted at either end.
            sp.setSpan(new ForegroundColorSpan(Color.RED), 0, decimalFormat.format(marketPriceValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(strikethroughSpan, 0, decimalFormat.format(marketPriceValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_market_price.setText(sp);
            // tv_line gets the same two-decimal market price as plain text, without the red color
            // or the strike.
            holder.tv_line.setText(decimalFormat.format(marketPriceValue));
            holder.tv_get.setText("￥" + decimalFormat.format(get));
            // Each bind starts a new load into iv_good_pic from the fixed uploads base followed by
            // default_image.
            BitmapHelper.getBitmapUtils().display(holder.iv_good_pic, "https://api.storefront.example/Uploads" + imgUri);
        }
        return view;
    }

    static class ViewHolder {
        public ImageView iv_good_pic;
        public TextView tv_good_name;
        public TextView tv_price;
        public TextView tv_get;
        public CheckBox cb;
        public TextView tv_market_price;
        public TextView tv_line;

        public ViewHolder(View convertView) {
            this.iv_good_pic = (ImageView) convertView.findViewById(R.id.iv_good_pic);
            this.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
            this.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            this.tv_get = (TextView) convertView.findViewById(R.id.tv_get);
            this.cb = (CheckBox) convertView.findViewById(R.id.cb);
            this.tv_market_price = (TextView) convertView.findViewById(R.id.tv_market_price);
            this.tv_line = (TextView) convertView.findViewById(R.id.tv_line);

        }

        //反过来：存标记 - 组装孩子 - 缓存对象
        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }
}
