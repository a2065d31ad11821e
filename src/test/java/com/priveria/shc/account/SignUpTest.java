/*
 * Checks sign-up from Login through AccountIntro and AccountSetup. fill types the form,
 * acceptTerms opens and accepts both terms, and register clicks the button and returns the dialog
 * text before closing it. Created accounts are read back from XmppStandIn, and the dialog's two
 * buttons each lead on to a login. Client-side checks are tried one at a time with every other
 * field valid, followed by the server's refusals of a taken id or mail.
 */
package com.priveria.shc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.addcamera.SelectRegistrationActivity;
import com.priveria.shc.main.member.AccountSetup;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.standin.XmppStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up from the Login screen: AccountIntro, AccountSetup with both terms read and accepted, account.stw check/new, then the new account logs in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final Start phone = new Start();

    /**
     * Every test starts on the AccountSetup form, past the intro screen.
     */
    @Before
    public void launch() throws Exception {
        phone.launch();
        phone.command("click ll_register");
        phone.command("click rlAccountIntroNext");
    }

    @After
    public void logout() {
        LoginManager.getInstance().logout(); // the app's singletons outlive a test (one process)
    }

    /**
     * The name is always "New User"; only id, passwords and mail vary.
     */
    private void fill(String id, String password, String confirm, String mail) throws Exception {
        phone.command("type xmlUserIdEditText " + id);
        phone.command("type xmlPasswordEditText " + password);
        phone.command("type xmlConfirmEditText " + confirm);
        phone.command("type xmlNameEditText New User");
        phone.command("type xmlEmailEditText " + mail);
    }

    /**
     * Each term is opened and then accepted with permissionButton, one after the other, before any
     * register click.
     */
    private void acceptTerms() throws Exception {
        phone.command("click termsOfServiceButton");
        phone.command("click permissionButton");
        phone.command("click informationCollectionButton");
        phone.command("click permissionButton");
    }

    /** The message of a register click, its dialog then closed. */
    private String register() throws Exception {
        // The dialog is closed only if one showed, so a click that leaves no dialog returns an
        // empty string.
        phone.command("click xmlRegisterBtn");
        phone.command("wait 2");
        String text = Phone.dialogText(phone);
        if (phone.dialog() != null) phone.command("click android:id/button2");
        return text;
    }

    @Test
    public void newAccountIsCreatedAndLogsIn() throws Exception {
        fill("newuser71", "Tr7ee9plomk!", "Tr7ee9plomk!", "new71@mail.test");
        acceptTerms();
        phone.command("click xmlRegisterBtn");
        phone.command("wait 2");
        assertTrue(Phone.dialogText(phone).contains("New Account registered"));
        XmppStandIn.Account a = XmppStandIn.get().account("newuser71");
        assertNotNull(a);
        // The service keeps the password and mail exactly as typed.
        assertEquals("Tr7ee9plomk!", a.password);
        assertEquals("new71@mail.test", a.mail);
        phone.command("click android:id/button2"); // Next: Login logs in (wizardType 10003), the camera list opens the registration
        phone.command("wait 4");
        assertEquals(SelectRegistrationActivity.class, phone.top().getClass());
    }

    @Test
    public void cancelAfterSignUpStillLogsIn() throws Exception {
        fill("newuser72", "Tr7ee9plomk!", "Tr7ee9plomk!", "new72@mail.test");
        acceptTerms();
        phone.command("click xmlRegisterBtn");
        phone.command("wait 2");
        phone.command("click android:id/button1"); // Cancel: wizardType 10001, logs in to the (empty) camera list
        phone.command("wait 4");
        assertTrue(phone.top() instanceof MainTab);
        // A fresh account has no cameras, so the list holds no rows.
        assertEquals(0, ((android.widget.ListView) phone.find("cameraListView")).getCount());
    }

    @Test
    public void mistakesAreRefusedBeforeAnyAccountIsMade() throws Exception {
        fill("newuser73", "Tr7ee9plomk!", "Tr7ee9plomk!", "new73@mail.test");
        // Every field is valid here, so only the unaccepted terms can cause this refusal.
        assertTrue(register().contains("Not agree terms"));
        acceptTerms();
        // short1 has 6 characters, under the 8 allowed.
        phone.command("type xmlUserIdEditText short1");
        assertTrue(register().contains("Alphanumeric character 8 14"));
        // 123456789 has 9 characters, inside 8 to 14, yet gets the same message, so the id rule
        // checks more than length.
        phone.command("type xmlUserIdEditText 123456789");
        assertTrue(register().contains("Alphanumeric character 8 14"));
        phone.command("type xmlUserIdEditText newuser73");
        phone.command("type xmlPasswordEditText qwer7ee9plo");
        // The password contains the keyboard run "qwer".
        assertTrue(register().startsWith("Use not qwerty password"));
        phone.command("type xmlPasswordEditText Tr7ee9plomk!");
        // The confirmation differs from the password only in its last character.
        phone.command("type xmlConfirmEditText Tr7ee9plomk?");
        assertTrue(register().contains("PW Do Not Match"));
        phone.command("type xmlConfirmEditText Tr7ee9plomk!");
        phone.command("type xmlEmailEditText new73@mail");
        assertTrue(register().contains("Invalid Email"));
        // None of the refusals above created the account.
        assertEquals(null, XmppStandIn.get().account("newuser73"));
        // the server's refusals: a taken id (cleared), then a used e-mail (cleared)
        phone.command("type xmlUserIdEditText demouser1");
        phone.command("type xmlEmailEditText new73@mail.test");
        assertTrue(register().contains("Used User ID"));
        // The server's refusal empties the id field, so the next line types the id again.
        assertEquals("", ((android.widget.TextView) phone.find("xmlUserIdEditText")).getText().toString());
        phone.command("type xmlUserIdEditText newuser73");
        phone.command("type xmlEmailEditText demo@mail.test");
        assertTrue(register().contains("Used Email"));
        assertEquals(null, XmppStandIn.get().account("newuser73"));
        // The form stays open after every refusal.
        assertTrue(phone.top() instanceof AccountSetup);
    }
}
