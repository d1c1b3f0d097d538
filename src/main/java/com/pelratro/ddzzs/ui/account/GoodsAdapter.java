/*
 * Backs the goods grid and holds its single selection as a position, where -1 means none. getView
 * reuses recycled rows through a ViewHolder stored in the view tag. It fills in name, price and
 * remark and paints the selected position with a different background. Callers change the
 * selection or the list, then call notifyDataSetChanged to redraw.
 */
package com.pelratro.ddzzs.ui.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.data.datasource.dto.GoodsInfo;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private final Context context;
    private List<GoodsInfo> goodsInfoList;
    /**
     * A position in goodsInfoList, or -1 when nothing is selected; it starts at -1.
     */
    private int selected;

    /**
     * Replaces the list without redrawing, so notifyDataSetChanged is needed afterwards.
     */
    public void setGoodsInfoList(List<GoodsInfo> goodsInfoList) {
        this.goodsInfoList = goodsInfoList;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public GoodsAdapter(Context context, List<GoodsInfo> goodsInfoList) {
        this.context = context;
        this.goodsInfoList = goodsInfoList;
        this.selected = -1;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return goodsInfoList == null ? 0 : goodsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // The context must be an Activity, since its layout inflater is used here.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.goods_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = view.findViewById(R.id.name_tv);
            viewHolder.priceTv = view.findViewById(R.id.price_tv);
            viewHolder.remarkTv = view.findViewById(R.id.remark_tv);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        GoodsInfo goods = goodsInfoList.get(position);
        viewHolder.nameTv.setText(goods.getName());
        viewHolder.priceTv.setText(goods.getPrice());
        viewHolder.remarkTv.setText(goods.getRemark());
        viewHolder.code = goods.getCode();

        // Both branches set the background because a recycled row may still carry the previous
        // highlight.
        if (position == this.selected) {
            view.setBackgroundResource(R.drawable.goods_background_selected);
        } else {
            view.setBackgroundResource(R.drawable.goods_background_normal);
        }

        return view;
    }

    public GoodsInfo getSelectedGoods() {
        // Returns null for -1, which the fragment uses to disable buying.
        if (selected < 0) return null;
        return goodsInfoList.get(selected);
    }

    public static class ViewHolder {
        TextView nameTv;
        TextView priceTv;
        TextView remarkTv;
        String code;
    }
}
