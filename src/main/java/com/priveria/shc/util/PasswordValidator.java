package com.priveria.shc.util;

import android.content.Context;

public class PasswordValidator {
    private static final String TAG = "e";
    private int maxLength = 14;
    private int minLength = 8;
    private Context context = null;

    public int validate(String str, String str_existing) {
        this.minLength = getStrengthScore(str);

        if (!isLengthValid(str)) {
            return minLength == 8 ? 3 : 2;
        }

        if (!hasLetterAndDigit(str)) {
            return minLength == 8 ? 5 : 4;
        }

        if (!isDifferentFrom(str_existing, str)) {
            return 8;
        }

        if (!hasNoKeyboardPattern(str)) {
            return 7;
        }

        if (!hasNoSequentialChars(str)) {
            return 6;
        }

        return 0;
    }

    public PasswordValidator(Context context) {
        this.context = context;
    }

    /**
     * Checks for minimum and maximum length
     *
     * @param domain(str) - the password to check
     * @return <code>boolean</code> result of validation
     */
    public boolean isLengthValid(String str) {
        boolean validLength = true;
        if (minLength >= 1) {
            validLength = str.trim().length() >= minLength;
        }

        int maxLenToChk = maxLength < minLength ? minLength : maxLength;
        if (maxLenToChk >= 1) {
            validLength = validLength && str.trim().length() <= maxLenToChk;
        }
        return (validLength);
    }

    /**
     * Checks for password strength
     *
     * @param domain(str) - the password to check
     * @return <code>int</code> 8 if the password contains
     * a nonalphanumeric character, else 10.
     */
    public int getStrengthScore(String str) {
        // loop sets this to "ok" when a nonalphanumeric character is found
        String pass = "";
        // Convert the string to lowercase so that only
        // lowercase letters need to be checked for.
        str = str.toLowerCase();

        // loop through each character checking for alpha,
        // digit, or a nonalphanumeric character
        for (int i = 0; i < str.length(); i++) {
            if ((str.substring(i, i + 1).compareTo("z") <= 0 &&
                    str.substring(i, i + 1).compareTo("a") >= 0) ||
                    (str.substring(i, i + 1).compareTo("A") >= 0 &&
                            str.substring(i, i + 1).compareTo("Z") <= 0) ||
                    (str.substring(i, i + 1).compareTo("0") >= 0 &&
                            str.substring(i, i + 1).compareTo("9") <= 0)) {
                // character is valid alphanumeric char
            } else {
                pass = "ok";
            }
        }
        return pass.equals("") ? 10 : 8;
    }

    /**
     * Checks to see if a string has at least one alpha
     * character and one digit
     *
     * @param domain(str) - the password to check
     * @return <code>boolean</code> true if string has alpha
     * and digit, else false.
     */
    public boolean hasLetterAndDigit(String str) {
        // set to "ok" when a digit is found
        String pass = "";
        // set to "ok" when a nonalphanumeric character is found
        String nalpha = "";
        String isNumedAlpha = "";

        // Convert the string to lowercase so that only
        // lowercase letters need to be checked for.
        str = str.toLowerCase();

        // loop through each character checking for alpha
        // character and digit.
        for (int i = 0; i < str.length(); i++) {
            if ((str.substring(i, i + 1).compareTo("z") <= 0 &&
                    str.substring(i, i + 1).compareTo("a") >= 0) ||
                    (str.substring(i, i + 1).compareTo("A") >= 0 &&
                            str.substring(i, i + 1).compareTo("Z") <= 0)) {
                // alpha found
                isNumedAlpha = "ok";
            } else {
                if ((str.substring(i, i + 1).compareTo("0") >= 0 &&
                        str.substring(i, i + 1).compareTo("9") <= 0)) {
                    // digit found
                    pass = "ok";
                } else {
                    if ((str.substring(i, i + 1).compareTo("z") <= 0 &&
                            str.substring(i, i + 1).compareTo("a") >= 0) ||
                            (str.substring(i, i + 1).compareTo("A") >= 0 &&
                                    str.substring(i, i + 1).compareTo("Z") <= 0) ||
                            (str.substring(i, i + 1).compareTo("0") >= 0 &&
                                    str.substring(i, i + 1).compareTo("9") <= 0)) {
                        // if any none of the above matched, then must be non alphanumeric
                    } else {
                        nalpha = "ok";
                    }
                }
            }
        }
        boolean lv_ret = true;
        if ("true".equals("false")) {
            lv_ret = !(pass.equals("")) && !(isNumedAlpha.equals(""))
                    && !(nalpha.equals(""));
        } else {
            lv_ret = (isNumedAlpha != "" && pass != "");
        }
        return (lv_ret);
    }

