package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.view.View;

import com.telterio.destagon.callback.BundleCallback;

import java.io.Serializable;
import java.util.List;

 /**
  * Handles taps on the contacts header. Position is the row index from buildHeader: 0 is new
  * friends, 1 is the leader, and 2 onward is groups.get(position - 2).
  */
 class HeaderClickListener implements android.view.View.OnClickListener {

    final ContactsFragment fragment;
    private final int position;
    private final List groups;

    HeaderClickListener(ContactsFragment contactsfragment, int position, List groups)
    {
        super();
        fragment = contactsfragment;
        this.position = position;
        this.groups = groups;
    }

    @Override
    public void onClick(View view)
    {
        switch (position) {
        case 0:
            ((BundleCallback) fragment.activity).onPageArguments(null, 603, true, false);
            break;
        case 1:
            Bundle leaderArgs = new Bundle();
            // A fixed set of keys that the target page reads. These are the same keys a one-to-one
            // chat sends.
            leaderArgs.putLong("friendId", -2L);
            leaderArgs.putInt("friendType", 1);
            leaderArgs.putLong("groupId", 0L);
            leaderArgs.putInt("type", 2);
            leaderArgs.putString("groupName", "");
            ((BundleCallback) fragment.activity).onPageArguments(leaderArgs, 606, true, false);
            break;
        default:
            // The default case is reached only when header rows exist for groups, which means
            // groups is non-null. Each element must be Serializable or the cast throws.
            if (position - 2 < groups.size()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", (Serializable) groups.get(position - 2));
                ((BundleCallback) fragment.activity).onPageArguments(bundle, 611, true, false);
            }
        }
    }
}
