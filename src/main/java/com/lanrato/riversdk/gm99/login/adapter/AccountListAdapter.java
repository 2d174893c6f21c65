/*
 * Binds a list of saved UserInfo accounts to rows that show the username, each with a delete icon.
 * A tap on the icon goes through delete, which reports the position to OnDeleteCallback, removes
 * the row from the same list and redraws.
 */
package com.lanrato.riversdk.gm99.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;

import java.util.ArrayList;

/**
 * The login screen's saved accounts: one row each, with a delete icon. Deleting tells the callback
 * first (the list still holds the row), then removes the row; the last one gone calls empty().
 */
public class AccountListAdapter extends BaseAdapter {

    public interface OnDeleteCallback {
        void delete(int position);

        void empty();
    }

    private final Context mContext;
    private final ArrayList<UserInfo> mList;
    private final OnDeleteCallback mCallback;

    public AccountListAdapter(Context context, ArrayList<UserInfo> list, OnDeleteCallback callback) {
        mContext = context;
        // A null list becomes a new empty list. Otherwise the caller's list object is kept as it
        // is, so each removal here also changes the caller's list.
        mList = list == null ? new ArrayList<UserInfo>() : list;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift down by one for every row after a deleted one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_item_account"), parent, false);
        }
        TextView tvName = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tvAccountName"));
        tvName.setText(getItem(position).getUsername());
        // The listener is set again on every bind because a recycled convertView still carries the
        // listener for the position it showed before.
        view.findViewById(ResourceUtils.getResourceId(mContext, "ivDeleteAccount")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(position);
            }
        });
        return view;
    }

    /**
     * The callback's delete runs before the removal so it can still find the row at this position
     * in the list. Example: with [a, b], deleting position 0 reports 0 while a is still there, and
     * the list then becomes [b].
     */
    private void delete(int position) {
        if (mCallback != null) {
            mCallback.delete(position);
        }
        mList.remove(position);
        notifyDataSetChanged();
        // empty() is reached only through a delete, never for a list that started empty.
        if (mList.isEmpty() && mCallback != null) {
            mCallback.empty();
        }
    }
}
