/*
 * Collects the app-wide string and integer codes: flag values, message keys, highlight tags and
 * colours, server endpoint paths, draw-type letters, user roles and statuses, and bet and box
 * formats. Almost every value is a literal. The endpoint paths are built by prefixing one shared
 * context path, and BET_FORMAT_LIST gathers the twelve bet format strings into one read-only list.
 */
package com.sk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Application constants.
 */
public class Constants {
	// Mobile
	public static final String MOBILE_OS = "2";
	
	// Preferences
    public static final String PREFS_NAME = "sk_1.0.0";    

	// Application version
	public static final String APP_VERSION = "1.3.16";
	/**
	 * Kept as display text beside APP_VERSION; nothing in this class parses it as a date.
	 */
	public static final String APP_RELEASE_DATE = "9/12/2022";
	
	/**
	 * Success, failure, yes and no travel as the strings 1 and 0, the same encoding
	 * ApplicationData uses for flag settings such as its void-single-bet default of 1.
	 */
	public static final String SUCCESS = "1";
	public static final String ERROR = "0";
	public static final String TRUE = "1";
	public static final String FALSE = "0";
	public static final String BET_DATE = "BET_DATE";
	public static final String DRAW_DATE = "DRAW_DATE";
	/**
	 * Use the HTML break for text rendered as HTML and the newline for plain text; the other form
	 * shows up literally.
	 */
	public static final String HTML_LINE_BREAK = "<br>";
	public static final String TEXT_LINE_BREAK = "\n";
	
	public static final String MESSAGE_RESULT_KEY = "contentMsg";
	public static final String MESSAGE_ERROR_KEY = "errorMsg";
	
	/**
	 * The integer message codes run the other way from the string flags: 1 means error and 0 means
	 * success, so the two kinds must not be mixed.
	 */
	public static final int MESSAGE_CODE_ERROR = 1;
	public static final int MESSAGE_CODE_SUCCESS = 0;
	
	public static final String HIGHLIGHT_TAG_OPEN = "<r>";
	public static final String HIGHLIGHT_TAG_CLOSE = "</r>";
	
	/**
	 * The red pair is a standard HTML font element with a color attribute, unlike the short tag
	 * pair above.
	 */
	public static final String HIGHLIGHT_TAG_RED_OPEN = "<font color=\"red\">";
	public static final String HIGHLIGHT_TAG_RED_CLOSE = "</font>";
	
	/**
	 * Colours are #RRGGBB hex strings, the form Color.parseColor accepts.
	 */
	public static final String WHITE_COLOR = "#FFFFFF";
	public static final String BLACK_COLOR = "#000000";
	public static final String RED_COLOR = "#FF0000";
	
	// Server
	//local
	public static final String SERVERURL_DOMAIN = "192.168.1.5:8080";
	/**
	 * Every path below starts with this context, so SERVERURL_LOGIN is /sw/mobile/login; changing
	 * it moves all the endpoints together.
	 */
	public static final String SERVERURL_CONTEXT = "/sw/mobile";
	public static final String SERVERURL_LOGIN 	= SERVERURL_CONTEXT + "/login";
	/**
	 * Names a .jar file rather than a handler path.
	 */
	public static final String SERVERURL_AUTOUPDATE = SERVERURL_CONTEXT + "/168.jar";
	public static final String SERVERURL_VIEW_BET_DETAIL 	= SERVERURL_CONTEXT + "/viewBetDetail";
	public static final String SERVERURL_SMS			= SERVERURL_CONTEXT + "/sms";
	public static final String SERVERURL_VOID			= SERVERURL_CONTEXT + "/void";
	public static final String SERVERURL_LAST_TICKET	= SERVERURL_CONTEXT + "/lastTicketV2";
	public static final String SERVERURL_WINNING		= SERVERURL_CONTEXT + "/winning";
	public static final String SERVERURL_RESULT			= SERVERURL_CONTEXT + "/result";
	public static final String SERVERURL_HL_JACKPOT_WINNING		= SERVERURL_CONTEXT + "/hlJackpotWinning";
	public static final String SERVERURL_WN_JACKPOT_WINNING		= SERVERURL_CONTEXT + "/wnJackpotWinning";
	public static final String SERVERURL_FIND			= SERVERURL_CONTEXT + "/searchV2";
	public static final String SERVERURL_REPORT			= SERVERURL_CONTEXT + "/report";
	public static final String SERVERURL_BET_STATISTIC	= SERVERURL_CONTEXT + "/betStatistics";
	public static final String SERVERURL_UPDATE_MEMBER	= SERVERURL_CONTEXT + "/updateMember";
	public static final String SERVERURL_MEMBER			= SERVERURL_CONTEXT + "/member";
	public static final String SERVERURL_VIEW_RECEIPT	= SERVERURL_CONTEXT + "/receipt";
	
