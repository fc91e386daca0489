/*
 * Drives the signup and login screens under Robolectric and checks what follows each action:
 * toasts, dialogs, requests sent, stored preferences and the next activity started. Helpers build
 * an activity, fill fields by view id and click buttons. Because replies come asynchronously, the
 * tests wait on visible effects such as adapter counts, field texts or toasts before asserting.
 * The main test chains a signup with a sponsor code into a login with the id the signup dialog
 * returns.
 */
package com.dalvavex.app

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun setUp() {
        freshStub()
    }

    /**
     * setup() takes the activity through create, start and resume, so calls started in onCreate
     * are already under way.
     */
    private fun signup() = Robolectric.buildActivity(SignupActivity::class.java).setup().get()

    private fun SignupActivity.fill(vararg values: Pair<Int, String>) =
        values.forEach { (id, value) -> findViewById<EditText>(id).setText(value) }

    /**
     * Fills every required field; password and confirmation are separate so a mismatch can be
     * tested.
     */
    private fun SignupActivity.fillAll(password: String, confirm: String) = fill(
        R.id.editTextfullname to "Nila Sen", R.id.editTextEmailsignup to "nila@example.com",
        R.id.editTextcontactnumber to "9000000001", R.id.editTextPasswordsignup to password,
        R.id.editTextconfirmPasswordsignup to confirm)

    /**
     * Returns right after the click; callers wait for the asynchronous result themselves.
     */
    private fun login(loginId: String, password: String): Login {
        val activity = Robolectric.buildActivity(Login::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextloginid).setText(loginId)
        activity.findViewById<EditText>(R.id.editTextPasswordlogin).setText(password)
        activity.findViewById<Button>(R.id.buttonlogin).performClick()
        return activity
    }

    @Test
    fun signUpUnderASponsorThenLogInWithTheNewLoginId() {
        val activity = signup()
        val country = activity.findViewById<AutoCompleteTextView>(R.id.atcautocompletetv)
        // The screen asks for the countries twice; both replies are in before typing, or the second would replace
        // the filtered list.
        waitUntil { country.adapter?.count == 4 && ApiClient.client.dispatcher.runningCallsCount() == 0 }
        idle()
        // Picked from the suggestions left after typing, not from the full list. Robolectric keeps the window's
        // visibility GONE, so the list that a device shows on its own is shown here.
        country.setText("United K")
        // One suggestion left shows that the filter has run over the full four-entry list.
        waitUntil { country.adapter.count == 1 }
        country.showDropDown()
        // Looper time lets the popup's posted work run before a row is selected and completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        country.listSelection = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Puts the selected suggestion into the field as a tap on it would.
        country.performCompletion()
        activity.fill(R.id.editTextreferalcode to "ACM1001")
        // The Done action is what this test uses to start the sponsor lookup; the unknown-code
        // test moves focus away instead.
        activity.findViewById<EditText>(R.id.editTextreferalcode).onEditorAction(EditorInfo.IME_ACTION_DONE)
        val sponsor = activity.findViewById<EditText>(R.id.editTextreferencefullnameresponse)
        waitUntil { sponsor.text.toString() == "Asha Rao" }
        activity.fillAll("pass1", "pass1")
        activity.findViewById<Button>(R.id.buttonsignup).performClick()

        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Your login id is: ACM1004", shadowOf(dialog).message.toString())
        // The chosen country's code must reach the registration body, which proves the completion
        // picked a country and did not leave free text.
        assertTrue(requestsTo("UserRegister").single().contains("\"CountryCode\":\"44\""))
        // The dialog's positive button is what opens Login.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Login::class.java.name, nextStarted()!!.component!!.className)

        login("ACM1004", "pass1")
        // isLoggedIn is saved together with the user fields, so once it is true the name and
        // e-mail can be read.
        waitUntil { userPrefs().getBoolean("isLoggedIn", false) }
        assertEquals("Nila Sen", userPrefs().getString("FullName", null))
        assertEquals("nila@example.com", userPrefs().getString("EmailId", null))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun signupRefusesMissingFieldsAndMismatchedPasswords() {
        val activity = signup()
        activity.findViewById<Button>(R.id.buttonsignup).performClick()
        assertEquals("Please fill all the fields", lastToast())
        activity.fillAll("pass1", "pass2")
        activity.findViewById<Button>(R.id.buttonsignup).performClick()
        // The mismatch check runs only after every field is filled, and neither refusal sends a
        // request.
        assertTrue(lastToast()!!.startsWith("Password & Confirm Password Does Not Match"))
        assertTrue(requestsTo("UserRegister").isEmpty())
    }

    @Test
    fun anUnknownReferralCodeShowsTheServersMessage() {
        val activity = signup()
        activity.fill(R.id.editTextreferalcode to "NOPE")
        activity.findViewById<EditText>(R.id.editTextfullname).requestFocus()
        val response = activity.findViewById<TextView>(R.id.tv_refcoderesponse)
        waitUntil { response.visibility == View.VISIBLE }
        assertEquals("Invalid referral code", response.text.toString())
        // For an unknown code the sponsor name field stays hidden and only the message line shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.til_ref_name).visibility)
    }

    @Test
    fun loginRefusesEmptyFieldsAndShowsTheServersMessageOnAWrongPassword() {
        // Empty fields are refused locally with no request.
        login("", "").also { assertEquals("Please fill all the fields", lastToast()) }
        val activity = login("asha@example.com", "wrong")
        waitUntil { lastToast() == "Invalid login id or password" }
        // A refused login neither closes the screen nor marks the user logged in.
        assertTrue(!activity.isFinishing && !userPrefs().getBoolean("isLoggedIn", false))
        activity.findViewById<View>(R.id.txt_gotosignup).performClick()
        assertEquals(SignupActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun loginReportsAnErrorReplyAndAnUnreachableServer() {
        failEveryCall(500)
        login("ACM1001", "asha123")
        waitUntil { lastToast() == "Login Failed: 500" }
        // The zero case is the unreachable server, which ends in onFailure and its "Error: "
        // prefix, not an HTTP code.
        failEveryCall(0)
        login("ACM1001", "asha123")
        waitUntil { lastToast()!!.startsWith("Error: ") }
    }
}
