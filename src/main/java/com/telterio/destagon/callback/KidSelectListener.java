package com.telterio.destagon.callback;

import com.ag.server.kg.model.Kid;

public interface KidSelectListener {

    /**
     * Reports the chosen kid together with a mode value.
     */
    void onKidSelected(Kid kid, int mode);
}
