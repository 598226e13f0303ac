/*
 * A span that, when tapped, opens a confirmation dialog for voiding one bet number of a receipt.
 * The message comes from a format string resource filled with the position's cancel number. The
 * receipt, position, user name and order id are passed on unchanged to the dialog.
 */
package com.sk.widget.custom;

import android.content.res.Resources;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sk.R;
import com.sk.activity.bet.VoidSingleBetNumberPromtDialog;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptVO;

public class ReceiptClickableSpan extends ClickableSpan {

	private ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO;
	private ReceiptVO receiptVO;
	private String selectedUserName;
	private String orderId;

	public ReceiptClickableSpan(ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO, ReceiptVO receiptVO, String selectedUserName, String orderId) {
		this.positionReceiptHolderVO = positionReceiptHolderVO;
		this.receiptVO = receiptVO;
		this.selectedUserName = selectedUserName;
		this.orderId = orderId;
	}

	@Override
	public void onClick(View widget) {
		// The cast needs the span to sit in a TextView. That view also supplies the resources and
		// is handed to the dialog.
		TextView textView = (TextView) widget;

		Resources resources = textView.getContext().getResources();
		String messageOrder = String.format(
			resources.getString(R.string.text_void_number_confirmation),
			positionReceiptHolderVO.getCancelNumber()
		);

		// The dialog gets the tapped TextView and the values held by this span.
		VoidSingleBetNumberPromtDialog dialog = new VoidSingleBetNumberPromtDialog(
			textView,
			R.string.label_void_number_dialog_title,
			messageOrder,
			positionReceiptHolderVO,
			receiptVO,
			selectedUserName,
			orderId
		);

		dialog.show();
	}
}
