/*
 * A menu panel whose content is inflated from the layout "a1_floatview_circle_menu". Each
 * addMenuChild call appends one item inflated from "a1_floatview_circle_menu_item", showing a
 * Glide-loaded icon, a name and a red-point badge. Every item is tagged with its name and uses
 * this view as its click listener. A click hides that item's badge if it is visible, then passes
 * the item view to OnMenuItemClickListener, which can tell items apart by their tag.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

public class MenuView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "MenuView";

    /**
     * This tag marks each badge, so setRedPointState can find it with findViewWithTag without
     * relying on an id.
     */
    public static final String RED_POINT = "RED_POINT";

    private Context mContext;
    private ViewGroup mContentView;
    private OnMenuItemClickListener mListener;

    public MenuView(Context context, OnMenuItemClickListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the layout's root size attributes are not applied.
        // FrameLayout.addView gives the content default params instead.
        mContentView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu"), null);
        FrameLayout.LayoutParams ffLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mContentView);
        setLayoutParams(ffLayoutParams);
    }

    /**
     * Items are appended in call order with no duplicate check, so two items with the same name
     * carry equal tags.
     */
    public void addMenuChild(String menuIconUrl, String menuName, boolean hasRedPoint) {
        LogHelper.i(TAG, "addMenuChild url = " + menuIconUrl + " tag = " + menuName + " isAddedRP = " + hasRedPoint);
        if (mContentView != null) {
            // Items go straight into the inflated root, so how they are arranged depends on that
            // layout's root type.
            mContentView.addView(buildMenuItem(menuIconUrl, menuName, hasRedPoint));
            mContentView.invalidate();
            this.invalidate();
        }
    }

    private View buildMenuItem(String url, String text, boolean hasRedPoint) {
        ViewGroup menuItemView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu_item"), null);
        ImageView iv_red_point = (ImageView) menuItemView.findViewById(ResourceUtils.getResourceId(this.mContext, "iv_red_point"));
        iv_red_point.setTag(MenuView.RED_POINT);
        ImageView iv_icon = (ImageView) menuItemView.findViewById(ResourceUtils.getResourceId(this.mContext, "iv_icon"));
        TextView tv_name = (TextView) menuItemView.findViewById(ResourceUtils.getResourceId(this.mContext, "tv_name"));

        Glide.with(mContext)
                .load(url)
                .into(iv_icon);

        tv_name.setText(text);

        if (hasRedPoint) {
            iv_red_point.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space reserved, so an item lays out the same with or
            // without a badge.
            iv_red_point.setVisibility(View.INVISIBLE);
        }
        // The name is the only value that identifies the clicked item to the listener.
        menuItemView.setTag(text);
        menuItemView.setOnClickListener(this);
        return menuItemView;
    }

    /**
     * This counts every child of the content view, including any the menu layout defines itself,
     * not only the added items.
     */
    public int getMenuItemCount() {
        return mContentView.getChildCount();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Clearing is one-way; no method here makes a cleared badge visible again.
     */
    private void setRedPointState(View view) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            ViewGroup menuView = (ViewGroup) view;
            View red_point = menuView.findViewWithTag(RED_POINT);
            if (red_point != null) {
                if (red_point.getVisibility() == View.VISIBLE) {
                    red_point.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v);
    }

    @Override
    public void onClick(View v) {
        setRedPointState(v);
        if (mListener != null) {
            mListener.onMenuItemClick(v);
        }
    }
}
