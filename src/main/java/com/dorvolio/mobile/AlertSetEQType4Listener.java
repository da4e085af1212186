/*
 * Passes the picked dialog item index to setEQType, with a fixed first argument of 4, on the
 * hosting ActivityChannelEQ.
 */
package com.dorvolio.mobile;

import android.content.DialogInterface;

class AlertSetEQType4Listener implements DialogInterface.OnClickListener {
	ActivityChannelEQ.showAlert alert;
	
	AlertSetEQType4Listener(ActivityChannelEQ.showAlert alert) {
		this.alert = alert;
	}
	
    public void onClick(DialogInterface dialog, int item) {
    	((ActivityChannelEQ) alert.getActivity()).setEQType(4, item);
    }
}
