/*
 * Launches MainActivity under Robolectric against the shared ApiStub and checks that the stored
 * base URL and the guest home screen appear on start. It then switches bottom-navigation tabs and
 * checks which fragment fills main_container after each switch.
 */
package com.dalvavex.app

import android.content.Context
import android.widget.TextView
import com.dalvavex.app.fragments.New_homeFragment
import com.dalvavex.app.fragments.ProfileFragment
import com.dalvavex.app.fragments.UserDashboardFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        // freshStub reseeds the shared stub, puts it back as the dispatcher and drains the
        // recorded requests, so a failing dispatcher or requests from an earlier test cannot leak
        // into this one.
        freshStub()
    }

    @Test
    fun startShowsHomeKeepsTheBaseUrlAndReachesTheOtherTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.main_container) }
        val appPrefs = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // The value only appears once a reply has been delivered on the main looper, so waitUntil
        // keeps running the looper rather than reading the preference straight after setup.
        waitUntil { appPrefs.getString("base_url", null) != null }
        // The expected value equals the base_url field that the stub adds to its GetMobAppVersion
        // reply, which is server.url("/").
        assertEquals(stubs.ApiStub.shared.server.url("/").toString(), appPrefs.getString("base_url", null))
        assertTrue(shown() is New_homeFragment)
        assertEquals("Hey,Guest", activity.findViewById<TextView>(R.id.txt_homeusername).text.toString())

        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        tabs.selectedItemId = R.id.nav_profile
        // Runs any fragment transaction that the tab listener queued, so findFragmentById sees the
        // new fragment before the assertion.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(shown() is ProfileFragment)
        assertEquals("Login", activity.findViewById<TextView>(R.id.loginandlogout).text.toString())

        // The old dashboard's back arrow pops the activity's back stack, back to the tab before it.
        tabs.selectedItemId = R.id.nav_dashboard
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(shown() is UserDashboardFragment)
        activity.findViewById<android.view.View>(R.id.iv_userdashboardback).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(shown() is ProfileFragment)
        // The tab bar follows the popped fragment, so its selection returns to Profile as well.
        assertEquals(R.id.nav_profile, tabs.selectedItemId)
    }
}
