/*
 * Confirm-dialog handler for deleting selected filter numbers. Its cancelDialog callback reaches
 * the list activity through the menu listener and its action-mode callback, then calls
 * deleteSelected.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

/**
 * 删除确认的监听器
 *
 */
class DeleteNumbersConfirmListener extends DialogClickHandler {
    
    final DeleteSelectedNumbersListener listener;

    DeleteNumbersConfirmListener(DeleteSelectedNumbersListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void cancelDialog() {
        // The dialog is dismissed before deleteSelected starts its work.
        dismissDialog();
        this.listener.callback.activity.deleteSelected();
    }

}
