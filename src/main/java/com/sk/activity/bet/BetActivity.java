/*
 * Lets a user type bet lines on a custom on-screen keyboard and submit them to a server. The user
 * picks the acting member from a spinner and sees a receipt or an error afterwards. onCreate reads
 * the currency and restored values from the intent, then initComponent builds the spinner, the
 * prefilled entry boxes and their listeners. Each key press passes through BetInputOnKeyListener,
 * which builds the new box text, hands it to BetEditText.setData and may clone the keyboard. The
 * F6 key runs performSubmitBetData on a worker thread; its result reaches messageHandler as a
 * Message, which opens the receipt activity or shows an alert.
 */
package com.sk.activity.bet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.BetEntryIds;
import com.sk.utils.Constants;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.view.keyboard.BetKeyboard;
import com.sk.view.keyboard.VirtualKey;
import com.sk.vo.OptionVO;
import com.sk.vo.SubMemberVO;
import com.sk.widget.custom.BetEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BetActivity extends BaseActivity {
	
	/**
	 * Bundle key under which performSubmitBetData stores the receipt SMS number; messageHandler
	 * checks for it before passing "smsNo" on to the receipt screen.
	 */
	public static final String SMS_NO = "BetActivity.smsNo";
	
	/**
	 * Positions in editTextList, which match BetEditText.getIndex() because initEntryEditText
	 * assigns indexes in list order. Boxes 0 to 2 hold the SMS number, draw date and draw type,
	 * and every later box holds one bet line.
	 */
	public static final int SMS_NO_INDEX = 0;
	public static final int DRAW_DATE_INDEX = 1;
	public static final int DRAW_TYPE_INDEX = 2;
	
	private static final String TAG = "BetActivity";
	
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	
	/**
	 * Item ids inside the overflow submenu; onOptionsItemSelected switches on them and onKeyUp
	 * opens the submenu through id 0.
	 */
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;
    private static final int OPTION_MENU_ITEM_COPY = 2;
    private static final int OPTION_MENU_ITEM_PASTE = 3;
    
    private ImageButton imgBtnContact;
    private Spinner cbbUser;
    private EditText txtSms;
	
	/**
	 * Replaced by a new or cloned instance on each focus change, on refreshing text changes and
	 * after some key presses, so always read it through this field and never keep a copy.
	 */
	private BetKeyboard mKeyboard;
	/**
	 * The box that last gained focus; PasteBetString fills boxes from its index onward.
	 */
	private BetEditText mSelectedEditText;
	
	private String currency;
	private OptionVO selectedUserOptionVO;
	private String selectedUsername;
	private String selectedSmsNo;
	/**
	 * Prefilled box values from the intent, in index order (SMS number, draw date, draw type,
	 * bets); null when starting a new bet.
	 */
	private ArrayList<String> orderEntryList;
	private List<BetEditText> editTextList;
	private String smsNo;
	private String orderId;
	
	/**
	 * Set only when no orderEntryList is given; they seed the draw date and draw type boxes
	 * according to the buy format.
	 */
	private String drawDatePrefix = null;
	private String drawTypePrefix = null;
	
	
	/**
	 * Drops every "<br>", splits the text on newlines and writes the lines into consecutive boxes,
	 * starting at the selected box. For example, with box 3 selected and a clipboard of "a\nb\nc",
	 * boxes 3, 4 and 5 get a, b and c. Boxes before the selected one, and boxes past the last
	 * line, keep their text.
	 */
	private void PasteBetString(String strPaste)
	{

		if(strPaste.indexOf("<br>") != -1)
		{
			strPaste = strPaste.replaceAll("<br>", "");
			Log.d("TEST3",Integer.toString(mSelectedEditText.getIndex()));
			
		
		}
		int k=0;
		int i=0;
		String[] arBetList = strPaste.split("\n");
		for(BetEditText mBetEditText : editTextList)
		{
			// i counts list positions and k counts the lines used, so a box is filled only when it
			// sits at or after the selected index and an unused line remains.
			if(arBetList.length > k && mSelectedEditText.getIndex() <= i)
			{
				mBetEditText.setText(arBetList[k]);
				k++;
				
			}
			i++;
		}
		
		
	}


	/**
	 * Must run after setContentView and after onCreate has read currency, selectedUsername,
	 * selectedSmsNo and orderEntryList, because each of them is read here.
	 */
	private void initComponent() {
        // Instantiate keyboard object.
        mKeyboard = new BetKeyboard(this, R.xml.keyboard);
        // Show custom keyboard.
        mKeyboard.show();
        
        txtSms = (EditText) findViewById(R.id.txt_sms);
        imgBtnContact = (ImageButton) findViewById(R.id.imgContactBtn);
        
        // Restore the selected sms no.
        if(StringUtils.isNotBlank(selectedSmsNo)) {
        	txtSms.setText(selectedSmsNo);
        }
        
        // display sub-member list in dropdown list
        List<OptionVO> optionVOList = new ArrayList<OptionVO>();
        
		// Only PL and SP users appear as a choice of their own, listed first, with their own id as
		// the value. Sub-members are listed only when their currencies include the current one.
		if ("PL".equals(ApplicationData.getInstance().getCurrentUserType()) 
				|| "SP".equals(ApplicationData.getInstance().getCurrentUserType())) {
			optionVOList.add(new OptionVO(ApplicationData.getInstance()
					.getCurrentUserId(),
					ApplicationData.getInstance().getUsername()
							+ " - ("
							+ ApplicationData.getInstance()
									.getBetFormat() + ")"));
		}
        
		List<SubMemberVO> subMemberVOList = ApplicationData
				.getInstance().getSubMemberObjectList();
        if(subMemberVOList != null) {
        	for(SubMemberVO subMemberVO : subMemberVOList) {
        		if(subMemberVO.getCurrencies().contains(currency)) {
	        		optionVOList.add(new OptionVO(subMemberVO.getId(), subMemberVO.getDisplaySubMemberInfo()));
        		}
        	}
        }
        ArrayAdapter<OptionVO> dataAdapter = new ArrayAdapter<OptionVO>(this,
                android.R.layout.simple_spinner_item, optionVOList);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbUser = (Spinner) findViewById(R.id.cbb_user);
        cbbUser.setAdapter(dataAdapter);
        
        // Finds the spinner choice whose value equals the username restored from the intent. If
        // none matches, selectedUserOptionVO stays null and the spinner keeps its first item.
        if(selectedUserOptionVO == null && StringUtils.isNotBlank(selectedUsername) && !optionVOList.isEmpty()) {
        	for(OptionVO optionVO : optionVOList) {
        		if(selectedUsername.equals(optionVO.getValue())) {
        			selectedUserOptionVO = optionVO;
        			break;
        		}
        	}
        }
        
        // Finds that option's position in the adapter; when no value matches, position stays 0 and
        // the first item is selected.
        if(selectedUserOptionVO != null) {
        	int position = 0;
        	int count = dataAdapter.getCount();
        	for(int i=0; i<count; i++) {
        		OptionVO itemOptionVO = dataAdapter.getItem(i);
        		if(itemOptionVO.getValue().equals(selectedUserOptionVO.getValue())) {
        			position = i;
        			break;
        		}
        	}
        	cbbUser.setSelection(position);
        }
        
        List<String> betEntryList = new ArrayList<String>();
        ApplicationData appData = ApplicationData.getInstance();
        
        // A restored order keeps its values, but outside the "#" buy format the draw date box gets
        // a "D" in front. The list from the intent is changed in place.
        if(orderEntryList != null) {
        	betEntryList = orderEntryList;
        	if(!"#".equals(appData.getBuyFormat())) {
        		betEntryList.set(DRAW_DATE_INDEX, "D" + betEntryList.get(DRAW_DATE_INDEX));
        	}
        } else {
        	Log.d(TAG, "appData.getBuyFormat() : " + appData.getBuyFormat());
        	// In the "#" buy format the date prefix is "#" plus the default draw date's day of
        	// month; for a draw on the 7th that is "#7", with "+" as the draw type. Otherwise the
        	// boxes start as "D" and "#".
        	if("#".equals(appData.getBuyFormat())) {
        		Calendar calendar = Calendar.getInstance();
        		calendar.setTime(appData.getDefaultDrawDate());
        		drawDatePrefix = "#" + calendar.get(Calendar.DAY_OF_MONTH);
        		drawTypePrefix = "+";
        	} else {
        		drawDatePrefix = "D";
        		drawTypePrefix = "#";
        	}
        	
	        // Index order matters: the SMS box starts empty and the two prefixes land in
	        // DRAW_DATE_INDEX and DRAW_TYPE_INDEX.
	        betEntryList.add("");
	        betEntryList.add(drawDatePrefix);
	        betEntryList.add(drawTypePrefix);
        }
        
        // Opens the contact picker with request code 1001, which onActivityResult handles. The
        // progress dialog is hidden as soon as the picker has been started.
        imgBtnContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ProgressDialogUtil.show(BetActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					@Override
					public void run() {
				        Intent callIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				        startActivityForResult(callIntent, 1001);
				        ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
        
        // Focus goes to the draw date box, and mSelectedEditText is set directly as well, so that
        // paste and keyboard state have a target even before any focus callback runs.
        editTextList = initEntryEditText(betEntryList);
        
        BetEditText defaultFocusEditText = editTextList.get(DRAW_DATE_INDEX);
        
        editTextList.get(DRAW_DATE_INDEX).requestFocus();
        
        
        mSelectedEditText = defaultFocusEditText;
        initActionBar();
	}
	
	/**
	 * Looks up each box by the view ids from BetEntryIds, in array order, and gives it its list
	 * position as its index. The first three boxes get a touch listener that puts the cursor at
	 * the end; bet line boxes get one that places the cursor where the user tapped. Boxes past the
	 * end of betEntryList keep their layout text. Returns the new list and also stores it in
	 * editTextList.
	 */
	private List<BetEditText> initEntryEditText(List<String> betEntryList) {
		int[] betEntries = BetEntryIds.getBetEntries();
		
		editTextList = new ArrayList<BetEditText>();
		
		int betEntrySize = betEntryList.size();
		int index = 0;
		
		for (int betEntry : betEntries) {
			
			final BetEditText editText = (BetEditText) findViewById(betEntry);			
			editText.setIndex(index);
			
			if(index == SMS_NO_INDEX || DRAW_DATE_INDEX == index || DRAW_TYPE_INDEX == index) {
				editText.setOnTouchListener(new BetInputOnTouchListener());
			}
			else
				editText.setOnTouchListener(new BetLineInputOnTouchListener());
			

			editText.setCursorVisible(true);
			editText.setOnKeyListener(new BetInputOnKeyListener());
			editText.setOnFocusChangeListener(new BetOnFocus());
			
			// Add TextWatcher to detect key changed event.
			editText.addTextChangedListener(new BetInputTextWatcher());
			
			if(betEntrySize > index) {
				editText.setText(betEntryList.get(index));
			}
			
			editTextList.add(editText);
			index++;
		}
		return editTextList;
	}

	/**
	 * Capture bet data from text box.
	 * Each textBox are a bet text.
	 * If bet data are not empty, will append to stringBuffer.
	 * @return string data in textBox separated by \n character.
	 */
	private String captureBetData() {
		// Output is the non-blank boxes after the SMS box, each followed by "\n", then the SMS
		// number and "\r\n" when it is present. For boxes "0123", "D12", "#", "1234" and "" the
		// result is "D12\n#\n1234\n0123\r\n". As a side effect the trimmed SMS number is stored in
		// smsNo.
		StringBuffer sb = new StringBuffer();
		
		int betEntryIndex = 0;
		for (BetEditText editText : editTextList) {
			String data = editText.getText().toString().trim();

			// Capture smsNo which is first text box.
			if (betEntryIndex == SMS_NO_INDEX) {
				smsNo = data;
			}
			else
			{
			// Bet text box can not empty.
				if (!data.equals("")) {

					sb.append(editText.getText().toString());
					sb.append("\n");
				}

			}
			betEntryIndex++;
			
			
			
		}
		
		if(smsNo != null && smsNo.length() > 0) {
			sb.append(smsNo);
			sb.append("\r\n");
		}
				
		return sb.toString();
	}
	
	/**
	 * Capture bet data from text box, used when copying to clipboard.
	 * @return string data in textBox separated by \n character.
	 */
	private String captureBetData(boolean forClipboard) {
		// Produces the same layout as the submission capture: bet boxes joined by "\n", then the
		// SMS number and "\r\n". It also updates smsNo.
		StringBuffer sb = new StringBuffer();
		
		int betEntryIndex = 0;
		for (BetEditText editText : editTextList) {
			String data = editText.getText().toString().trim();

			// Capture smsNo which is first text box.
			if (betEntryIndex == SMS_NO_INDEX) {
				smsNo = data;
			}
			else
			{
			// Bet text box can not empty.
				if (!data.equals("")) {

					sb.append(editText.getText().toString());
					sb.append("\n");
				}

			}
			betEntryIndex++;
		}
		
		if(smsNo != null && smsNo.length() > 0) {
			sb.append(smsNo);
			sb.append("\r\n");
		}
				
		return sb.toString();
	}
	
	/**
	 * Looks up a sub-member in the application's list by id; returns null for a blank id, a
	 * missing list or no match.
	 */
	private SubMemberVO getSelectedSubMember(String selectedSubMemberId) {
		if(!StringUtils.isBlank(selectedSubMemberId)) {
			List<SubMemberVO> subMemberVO = ApplicationData.getInstance().getSubMemberObjectList();
			if(subMemberVO != null) {
				for(SubMemberVO vo : subMemberVO) {
					if(vo.getId().equals(selectedSubMemberId)) {
						return vo;
					}
				}	
			}			
		}
		return null;
	}

	
	/**
	 * On every focus change, gained or lost, a new keyboard is built and shown. For bet line boxes
	 * the length of the extracted bet number decides which key set is enabled: 3 for 3D, 4 for 4D,
	 * 5 or 6 for 5D/6D. Any other length sets none of these flags.
	 */
	private class BetOnFocus implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Log.d(TAG, "onFocusChange : ");
			mKeyboard = new BetKeyboard(BetActivity.this,R.xml.keyboard);
			BetEditText focusEditText = (BetEditText)v;
			int currentIndex = focusEditText.getIndex();
			// Reset previous key.
			if(hasFocus) {
				// Clears the box's remembered previous key each time it gains focus, so key
				// handling in setData starts afresh.
				focusEditText.setPreviousKeyCode(-1);
				focusEditText.setPreviousKeyCodeUnselect(false);
				
				mSelectedEditText = focusEditText;
				Log.d(TAG, "mSelectedEditText.getIndex() : " + mSelectedEditText.getIndex());
			}
			
			// Set allow or not allow key.
			if(currentIndex != SMS_NO_INDEX && DRAW_DATE_INDEX != currentIndex && DRAW_TYPE_INDEX != currentIndex) {
				String betNumber = focusEditText.extractBetNumber(focusEditText.getText().toString());
		    	//IF ITS A 3D
		    	if (betNumber.length() == 3)
		    	{
		    		mKeyboard.setAllow3dBet(true);
		    	}
				//IF ITS A 4D
		    	else if (betNumber.length() == 4)
		    	{
		    		mKeyboard.setAllow4dBet(true);
		    	}
				//IF ITS A 5D or 6D
		    	else if (betNumber.length() == 5 || betNumber.length() == 6)
		    	{
		    		mKeyboard.setAllow5d6dBet(true);
		    	}
			}
	    	// Show custom keyboard.
			mKeyboard.show();
		}
	}
	
	/**
	 * TextWatcher that refreshes the keyboard
	 * when the keyboard state has changed.
	 */
	private class BetInputTextWatcher implements TextWatcher {
		
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        // Do nothing.	    	
	    }
	 
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        // Do nothing.     
	    }
	 
	    /**
	     * After any text change, the keyboard is replaced with a clone and shown again if it
	     * reports that it needs refreshing. This keeps its state but redraws its keys.
	     */
	    @Override
	    public void afterTextChanged(Editable s) {
	    	Log.i(TAG, "afterTextChanged : " + s.toString());
	    	// Refresh keyboard state.
	    	if (mKeyboard.isRefreshKeyboard()) {
	    		
	    		// Clone a new keyboard that has the same state of previous keyboard. 
	    		mKeyboard = mKeyboard.clone();
	    		// Show new keyboard.
	    		mKeyboard.show();
	    		
		    	Log.d(TAG, "SHOW NEW KEYBOARD!!!!");
	    	}
	    }
	}
	
	/**
	 * Handles only ACTION_DOWN and builds the new box text itself, instead of letting the EditText
	 * insert characters. Non-SMS boxes consume every event and always return true; the SMS box
	 * returns false on key down so the platform edits it normally.
	 */
	private class BetInputOnKeyListener implements View.OnKeyListener {

		@Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	    	Log.d(TAG, "keyCode : " + keyCode);
	    	
	    	if(event.getAction() ==  KeyEvent.ACTION_DOWN) {
	    		BetEditText editText = (BetEditText)v;	    		
	    		// The cursor position before the key; the key is inserted there, and a delete
	    		// removes the character just before it.
	    		int selectedIndex = editText.getSelectionStart();
	    		String originalData = editText.getText().toString();
    			StringBuilder newData = new StringBuilder(StringUtils.defaultString(originalData, ""));
	    		String key = "";
	    		
	    		// Condition to know that a character key is pressed.
	    		boolean isCharacterData = false;
	    		// Condition to set new value to text box.
	    		boolean isPressed = true;
	    		
	    		// Check that current box is number box that index not to 0.
	    		if (editText.getIndex() != SMS_NO_INDEX) {
	    		
		    		// Handles key event that have character data.
	    			// Digit, *, # and + keys are inserted at the cursor position.
		    		switch (keyCode) {
					case KeyEvent.KEYCODE_0:
						key = "0";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_1:
						key = "1";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_2:
						key = "2";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_3:
						key = "3";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_4:
						key = "4";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_5:
						key = "5";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_6:
						key = "6";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_7:
						key = "7";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_8:
						key = "8";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_9:
						key = "9";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_STAR:
						key = "*";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_POUND:
						key = "#";
						isCharacterData = true;
						break;
					case KeyEvent.KEYCODE_PLUS:
						key = "+";
						isCharacterData = true;
						break;
					default:
						break;
					}
		    		// For a key not matched by the switch, key stays empty and the insert leaves
		    		// the text unchanged.
		    		newData.insert(selectedIndex, key);
	    		}
	    		
	    		String selectedUserValue = "";
				// Read on every key because the F1 and F2 box formats, and setData, depend on the
				// member currently selected in the spinner.
				selectedUserOptionVO = (OptionVO)cbbUser.getSelectedItem();

				if(selectedUserOptionVO != null) {
					selectedUserValue = selectedUserOptionVO.getValue();
				}
	    		// Handles key event that have no character data.
	    		if (!isCharacterData) {
	    			
		    		// F4 moves focus to the next box with the cursor at the end, without changing
		    		// text. On the last box there is no next box, so isPressed stays true and the
		    		// unchanged text goes to setData.
		    		if(keyCode == KeyEvent.KEYCODE_F4) {
		    			// Move to next bet text of number box.
		    			if(editText.getIndex() < editTextList.size() - 1) {
			    			BetEditText nextEditText = editTextList.get(editText.getIndex() + 1);
			    			
			    			// Move cursor of next number box to last digit.
			    			nextEditText.requestFocus();
			    			nextEditText.setSelection(nextEditText.getText().toString().length());
			    			
			    			// Do not set text to text box.
			    			isPressed = false;
			    		}
		    		} else if(keyCode == KeyEvent.KEYCODE_DEL) {
		    			// Deletes the character before the cursor; with the cursor at 0 nothing is
		    			// removed. Outside the "#" buy format, emptying the draw date or draw type
		    			// box puts back "D" or "#", so deleting "D" from the date box leaves "D".
		    			if(!"".equals(newData.toString())) {
			    			// Cannot move cursor to negative index position.
			    			if(selectedIndex > 0) {
		    					int deleteOffset = selectedIndex - 1;
			    				newData.deleteCharAt(deleteOffset);
		    				}

	    					if ("".equals(newData.toString()) && !"#".equals(ApplicationData.getInstance().getBuyFormat())) {
	    						if(editText.getIndex() == DRAW_DATE_INDEX) {
	    							newData.append("D");
	    						} else if(editText.getIndex() == DRAW_TYPE_INDEX) {
	    							newData.append("#");
	    						}
	    					}
		    			}
		    		} else if(keyCode == KeyEvent.KEYCODE_F3) {
		    			
		    			// Clear text box.
		    			newData = new StringBuilder();
		    			if(editText.getIndex() == DRAW_DATE_INDEX && !ApplicationData.getInstance().getBuyFormat().equals("#")) {
		    				newData.append("D");
		    			} else if(editText.getIndex() == DRAW_TYPE_INDEX && !ApplicationData.getInstance().getBuyFormat().equals("#")) {
		    				newData.append("#");
		    			}
		    		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
		    			BetActivity.this.finish();
		    		} else if(keyCode == KeyEvent.KEYCODE_F6) {
		    			
		    			// Bet Data submission.
		    			ProgressDialogUtil.show(BetActivity.this, "", getResources().getString(R.string.label_waiting));
		    			new Thread(new Runnable() {
		    				 
							@Override
							public void run() {
								// Perform bet data submission.
								performSubmitBetData();
								
								ProgressDialogUtil.hide();
							}
						}).start();
		    		} else if(keyCode == KeyEvent.KEYCODE_F1) {
		    			// Convert to Box
		    			// Cannot allow empty index bet text, date, draw type.
		    			if(mKeyboard.mBoxKey.getStatus() != VirtualKey.VIRTUAL_KEY_DISABLE_STATUS && editText.getIndex() != SMS_NO_INDEX
		    					&& editText.getIndex() != DRAW_DATE_INDEX && editText.getIndex() != DRAW_TYPE_INDEX) {
		    				String boxFormat = "";
		    				// If main member is selected or sub member is not found, will get main member box format.
		    				if(!ApplicationData.getInstance().getCurrentUserId().equals(selectedUserValue)) {
		    					SubMemberVO subMemberVO = getSelectedSubMember(selectedUserValue);

		    					if(subMemberVO == null) {
		    						boxFormat = ApplicationData.getInstance().getBoxFormat();
		    					} else {
		    						boxFormat = subMemberVO.getBoxFormat();
		    					}
		    				} else {
		    					boxFormat = ApplicationData.getInstance().getBoxFormat();
		    				}
		    				
		    				System.out.println("BOX : " + boxFormat + "-");
	    					
		    				if(StringUtils.startsWith(newData.toString(), "**")) {
		    					newData = new StringBuilder(StringUtils.removeStart(newData.toString(), "**"));
			    			} else if(StringUtils.startsWith(newData.toString(), "*")) {
			    				newData = new StringBuilder(StringUtils.removeStart(newData.toString(), "*"));
			    			}
		    				
		    				if(boxFormat.equals("*")) {
		    					newData.insert(0, "*");
		    				} else {
		    					newData.insert(0, "**");
		    				}
		    			} else {
		    				isPressed = false;
		    			}
		    		} else if(keyCode == KeyEvent.KEYCODE_F2) {
		    			// Convert to IBox
		    			// Cannot allow empty index bet text, date, draw type.
		    			if(mKeyboard.mIBoxKey.getStatus() != VirtualKey.VIRTUAL_KEY_DISABLE_STATUS && editText.getIndex() != SMS_NO_INDEX
		    					&& editText.getIndex() != DRAW_DATE_INDEX && editText.getIndex() != DRAW_TYPE_INDEX) {
		    				String boxFormat = "";
		    				// If main member is selected or sub member is not found, will get main member box format.
		    				if(!ApplicationData.getInstance().getCurrentUserId().equals(selectedUserValue)) {
		    					SubMemberVO subMemberVO = getSelectedSubMember(selectedUserValue);

		    					if(subMemberVO == null) {
		    						boxFormat = ApplicationData.getInstance().getBoxFormat();
		    					} else {
		    						boxFormat = subMemberVO.getBoxFormat();
		    					}
		    				} else {
		    					boxFormat = ApplicationData.getInstance().getBoxFormat();
		    				}

		    				System.out.println("IBOX : " + boxFormat + "-");
	    					
		    				if(StringUtils.startsWith(newData.toString(), "**")) {
		    					newData = new StringBuilder(StringUtils.removeStart(newData.toString(), "**"));
			    			} else if(StringUtils.startsWith(newData.toString(), "*")) {
			    				newData = new StringBuilder(StringUtils.removeStart(newData.toString(), "*"));
			    			}
		    				
		    				if(boxFormat.equals("*")) {
		    					newData.insert(0, "**");
		    				} else {
		    					newData.insert(0, "*");
		    				}
		    				isPressed = true;
		    			} else {
		    				isPressed = false;
		    			}
		    		} else if(mKeyboard.isBetFormatKeyCode(keyCode) && editText.getIndex() != SMS_NO_INDEX
		    				&& editText.getIndex() != DRAW_DATE_INDEX && editText.getIndex() != DRAW_TYPE_INDEX) {
		    			// Set new value to text box, only when the bet format key is enabled.
		    			if(mKeyboard.getBetFormatVirtualKeyByKeyCode(keyCode).isKeyDisabled()) {
		    				return true; // Consume the event of a disabled key.
		    			}
		    			isPressed = true;
		    		} else {
		    			isPressed = false;
		    		}
	    		}
	    		
	    		// Check to set new value to text box.
	    		if(isPressed) {
	    			// setData receives the old text, the proposed text, the cursor, the key, the
	    			// keyboard and the selected member, and applies the result to the box.
	    			// Afterwards the keyboard may ask to be cloned so its key states show.
	    			editText.setData(originalData, newData.toString(), selectedIndex, key, mKeyboard, selectedUserValue, keyCode);
	    			
	    			if(mKeyboard.isCloneVirtualKeys()) {
	    				// Clone a new keyboard that has the same state of previous keyboard. 
	    				mKeyboard = mKeyboard.clone();
	    				// Show new keyboard.
	    				mKeyboard.show();
	    			}
	    		}
				
				// Set cursor position to last digit.
				if(originalData.length() == selectedIndex) {
					editText.setSelection(editText.getText().toString().length());
		    	} else {
		    		// Set cursor position to previous position.
		    		if(keyCode == KeyEvent.KEYCODE_F3) {
		    			editText.setSelection(editText.getText().length());
		    		} else if(keyCode == KeyEvent.KEYCODE_DEL) {
		    			// Check for not select character when back deleting.
		    			if(selectedIndex > 0) {
	    					int deleteOffset = selectedIndex - 1;
		    				editText.setSelection(deleteOffset);
	    				} else {
		    				editText.setSelection(0);
		    			}
		    		} else if(isPressed) {
		    			// Move cursor to next position.
		    			editText.setSelection(selectedIndex + 1);
		    		}
		    	}
		    	
		    	// Only the sms text box (index 0) passes the event on to the default handler.
		    	if(editText.getIndex() == SMS_NO_INDEX) {
		    		return false;
		    	}
	    	}
	        return true;
	    }
	}
	
	/**
	 * Show keyboard when press on text box.
	 * Use for bet text box.
	 */
	private class BetLineInputOnTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Turns the touch point, adjusted by scroll, into a character offset and puts the
			// cursor there. If the box already has focus it returns false so default touch
			// handling continues. Otherwise it requests focus and shows the keyboard, consuming
			// the event.
			if(event.getAction() == MotionEvent.ACTION_DOWN) { 
			       if (v instanceof EditText) { 
			            EditText edittext = (EditText) v;
			            Layout layout = edittext.getLayout();
			            float x = event.getX() + edittext.getScrollX();
			            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical((int)(event.getY() + edittext.getScrollY())), x);
			            edittext.setSelection(offset);
			            
			            if (edittext.hasFocus()) {
				            return false;
			            }
			            else
			            {
				            v.requestFocus();
			            }
			        } 
	    			// Show custom keyboard.
             mKeyboard.show();

			}
			
			Log.d(TAG, ((EditText)v).getText().toString());
			
			return true;
		}
	}
	/**
	 * Show keyboard when press on text box.
	 * Use for sms no, draw date and draw type text boxes.
	 */
	private class BetInputOnTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Always puts the cursor at the end of the text, requests focus and shows the
			// keyboard. Returning true consumes the touch, so the platform never moves the cursor
			// itself.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// Set cursor position to last digit.
				if (v instanceof EditText) { 
		            EditText edittext = (EditText) v;
		            edittext.setSelection(edittext.getText().toString().length());
		        } 
				v.requestFocus();
    	        // Show custom keyboard.
				mKeyboard.show();
			}
			
			Log.d(TAG, ((EditText)v).getText().toString());
			return true;
		}
		
	}
	
	/**
	 * Perform submit bet data.
	 * When receive success will show result activity.
	 * When receive failed will show failed dialog.
	 */
	private void performSubmitBetData() {
		
		
		// Bet submission.
		String betData = captureBetData();
 		
		// Set Http request parameters
		Map<String, String> params = new LinkedHashMap<String, String>();
		
		selectedUserOptionVO = (OptionVO)cbbUser.getSelectedItem();

		String memId = "";
		// pid stays empty when the main member or nothing is selected. selectedUsername records
		// the member id so the receipt screen can receive it.
		if(selectedUserOptionVO != null && !selectedUserOptionVO.getValue().equals(ApplicationData.getInstance().getCurrentUserId())) {
			memId = selectedUserOptionVO.getValue();
			selectedUsername = memId;
		} else {
			selectedUsername = ApplicationData.getInstance().getCurrentUserId();
		}

		params.put("crc", currency);
		params.put("pid", memId);
		params.put("ct", StringUtil.urlEncode(betData));
		params.put("vr", "1");
		
		// message.what is set only on the error paths; on success it keeps the value it had when
		// obtained.
		Message message = Message.obtain();
		Bundle data = new Bundle();
		String url = ApplicationData.getInstance().getProcessUrl() + "/sw/mobile/bet";
		
		try {
			String contentMsg = null;
			String errorMsg = null;
			
			String result = NetworkManager.connect(url, params);
			List<String> resultList = StringUtil.parseToList(result, ";");
			int resultListSize = resultList.size();
			
			// resultList.size > 0 because if response is wrong or sometime doesn't get data, 
			// will show with network fail error.
			if(!(resultListSize > 0) || !(resultList.get(0).equals("1") 
					|| resultList.get(0).equals("0"))) {
				errorMsg = getResources().getString(R.string.error_network_fail);
			} else {
				// Check result for success.
				if("1".equals(resultList.get(0))) {
					orderId = resultList.get(1);
					contentMsg = resultList.get(2);

					// Check for sms no in receipt.
					if(resultListSize > 3) {
						if(resultList.get(3).trim().length() > 0) {
							data.putString(SMS_NO, resultList.get(3).trim());
						}

						// Check for to update latest page no
						if(resultListSize > 4) {
							ApplicationData.getInstance().setLastestPageNo(resultList.get(4));
						}
					}
					
					data.putString("contentMsg", contentMsg);
				} else {
					errorMsg = resultList.get(1);
				}
			}
			
			// Check whether to show receipt or error dialog.
			if(errorMsg != null) {
				message.what = Constants.MESSAGE_CODE_ERROR; // Error dialog.
				data.putString("errorMsg", errorMsg);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			data.putString("errorMsg", getResources().getString(R.string.error_network_fail));
			message.what = Constants.MESSAGE_CODE_ERROR; // Error dialog.
		}
		
		// Notify handler to show receipt or error dialog.
		message.setData(data);
		messageHandler.sendMessage(message);
	}

	/**
	 * Created when the activity is built, so it handles messages on the main thread. This is what
	 * lets the worker thread's result start activities and show dialogs. On success it opens
	 * BetResultActivity with the receipt text, order id, member and optional SMS number, then
	 * closes this screen.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int what = msg.what;
			Bundle data = msg.getData();
			if(what == Constants.MESSAGE_CODE_SUCCESS) { //Receipt
				Intent receiptIntent = new Intent(BetActivity.this, BetResultActivity.class);
				receiptIntent.putExtra("receiptContent", data.getString("contentMsg"));
				receiptIntent.putExtra("orderId", orderId);
				receiptIntent.putExtra("selectedUsername", selectedUsername);
				receiptIntent.putExtra("viewTitle", R.string.view_bet_receipt);
				
				if(data.containsKey(SMS_NO)) {
					receiptIntent.putExtra("smsNo", data.getString(SMS_NO));
				}
				
				BetActivity.this.startActivity(receiptIntent);
				BetActivity.this.finish();
			} else { //Error dialog
				showAlertDialog(BetActivity.this, R.string.alert_dialog_title,  data.getString("errorMsg"));
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bet);
		
		// An intent currency also becomes the last selected currency; without one, the last
		// selected currency is used.
		Object currencyObj = getIntent().getSerializableExtra("currency");
		if(currencyObj != null && !currencyObj.equals("")) {
			currency = (String)currencyObj;
			ApplicationData.getInstance().setLastSelectedBetCurrency(currency);
		} else {
			currency = ApplicationData.getInstance().getLastSelectedBetCurrency();
		}
		
        setTitle(getResources().getText(R.string.view_bet) + " (" + currency + ")");
        selectedUsername = (String)getIntent().getSerializableExtra("selectedUsername");
        selectedSmsNo = (String)getIntent().getSerializableExtra("selectedSmsNo");
        // These extras must be read before initComponent, which uses them to prefill and
        // preselect.
        orderEntryList = getIntent().getStringArrayListExtra("orderEntryList");
        
        initComponent();
	}

	/**
	 * Does not call super, so no view or field state is written to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Do nothing.
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Overflow menu.
    	SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID,
    			OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE,
    			getResources().getString(R.string.menu_title_exit));

        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU,
                OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(
                        R.drawable.menu);

        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_COPY,
        		OPTION_MENU_ITEM_COPY, getResources().getString(R.string.submenu_copy)).setIcon(R.drawable.copy);

        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PASTE,
        		OPTION_MENU_ITEM_PASTE, getResources().getString(R.string.submenu_paste)).setIcon(R.drawable.paste);

        
        addMenuItems(subMenu);
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Open sub option menu.
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			
			this.optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_OVERFLOW_MENU_GROUP_ID);
	            result = true; 
    	} else {
    		result = super.onKeyUp(keyCode, event);
    	}
		
		return result;
	}
	
    @SuppressLint("NewApi")
	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case OPTION_MENU_ITEM_MENU:
                startActivity(new Intent(this, MenuActivity.class));
                this.finish();
                return true;

            case OPTION_MENU_ITEM_COPY:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same text that would be submitted, including the trailing SMS line.
                ClipData clip = ClipData.newPlainText(null, captureBetData(false));
                clipboard.setPrimaryClip(clip);
                
                return true;

            case OPTION_MENU_ITEM_PASTE:
                ClipboardManager clipboard2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard2.getPrimaryClip() != null)
                {

		            // Pastes only when the clip's first item has text; then the cursor goes to the
		            // end of the draw date box.
		            if(clipboard2.getPrimaryClip().getItemCount() > 0 && clipboard2.getPrimaryClip().getItemAt(0).getText() != null)
		            {
		                PasteBetString(clipboard2.getPrimaryClip().getItemAt(0).getText().toString());
		            	BetEditText editText = this.editTextList.get(DRAW_DATE_INDEX);
		            	editText.setSelection(editText.length());
		            	
		            	Log.d("TEST2",clipboard2.getPrimaryClip().getItemAt(0).getText().toString());
		            }
               
	        }  
                
                return true;
            default:
                // Do nothing.
                break;
        }
        // Every item is reported as handled, including unrecognised ids.
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
	        	// Get Contact Number from contact list.
		        case (1001):
		        	String contactPhoneNumber = PhoneNumberUtil.getContactPhoneNumber(this, data.getData().getLastPathSegment(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		        	if(StringUtils.isNotBlank(contactPhoneNumber)) {
		        		txtSms.setText(contactPhoneNumber);
		        	}
	        		break;

	        	default:
	        		break;		        	
	        }
    	}
    }
}
