/*
 * Pins the codes that PasswordValidator.validate returns for a password and a user id, built with
 * the Robolectric application as its context. 0 means accepted, and each other test fixes the code
 * for one rule broken.
 */
package com.priveria.shc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The result codes that AccountSetup turns into its password messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PasswordValidatorTest {
    private int check(String password, String id) {
        return new PasswordValidator(RuntimeEnvironment.getApplication()).validate(password, id);
    }

    @Test
    public void acceptsAGoodPassword() {
        assertEquals(0, check("tr7ee9pl!", "someuser1"));
        assertEquals(0, check("tr7ee9plomk3q4", "someuser1"));
    }

    /**
     * Code 3 is a short password with a symbol; code 2 is out of range without one: 9 characters
     * is under 10, and 15 is over 14.
     */
    @Test
    public void lengthDependsOnSymbols() {
        assertEquals(3, check("a1!x", "someuser1"));      // with a symbol: 8 at least
        assertEquals(2, check("a1x9b7k2z", "someuser1")); // letters and digits only: 10 at least
        assertEquals(2, check("a1x9b7k2z3q4m5w", "someuser1")); // 14 at most
    }

    @Test
    public void needsLetterAndDigit() {
        // trees!plo has letters and a symbol but no digit, giving 5; treesplomkw has letters only,
        // giving 4.
        assertEquals(5, check("trees!plo", "someuser1"));
        assertEquals(4, check("treesplomkw", "someuser1"));
    }

    @Test
    public void refusesIdPatternsAndSequences() {
        // Code 8 is a password equal to the id apart from case; 7 is a keyboard run (qwer); 6 is a
        // repeated letter (aaaa) or an alphabet run (lmno).
        assertEquals(8, check("Someuser12", "someuser12"));
        assertEquals(7, check("qwer7ee9plo", "someuser1"));
        assertEquals(6, check("x7aaaab9plo", "someuser1"));
        assertEquals(6, check("x7lmno9plo", "someuser1"));
    }
}
