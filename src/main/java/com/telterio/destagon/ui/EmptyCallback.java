/*
 * Callback that ignores every result it receives; the fragment it is given is stored but not read
 * here.
 */
package com.telterio.destagon.ui;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;

class EmptyCallback implements ZBaseService.ICallBack<String> {
    final PasswordFragment fragment;

    EmptyCallback(PasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestDone(ZResult<String> zResult) {
    }
}
