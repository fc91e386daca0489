/*
 * Shows the user's profile from the private "UserPrefs" file and sends each card tap to another
 * screen, a share sheet, a help dialog or logout. onCreateView binds the views, fills the name,
 * email, photo and login label once from stored values, and attaches click listeners. The income
 * and dashboard cards check "isLoggedIn" again at tap time, then either swap a child fragment in
 * through loadFragment or open Login. Logout clears "UserPrefs" and rebuilds this fragment, so the
 * labels fall back to their guest defaults. The help dialog's call card goes through
 * makePhoneCall, which asks for the phone permission first and resumes in
 * onRequestPermissionsResult once it is granted.
 */
package com.dalvavex.app.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dalvavex.app.Login
import com.dalvavex.app.R
import com.dalvavex.app.SavedAddressActivity

/**
 * The suppression covers requestPermissions and onRequestPermissionsResult, which the androidx
 * Fragment marks as deprecated.
 */
@Suppress("DEPRECATION")
class ProfileFragment : Fragment() {
    private lateinit var userdashboard: CardView
    private lateinit var userincome: CardView
    /**
     * Opened in onCreateView and reused by the click listeners and by logout, so all of them read
     * and clear the same "UserPrefs" file.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var cardaddress: CardView
    private lateinit var tv_loginandlogout: TextView
    private lateinit var tv_useremail: TextView
    private lateinit var tv_username: TextView
    private lateinit var userimg: ImageView
    private lateinit var  sharecard: CardView
    private lateinit var cardhelp: CardView
    private lateinit var cardlogout: CardView
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private val REQUEST_CALL_PERMISSION = 100


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        view.setBackgroundColor(Color.WHITE)
        userdashboard = view.findViewById(R.id.card_userdashboard)
        userincome = view.findViewById(R.id.card_income)
        sharedPreferences = requireContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
        cardaddress = view.findViewById(R.id.card_address)
         cardaddress.setOnClickListener{
             val intent = Intent(activity, SavedAddressActivity::class.java)
             startActivity(intent)
         }

        tv_loginandlogout = view.findViewById(R.id.loginandlogout)
        // Read once per view creation, so the label changes only when the view is built again, as
        // logout forces.
        val isLoggedIn = sharedPreferences.getBoolean("isLoggedIn",false)
        if(isLoggedIn)
        {
            tv_loginandlogout.text = "Logout"
        }
        else
        {
            tv_loginandlogout.text = "Login"
        }
        tv_useremail = view.findViewById(R.id.tv_uemail)
        // The default text shows whenever no email is stored, for example right after logout has
        // cleared the file.
        val useremail = sharedPreferences.getString("EmailId", "Login to view email")
        tv_useremail.text = useremail

        tv_username = view.findViewById(R.id.tv_profileusername)
        val username = sharedPreferences.getString("FullName", "Hey,Guest")
        tv_username.text = username

        // The photo URL is base_url from the separate "AppPrefs" file joined directly to
        // ProfilePath with no separator added, so ProfilePath has to be relative to that base;
        // logout clears only "UserPrefs", so base_url survives it.
        val userprofilepath = sharedPreferences.getString("ProfilePath", "")
        val baseurl = requireContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            .getString("base_url", "")
        userimg = view.findViewById(R.id.userimage)
        // Glide.with(view) ties the request to this view's lifecycle; the broken-image drawable
        // shows while loading and stays if the load fails.
        Glide.with(view)
            .load(baseurl + userprofilepath)
            .placeholder(R.drawable.baseline_broken_image_24)  // Add a placeholder drawable
            .error(R.drawable.baseline_broken_image_24)          // Add an error drawable
            .into(userimg)
        sharecard = view.findViewById(R.id.card_shareapp)
        sharecard.setOnClickListener {
            sharebutton()
        }
        cardhelp = view.findViewById(R.id.card_help)
        cardhelp.setOnClickListener {
            showhelpDialog()
        }
        userincome.setOnClickListener {
            // Login state is read again at tap time instead of reusing the value from view
            // creation, so a login made while this view was alive is honoured.
            val isLoggedIn = sharedPreferences.getBoolean("isLoggedIn",false)
            if(isLoggedIn)
            {
                loadFragment(IncomeFragment())
            }
            else
            {
                val intent = Intent(activity, Login::class.java)
                startActivity(intent)
            }
        }
        userdashboard.setOnClickListener {
            val isLoggedIn = sharedPreferences.getBoolean("isLoggedIn",false)
            if(isLoggedIn)
            {
                loadFragment(New_userdashboardFragment())
            }
            else
            {
                val intent = Intent(activity, Login::class.java)
                startActivity(intent)
            }

        }

        cardlogout = view.findViewById(R.id.card_logout)
        cardlogout.setOnClickListener {
            logout()
        }
        return view
    }

    /**
     * Runs on this fragment's childFragmentManager, so R.id.container must be a view inside
     * fragment_profile; addToBackStack lets Back undo the swap and bring the previous child back.
     */
    private fun loadFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        val currentFragment = childFragmentManager.findFragmentById(R.id.container) // Get the currently displayed fragment

        // Hide the current fragment before replacing it
        if (currentFragment != null) {
            transaction.hide(currentFragment)
        }

        transaction.replace(R.id.container, fragment) // Use childFragmentManager to manage fragments inside this fragment
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * clear removes every key in "UserPrefs", including isLoggedIn, FullName, EmailId and
     * ProfilePath. apply updates the in-memory values at once and writes to disk later, so the
     * rebuilt view already reads the defaults. commitNow runs each transaction before returning,
     * so the detach destroys the view before the attach calls onCreateView again.
     */
    private fun logout(){
        val editor = sharedPreferences.edit()
        editor.clear()
         editor.apply()
        // The profile is built again from the cleared file, so Back from Login shows the guest.
        parentFragmentManager.beginTransaction().detach(this).commitNow()
        parentFragmentManager.beginTransaction().attach(this).commitNow()
        val intent = Intent(activity, Login::class.java)
        startActivity(intent)
    }




    /**
     * Sends a plain-text share whose body is the store details address for this app's own package
     * name; the chooser lets the user pick the target app.
     */
    private fun sharebutton()
    {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBody = "Application Link : https://play.google.com/store/apps/details?id=" +
                requireContext().packageName
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "App link")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(sharingIntent, "Share App Link Via :"))

    }


    /**
     * Without CALL_PHONE this only asks for it and returns, and the call is placed later from
     * onRequestPermissionsResult; with the permission, ACTION_CALL dials straight away without the
     * dialer's confirm step.
     */
    private fun makePhoneCall() {

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), REQUEST_CALL_PERMISSION)
        } else {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.parse("tel:+910000000000")
            startActivity(callIntent)
        }
    }
    // Handle Permission Request Result
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CALL_PERMISSION) {
            // An empty grantResults array means the request was interrupted, and it is treated the
            // same as a denial.
            if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                makePhoneCall() // Permission granted, call function again
            } else {
                Toast.makeText(requireContext(), "Call permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showhelpDialog()
    {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_help, null)
        val alertDialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
        val callCompany = dialogView.findViewById<CardView>(R.id.card_callcompany)
        val callRefrer = dialogView.findViewById<CardView>(R.id.card_callrefrer)
        val mail = dialogView.findViewById<CardView>(R.id.card_mail)
        val raiseTicket = dialogView.findViewById<CardView>(R.id.card_raiseticket)
        // The dialog is not dismissed first, so it stays open behind the permission prompt or the
        // call.
        callCompany.setOnClickListener {
            makePhoneCall()
        }

         alertDialog.show()


    }


}
