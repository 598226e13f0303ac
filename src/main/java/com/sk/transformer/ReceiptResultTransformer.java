package com.sk.transformer;

import com.sk.utils.Constants;
import com.sk.utils.StringUtil;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.ReceiptVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a history search reply into a ReceiptMasterVO. The reply:
 * 1;total records;records a page;then per record: order id;account;currency;status;bet
 * content;receipt, status being RECEIPT_VOIDED for a voided order.
 */
public class ReceiptResultTransformer {
	private static final int RECORD_FIELDS = 6;

	public void parseResult(ReceiptMasterVO receiptMasterVO, String serverReply) {
		List<String> fields = StringUtil.parseToList(serverReply, ";");
		List<ReceiptVO> receiptVOList = new ArrayList<ReceiptVO>();
		for (int i = 3; i + RECORD_FIELDS <= fields.size(); i += RECORD_FIELDS) {
			receiptVOList.add(new ReceiptVO(fields.get(i), fields.get(i + 1), fields.get(i + 2), fields.get(i + 4), fields.get(i + 5),
					Constants.RECEIPT_VOIDED.equals(fields.get(i + 3))));
		}
		receiptMasterVO.setPage(receiptVOList, Integer.parseInt(fields.get(1)), Integer.parseInt(fields.get(2)));
	}
}
