package com.sk.activity.bet;

import android.app.Activity;
import android.content.Context;

import com.sk.R;
import com.sk.activity.history.BetHistoryResultActivity;
import com.sk.activity.reprint.ReprintResultActivity;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ApplicationData;
import com.sk.widget.custom.PromptDialog;

public class VoidPromtDialog extends PromptDialog {
	
	Context context = null;
	
	public VoidPromtDialog(Context context, int titleResourceId, int messageResourceId) {
		super(context, titleResourceId, messageResourceId, R.string.text_password, true);
		
		this.context = context;
	}
	
	@Override
	public boolean onOkClicked(String value){
		// The typed value must match the stored password hash, and null fails. On a match, the void
		// goes to whichever of the three activities opened the dialog. Any other context does
		// nothing.
		if(value != null && ApplicationData.getInstance().getPassword().equals(ApplicationData.getInstance().hashPassword(value))){
			if(context instanceof BetResultActivity){
				((BetResultActivity)context).performVoid();
			} else if(context instanceof ReprintResultActivity) {
				((ReprintResultActivity)context).performVoid();
			} else if(context instanceof BetHistoryResultActivity) {
				((BetHistoryResultActivity)context).performVoid();
			}
		} else {
			AlertDialogUtil.showAlertDialog((Activity) context,  R.string.alert_dialog_title, R.string.error_invalid_password);
		}
		
		// Returns false whether or not the password matched.
		return false;    		
	}
}
