/*
 * Checks the find-id and reset-password screens reached from Login. Each send's dialog text is
 * read through Phone.dialogText and then closed with the negative button, so the next send starts
 * without a dialog. Known mails get a success message, unknown or mismatched ones a refusal, and
 * malformed input is refused before any request.
 */
package com.priveria.shc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.Start;
import com.priveria.shc.main.login.FindAccount;
import com.priveria.shc.main.login.Login;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find id / reset password from the Login screen (FindAccount, account.stw findname / findpw). */
@RunWith(RobolectricTestRunner.class)
public class FindAccountTest {
    /**
     * JUnit creates a new test instance for each test method, so every test launches its own
     * Start.
     */
    private final Start phone = new Start();

    @Before
    public void launch() throws Exception {
        phone.launch();
    }

    /** The message a send shows, its dialog then closed. */
    private String send() throws Exception {
        phone.command("click xmlSendBtn");
        phone.command("wait 2");
        String text = Phone.dialogText(phone);
        phone.command("click android:id/button2");
        return text;
    }

    @Test
    public void findIdAnswersKnownAndUnknownMail() throws Exception {
        phone.command("click ll_find_id");
        assertTrue(phone.top() instanceof FindAccount);
        phone.command("type xmlEmailEditText demo@mail.test");
        assertTrue(send().contains("Email sent success"));
        phone.command("type xmlEmailEditText nobody@mail.test");
        assertTrue(send().contains("Un authorized id"));
        phone.command("back");
        assertTrue(phone.top() instanceof Login);
    }

    @Test
    public void resetPasswordNeedsTheIdWithItsMail() throws Exception {
        phone.command("click ll_find_pwd");
        phone.command("type xmlFindEditText demouser1");
        phone.command("type xmlEmailEditText demo@mail.test");
        assertTrue(send().contains("Email sent success"));
        phone.command("type xmlEmailEditText other@mail.test"); // the id's mail is another
        assertTrue(send().contains("Un authorized id"));
        // checked before any request: an id under 8, a missing and a malformed mail
        phone.command("type xmlFindEditText demo1");
        // demo1 has 5 characters, under the 8 needed; dialogText puts "|" after each visible text,
        // so the result is the message followed by the button label.
        assertEquals("ENTER ID HINT|OK|", send());
        phone.command("type xmlFindEditText demouser1");
        phone.command("type xmlEmailEditText ");
        assertEquals("Enter mail|OK|", send());
        phone.command("type xmlEmailEditText demo@mail");
        assertEquals("Invalid Email|OK|", send());
    }
}
