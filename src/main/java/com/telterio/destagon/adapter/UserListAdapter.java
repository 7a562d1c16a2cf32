/*
 * Binds each User to a row with a name, an avatar and two buttons that share one click listener.
 * That listener passes the row position and the tapped view's id to RangeListener, which tells the
 * buttons apart. The caller's list is kept by reference.
 */
package com.telterio.destagon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.callback.RangeListener;
import com.tomatotown.app.teacher.R;

import java.util.List;

/**
 * Search results: avatar and name, with a send-message and an add-friend button. A button tap
 * reports onRowButtonClick(position, the button's id).
 */
public class UserListAdapter extends BaseAdapter {

    private Context context;
    private List<User> users;
    private RangeListener listener;

    public UserListAdapter(List<User> users, Context context, RangeListener listener) {
        this.users = users;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view asks getView for no position at all.
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.user_list_adapter_item, null);
        }
        User user = users.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.name);
        new AvatarLoader(context).displayAvatar(user.avatar, (ImageView) convertView.findViewById(R.id.image), user.gender);
        // The listener is replaced on every bind, so a recycled row reports the position it now shows.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the tapped button, so the id passed on is R.id.send_msg or R.id.add_friend.
                listener.onRowButtonClick(position, v.getId());
            }
        };
        convertView.findViewById(R.id.send_msg).setOnClickListener(click);
        convertView.findViewById(R.id.add_friend).setOnClickListener(click);
        return convertView;
    }
}
