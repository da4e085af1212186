/*
 * Dialog click listener that holds its showAlert and returns on click without changing anything.
 */
package com.dorvolio.mobile;

import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnClickListener {
	ActivityChannelEQ.showAlert alert;
	
	AlertCancelListener(ActivityChannelEQ.showAlert alert) {
		this.alert = alert;
	}
	
    public void onClick(DialogInterface dialog, int item) {
		return;
    }
}
