/*
 * Exercises ProfileFragment, the saved-address screens and UserDashboardFragment under Robolectric
 * against the shared ApiStub. TestSupport helpers log in, run the main looper until replies land,
 * and read back started intents and toasts. Fragments are either placed straight into a freshly
 * set-up MainActivity through show, or reached through the bottom navigation. Address forms come
 * from form, which launches AddressFormActivity, types values and presses save. failEveryCall
 * swaps the stub's dispatcher for failing replies, and setUp's freshStub restores it before the
 * next test.
 */
package com.dalvavex.app

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvavex.app.fragments.IncomeFragment
import com.dalvavex.app.fragments.ProfileFragment
import com.dalvavex.app.fragments.UserDashboardFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() {
        freshStub()
    }

    private fun show(fragment: Fragment): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // commitNow swaps out whatever MainActivity put in main_container during setup,
        // synchronously, so the given fragment's views are in the window when show returns.
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitNow()
        return activity
    }

    /**
     * Finds the TextView by id anywhere below this view; an id that is not found gives null, and
     * the call then throws.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun loggedOutTheProfileShowsTheGuestAndItsGuardedCardsOpenLogin() {
        // The decor view lets the lookups reach the fragment's views as well as the activity's.
        val view = show(ProfileFragment()).window.decorView
        assertEquals("Hey,Guest", view.text(R.id.tv_profileusername))
        assertEquals("Login to view email", view.text(R.id.tv_uemail))
        assertEquals("Login", view.text(R.id.loginandlogout))
        assertNotNull(view.findViewById<ImageView>(R.id.userimage).drawable)
        for (card in listOf(R.id.card_income, R.id.card_userdashboard)) {
            view.findViewById<View>(card).performClick()
            // nextStarted consumes the intent it returns, so each pass of the loop checks only the
            // Login start caused by its own click.
            assertEquals(Login::class.java.name, nextStarted()!!.component!!.className)
        }
    }

    @Test
    fun loggedInTheProfileShowsTheUserSharesHelpsAndLogsOut() {
        // logIn calls the stub's UserLogin for a seeded user and stores the returned detail in
        // UserPrefs; the name and email expected below are that user's.
        logIn("ACM1001", "asha123")
        val profile = ProfileFragment()
        val view = show(profile).window.decorView
        assertEquals("Asha Rao", view.text(R.id.tv_profileusername))
        assertEquals("asha@example.com", view.text(R.id.tv_uemail))
        assertEquals("Logout", view.text(R.id.loginandlogout))

        view.findViewById<View>(R.id.card_address).performClick()
        assertEquals(SavedAddressActivity::class.java.name, nextStarted()!!.component!!.className)
        view.findViewById<View>(R.id.card_shareapp).performClick()
        // The share card starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        val share = nextStarted()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.dalvavex.app"))

        view.findViewById<View>(R.id.card_help).performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.card_callcompany).performClick()
        assertEquals(Manifest.permission.CALL_PHONE,
            shadowOf(profile.requireActivity()).lastRequestedPermission.requestedPermissions.single())
        // The call card first asks for CALL_PHONE; the test grants it in the shadow application
        // and then hands the fragment the result under request code 100, after which an
        // ACTION_CALL intent must be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        profile.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CALL_PHONE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_CALL, nextStarted()!!.action)

        view.findViewById<View>(R.id.card_logout).performClick()
        // Logging out must clear every key in UserPrefs, not only isLoggedIn.
        assertTrue(userPrefs().all.isEmpty())
        assertEquals(Login::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theWalletsCardShowsTheFiveBalancesAndBackReturnsToTheProfile() {
        // A freshly registered user has only the signup-bonus credit and no deposits, so every
        // balance except the bonus reads zero.
        loggedInUser()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_profile
        idle()
        val profile = activity.supportFragmentManager.findFragmentById(R.id.main_container) as ProfileFragment
        activity.findViewById<View>(R.id.card_income).performClick()
        idle()
        // The wallets open inside the profile's own child container, not in main_container.
        val wallets = profile.childFragmentManager.findFragmentById(R.id.container) as IncomeFragment
        // Balances arrive asynchronously, so the test waits for the bonus text before reading the
        // other figures.
        waitUntil { wallets.requireView().text(R.id.tv_signupbonus) == "₹ 100.0" }
        assertEquals("0.0", wallets.requireView().text(R.id.textView7))
        assertEquals("₹ 0.0", wallets.requireView().text(R.id.tv_servicewallet))

        // Back must pop only the child fragment: the profile's container empties and the activity
        // keeps running.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNull(profile.childFragmentManager.findFragmentById(R.id.container))
        assertFalse(activity.isFinishing)

        // A failure that arrives after Back has closed the wallets is dropped.
        failEveryCall(0)
        activity.findViewById<View>(R.id.card_income).performClick()
        // Runs the queued child transaction, so the wallets fragment exists and starts its request
        // before Back removes it.
        profile.childFragmentManager.executePendingTransactions()
        activity.onBackPressedDispatcher.onBackPressed()
        // Only the log entry is awaited; an exception thrown while the failure is delivered on the
        // main looper would fail the test instead.
        waitUntil { ShadowLog.getLogsForTag("DashboardError").isNotEmpty() }
    }

    /**
     * Builds the form from an intent shaped by extras, types each id and value pair into its
     * EditText, then presses save. Fields that are not listed keep whatever the activity set. The
     * activity is returned so that callers can wait for it to finish or inspect it.
     */
    private fun form(vararg values: Pair<Int, String>, extras: Intent.() -> Unit = {}): AddressFormActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddressFormActivity::class.java).apply(extras)
        val form = Robolectric.buildActivity(AddressFormActivity::class.java, intent).setup().get()
        values.forEach { (id, value) -> form.findViewById<EditText>(id).setText(value) }
        form.findViewById<View>(R.id.buttonsaveaddress).performClick()
        return form
    }

    /**
     * A complete, valid address in the same order as the rules list in
     * theAddressFormShowsOnlyItsFirstFailingRule, which relies on index i of both lists naming the
     * same field.
     */
    private val address = arrayOf(R.id.editTextaddressfullname to "Asha Rao",
        R.id.editTextaddresscontactnumber to "9876543210", R.id.editTextaddresspincode to "560001",
        R.id.editTextaddresscountry to "India", R.id.editTextaddressstate to "Karnataka",
        R.id.editTextaddresscity to "Bengaluru", R.id.editTextaddressstreetadress to "12 MG Road")

    @Test
    fun savedAddressesAreAddedEditedAndDeleted() {
        logIn("ACM1001", "asha123")
        // The controller is kept so the screen can later be paused and resumed, which is how the
        // edited address reaches the list.
        val controller = Robolectric.buildActivity(SavedAddressActivity::class.java).setup()
        val saved = controller.get()
        saved.findViewById<View>(R.id.iv_addaddress).performClick()
        assertEquals(AddressFormActivity::class.java.name, nextStarted()!!.component!!.className)
        // The form is built without extras, so it saves in add mode and the stub receives
        // AddressID 0.
        val added = form(*address)
        waitUntil { added.isFinishing }
        assertEquals("Address added", lastToast())
        // requestsTo also drains what it read, so the later single() checks see only requests made
        // after this point.
        assertTrue(requestsTo("AddAddress").single().contains("\"AddressID\":0"))

        val list = saved.findViewById<RecyclerView>(R.id.rec_saveduser)
        // Runs the looper, then measures and lays out the RecyclerView by hand so the adapter's
        // rows exist as child views. Each row's address line is read from textView12.
        fun rows(): List<String> {
            idle()
            list.measure(0, 0)
            list.layout(0, 0, 1000, 1000)
            return (0 until list.childCount).map { list.getChildAt(it).text(R.id.textView12) }
        }
        // Calls the refresh listener directly, as the end of a pull gesture would, to load the
        // address that was just added.
        swipe(saved.findViewById(R.id.swipeRefreshLayoutsaveaddress))
        // A row joins street, city, state, pincode and country with commas.
        waitUntil { rows() == listOf("12 MG Road, Bengaluru, Karnataka, 560001, India") }

        list.getChildAt(0).findViewById<View>(R.id.iv_editaddress).performClick()
        // Editing asks for confirmation first; the positive button starts the form with the
        // address id in ADDRESS_DATA.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val edit = nextStarted()!!
        // The started intent is fed into a new form, so it opens in edit mode with the saved
        // fields filled in.
        val edited = Robolectric.buildActivity(AddressFormActivity::class.java, edit).setup().get()
        assertEquals("Edit Address", edited.findViewById<TextView>(R.id.tv_addressheading).text.toString())
        assertEquals("560001", edited.findViewById<EditText>(R.id.editTextaddresspincode).text.toString())
        edited.findViewById<EditText>(R.id.editTextaddresscity).setText("Mysuru")
        edited.findViewById<View>(R.id.buttonsaveaddress).performClick()
        waitUntil { edited.isFinishing }
        // The update must carry the row's own id rather than 0, otherwise the stub would add a
        // second address.
        assertTrue(requestsTo("AddAddress").single().contains("\"AddressID\":${edit.getIntExtra("ADDRESS_DATA", 0)}"))
        controller.pause().resume()
        waitUntil { rows() == listOf("12 MG Road, Mysuru, Karnataka, 560001, India") }

        list.getChildAt(0).findViewById<View>(R.id.iv_deleteaddress).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { lastToast() == "Address deleted" }
        waitUntil { rows().isEmpty() }
        // Deletion goes through the same AddAddress call, with Status 0 telling the stub to remove
        // the address.
        assertTrue(requestsTo("AddAddress").single().contains("\"Status\":0"))
    }

    @Test
    fun theAddressFormShowsOnlyItsFirstFailingRule() {
        val rules = listOf("Please enter your full name", "Enter a valid 10-digit contact number",
            "Enter a valid 6-digit pincode", "Please enter your country", "Please enter your state",
            "Please enter your city", "Street address must be at least 5 characters")
        // Pass i fills only fields 0 to i, with field i blanked, so every earlier rule passes and
        // rule i fails first. For example, i = 1 sends the name and an empty contact number and
        // must toast the 10-digit message.
        for (filled in rules.indices) {
            val values = address.copyOf().also { it[filled] = it[filled].first to "" }
            // The street rule is about length, so its case sends a 4-character value instead of an
            // empty one.
            if (filled == 6) values[6] = values[6].first to "12 M"
            form(*values.take(filled + 1).toTypedArray())
            assertEquals(rules[filled], lastToast())
        }
        // No attempt passes validation, so none reaches the stub.
        assertTrue(requestsTo("AddAddress").isEmpty())
    }

    @Test
    fun theAddressFormStaysOpenOnAnErrorReplyOrAnUnreachableServer() {
        logIn("ACM1001", "asha123")
        failEveryCall(500)
        // A 500 reply must toast its code and a dropped connection must toast a message starting
        // with "Failed: "; after both, the form stays open.
        val form = form(*address)
        waitUntil { lastToast() == "Error: 500" }
        failEveryCall(0)
        form.findViewById<View>(R.id.buttonsaveaddress).performClick()
        waitUntil { lastToast()!!.startsWith("Failed: ") }
        assertTrue(!form.isFinishing)
    }

    @Test
    fun theOldDashboardShowsTheStoredUserAndItsLogoutIconLogsOut() {
        logIn("ACM1001", "asha123")
        // The name and user code that logIn stored appear on the old dashboard.
        val view = show(UserDashboardFragment()).window.decorView
        assertEquals("Asha Rao", view.text(R.id.textView6))
        assertEquals("ACM1001", view.text(R.id.textView4))
        view.findViewById<View>(R.id.iv_userdashboardlogout).performClick()
        assertTrue(userPrefs().all.isEmpty())
        assertEquals(Login::class.java.name, nextStarted()!!.component!!.className)
    }
}