    /**
     * Checks to see if String contains obvious sequential
     * characters or digits eg. abcd or 4354
     *
     * @param domain(str) - the password to check
     * @return <code>boolean</code> true if string doesn't
     * have any sequential chars
     */
    public boolean hasNoSequentialChars(String str) {
        //Start checking at this length.
        //4, or maxLength if that is smaller.
        int numOfSequences = 4 > maxLength ? maxLength : 4;

        int pos = 0;

        // Convert the string to lowercase so that only
        // lowercase letters need to be checked for.
        str = str.toLowerCase();

        // These flags are cleared when a tested block is found
        // to be all ascending, all descending or all the same character.
        boolean upChars = true;
        boolean dnChars = true;
        boolean sameChars = true;

        // loop until end of string
        while (pos < str.length() - (numOfSequences - 1)) {
            // Substring to test.
            String substrng = str.substring(pos, pos + numOfSequences);

            // Counters to compare against numOfSequences - 1.
            // If they ever equal it, then the block of the test
            // string is all ascending or descending or the same character.
            int upcnt = 0;
            int dncnt = 0;
            int samecnt = 0;

            for (int j = 0; j < numOfSequences - 1; j++) {
                // These are the actual tests.  if char(i+1)-char(i) = 1 for each ascending
                // char(i+1)-char(i) = -1 for each descending block
                // char(i+1)-char(i) = 0 for each identical char block.
                if (substrng.substring(j + 1, j + 2).compareTo(substrng.substring(j, j + 1)) == 1) {
                    upcnt++;
                }
                if (numOfSequences - 1 == upcnt) {
                    upChars = false;
                }

                if (substrng.substring(j + 1, j + 2).compareTo(substrng.substring(j, j + 1)) == -1) {
                    dncnt++;
                }

                if (numOfSequences - 1 == dncnt) {
                    dnChars = false;
                }

                if (substrng.substring(j + 1, j + 2).compareTo(substrng.substring(j, j + 1)) == 0) {
                    samecnt++;
                }

                if (numOfSequences - 1 == samecnt) {
                    sameChars = false;
                }
            }
            // Move along by one.
            pos++;
        }
        return (upChars && dnChars && sameChars);

    }

    /**
     * Checks to see if password contains obvious sequential
     * characters or digits on the keyboard eg. qwerty or
     * asdfgh or 1234.
     *
     * @param domain(str) - the password to check
     * @return <code>boolean</code> result of check.
     */
    public boolean hasNoKeyboardPattern(String str) {
        //Start checking at this length.
        //4 is the minimum length accepted.
        int numOfSequences = 4;

        int pos = 0;

        // Convert the string to lowercase so that only
        // lowercase letters need to be checked for.
        str = str.toLowerCase();

        // Initialize the return values.  These will be set to false if
        // the test fails.
        boolean middleRow = true;
        boolean lowerRow = true;
        boolean upperRow = true;
        boolean upDigits = true;
        boolean middleRow_b = true;
        boolean lowerRow_b = true;
        boolean upperRow_b = true;
        boolean upDigits_b = true;
        boolean upDigits1 = true;

        // Set strings for the keyboard rows and digits, forwards and backwards.
        String lcMiddleRow = "asdfghjkl";
        String lcLowerRow = "zxcvbnm";
        String lcUpperRow = "qwertyuiop";
        String lcNumDigits = "1234567890";
        String lcMiddleRow_b = "lkjhgfdsa";
        String lcLowerRow_b = "mnbvcxz";
        String lcUpperRow_b = "poiuytrewq";
        String lcNumDigits_b = "0987654321";
        String lcNumDigits1 = "1234567890";
        // loop until end of string
        while (pos < str.length() - (numOfSequences - 1)) {
            // Test against all rows and digits.
            String substrng = str.substring(pos, pos + numOfSequences).toLowerCase();
            for (int i = 0; i < lcMiddleRow.length() - (numOfSequences - 1); i++) {
                if (lcMiddleRow.substring(i, i + numOfSequences).equals(substrng)) {
                    middleRow = false;
                }
            }

            for (int i = 0; i < lcLowerRow.length() - (numOfSequences - 1); i++) {
                if (lcLowerRow.substring(i, i + numOfSequences).equals(substrng)) {
                    lowerRow = false;
                }
            }

            for (int i = 0; i < lcUpperRow.length() - (numOfSequences - 1); i++) {
                if (lcUpperRow.substring(i, i + numOfSequences).equals(substrng)) {
                    upperRow = false;
                }
            }

            for (int i = 0; i < lcNumDigits.length() - (numOfSequences - 1); i++) {
                if (lcNumDigits.substring(i, i + numOfSequences).equals(substrng)) {
                    upDigits = false;
                }
            }

            for (int i = 0; i < lcMiddleRow_b.length() - (numOfSequences - 1); i++) {
                if (lcMiddleRow_b.substring(i, i + numOfSequences).equals(substrng)) {
                    middleRow_b = false;
                }
            }

            for (int i = 0; i < lcLowerRow_b.length() - (numOfSequences - 1); i++) {
                if (lcLowerRow_b.substring(i, i + numOfSequences).equals(substrng)) {
                    lowerRow_b = false;
                }
            }

            for (int i = 0; i < lcUpperRow_b.length() - (numOfSequences - 1); i++) {
                if (lcUpperRow_b.substring(i, i + numOfSequences).equals(substrng)) {
                    upperRow_b = false;
                }
            }

            for (int i = 0; i < lcNumDigits_b.length() - (numOfSequences - 1); i++) {
                if (lcNumDigits_b.substring(i, i + numOfSequences).equals(substrng)) {
                    upDigits_b = false;
                }
            }

            for (int i = 0; i < lcNumDigits1.length() - (numOfSequences - 1); i++) {
                if (lcNumDigits1.substring(i, i + numOfSequences).equals(substrng)) {
                    upDigits1 = false;
                }
            }
            // Move along by one.
            pos++;
        }

        return middleRow && lowerRow && upperRow && upDigits
                && middleRow_b && lowerRow_b && upperRow_b && upDigits_b && upDigits1;
    }

    /**
     * Compare two strings to see if they are different.
     *
     * @param domain(str1) - first string to compare
     * @domain(str2) - second string to compare
     * @return <code>boolean</code> true if they are different
     * else false.
     */
    public boolean isDifferentFrom(String str1, String str2) {
        // Convert both strings to lowercase so that they can be compared.
        str1 = str1.toLowerCase();
        str2 = str2.toLowerCase();
        if ("false".equals("true"))
            return (true);
        return (!str1.equals(str2));
    }
}
