/*
 * Covers the home tab, its banner timer, the add-fund flow, the income-for-a-period screen with
 * its detail web page, and an error reply. home() starts MainActivity and flushes pending
 * transactions, so the home fragment's views exist before they are read. Most tests store a
 * logged-in user first and wait on visible texts, because the screens fill in from asynchronous
 * replies. Add-fund tests pass through a shared helper that loads the accounts, selects the second
 * one and types the transaction number and amount.
 */
package com.dalvavex.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import com.dalvavex.app.fragments.New_homeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        freshStub()
    }

    private fun home(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Flushes the transaction from onCreate so New_homeFragment's views can be found.
        activity.supportFragmentManager.executePendingTransactions()
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsTheUserTheirWalletsAndCardsAndCopiesTheCode() {
        val user = loggedInUser()
        val activity = home()
        waitUntil { activity.text(R.id.txt_homeusername) == "Test User" }
        assertEquals(user.UserCode, activity.text(R.id.tv_usercode))
        assertEquals("\u20b9 100.0", activity.text(R.id.tv_homesignupbonus))
        assertEquals("0.0", activity.text(R.id.tv_walletfund))
        assertEquals(3, activity.findViewById<LinearLayout>(R.id.dotsLayout2).childCount)

        // A tap on the user code copies it to the clipboard and shows "copied".
        activity.findViewById<View>(R.id.tv_usercode).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(user.UserCode, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("copied", lastToast())

        activity.findViewById<View>(R.id.card_todaysincome).performClick()
        val income = nextStarted()!!
        assertEquals(Today_incomeActivity::class.java.name, income.component!!.className)
        // The end extra starts with the start extra, so today's range lies within one day and the
        // end only adds a time.
        assertTrue(income.getStringExtra("endtime")!!.startsWith(income.getStringExtra("starttime")!!))
        activity.findViewById<View>(R.id.cl_addnewfund).performClick()
        assertEquals(Add_fundActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theBannersSlideWhileHomeIsShownAndStopOnceItIsLeft() {
        val activity = home()
        val banners = activity.findViewById<ViewPager2>(R.id.viewPager2)
        // 3100 ms of main-looper time moves the banner pager from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(1, banners.currentItem)
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_profile
        activity.supportFragmentManager.executePendingTransactions()
        // After switching to Profile the same wait leaves the pager on page 1, so the timer
        // stopped when home was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(1, banners.currentItem)
    }

    private fun addFund(): Add_fundActivity {
        val activity = Robolectric.buildActivity(Add_fundActivity::class.java).setup().get()
        val accounts = activity.findViewById<Spinner>(R.id.spinner_companyaccount)
        // Two accounts arrive; selecting position 1 must show the second account's detail.
        waitUntil { accounts.adapter?.count == 2 }
        accounts.setSelection(1)
        idle()
        assertEquals("UPI acmeapp@upi", activity.text(R.id.tv_accdetail))
        activity.findViewById<EditText>(R.id.editTexttransactionno).setText("TXN42")
        activity.findViewById<EditText>(R.id.editTextamount).setText("250")
        return activity
    }

    @Test
    fun addFundUploadsTheSlipAndHomeThenShowsTheDeposit() {
        loggedInUser()
        val activity = addFund()
        // A real image file is the slip, so the content resolver has bytes to read.
        val slip = Uri.fromFile(File("src/main/res/drawable/baseline_broken_image_24.png").absoluteFile)
        activity.findViewById<View>(R.id.btn_chooseslip).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", picker.intent.type)
        // Feeding the result back runs the pickSlip callback, which stores the uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(slip))
        activity.findViewById<View>(R.id.btn_submitfund).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("Fund request sent", lastToast())

        val home = home()
        // The amount typed in the form, 250, later appears as the wallet fund on home.
        waitUntil { home.text(R.id.tv_walletfund) == "250.0" }
    }

    @Test
    fun addFundWithoutASlipSendsNothing() {
        loggedInUser()
        val activity = addFund()
        activity.findViewById<View>(R.id.btn_submitfund).performClick()
        assertEquals("Please choose the slip image", lastToast())
        // The missing slip stops the flow before any upload request.
        assertTrue(requestsTo("UploadSlip").isEmpty())
    }

    @Test
    fun incomeForAPeriodShowsTheFiguresReloadsAndOpensTheDetailPage() {
        val user = loggedInUser()
        val intent = Intent(RuntimeEnvironment.getApplication(), Today_incomeActivity::class.java)
        val activity = Robolectric.buildActivity(Today_incomeActivity::class.java,
            intent.putExtra("starttime", "01-Jan-2026").putExtra("endtime", "31-Dec-2099 23:59:59")).setup().get()
        waitUntil { activity.text(R.id.tv_signupbonus) == "100.0" }
        assertEquals("100.0", activity.text(R.id.tv_totalcredited))
        assertEquals("0.0", activity.text(R.id.tv_carfund))
        assertTrue(requestsTo("UserIncome").single().contains("\"StartDate\":\"01-Jan-2026\""))

        swipe(activity.findViewById(R.id.swipeRefreshLayouttodayinncome))
        waitUntil { requestsTo("UserIncome").size == 1 }

        activity.findViewById<View>(R.id.todayincome_moretv).performClick()
        val page = nextStarted()!!
        // The detail page's url is the screen's redirecturl with the user id appended.
        assertEquals(activity.redirecturl + user.UserId, page.getStringExtra("redirect_url"))
        val webview = Robolectric.buildActivity(Webview::class.java, page).setup().get()
        // The web view loads exactly the url passed in the extra.
        assertEquals(page.getStringExtra("redirect_url"), shadowOf(webview.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        webview.findViewById<View>(R.id.wvback).performClick()
        assertTrue(webview.isFinishing)
        swipeWhileFailing(activity.findViewById(R.id.swipeRefreshLayouttodayinncome))
    }

    @Test
    fun homeShowsNoUserOnAnErrorReply() {
        // Every call gets a 404, so home has to cope with no user data.
        failEveryCall(404)
        val activity = home()
        waitUntil { requestsTo("UserDashboard").isNotEmpty() }
        idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is New_homeFragment })
        // With no user loaded the greeting falls back to "Hey,Guest".
        assertEquals("Hey,Guest", activity.text(R.id.txt_homeusername))
    }
}
