package com.ixtezo.xycr.home;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.mode.ImageShowListener;
import com.ixtezo.xycr.net.bean.Order;
import com.ixtezo.xycr.util.ImageLoaderConfig;

import java.util.List;

/**
 * 订单列表Adapter
 */
public class OrderListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Order> orderList;
    private int role;// 身份
    private SparseIntArray map;

    public OrderListAdapter(Context context, List<Order> orderList) {
        mInflater = LayoutInflater.from(context);
        this.orderList = orderList;
        this.role = 2;//默认以用户身份显示
        // Unread counts are keyed by order id and read on every getView. notifyDataSetChanged is
        // therefore enough to refresh the badges after this array changes.
        map = MainApp.getContext().notice;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Order getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not order ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = getItem(position);
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order_list, parent,
                    false);
            holder = new Holder();
            holder.iv_portrait = (ImageView) convertView
                    .findViewById(R.id.order_item_portrait);
            holder.tv_notice = (TextView) convertView
                    .findViewById(R.id.order_item_notice);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.order_item_name);
            holder.tv_detail = (TextView) convertView
                    .findViewById(R.id.order_item_detail);
            holder.iv_type = (ImageView) convertView
                    .findViewById(R.id.order_item_type);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        // Role 1 shows the other party, lazierPic and lazyName. Any other role shows superPic and
        // superName.
        if (role == 1) {
            ImageLoader.getInstance().displayImage(
                    order.lazierPic,
                    holder.iv_portrait,
                    ImageLoaderConfig.init(1)
                            .getDisplayImageOptions(), new ImageShowListener());
            holder.tv_name.setText(order.lazyName);
        } else {
            ImageLoader.getInstance()
                    .displayImage(
                            order.superPic,
                            holder.iv_portrait,
                            ImageLoaderConfig.init(1)
                                    .getDisplayImageOptions(),
                            new ImageShowListener());
            holder.tv_name.setText(order.superName);
        }

        // Orders missing from the array count as 0 and hide the badge.
        int newMsgNum = map.get(order.id, 0);
        if (newMsgNum > 0) {
            holder.tv_notice.setVisibility(View.VISIBLE);
            holder.tv_notice.setText(String.valueOf(newMsgNum));
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows do not shift between
            // read and unread orders.
            holder.tv_notice.setVisibility(View.INVISIBLE);
        }

        // An unknown typeId leaves the recycled row's previous icon.
        switch (order.typeId) {
            case 1:
                holder.iv_type.setImageResource(R.drawable.ic_express);
                break;
            case 2:
                holder.iv_type.setImageResource(R.drawable.ic_hitchhike);
                break;
            case 3:
                holder.iv_type.setImageResource(R.drawable.ic_reward);
                break;
        }
        String label = "无";
        if (order.detailDesc != null) {
            // Same rule as OrderAdapter: three "------" parts show the third, and one part shows
            // the whole text. Any other count, or the text "null", shows "无".
            String[] strs = order.detailDesc.split("------");
            switch (strs.length) {
                case 1:
                    label = order.detailDesc;
                    break;
                case 3:
                    label = strs[2];
                    break;
            }
            if (label.equals("null"))
                label = "无";
        }
        holder.tv_detail.setText("订单需求：" + label);
        return convertView;
    }

    static class Holder {
        ImageView iv_portrait;
        TextView tv_notice;
        TextView tv_name;
        TextView tv_detail;
        ImageView iv_type;
    }
}