	/**
	 * Path spellings vary, with some carrying a V2 suffix and some an .aspx extension, so each
	 * must be used exactly as written rather than derived from the constant name.
	 */
	public static final String SERVERURL_REBUY			= SERVERURL_CONTEXT + "/rebuy.aspx";
	public static final String SERVERURL_MEANS			= SERVERURL_CONTEXT + "/means";	
	public static final String SERVERURL_PROFILE_SETTING = SERVERURL_CONTEXT + "/profile.aspx";
	public static final String SERVERURL_MEMBER_BALANCE_LIST = SERVERURL_CONTEXT + "/transferMember.aspx";
	public static final String SERVERURL_TRANSFER_HISTORY = SERVERURL_CONTEXT + "/transferhistory.aspx";
	public static final String SERVERURL_SMS_HISTORY	= SERVERURL_CONTEXT + "/sms.aspx";
	public static final String SERVERURL_VOID_HISTORY	= SERVERURL_CONTEXT + "/voidHistoryV2";
	public static final String SERVERURL_ACCOUNT_STATISTIC	= SERVERURL_CONTEXT + "/accountStatistics";
	public static final String SERVERURL_SEARCH_BET_DETAIL	= SERVERURL_CONTEXT + "/searchBetDetailV2";
	public static final String SERVERURL_SEARCH_SMS		= SERVERURL_CONTEXT + "/searchBySmsV2";
	public static final String SERVERURL_CHANGE_PASSWORD= SERVERURL_CONTEXT + "/changePassword";	
	public static final String SERVERURL_TRANSFER	= SERVERURL_CONTEXT + "/transfer.aspx";
	public static final String SERVERURL_USER_GUIDE	= SERVERURL_CONTEXT + "/userguide.aspx";
	public static final String SERVERURL_SEARCH_NUMBER	= SERVERURL_CONTEXT + "/searchNumber";
	public static final String SERVERURL_VOID_NUMBER	= SERVERURL_CONTEXT + "/voidNumber";
	public static final String SERVERURL_UPDATE_PROFILE	= SERVERURL_CONTEXT + "/updateProfile";
	public static final String SERVERURL_ANNOUNCEMENT = SERVERURL_CONTEXT + "/announcement.aspx";
	public static final String SERVERURL_BET	= SERVERURL_CONTEXT + "/bet";	
	
	// Draw Type
	public static final String MOBILE_DRAW_TYPE_ALPHA_NL = "E";
	/**
	 * Each draw type is one letter, and all nine letters are distinct, so a code maps back to
	 * exactly one constant.
	 */
	public static final String MOBILE_DRAW_TYPE_ALPHA_ST = "K";
	public static final String MOBILE_DRAW_TYPE_ALPHA_S4 = "S";
	public static final String MOBILE_DRAW_TYPE_ALPHA_SC = "W";
	public static final String MOBILE_DRAW_TYPE_ALPHA_TOTO = "T";
	public static final String MOBILE_DRAW_TYPE_ALPHA_HL = "H";
	public static final String MOBILE_DRAW_TYPE_ALPHA_L4 = "B";
	public static final String MOBILE_DRAW_TYPE_ALPHA_MAGNUM = "M";
	public static final String MOBILE_DRAW_TYPE_ALPHA_PM = "P";
	
