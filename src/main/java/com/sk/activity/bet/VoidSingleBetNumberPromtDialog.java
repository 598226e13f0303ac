/*
 * Asks for a password before one bet number of a receipt is voided: on OK the entered text is
 * hashed and compared with the stored password, and on a match the void request is passed, with
 * the receipt data given to the constructor, to the ResultActivity that owns the text view.
 */
package com.sk.activity.bet;

import android.app.Activity;
import android.widget.TextView;

import com.sk.R;
import com.sk.activity.ResultActivity;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ApplicationData;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptVO;
import com.sk.widget.custom.PromptDialog;

public class VoidSingleBetNumberPromtDialog extends PromptDialog {

	private TextView receiptTextView = null;
	private ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO;
	private ReceiptVO receiptVO;
	private String selectedUserName;
	private String orderId;
	
	public VoidSingleBetNumberPromtDialog(TextView receiptTextView, int msgTitle, String msg, ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO, ReceiptVO receiptVO, String selectedUserName, String orderId) {
		// The dialog takes its context from the text view, which must belong to an Activity for
		// the alert's cast to succeed.
		super(receiptTextView.getContext(), msgTitle, msg, R.string.text_password, true);
		
		this.receiptTextView = receiptTextView;
		this.positionReceiptHolderVO = positionReceiptHolderVO;
		this.receiptVO = receiptVO;
		this.selectedUserName = selectedUserName;
		this.orderId = orderId;
	}

	@Override
	public boolean onOkClicked(String password) {
		// A null entry or a hash mismatch shows the invalid-password alert; on a match whose
		// context is not a ResultActivity, nothing happens.
		if(password != null && ApplicationData.getInstance().getPassword().equals(ApplicationData.getInstance().hashPassword(password))) {
			if (receiptTextView.getContext() instanceof ResultActivity) {
				((ResultActivity) receiptTextView.getContext()).performVoidSingleBetNumber(receiptTextView, positionReceiptHolderVO, receiptVO, selectedUserName, orderId);
			}
		} else {
			AlertDialogUtil.showAlertDialog((Activity)(receiptTextView.getContext()), (R.string.alert_dialog_title), R.string.error_invalid_password);
		}
		
		return true;
	}

}
