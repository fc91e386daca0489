/*
 * Hosts three tab fragments in main_container and keeps the tab bar's checked item in step with
 * the fragment shown. A tab tap replaces the container, and only the dashboard tab pushes a
 * back-stack entry. After each back-stack change the listener checks the tab of whatever fragment
 * is then in the container. Separately, onCreate posts the app version and stores the reply's
 * base_url, which Add_fundActivity reads for QR images.
 */
package com.dalvavex.app

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.dalvavex.app.fragments.New_homeFragment
import com.dalvavex.app.fragments.ProfileFragment
import com.dalvavex.app.fragments.UserDashboardFragment
import com.dalvavex.app.models.AppVersionRequest
import com.dalvavex.app.models.AppversionResponse
import com.google.android.material.bottomnavigation.BottomNavigationView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher: Home, Dashboard and Profile under a bottom tab bar. On start it sends the app's version and keeps
 * the reply's base_url in "AppPrefs".
 */
class MainActivity : AppCompatActivity() {

    private val apiService: ApiInterface = ApiClient.getInstance()
    private lateinit var bottomNavigation: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavigation = findViewById(R.id.bottom_navigation)

        // Returning true marks the tapped tab as checked; true is returned for every item.
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> loadFragment(New_homeFragment(), false)
                // Added to the back stack, since the dashboard's back arrow pops it.
                R.id.nav_dashboard -> loadFragment(UserDashboardFragment(), true)
                R.id.nav_profile -> loadFragment(ProfileFragment(), false)
            }
            true
        }
        // After a pop the tab bar marks the screen shown again, so its tab can be chosen anew.
        supportFragmentManager.addOnBackStackChangedListener {
            bottomNavigation.menu.findItem(
                when (supportFragmentManager.findFragmentById(R.id.main_container)) {
                    is UserDashboardFragment -> R.id.nav_dashboard
                    is ProfileFragment -> R.id.nav_profile
                    else -> R.id.nav_home
                }
            ).isChecked = true
        }
        // Only on first creation; after recreation the fragment manager restores the container,
        // and loading home here would replace what it restored.
        if (savedInstanceState == null) {
            loadFragment(New_homeFragment(), false)
        }
        sendAppVersion()
    }

    private fun loadFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_container, fragment)
        // The primary navigation fragment's child manager gets back presses first, so a fragment's
        // own nested screens are popped before this activity's stack.
        transaction.setPrimaryNavigationFragment(fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    private fun sendAppVersion() {
        // versionName is parsed as a Double, e.g. "1.2" gives 1.2; null or a name such as "1.2.3"
        // gives 0.0.
        val version = packageManager.getPackageInfo(packageName, 0).versionName?.toDoubleOrNull() ?: 0.0
        apiService.sendAppVersion(AppVersionRequest(version)).enqueue(object : Callback<AppversionResponse> {
            override fun onResponse(call: Call<AppversionResponse>, response: Response<AppversionResponse>) {
                if (response.isSuccessful) {
                    // Only the first entry's base_url is kept; an empty list or a null field
                    // leaves the stored value as it was.
                    response.body()?.data?.firstOrNull()?.base_url?.let { baseurl ->
                        getSharedPreferences("AppPrefs", MODE_PRIVATE).edit().putString("base_url", baseurl).apply()
                    }
                } else {
                    // Errors are only logged; the screen works on with any base_url stored
                    // earlier.
                    Log.e("AppVersion", "Response not successful: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<AppversionResponse>, t: Throwable) {
                Log.e("AppVersion", "Network or parsing error", t)
            }
        })
    }
}
