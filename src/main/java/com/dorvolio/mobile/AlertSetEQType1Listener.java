/*
 * Passes the picked dialog item index to setEQType, with a fixed first argument of 1, on the
 * hosting ActivityChannelEQ.
 */
package com.dorvolio.mobile;

import android.content.DialogInterface;

class AlertSetEQType1Listener implements DialogInterface.OnClickListener {
	ActivityChannelEQ.showAlert alert;
	
	AlertSetEQType1Listener(ActivityChannelEQ.showAlert alert) {
		this.alert = alert;
	}
	
    public void onClick(DialogInterface dialog, int item) {
    	((ActivityChannelEQ) alert.getActivity()).setEQType(1, item);
    }
}
