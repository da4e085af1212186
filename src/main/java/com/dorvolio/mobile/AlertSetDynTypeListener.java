/*
 * Forwards the picked dialog item index, with the showAlert's itemsId, to setDynType on the
 * ActivityChannelMain hosting the alert.
 */
package com.dorvolio.mobile;

import android.content.DialogInterface;

class AlertSetDynTypeListener implements DialogInterface.OnClickListener {
	ActivityChannelMain.showAlert alert;
	
	AlertSetDynTypeListener(ActivityChannelMain.showAlert alert) {
		this.alert = alert;
	}
	
    public void onClick(DialogInterface dialog, int item) {
    	((ActivityChannelMain) alert.getActivity()).setDynType(alert.itemsId, item);
    }
}
