package com.fenmebex.ykhealthhouse.utils;

/**
 * Checks and masks the identity numbers the user enters: mainland ID card numbers and mobile
 * phone numbers.
 */
public class IdCardUtils {

	/** userNameType of an account that signs in with its mobile number */
	private static final String USER_NAME_TYPE_PHONE = "1";
	/** userNameType of an account that signs in with its ID card number */
	private static final String USER_NAME_TYPE_IDCARD = "2";

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7',
			'6', '5', '4', '3', '2' };

	/**
	 * An old 15-digit number, or an 18-character one whose last character is the check code
	 * (0-9 or X) computed from the first 17 digits.
	 */
	public static boolean isIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		if (idcard.matches("\\d{15}")) {
			return true;
		}
		if (!idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODES[sum % 11];
	}

	/**
	 * An 11-digit mainland mobile number, e.g. 13812345678.
	 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * Hides digits 4 to 7 of a phone number: 13812345678 becomes 138****5678. Shorter text is
	 * returned unchanged.
	 */
	public static String getproguardPhone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * The account name as shown in the login list: a phone number or ID card number (by
	 * userNameType) is partly hidden, any other name is shown as it is.
	 */
	public static String editUserName(String userName, String userNameType) {
		if (userName == null) {
			return null;
		}
		if (USER_NAME_TYPE_PHONE.equals(userNameType)) {
			return getproguardPhone(userName);
		}
		if (USER_NAME_TYPE_IDCARD.equals(userNameType) && userName.length() > 8) {
			StringBuilder sb = new StringBuilder(userName.substring(0, 4));
			for (int i = 4; i < userName.length() - 4; i++) {
				sb.append('*');
			}
			return sb.append(userName.substring(userName.length() - 4)).toString();
		}
		return userName;
	}
}
