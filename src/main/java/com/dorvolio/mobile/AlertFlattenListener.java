/*
 * On a dialog click, calls setEQFlatten on the ActivityChannelEQ hosting the showAlert, whatever
 * item index is reported.
 */
package com.dorvolio.mobile;

import android.content.DialogInterface;

class AlertFlattenListener implements DialogInterface.OnClickListener {
	ActivityChannelEQ.showAlert alert;
	
	AlertFlattenListener(ActivityChannelEQ.showAlert alert) {
		this.alert = alert;
	}
	
    public void onClick(DialogInterface dialog, int item) {
		((ActivityChannelEQ) alert.getActivity()).setEQFlatten();
    }
}
