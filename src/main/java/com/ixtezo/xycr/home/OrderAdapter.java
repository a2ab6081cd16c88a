package com.ixtezo.xycr.home;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtezo.xycr.R;
import com.ixtezo.xycr.net.bean.Order;

import java.util.List;

/**
 * 用户订单Adapter
 */
public class OrderAdapter extends BaseAdapter {

    /**
     * Rows use the user-side wording until setRole is called. Role 1 switches the unpaid-status
     * text to the collecting wording.
     */
    private LayoutInflater mInflater;
    private List<Order> orderList;
    private Context mContext;
    private int role;//身份

    public OrderAdapter(Context context, List<Order> orderList) {
        mInflater = LayoutInflater.from(context);
        this.orderList = orderList;
        this.mContext = context;
        this.role = 2;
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
        // Ids are positions, not order ids, so they change whenever the list is refilled or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = getItem(position);
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order, parent, false);
            holder = new Holder();
            holder.tv_status = (TextView) convertView.findViewById(R.id.order_item_status);
            holder.tv_type = (TextView) convertView.findViewById(R.id.order_item_type);
            holder.tv_money = (TextView) convertView.findViewById(R.id.order_item_money);
            holder.tv_content = (TextView) convertView.findViewById(R.id.order_item_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.order_item_time);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();
        // mutate() gives this row its own copy of the shared background drawable. Without it,
        // setColor would recolor every status badge built from that resource. The cast requires
        // the background to be a GradientDrawable.
        GradientDrawable gd = (GradientDrawable) holder.tv_status.getBackground().mutate();

        // Statuses outside 0 to 5 set neither text nor color, so a recycled row keeps the previous
        // order's badge.
        switch (order.orderStatus) {
            case 0://取消
                holder.tv_status.setText("已取消");
                gd.setColor(mContext.getResources().getColor(R.color.primary_stress));
                break;
            case 1://进行中、待完成
                holder.tv_status.setText("正在进行");
                gd.setColor(mContext.getResources().getColor(R.color.primary));
                break;
            case 2://超人完成、待付款
            case 3:
                if (role == 1)
                    holder.tv_status.setText("待收款");
                else
                    holder.tv_status.setText("待付款");
                gd.setColor(mContext.getResources().getColor(R.color.primary_default));
                break;
            case 4://已完成
            case 5:
                holder.tv_status.setText("已完成");
                gd.setColor(mContext.getResources().getColor(R.color.user_icon_7));
                break;
        }

        // An unknown typeId likewise leaves the recycled row's type text in place.
        switch (order.typeId) {
            case 1:
                holder.tv_type.setText("快递");
                break;
            case 2:
                holder.tv_type.setText("顺风车");
                break;
            case 3:
                holder.tv_type.setText("悬赏令");
                break;
        }
        holder.tv_money.setText("￥" + String.valueOf(order.orderMoney));
        String label = "无";
        if (order.detailDesc != null) {
            // A description of three "------"-separated parts shows the third, e.g.
            // "a------b------c" shows "c". A single part shows the whole text. Any other count,
            // including a trailing empty part that split drops, keeps "无".
            String[] strs = order.detailDesc.split("------");
            switch (strs.length) {
                case 1:
                    label = order.detailDesc;
                    break;
                case 3:
                    label = strs[2];
                    break;
            }
            // The literal text "null" is treated like a missing description.
            if (label.equals("null")) label = "无";
        }
        holder.tv_content.setText("订单需求：" + label);
        holder.tv_time.setText(order.orderDate);
        return convertView;
    }

    static class Holder {
        TextView tv_status;
        TextView tv_type;
        TextView tv_money;
        TextView tv_content;
        TextView tv_time;
    }
}
