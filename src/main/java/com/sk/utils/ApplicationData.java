/*
 * Stores the app's settings and session values in one private SharedPreferences file, reached
 * through the static getInstance accessor. Scalar values are written through straight away with a
 * synchronous commit and read back from the preferences on each call. Each list is serialised to a
 * JSON string with Gson and also cached in an instance field after its first read. Every list
 * setter clears its cache before writing, so the next getter re-parses the stored JSON.
 * getInstance must run before any getter or setter, because they all go through the static
 * preferences handle that it opens.
 */
package com.sk.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.sk.activity.model.BetDetail;
import com.sk.activity.model.MemberBalance;
import com.sk.activity.model.MemberStatus;
import com.sk.activity.model.ProfileSetting;
import com.sk.vo.SubMemberVO;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ApplicationData extends Application {
	/**
	 * Name of the preferences file; it differs from Constants.PREFS_NAME, so values stored here
	 * are not visible under that name.
	 */
	private static final String PREF_NAME = "tab88_PREF";

	/**
	 * Keys inside that file; changing a string orphans any value already saved under the old key.
	 */
	private static final String USERNAME_PREF_KEY = "userName";
	private static final String PIN_PREF_KEY = "pin";
	private static final String BLUETOOTHID_PREF_KEY = "bluetoothId";
	private static final String URL_PREF_KEY = "url";
	private static final String PROCESSURL_PREF_KEY = "processUrl";
	private static final String TOKEN_PREF_KEY = "token";
	private static final String SCROLLINGMSG_PREF_KEY = "scrollingMsg";
	private static final String NEWS_PREF_KEY = "news";
	private static final String BETFORMAT_PREF_KEY = "betFormat";
	private static final String BETMETHOD_PREF_KEY = "betMethod";
	private static final String BOXFORMAT_PREF_KEY = "boxFormat";
	private static final String BUYFORMAT_PREF_KEY = "buyFormat";
	private static final String DRAWFORMAT_PREF_KEY = "drawFormat";
	private static final String LANGUAGE_PREF_KEY = "language";
	private static final String NUMOFLINE_PREF_KEY = "numOfLine";
	private static final String COMPANYID_PREF_KEY = "companyId";
	private static final String PRINTERNAME_PREF_KEY = "printerName";
	private static final String PRINTERADDR_PREF_KEY = "printerAddress";
	private static final String PROFILESETTING_PREF_KEY = "profileSettingList";
	private static final String MEMBERSTATUS_PREF_KEY = "memberStatusList";
	private static final String TRANSFERMEMBER_PREF_KEY = "transferMemberList";
	private static final String BETDETAIL_PREF_KEY = "betDetailList";
	private static final String SUBMEMBER_PREF_KEY = "subMemberList";
	private static final String SUBMEMBER_OBJ_PREF_KEY = "subMemberObjList";
	private static final String CUR_USERTYPE_PREF_KEY = "currentUserType";
	private static final String CUR_USERSTATUS_PREF_KEY = "currentUserStatus";
	private static final String CUR_USERNAME_PREF_KEY = "currentUserName";
	private static final String AVAILABLE_CURRENCIES_PREF_KEY = "availableCurrencies";
	private static final String LATEST_PAGENO_PREF_KEY = "lastestPageNo";
	private static final String LAST_SELECTEDBETCURRENCY_PREF_KEY = "lastSelectedBetCurrency";
	private static final String ENABLE_VOID_SINGLE_BET_NUMBER_PREF_KEY = "enabledVoidSingleBetNumber";
	private static final String PRINTERFONTTYPE_PREF_KEY = "printerFontType";
	private static final String DEFAULTDRAWDATE_PREF_KEY = "defaultDrawDate";
	private static final String USERID_PREF_KEY = "userId";
	private static final String USERPWD_PREF_KEY = "userPassword";
	private static final String USERPWD_SALT_PREF_KEY = "userPasswordSalt";

	/**
	 * Opened by the first getInstance call and shared by every instance; it is null until then, so
	 * any accessor that runs earlier throws NullPointerException.
	 */
	private static SharedPreferences prefs;
	private static ApplicationData applicationData = null;
	
	// Cached copies of the list preferences, loaded lazily
	private List<ProfileSetting> profileSettingList;
	/**
	 * Null doubles as "not loaded"; when the key is absent getList returns null again, so the
	 * getter retries the read on every call rather than caching the absence.
	 */
	private List<MemberStatus> memberStatusList;
	private List<MemberBalance> transferMemberList;
	private List<BetDetail> betDetailList;
	private List<String> subMemberList;
	private List<SubMemberVO> subMemberObjectList;
	private List<String> availableCurrencies;
	
	/**
	 * Records each constructed instance in the static field, so a later getInstance returns the
	 * most recent one instead of building its own.
	 */
	public ApplicationData() {
		super();
		applicationData = this;
	}
	
	/**
	 * Synchronized so that concurrent first calls do not each create an instance or open the
	 * preferences twice; once opened, the handle stays in the static field for the life of the
	 * process.
	 */
	public static synchronized ApplicationData getInstance(){
		if (applicationData == null) {
			applicationData = new ApplicationData();
		}
		
		if (prefs == null) {
			prefs = applicationData.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		}
		
		return applicationData;
	}
	
	/**
	 * Uses commit rather than apply, so the write reaches storage before returning and blocks the
	 * calling thread; the boolean result is ignored.
	 */
	private void putString(String key, String val){
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	private void putInt(String key, int val){
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	
	// Expects a date string in the form yyyy?MM?dd
	private Date convertStrDrawDateToDateObj(String drawDateStr) {
		// Starts from the current instant, so only year, month and day are replaced and the time
		// of day stays as it was when called.
		Calendar calendar = Calendar.getInstance();
		// Characters 0 to 3 are the year; positions 4 and 7 are never parsed, so any single
		// separator character may sit there.
		calendar.set(Calendar.YEAR, Integer.parseInt(drawDateStr.substring(0, 4)));
		
		// Characters 5 to 6 give the month, minus one because Calendar months count from zero, so
		// a stored 03 becomes Calendar value 2; characters 8 to 9 give the day. Fewer than ten
		// characters throws StringIndexOutOfBoundsException, non-digits throw
		// NumberFormatException, and the lenient Calendar rolls an out-of-range day into the next
		// month.
		calendar.set(Calendar.MONTH, Integer.parseInt(drawDateStr.substring(5, 7)) - 1);
		calendar.set(Calendar.DATE, Integer.parseInt(drawDateStr.substring(8, 10)));
		
		return calendar.getTime();
	}
	
	/**
	 * Serialises the whole list as one JSON array string under the key.
	 */
	public <T> void putListObject(String key, List<T> objectList) {	 
		if (objectList != null) {
			Gson gson=new Gson();  
	        String str = gson.toJson(objectList);  
			this.putString(key, str);
		} else {
			// Passing null to the editor removes the key, so getList later sees the empty default
			// and returns null.
			this.putString(key, null);
		}
	}
	
	/**
	 * Reverses putListObject: the empty-string default marks a missing key, and a stored JSON
	 * array is parsed into an array of the given element class.
	 */
	private <T> List<T> getList(String key, Class<T[]> elemClass) {
		String str = prefs.getString(key, "");
		if (!"".equals(str)) {
			Gson gson = new Gson();
			T[] elements = gson.fromJson(str, elemClass);
			// Arrays.asList gives a fixed-size list backed by the parsed array, so callers can
			// replace elements, but add or remove throws UnsupportedOperationException.
			return Arrays.asList(elements);
		}
		return null;
	}
	
	/**
	 * Clears the stored lists and the page and currency selections, leaving credentials, URLs, the
	 * token, and the printer and format settings untouched; afterwards getLastestPageNo falls back
	 * to 1.
	 */
	public void resetData() {
		this.setProfileSettingList(null);
		this.setMemberStatusList(null);
		this.setTransferMemberList(null);
		this.setBetDetailList(null);
		this.setSubMemberList(null);
		this.setSubMemberObjectList(null);
		this.setAvailableCurrencies(null);
		this.setLastestPageNo(null);
		this.setLastSelectedBetCurrency(null);
	}

	
	/*-------------------------
	 * Setter
	 *-------------------------*/
	public void setUsername(String val) {
		// Each plain string setter writes one key through putString immediately and keeps no
		// cached copy.
		putString(USERNAME_PREF_KEY, val);
	}

	public void setPin(String val) {
		putString(PIN_PREF_KEY, val);		
	}
	
	public void setBluetoothId(String val) {
		putString(BLUETOOTHID_PREF_KEY, val);		
	}

	public void setUrl(String val) {
		putString(URL_PREF_KEY, val);		
	}
	
	public void setProcessUrl(String val) {
		putString(PROCESSURL_PREF_KEY, val);	
	}

	public void setBuyFormat(String val) {
		putString(BUYFORMAT_PREF_KEY, val);	
	}

	public void setDrawFormat(String val) {
		putString(DRAWFORMAT_PREF_KEY, val);	
	}

	public void setToken(String val) {
		putString(TOKEN_PREF_KEY, val);	
	}
	
	public void setNews(String val) {
		putString(NEWS_PREF_KEY, val);	
	}
	
	public void setBetFormat(String val) {
		putString(BETFORMAT_PREF_KEY, val);	
	}
	
	public void setBetMethod(String val) {
		putString(BETMETHOD_PREF_KEY, val);	
	}

	public void setBoxFormat(String val) {
		putString(BOXFORMAT_PREF_KEY, val);	
	}
	
	public void setLanguage(String val) {
		putString(LANGUAGE_PREF_KEY, val);	
	}

	public void setNumOfLine(String val) {
		putString(NUMOFLINE_PREF_KEY, val);	
	}
	
	public void setPrinterName(String val) {
		putString(PRINTERNAME_PREF_KEY, val);	
	}

	public void setPrinterFontType(int val) {
		putInt(PRINTERFONTTYPE_PREF_KEY, val);	
	}
	
	public void setPrinterAddress(String val) {
		putString(PRINTERADDR_PREF_KEY, val);	
	}
	
	public void setCompanyId(String val) {
		putString(COMPANYID_PREF_KEY, val);	
	}
	
	public void setScrollingMsg(String val) {
		putString(SCROLLINGMSG_PREF_KEY, val);	
	}
	
	public void setProfileSettingList(List<ProfileSetting> objectList) {
		// The cache is dropped before writing, so the next getProfileSettingList re-reads what was
		// just stored; the other list setters follow the same order.
		this.profileSettingList = null;
		this.putListObject(PROFILESETTING_PREF_KEY, objectList);
	}

	public void setMemberStatusList(List<MemberStatus> objectList) {
		this.memberStatusList = null;
		this.putListObject(MEMBERSTATUS_PREF_KEY, objectList);
	}
	
	public void setTransferMemberList(List<MemberBalance> objectList) {
		this.transferMemberList = null;
		this.putListObject(TRANSFERMEMBER_PREF_KEY, objectList);
	}
	
	public void setBetDetailList(List<BetDetail> objectList) {
		this.betDetailList = null;
		this.putListObject(BETDETAIL_PREF_KEY, objectList);
	}
	
	public void setSubMemberList(List<String> objectList) {
		this.subMemberList = null;
		this.putListObject(SUBMEMBER_PREF_KEY, objectList);
	}
	
	public void setSubMemberObjectList(List<SubMemberVO> objectList) {
		this.subMemberObjectList = null;
		this.putListObject(SUBMEMBER_OBJ_PREF_KEY, objectList);
	}
	
	public void setCurrentUserType(String val) {
		putString(CUR_USERTYPE_PREF_KEY, val);	
	}
	
	public void setCurrentUserStatus(String val) {
		putString(CUR_USERSTATUS_PREF_KEY, val);	
	}
	
	public void setCurrentUserName(String val) {
		putString(CUR_USERNAME_PREF_KEY, val);	
	}
	
	public void setLastestPageNo(String val) {
		putString(LATEST_PAGENO_PREF_KEY, val);	
	}
	
	public void setAvailableCurrencies(List<String> objectList) {
		this.availableCurrencies = null;
		this.putListObject(AVAILABLE_CURRENCIES_PREF_KEY, objectList);
	}
	
	public void setLastSelectedBetCurrency(String val) {
		putString(LAST_SELECTEDBETCURRENCY_PREF_KEY, val);	
	}
	
	public void setEnableVoidSingleBetNumber(String val) {
		putString(ENABLE_VOID_SINGLE_BET_NUMBER_PREF_KEY, val);	
	}
	
	public void setDefaultDrawDate(String val) {
		putString(DEFAULTDRAWDATE_PREF_KEY, val);	
	}
	
	public void setUserId(String val) {
		putString(USERID_PREF_KEY, val);	
	}
	
	public void setPassword(String val) {
		// Stores only the hash of the given text; a null argument makes hashPassword throw
		// NullPointerException at toCharArray.
		putString(USERPWD_PREF_KEY, hashPassword(val));	
	}
	
	/**
	 * The password is kept only as this salted PBKDF2 hash; a prompt compares the hash of what is
	 * typed with getPassword().
	 */
	public String hashPassword(String val) {
		// One salt is created per preferences file and reused for every later password, so the
		// same text always hashes to the same value, which comparing against getPassword relies
		// on.
		String salt = prefs.getString(USERPWD_SALT_PREF_KEY, null);
		if (salt == null) {
			// Sixteen random bytes, stored as 24 Base64 characters; NO_WRAP keeps line breaks out,
			// so the decode below returns the same bytes.
			byte[] saltBytes = new byte[16];
			new SecureRandom().nextBytes(saltBytes);
			salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP);
			putString(USERPWD_SALT_PREF_KEY, salt);
		}
		try {
			// 10000 iterations and a 256-bit key length give a 32-byte result, which the next line
			// returns as a 44-character Base64 string.
			PBEKeySpec spec = new PBEKeySpec(val.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing algorithm or a bad key spec is rethrown unchecked, so callers of
			// setPassword need no try block.
			throw new IllegalStateException(e);
		}
	}
	
	/*-------------------------
	 * Getter
	 *-------------------------*/
	public String getUsername() {
		// Getters read the preferences on every call and return null when the key was never set or
		// has been cleared, unless a default is noted.
		return prefs.getString(USERNAME_PREF_KEY, null);
	}
	
	public String getPin() {
		return prefs.getString(PIN_PREF_KEY, null);
	}
	
	public String getBluetoothId() {
		String bluetoothId = prefs.getString(BLUETOOTHID_PREF_KEY, null);
		// Returns an empty string rather than null when no device is stored, so callers can
		// compare or concatenate without a null check.
		return bluetoothId != null ? bluetoothId : "";
	}
	
	public String getUrl() {
		return prefs.getString(URL_PREF_KEY, null);
	}
	
	public String getProcessUrl() {
		return prefs.getString(PROCESSURL_PREF_KEY, null);
	}
	
	public String getBuyFormat() {
		return prefs.getString(BUYFORMAT_PREF_KEY, null);
	}
	
	public String getDrawFormat() {
		return prefs.getString(DRAWFORMAT_PREF_KEY, null);
	}
	
	public String getToken() {
		return prefs.getString(TOKEN_PREF_KEY, null);
	}
	
	public String getNews() {
		return prefs.getString(NEWS_PREF_KEY, null);
	}
	
	public String getBetFormat() {
		return prefs.getString(BETFORMAT_PREF_KEY, null);
	}
	
	public String getBetMethod() {
		return prefs.getString(BETMETHOD_PREF_KEY, null);
	}
	
	public String getBoxFormat() {
		return prefs.getString(BOXFORMAT_PREF_KEY, null);
	}
	
	public String getLanguage() {
		return prefs.getString(LANGUAGE_PREF_KEY, null);
	}
	
	public String getNumOfLine() {
		return prefs.getString(NUMOFLINE_PREF_KEY, null);
	}
	
	public String getPrinterName() {
		return prefs.getString(PRINTERNAME_PREF_KEY, null);
	}

	public int getPrinterFontType() {
		// Zero when the font type was never set.
		return prefs.getInt(PRINTERFONTTYPE_PREF_KEY, 0);
	}
	
	public String getPrinterAddress() {
		return prefs.getString(PRINTERADDR_PREF_KEY, null);
	}
	
	public String getCompanyId() {
		return prefs.getString(COMPANYID_PREF_KEY, null);
	}
	
	public String getScrollingMsg() {
		return prefs.getString(SCROLLINGMSG_PREF_KEY, null);
	}
	
	public List<ProfileSetting> getProfileSettingList() {
		// Parsed only on the first call after startup or after the matching setter; later calls
		// return the same list object, so a change made by one caller is seen by all until the
		// setter runs.
		if (profileSettingList == null) {
			profileSettingList = this.getList(PROFILESETTING_PREF_KEY, ProfileSetting[].class);
		}
		return profileSettingList;
	}
	
	public List<MemberStatus> getMemberStatusList() {
		if (memberStatusList == null) {
			memberStatusList = this.getList(MEMBERSTATUS_PREF_KEY, MemberStatus[].class);
		}
		return memberStatusList;
	}
	
	public List<MemberBalance> getTransferMemberList() {
		if (transferMemberList == null) {
			transferMemberList = this.getList(TRANSFERMEMBER_PREF_KEY, MemberBalance[].class);
		}
		return transferMemberList;
	}
	
	public List<BetDetail> getBetDetailList() {
		if (betDetailList == null) {
			betDetailList = this.getList(BETDETAIL_PREF_KEY, BetDetail[].class);
		}
		return betDetailList;
	}
	
	public List<String> getSubMemberList() {
		if (subMemberList == null) {
			subMemberList = this.getList(SUBMEMBER_PREF_KEY, String[].class);
		}
		return subMemberList;
	}
	
	public List<SubMemberVO> getSubMemberObjectList() {
		if (subMemberObjectList == null) {
			subMemberObjectList = this.getList(SUBMEMBER_OBJ_PREF_KEY, SubMemberVO[].class);
		}
		return subMemberObjectList;
	}
	
	public String getCurrentUserType() {
		return prefs.getString(CUR_USERTYPE_PREF_KEY, null);
	}
	
	public String getCurrentUserStatus() {
		return prefs.getString(CUR_USERSTATUS_PREF_KEY, null);
	}
	
	public String getCurrentUserName() {
		return prefs.getString(CUR_USERNAME_PREF_KEY, null);
	}
	
	public String getLastestPageNo() {
		String lastPageNo = prefs.getString(LATEST_PAGENO_PREF_KEY, null);
		// Falls back to page 1 without writing it back, so the key stays absent.
		return lastPageNo != null ? lastPageNo : "1";
	}
	
	public List<String> getAvailableCurrencies() {
		if (availableCurrencies == null) {
			availableCurrencies = this.getList(AVAILABLE_CURRENCIES_PREF_KEY, String[].class);
		}
		return availableCurrencies;
	}
	
	public String getLastSelectedBetCurrency() {
		return prefs.getString(LAST_SELECTEDBETCURRENCY_PREF_KEY, null);
	}
	
	public String getEnableVoidSingleBetNumber() {
		String enabledVoidSingleBetNumber = prefs.getString(ENABLE_VOID_SINGLE_BET_NUMBER_PREF_KEY, null);
		// Here the missing value is saved as 1 on the first read, so later reads find the key
		// present.
		if (enabledVoidSingleBetNumber == null) {
			this.setEnableVoidSingleBetNumber("1");
			enabledVoidSingleBetNumber = "1";
		}
		return enabledVoidSingleBetNumber;
	}
	
	public Date getDefaultDrawDate() {
		// A stored empty string also returns null; any other value must follow the layout that
		// convertStrDrawDateToDateObj parses.
		String drawDateStr = prefs.getString(DEFAULTDRAWDATE_PREF_KEY, "");
		if (!"".equals(drawDateStr)) {
			return this.convertStrDrawDateToDateObj(drawDateStr);
		}
		return null;
	}
	
	public String getSelectedSystemLanguage() {
		String language = prefs.getString(LANGUAGE_PREF_KEY, null);
		// Only the code 0, matching Constants.SERVER_LANGUAGE_ZH, maps to zh; 1, any other value
		// and an unset language all give en.
		if (language != null && language.equals("0")) {
			return "zh";
		}
		return "en";
	}
	
	public String getCurrentUserId() {
		return prefs.getString(USERID_PREF_KEY, null);
	}
	
	public String getPassword() {
		// Null until setPassword has run at least once.
		return prefs.getString(USERPWD_PREF_KEY, null);
	}
}
