/*
 * Behaves like AlertSetEQType1Listener: the picked item index goes to setEQType on the hosting
 * ActivityChannelEQ with a first argument of 1.
 */
package com.dorvolio.mobile;

import android.content.DialogInterface;

class AlertSetEQType1bListener implements DialogInterface.OnClickListener {
	ActivityChannelEQ.showAlert alert;
	
	AlertSetEQType1bListener(ActivityChannelEQ.showAlert alert) {
		this.alert = alert;
	}
	
    public void onClick(DialogInterface dialog, int item) {
    	((ActivityChannelEQ) alert.getActivity()).setEQType(1, item);
    }
}
