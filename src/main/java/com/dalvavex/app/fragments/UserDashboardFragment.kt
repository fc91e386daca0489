/*
 * Shows the user's name and code from "UserPrefs" and offers logout and back actions. onCreateView
 * reads the stored strings once, binds the team and sponsor views and attaches the listeners.
 * Logout clears the file, then detaches and re-attaches this fragment so onCreateView runs again
 * with the cleared values before Login opens. Back pops the activity's top-level fragment back
 * stack.
 */
package com.dalvavex.app.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalvavex.app.ApiClient
import com.dalvavex.app.ApiInterface
import com.dalvavex.app.Login
import com.dalvavex.app.R

@Suppress("DEPRECATION")
class UserDashboardFragment : Fragment() {

    private lateinit var back: ImageView
    private lateinit var tvusercode: TextView
    private lateinit var tvusername: TextView
    private lateinit var tvactiveteam: TextView
    private lateinit var tvsponser_name: TextView
    private lateinit var tvsponser_id: TextView
    private lateinit var tvtotalteam: TextView
    private lateinit var tvactiveteaml: TextView
    private lateinit var tvtotalteaml: TextView
    private lateinit var tvactiveteamr: TextView
    private lateinit var tvtotalteamr: TextView
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var userimg: ImageView
    private val apiService: ApiInterface = ApiClient.getInstance()
    private lateinit var logouticon : ImageView
    private lateinit var swipeRefresh : SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_user_dashboard, container, false)
        sharedPreferences =
            requireContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
        // Defaults are empty, unlike ProfileFragment's guest texts, so after logout the rebuilt
        // name and code labels show nothing.
        val username = sharedPreferences.getString("FullName", "")
        tvusername = view.findViewById(R.id.textView6)
        tvusername.text = username
        val usercode = sharedPreferences.getString("UserCode", "")
        tvusercode = view.findViewById(R.id.textView4)
        tvusercode.text = usercode
        tvsponser_name = view.findViewById(R.id.tv_sponser_name)
        tvsponser_id = view.findViewById(R.id.tv_sponserid)
        tvactiveteam = view.findViewById(R.id.tv_activeteam)
        tvtotalteam = view.findViewById(R.id.tv_totalteam)
        tvactiveteaml = view.findViewById(R.id.tv_activeteamleft)
        tvtotalteaml = view.findViewById(R.id.tv_totalteamleft)
        tvactiveteamr = view.findViewById(R.id.tv_activeteamright)
        tvtotalteamr = view.findViewById(R.id.tv_totalteamright)
        userimg = view.findViewById(R.id.userdashboard_profileimage)

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout)

        // Setting isRefreshing to false straight away hides the spinner that the swipe started; no
        // data is reloaded here.
        swipeRefresh.setOnRefreshListener {
            swipeRefresh.isRefreshing = false
        }
        logouticon = view.findViewById(R.id.iv_userdashboardlogout)
        logouticon.setOnClickListener{
            // As ProfileFragment's logout: "UserPrefs" is wiped, the labels are built again, then Login opens.
            sharedPreferences.edit().clear().apply()
            // commitNow on both transactions makes the detach finish, destroying the view, before
            // the attach rebuilds it; the cleared values are already in memory because apply
            // updates them before its disk write.
            parentFragmentManager.beginTransaction().detach(this).commitNow()
            parentFragmentManager.beginTransaction().attach(this).commitNow()
            startActivity(Intent(activity, Login::class.java))
        }

      back = view.findViewById(R.id.iv_userdashboardback)

        back.setOnClickListener{

            // Uses the activity's supportFragmentManager rather than parentFragmentManager, so it
            // pops the activity's top-level stack; the pop is queued rather than run at once, and
            // with nothing on that stack it does nothing.
            requireActivity().supportFragmentManager.popBackStack()
        }

        return view
    }

}