	// User
	public static final String ROLE_ADMIN_MOBILE = "AD";
	/**
	 * The four role codes are distinct two-letter strings.
	 */
	public static final String ROLE_AGENT_MOBILE = "AG";
	public static final String ROLE_PLAYER_MOBILE = "PL";
	public static final String ROLE_SUB_PLAYER_MOBILE = "SP";
	
	/**
	 * Three status values: 1, 0 and -1. They are strings, so compare them with equals, not ==.
	 */
	public static final String USER_STATUS_ACTIVE = "1";
	public static final String USER_STATUS_SUSPENDED = "0";
	public static final String USER_STATUS_CLOSED = "-1";
	
	/**
	 * The two bet methods are the multiply and divide operator characters themselves.
	 */
	public static final String BET_METHOD_MULTIPLY_MOBILE = "*";
	public static final String BET_METHOD_DIVIDE_MOBILE = "/";
	
	/**
	 * These are the same 0 and 1 codes that ApplicationData reads from its language setting, where
	 * 0 selects zh.
	 */
	public static final String SERVER_LANGUAGE_ZH = "0";
	public static final String SERVER_LANGUAGE_EN = "1";
	
	public static final String RECEIPT_VOIDED = "1";
	/**
	 * Here 0 means voiding is allowed, so these receipt codes cannot be read as the TRUE and FALSE
	 * flags above.
	 */
	public static final String ALLOWED_TO_VOID_RECEIPT = "0";
	public static final String NOT_ALLOWED_TO_VOID_RECEIPT = "2";
	
	/**
	 * The two box formats differ only in star count, one or two.
	 */
	public static final String BOX_FORMAT_SINGLE = "*";
	public static final String BOX_FORMAT_DOUBLE = "**";
	
	/**
	 * Each format orders the same five hyphen-separated tokens B, S, 4A, C and A; the groups below
	 * start with B-S, S-B, 4A-B-S and 4A-S-B.
	 */
	public static final String BET_FORMAT_B_S_4A_C_A = "B-S-4A-C-A";
	public static final String BET_FORMAT_B_S_4A_A_C = "B-S-4A-A-C";
	public static final String BET_FORMAT_B_S_A_C_4A = "B-S-A-C-4A";
	public static final String BET_FORMAT_B_S_C_A_4A = "B-S-C-A-4A";
	
	public static final String BET_FORMAT_S_B_4A_A_C = "S-B-4A-A-C";
	public static final String BET_FORMAT_S_B_4A_C_A = "S-B-4A-C-A";
	public static final String BET_FORMAT_S_B_A_C_4A = "S-B-A-C-4A";
	public static final String BET_FORMAT_S_B_C_A_4A = "S-B-C-A-4A";
	
	public static final String BET_FORMAT_4A_B_S_A_C = "4A-B-S-A-C";
	public static final String BET_FORMAT_4A_B_S_C_A = "4A-B-S-C-A";
	
	public static final String BET_FORMAT_4A_S_B_A_C = "4A-S-B-A-C";
	public static final String BET_FORMAT_4A_S_B_C_A = "4A-S-B-C-A";
	
	/**
	 * Holds exactly the twelve formats in declaration order, so list positions stay stable as long
	 * as no entry is inserted. The double-brace initializer builds an anonymous ArrayList
	 * subclass, and the unmodifiable wrapper makes add or remove throw
	 * UnsupportedOperationException.
	 */
	public static final List<String> BET_FORMAT_LIST = Collections.unmodifiableList(new ArrayList<String>() {{
		add(BET_FORMAT_B_S_4A_C_A);
		add(BET_FORMAT_B_S_4A_A_C);
		add(BET_FORMAT_B_S_A_C_4A);
		add(BET_FORMAT_B_S_C_A_4A);
		
		add(BET_FORMAT_S_B_4A_A_C);
		add(BET_FORMAT_S_B_4A_C_A);
		add(BET_FORMAT_S_B_A_C_4A);
		add(BET_FORMAT_S_B_C_A_4A);
		
		add(BET_FORMAT_4A_B_S_A_C);
		add(BET_FORMAT_4A_B_S_C_A);
		
		add(BET_FORMAT_4A_S_B_A_C);
		add(BET_FORMAT_4A_S_B_C_A);
	}});
}
