package com.telterio.destagon.callback;

import com.ag.server.kg.model.Kid;

public interface KidSelectListener {

    /**
     * Reports the chosen kid together with its row position in the adapter.
     */
    void onKidSelected(Kid kid, int position);
}
