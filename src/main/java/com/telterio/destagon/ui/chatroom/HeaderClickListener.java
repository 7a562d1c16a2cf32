package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.view.View;

import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.BaseFragment;

import java.io.Serializable;
import java.util.List;

 /**
  * Handles taps on the contacts header. Position is the row index from buildHeader: 0 is new
  * friends, 1 is the leader, and 2 onward is group.get(position - 2).
  */
 class HeaderClickListener implements android.view.View.OnClickListener {

    final ContactsFragment fragment;
    private final int position;
    private final List group;

    HeaderClickListener(ContactsFragment contactsfragment, int i, List list)
    {
        super();
        fragment = contactsfragment;
        position = i;
        group = list;
    }

    @Override
    public void onClick(View view)
    {
        switch (position) {
        case 0:
            ((BundleCallback) ((BaseFragment)fragment).activity).onPageArguments(null, 603, true, false);
            break;
        case 1:
            Bundle bundle1 = new Bundle();
            // A fixed set of keys that the target page reads. These are the same keys a one-to-one
            // chat sends.
            bundle1.putLong("friendId", -2L);
            bundle1.putInt("friendType", 1);
            bundle1.putLong("groupId", 0L);
            bundle1.putInt("type", 2);
            bundle1.putString("groupName", "");
            ((BundleCallback) ((BaseFragment)fragment).activity).onPageArguments(bundle1, 606, true, false);
            break;
        default:
            // The default case is reached only when header rows exist for groups, which means
            // group is non-null. Each element must be Serializable or the cast throws.
            if (position - 2 < group.size()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", (Serializable) group.get(position - 2));
                ((BundleCallback) ((BaseFragment)fragment).activity).onPageArguments(bundle, 611, true, false);
            }
        }
    }
}
