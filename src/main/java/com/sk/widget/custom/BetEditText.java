/*
 * Rebuilds the text of a bet entry as an optional "*" or "**" prefix, a bet number, then one
 * "#"-led slot per bet format. setData is the entry point. A format-key press, or bet mode with a
 * non-empty operator, looks up the bet format string and has generateBetValue re-read the amounts
 * already typed after the number, match them to format letters and write the slots out again. Any
 * other key press only sets the keyboard's 3D, 4D or 5D/6D mode from the digit count. The last key
 * code and the unselect flag carry state between calls and decide when the other format keys are
 * re-enabled.
 */
package com.sk.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.sk.activity.bet.BetActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.StringUtil;
import com.sk.view.keyboard.BetKeyboard;
import com.sk.view.keyboard.VirtualKey;
import com.sk.vo.SubMemberVO;
import com.sk.vo.UserKeyboardBetFormatVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BetEditText extends EditText {

	private String TAG = BetEditText.class.getSimpleName();

	/**
	 * Position of this field on the owning screen, set through setIndex; setData checks it against
	 * the BetActivity index constants.
	 */
	private int index;
	/**
	 * Starts at -1. generateBetValue overwrites it at the end of every call, whether or not the
	 * key was a format key.
	 */
	private int previousBetFormatKeyCodePressed = -1;
	/**
	 * True when the last format-key press left that key out of pressed status.
	 */
	private boolean isBetFormatKeyCodeUnselectPreviously = false;

	public BetEditText(Context context) {
		super(context);
	}

	public BetEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps only the letters allowed in the active mode, in format order: A and C for 3D, B for
	 * 5D/6D, and B, S, C, A, 4A for 4D. It then pads with empty-key entries so the list is as long
	 * as the format. Example: "B-S-A" in 3D mode gives [A, "", ""]. If no mode is allowed, every
	 * entry is padding.
	 */
	private List<UserKeyboardBetFormatVO> constructUserKeyboardBetFormatVOList(BetKeyboard keyboard, String betFormat) {
		List<UserKeyboardBetFormatVO> result = new ArrayList<UserKeyboardBetFormatVO>();
		String[] betFormatArray = StringUtils.split(betFormat, "-");
		for (String betFormatValue : betFormatArray) {
			if(keyboard.isAllow3dBet()) {
				if ("A".equals(betFormatValue) || "C".equals(betFormatValue)) {
					result.add(new UserKeyboardBetFormatVO(betFormatValue));
				}
			} else if (keyboard.isAllow5d6dBet()) {

				if ("B".equals(betFormatValue)) {
					result.add(new UserKeyboardBetFormatVO(betFormatValue));
				}

			} else if (keyboard.isAllow4dBet()) {

				if ("B".equals(betFormatValue) || "S".equals(betFormatValue) || "C".equals(betFormatValue) || "A".equals(betFormatValue) || "4A".equals(betFormatValue)) {
					result.add(new UserKeyboardBetFormatVO(betFormatValue));
				}

			}
		}

		int betFormatLength = betFormatArray.length;
		int betFormatVOLength = result.size();
		if (betFormatLength > betFormatVOLength) {
			for (int i=0; i < (betFormatLength-betFormatVOLength); i++) {
				result.add(new UserKeyboardBetFormatVO(""));
			}
		}

		return result;
	}

	/**
	 * Returns only the text that follows the bet number. The caller puts the prefix and the number
	 * in front of it.
	 */
	private String generateBetValue(BetKeyboard keyboard, String betNumber, String previousText, String operator, String betFormat, int keyCode) {

		StringBuilder stringBuilder = new StringBuilder();

		// Takes the text after the first occurrence of the number. For "*1234#10#5" and "1234"
		// this gives "#10#5".
		String previousValue = StringUtils.substringAfter(previousText, betNumber);
		Log.d(TAG, "betFormat : " + betFormat);

		Map<String, UserKeyboardBetFormatVO> currentObject = populateUserKeyboardFormatVOMap(keyboard, betFormat, previousValue);

		Map<String, BetFormatKeyInfoBean> keyBetFormatMap = new LinkedHashMap<String, BetFormatKeyInfoBean>();

		// Slot order follows the format string for 4D and 3D. Any other mode has a single Big
		// slot.
		if (keyboard.isAllow4dBet() || keyboard.isAllow3dBet()) {

			keyBetFormatMap = generateSeqBetKeyMap(betFormat, keyboard);

		} else {

			keyBetFormatMap.put(
				"B",
				new BetFormatKeyInfoBean("B", keyboard.mBigKey, VirtualKey.KEY_BIG)
			);
		}

		if (keyboard.isBetFormatKeyCode(keyCode)) {

			// Returns null when no slot in the map carries this key code.
			BetFormatKeyInfoBean betFormatKeyInfoBeanByKeyCode = getBetFormatKeyInfoBeanByKeyCode(keyBetFormatMap, keyCode);
			// Pressing a format key clears the amount already typed for that format.
			if (currentObject.containsKey(betFormatKeyInfoBeanByKeyCode.getBetKey())) {
				currentObject.get(betFormatKeyInfoBeanByKeyCode.getBetKey()).setValue("");
			}
			// When the previous key was not a format key and this key is pressed, every other
			// format key is enabled again and the keyboard is flagged to refresh.
			if (!keyboard.isBetFormatKeyCode(previousBetFormatKeyCodePressed) && betFormatKeyInfoBeanByKeyCode.getVirtualKey().getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS) {
				resetKeyboardBetFormatVirtualKey(keyBetFormatMap, betFormatKeyInfoBeanByKeyCode);
				keyboard.setRefreshKeyboard(true);
				keyboard.setCloneVirtualKeys(true);
			}
			// Writes the slots with amounts only, never the operator. It goes up to the later of
			// the last pressed key and the last slot that has a value.
			stringBuilder.append(generateBetValue(keyBetFormatMap, currentObject, Math.max(lastIndexWithBetFormatKeyActiveStatus(keyBetFormatMap), lastIndexWithBetValue(keyBetFormatMap, currentObject))));
			// The same reset, but only when a format key was pressed just before and that earlier
			// press ended unselected.
			if (keyboard.isBetFormatKeyCode(previousBetFormatKeyCodePressed) && betFormatKeyInfoBeanByKeyCode.getVirtualKey().getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS && isPreviousKeyCodeUnselect()) {
				resetKeyboardBetFormatVirtualKey(keyBetFormatMap, betFormatKeyInfoBeanByKeyCode);
				keyboard.setRefreshKeyboard(true);
				keyboard.setCloneVirtualKeys(true);

			}
			// Stored for the next press. True means this key did not end in pressed status.
			setPreviousKeyCodeUnselect(!(betFormatKeyInfoBeanByKeyCode.getVirtualKey().getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS));

		} else {
			int index = 0;
			// Example: slots B, S, A with B="10" and A="5", only S pressed, operator "x". The last
			// position is max(1, 2) = 2, and the output is "#10#x#5".
			int lastPosition = Math.max(lastIndexWithBetFormatKeyActiveStatus(keyBetFormatMap), lastIndexWithBetValue(keyBetFormatMap, currentObject));
			for (String key : keyBetFormatMap.keySet()) {
				BetFormatKeyInfoBean betFormatKeyInfoBean = keyBetFormatMap.get(key);
				if (index <= lastPosition) {
					stringBuilder.append("#");
					if (currentObject.containsKey(key) && currentObject.get(key).isHasValue()) {
						stringBuilder.append(currentObject.get(key).getValue());
					}
					if (betFormatKeyInfoBean.getVirtualKey().getStatus() == VirtualKey.VIRTUAL_KEY_PRESSED_STATUS) {
						stringBuilder.append(operator);
					}
				}
				index++;
			}
		}

		// Recorded on both branches, so the next call can tell whether the key before it was a
		// format key.
		setPreviousKeyCode(keyCode);
		return stringBuilder.toString();
	}

	/**
	 * Gives "" when lastPosition is -1. Otherwise it writes one "#" per slot up to lastPosition,
	 * followed by that slot's amount if it has one.
	 */
	private String generateBetValue(Map<String, BetFormatKeyInfoBean> keyBetFormatMap, Map<String, UserKeyboardBetFormatVO> currentObject, int lastPosition) {
		StringBuilder stringBuilder = new StringBuilder();
		int index = 0;
		for (String key : keyBetFormatMap.keySet()) {
			if (index <= lastPosition) {
				stringBuilder.append("#");
				if (currentObject.containsKey(key) && currentObject.get(key).isHasValue()) {
					stringBuilder.append(currentObject.get(key).getValue());
				}
			}
			index++;
		}
		return stringBuilder.toString();
	}

	/**
	 * LinkedHashMap keeps format order, and that order fixes the slot indexes. In 3D mode only C
	 * and A get in, and unknown letters are skipped. A repeated letter keeps its first position,
	 * but its bean is replaced by the later one.
	 */
	private Map<String, BetFormatKeyInfoBean> generateSeqBetKeyMap(String betFormat, BetKeyboard keyboard) {
		Map<String, BetFormatKeyInfoBean> keyBetFormatMap = new LinkedHashMap<String, BetFormatKeyInfoBean>();
		String[] betFormatStringArray = StringUtils.split(betFormat, "-");
		for (String betFormatStr : betFormatStringArray) {
			if ((keyboard.isAllow3dBet()) && !("C".equals(betFormatStr) || "A".equals(betFormatStr))) {
				continue;
			}

			if ("B".equals(betFormatStr)) {
				keyBetFormatMap.put(betFormatStr, new BetFormatKeyInfoBean(betFormatStr, keyboard.mBigKey, VirtualKey.KEY_BIG));
			} else if ("S".equals(betFormatStr)) {
				keyBetFormatMap.put(betFormatStr, new BetFormatKeyInfoBean(betFormatStr, keyboard.mSmallKey, VirtualKey.KEY_SMALL));
			} else if ("4A".equals(betFormatStr)) {
				keyBetFormatMap.put(betFormatStr, new BetFormatKeyInfoBean(betFormatStr, keyboard.m4AKey, VirtualKey.KEY_4A));
			} else if ("C".equals(betFormatStr)) {
				keyBetFormatMap.put(betFormatStr, new BetFormatKeyInfoBean(betFormatStr, keyboard.mCKey, VirtualKey.KEY_C));
			} else if ("A".equals(betFormatStr)) {
				keyBetFormatMap.put(betFormatStr, new BetFormatKeyInfoBean(betFormatStr, keyboard.mAKey, VirtualKey.KEY_A));
			}
		}
		return keyBetFormatMap;
	}

	private BetFormatKeyInfoBean getBetFormatKeyInfoBeanByKeyCode(Map<String, BetFormatKeyInfoBean> keyBetFormatMap, int keyCode) {
		BetFormatKeyInfoBean result = null;
		for (String key : keyBetFormatMap.keySet()) {
			BetFormatKeyInfoBean betFormatKeyInfoBean = keyBetFormatMap.get(key);
			if (betFormatKeyInfoBean.getVirtualKeyCode() == keyCode) {
				result = keyBetFormatMap.get(key);
				break;
			}
		}
		return result;
	}

	/**
	 * Index of the last slot whose key reports pressed, or -1 if none does.
	 */
	private int lastIndexWithBetFormatKeyActiveStatus(Map<String, BetFormatKeyInfoBean> keyBetFormatMap) {
		int lastIndex = -1;
		int index = 0;
		for (String key : keyBetFormatMap.keySet()) {
			BetFormatKeyInfoBean keyInfoBean = keyBetFormatMap.get(key);
			if (keyInfoBean.getVirtualKey().isKeyPressed()) {
				lastIndex = index;
			}
			index++;
		}
		return lastIndex;
	}

	/**
	 * Index of the last slot that has an amount, or -1 if none has.
	 */
	private int lastIndexWithBetValue(Map<String, BetFormatKeyInfoBean> keyBetFormatMap, Map<String, UserKeyboardBetFormatVO> currentObject) {
		int lastIndex = -1;
		int index = 0;
		for (String key : keyBetFormatMap.keySet()) {
			if (currentObject.containsKey(key) && currentObject.get(key).isHasValue()) {
				lastIndex = index;
			}
			index++;
		}
		return lastIndex;
	}

	/**
	 * previousValue is the text after the bet number. splitPreserveAllTokens keeps empty segments
	 * so positions stay aligned: "#10##5" gives "", "10", "", "5". The first element
	 * (text before the first "#") is dropped, then values go to formats in order. Extra values are
	 * ignored, and null input gives an empty map. All padding entries share the key "", so the map
	 * keeps only one of them.
	 */
	private Map<String, UserKeyboardBetFormatVO> populateUserKeyboardFormatVOMap(BetKeyboard keyboard, String betFormat, String previousValue) {
		Map<String, UserKeyboardBetFormatVO> map = new HashMap<String, UserKeyboardBetFormatVO>();
		String[] betValueArray = StringUtils.splitPreserveAllTokens(previousValue, "#");
		if (betValueArray != null && betValueArray.length > 0) {
			List<String> betValueList = new ArrayList<String>(Arrays.asList(betValueArray));
			betValueList.remove(0);
			List<UserKeyboardBetFormatVO> userKeyboardObject = constructUserKeyboardBetFormatVOList(keyboard, betFormat);
			for (UserKeyboardBetFormatVO userKeyboardBetFormatVO : userKeyboardObject) {
				if (betValueList.isEmpty()) {
					break;
				}
				userKeyboardBetFormatVO.setValue(betValueList.get(0));
				betValueList.remove(0);
			}

			// Keyed by format letter, so generateBetValue can look an amount up by the keys of its
			// slot map.
			for (UserKeyboardBetFormatVO userKeyboardBetFormatVO : userKeyboardObject) {
				map.put(userKeyboardBetFormatVO.getKey(), userKeyboardBetFormatVO);
			}
		}
		return map;
	}

	/**
	 * Enables every format key except the one just pressed. The pressed key's own state is left
	 * unchanged.
	 */
	private void resetKeyboardBetFormatVirtualKey(Map<String, BetFormatKeyInfoBean> keyBetFormatMap, BetFormatKeyInfoBean betFormatKeyInfoBeanByKeyCode) {
		for (String key : keyBetFormatMap.keySet()) {
			if (!betFormatKeyInfoBeanByKeyCode.getBetKey().equals(key)) {
				keyBetFormatMap.get(key).getVirtualKey().setEnable(true);
			}
		}
	}

	/**
	 * Cuts at the first "#" and removes one leading "**" or "*". Example: "**1234#10" gives
	 * "1234". "***12" gives "*12", because only two asterisks are removed.
	 */
	public String extractBetNumber(String previousText) {
		int position = previousText.indexOf("#");

		if (position != -1) {
			previousText = previousText.substring(0, position);
		}
		// drop a leading "**" or "*" prefix
		if(StringUtils.startsWith(previousText, "**")){

			previousText = StringUtils.removeStart(previousText, "**");
		}else if(StringUtils.startsWith(previousText, "*")){

			previousText = StringUtils.removeStart(previousText, "*");
		}
		return previousText;
	}

	public int getIndex() {
		return index;
	}

	public int getPreviousKeyCode() {
		return previousBetFormatKeyCodePressed;
	}

	public boolean isPreviousKeyCodeUnselect() {
		return isBetFormatKeyCodeUnselectPreviously;
	}

	/**
	 * Rebuilds the text for a key press and moves the cursor to the end. Index 0, 1 and 2 skip all
	 * processing and show newText as given.
	 */
	public void setData(String originalText, String newText, int selectedIndex, String operator, BetKeyboard keyboard, String assignTo, int keyCode) {

		if(index != BetActivity.SMS_NO_INDEX && index != BetActivity.DRAW_DATE_INDEX && index != BetActivity.DRAW_TYPE_INDEX) {
			String textString = newText;
			// In bet mode with a non-empty operator the number is read from originalText, otherwise
			// from newText.
			if (keyboard.isBetModeOn() && !operator.equals("") ) {
				textString = originalText;
			}
			String betNumWithoutAsterisk = extractBetNumber(textString);
			// The prefix is kept apart so it can be put back in front of the rebuilt number.
			String startWithAsterisk = StringUtils.startsWith(textString, "**") ? "**" : StringUtils.startsWith(textString, "*") ? "*" : "";

			// key codes 0, 1, 2, 3 and 5 are the bet format keys
			if ( (keyboard.isBetModeOn() && !operator.equals("")) || keyCode == VirtualKey.KEY_BIG || keyCode == VirtualKey.KEY_SMALL || keyCode == VirtualKey.KEY_4A || keyCode == VirtualKey.KEY_A || keyCode == VirtualKey.KEY_C ) {
				SubMemberVO selectedMember = null;
				// The first sub-member whose id equals assignTo supplies the format. Otherwise the
				// application-wide format is used, and a null format becomes "".
				List<SubMemberVO> subMemberObjectList = ApplicationData.getInstance().getSubMemberObjectList();
				if (subMemberObjectList != null) {
					for (SubMemberVO object : subMemberObjectList) {
						if (object.getId().equals(assignTo)) {
							selectedMember = object;
							break;
						}
					}
				}
				newText = startWithAsterisk + betNumWithoutAsterisk + generateBetValue(keyboard, betNumWithoutAsterisk, originalText, operator, StringUtils.defaultIfEmpty(selectedMember != null ? selectedMember.getBetFormat() : ApplicationData.getInstance().getBetFormat(), ""), keyCode);
			} else {
				// Digit count without asterisks picks the mode, so "1234" turns on 4D. Any other
				// length clears the keyboard if a mode is already set, and disables betting if
				// none is.
				int length = StringUtil.replace(betNumWithoutAsterisk, "*", "").length();
				if (length == 3) {
					keyboard.setAllow3dBet(true);
				} else if (length == 4) {
					keyboard.setAllow4dBet(true);
				} else if (length == 5 || length == 6) {
					keyboard.setAllow5d6dBet(true);
				} else {
					if(keyboard.isAllow3dBet() || keyboard.isAllow4dBet() || keyboard.isAllow5d6dBet()) {
						keyboard.clear();
					} else {
						keyboard.disableBet();
					}
				}
			}
		}

		// Runs on every path, so the cursor always ends after the last character.
		setText(newText);
		setSelection((newText.length()));
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPreviousKeyCode(int previousBetFormatKeyCodePressed) {
		this.previousBetFormatKeyCodePressed = previousBetFormatKeyCodePressed;
	}

	public void setPreviousKeyCodeUnselect(boolean isPreviousKeyCodeUnselect) {
		this.isBetFormatKeyCodeUnselectPreviously = isPreviousKeyCodeUnselect;
	}

	/**
	 * Links a format letter to its keyboard key and key code. The code is matched against the
	 * pressed key, and the key's status decides operators and slot length.
	 */
	private static class BetFormatKeyInfoBean {
		private String betKey;
		private VirtualKey virtualKey;
		private int virtualKeyCode;

		public BetFormatKeyInfoBean(String betKey, VirtualKey virtualKey, int virtualKeyCode) {
			this.betKey = betKey;
			this.virtualKey = virtualKey;
			this.virtualKeyCode = virtualKeyCode;
		}

		public String getBetKey() {
			return betKey;
		}

		public VirtualKey getVirtualKey() {
			return virtualKey;
		}

		public int getVirtualKeyCode() {
			return virtualKeyCode;
		}
	}

}
