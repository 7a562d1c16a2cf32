/*
 * Adapter over a caller-owned list of MyUser, each wrapping a User whose name, avatar and gender
 * fill a row. The list is kept by reference, so changes to it show only after
 * notifyDataSetChanged. Item ids are the positions themselves.
 */
package com.telterio.destagon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.MyUser;
import com.ag.ui.widget.image.AvatarLoader;
import com.tomatotown.app.teacher.R;

import java.util.List;

/**
 * List adapter showing a name and avatar for each user. A null list shows zero rows.
 */
public class FriendListAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount, getItem and getView each check for that before reading it.
     */
    private List<MyUser> users;

    public FriendListAdapter(List<MyUser> users, Context context) {
        this.context = context;
        this.users = users;
    }


    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end map to null. Only the upper bound is checked.
        return users != null && users.size() > position ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.z_listview_item_user_arrow, null);
        }
        // The holder is kept in the view tag so recycled rows reuse the views already looked up.
        ItemHolder holder = (ItemHolder) convertView.getTag();
        if (holder == null) {
            // A newly inflated view has no tag yet, so this branch runs once per inflated row.
            holder = new ItemHolder(this);
            holder.label = (TextView) convertView.findViewById(R.id.name);
            holder.picture = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        }
        if (users != null) {
            // A position outside the list leaves a recycled row as it was, still showing the user
            // it last bound.
            if (position >= 0 && position < users.size()) {
                MyUser user = users.get(position);
                // A null name shows no text; the avatar is loaded for every row.
                if (user.user.name != null) {
                    holder.label.setText(user.user.name);
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous user's name.
                    holder.label.setText("");
                }
                // Even with a null avatar url the gender placeholder is set first by AvatarLoader.
                new AvatarLoader(context).displayAvatar(user.user.avatar, holder.picture, user.user.gender);
            }
        }
        return convertView;
    }

}
