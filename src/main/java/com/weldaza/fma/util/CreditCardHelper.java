package com.weldaza.fma.util;

/**
 * Checks card numbers before they are sent.
 */
public class CreditCardHelper {

    private static final String TAG = CreditCardHelper.class.getSimpleName();

    /**
     * @return whether the number passes the Luhn checksum; a number with anything but digits, or
     *         with none, fails
     */
    public static boolean luhnTest(String cardNumber) {
        // Empty strings, spaces and dashes fail, so separators must be stripped before calling.
        if (cardNumber == null || !cardNumber.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                // A doubled 7 gives 14, and 14 - 9 = 5, the same as adding its digits 1 + 4.
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
