/*
 * Binds a list of SocialItemViewParams to the rows of a list widget, one row per entry. Each row
 * shows the entry's icon and name, a checked or normal style, and an optional red point. The row's
 * tag is set to the entry's view tag, so code holding the row can tell which item it is. Recycled
 * rows are reused, and every visual state is reset on each bind, so a row never keeps the look of
 * the item it showed before.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;

import java.util.List;

/**
 * 社交条目列表adapter
 *
 */
public class SocialItemListAdapter extends BaseAdapter {
    public static final String TAG = "SocialItemListAdapter";

    private Context mContext;
    private List<SocialItemViewParams> mItemViewParamsList;

    public SocialItemListAdapter(Context context, List<SocialItemViewParams> list) {
        this.mContext = context;
        // The list is kept by reference, not copied, so changes to it show once the adapter is
        // told its data changed.
        this.mItemViewParamsList = list;
    }

    @Override
    public int getCount() {
        return mItemViewParamsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemViewParamsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so IDs are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialItemViewParams itemViewParams = mItemViewParamsList.get(position);
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; otherwise the given view is
            // rebound in place.
            convertView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_item_view"), null);
        }
        // The child views are looked up again on every bind, since nothing caches them on the row.
        FrameLayout flItem = (FrameLayout) convertView.findViewById(ResourceUtils.getResourceId(mContext, "fl_item"));
        ImageView ivIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon"));
        TextView tvItemText = (TextView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "tv_item_text"));
        ImageView ivItemSelector = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_item_selector"));
        ImageView ivRedPoint = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));
        ivIcon.setImageResource(ResourceUtils.getDrawableId(mContext, itemViewParams.getItemIconRes()));
        tvItemText.setText(ResourceUtils.getStringId(mContext, itemViewParams.getItemNameRes()));
        // Both branches set the background, the text color and the selector visibility, because a
        // recycled row may still show the other state from its last item.
        if (itemViewParams.getItemCheckState()) {
            int colorId = ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_fl_fb_content_area_bg");
            flItem.setBackgroundColor(mContext.getResources().getColor(colorId));
            int colorId1 = ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_item_text_checked");
            tvItemText.setTextColor(mContext.getResources().getColor(colorId1));
            //显示选中标识
            ivItemSelector.setVisibility(View.VISIBLE);
        } else {
            int colorId = ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_white");
            flItem.setBackgroundColor(mContext.getResources().getColor(colorId));
            int colorId1 = ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_item_text_normal");
            tvItemText.setTextColor(mContext.getResources().getColor(colorId1));
            //隐藏选中标识
            ivItemSelector.setVisibility(View.INVISIBLE);
        }
        // Set in both cases for the same reason, so a reused row never keeps a red point that
        // belongs to another item.
        if (itemViewParams.isShowRedpoint()) {
            ivRedPoint.setVisibility(View.VISIBLE);
        }else{
            ivRedPoint.setVisibility(View.INVISIBLE);
        }
        //设置子条目对应viewtag标识
        convertView.setTag(itemViewParams.getViewTag());
        // The row's tag now holds its item's view tag, replacing whatever tag the recycled view
        // had.
        return convertView;
    }
}
