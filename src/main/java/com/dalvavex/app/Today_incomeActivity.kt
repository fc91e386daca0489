/*
 * Shows one user's income and fund totals for a date range. onCreate binds the views, reads the
 * user id from the "UserPrefs" preferences and the range from the "starttime" and "endtime" intent
 * extras, then calls fetchUserData once at start and again on each swipe-to-refresh. fetchUserData
 * sends those three strings through Retrofit's asynchronous enqueue, and its callback fills every
 * text view from the Dashboard block of the reply. The "more" text and icon both open the Webview
 * screen at the same address built from the user id.
 */
package com.dalvavex.app

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalvavex.app.models.UserAllncomeRequest
import com.dalvavex.app.models.UserAllncomeResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Today_incomeActivity : AppCompatActivity() {
    /**
     * Shared client from ApiClient.getInstance(), fetched when the activity object is constructed,
     * before onCreate runs.
     */
    private val apiService: ApiInterface = ApiClient.getInstance()
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var moretv :TextView
    private lateinit var moreinfo :ImageView
    private lateinit var close :ImageView
    /**
     * The layout starts its spinner on a pull gesture, and both callback paths in fetchUserData
     * turn it off again.
     */
    private lateinit var swiprefresh: SwipeRefreshLayout

    private lateinit var tvtotalcredited : TextView
    private lateinit var tvsignupbonus : TextView
    private lateinit var tvreferalincome : TextView
    private lateinit var tvteamlevelincome : TextView
    private lateinit var tvteamlevelincomerepurchase : TextView

    private lateinit var tvtotaldebited : TextView
    private lateinit var tvleadershipincome : TextView
    private lateinit var tvleadershipincomerepurchase : TextView
    private lateinit var tvdailysponserincome : TextView
    private lateinit var tvdailyroyalityincome : TextView
    private lateinit var tvmonthlyroyalityincome : TextView
    private lateinit var tvroyalityttorepurchase : TextView
    private lateinit var tvroyalityctorepurchase : TextView
    private lateinit var tvmobilefund : TextView
    private lateinit var tvlaptopfund : TextView
    private lateinit var tvbikefund : TextView
    private lateinit var tvcarfund : TextView
    private lateinit var tvluxcarfund : TextView
    private lateinit var tvluxhousefund : TextView

    /**
     * Base address for the Webview screen; the click handlers append the user id as read from
     * preferences to its trailing userIds= parameter, so for user id 42 the Webview receives an
     * address ending in userIds=42.
     */
    var redirecturl = "https://pay.example/auth/CheckPage?pg=1&userIds="
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_today_income)
        moretv = findViewById(R.id.todayincome_moretv)
        moreinfo= findViewById(R.id.todayincome_more)
        close=findViewById(R.id.todayincome_back)
        swiprefresh=findViewById(R.id.swipeRefreshLayouttodayinncome)
        sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE)
        // Falls back to an empty string when no id has been stored.
        val userid = sharedPreferences.getString("UserId","")
        // Either extra is null when the starting Intent did not set it; the toString calls below
        // then turn it into the text "null", which is what the server receives.
        val receivedstartdate = intent.getStringExtra("starttime")
        val receivedenddate = intent.getStringExtra("endtime")


        // Every lateinit view must be bound here before fetchUserData is called, because the
        // callback writes to all of them and an unbound one would throw
        // UninitializedPropertyAccessException.
        tvtotalcredited=findViewById(R.id.tv_totalcredited)
        tvsignupbonus=findViewById(R.id.tv_signupbonus)
        tvreferalincome=findViewById(R.id.tv_referalincome)
        tvteamlevelincome=findViewById(R.id.tv_teamlevelcomission)
        tvtotaldebited=findViewById(R.id.tv_totaldebited)
        tvleadershipincome=findViewById(R.id.tv_leadershipincome)
        tvdailysponserincome=findViewById(R.id.tv_dailysponserincome)
        tvdailyroyalityincome=findViewById(R.id.tv_dailyroyalityincome)
        tvmonthlyroyalityincome=findViewById(R.id.tv_monthlyroyalityincome)
        tvteamlevelincomerepurchase=findViewById(R.id.tv_teamlevelincomerepurchase)
        tvleadershipincomerepurchase=findViewById(R.id.tv_leadershipincomerepurchase)
        tvroyalityctorepurchase=findViewById(R.id.tv_royalityctorepurchase)
        tvroyalityttorepurchase=findViewById(R.id.tv_royalityttorepurchase)
        tvmobilefund=findViewById(R.id.tv_mobilefund)
        tvlaptopfund=findViewById(R.id.tv_laptopfund)
        tvbikefund=findViewById(R.id.tv_bikefund)
        tvcarfund=findViewById(R.id.tv_carfund)
        tvluxcarfund=findViewById(R.id.tv_luxcarfund)
        tvluxhousefund=findViewById(R.id.tv_luxhousefund)


        // The three values are read once in onCreate, so each refresh repeats the same request;
        // showing a different range needs a new Intent.
        fetchUserData(userid.toString(),receivedstartdate.toString(),receivedenddate.toString())

        swiprefresh.setOnRefreshListener {
            fetchUserData(userid.toString(),receivedstartdate.toString(),receivedenddate.toString()) // Reload income data
        }
        close.setOnClickListener {
            finish()
        }
        // Reads the userid captured in onCreate, so a later change to the stored id is not seen
        // until the activity is created again.
        moretv.setOnClickListener {
            val completeUrl = redirecturl + userid // Append userid to the base URL
            val intent = Intent(this@Today_incomeActivity, Webview::class.java)
            intent.putExtra("redirect_url", completeUrl) // Pass the complete URL
            startActivity(intent)
        }
        // Same handler as the text above, so tapping either view opens the same page.
        moreinfo.setOnClickListener {
            val completeUrl = redirecturl + userid // Append userid to the base URL
            val intent = Intent(this@Today_incomeActivity, Webview::class.java)
            intent.putExtra("redirect_url", completeUrl) // Pass the complete URL
            startActivity(intent)
        }
    }
    /**
     * Returns right after queuing the call; Retrofit on Android delivers the callback on the main
     * thread, which is why the views can be set directly inside it.
     */
    private fun fetchUserData(userId: String, startdate : String , enddate : String) {
        val requestBody  = UserAllncomeRequest(userId,startdate,enddate)
        val call: Call<UserAllncomeResponse> = apiService.getUserincome(requestBody)

        call.enqueue(object : Callback<UserAllncomeResponse> {
            override fun onResponse(call: Call<UserAllncomeResponse>, response: Response<UserAllncomeResponse>) {
                // Every reply clears the refresh indicator.
                swiprefresh.isRefreshing=false
                // True only for HTTP 2xx codes; for any other code the views keep their earlier
                // text and only the status code is logged.
                if (response.isSuccessful) {
                    // Null when the body or its data field is missing; every assignment below then
                    // goes through the ?. chain.
                    val data = response.body()?.data

                    // Kotlin's toString on a null value yields "null", so when data or Dashboard
                    // is absent each view shows the text null rather than staying blank; a present
                    // value shows its own toString form.
                    tvtotalcredited.text=data?.Dashboard?.TotalIncome.toString()
                    tvsignupbonus.text=data?.Dashboard?.SignupBonus.toString()
                    tvtotaldebited.text=data?.Dashboard?.TotalWithdrawal.toString()
                    tvreferalincome.text=data?.Dashboard?.ReferalIncome.toString()
                    tvteamlevelincome.text=data?.Dashboard?.TeamLvelIncome.toString()
                    tvleadershipincome.text=data?.Dashboard?.LeaderShipIncome.toString()
                    tvdailysponserincome.text=data?.Dashboard?.DailySponserIncome.toString()
                    tvdailyroyalityincome.text=data?.Dashboard?.DailyRoyalityIncome.toString()
                    tvmonthlyroyalityincome.text=data?.Dashboard?.MonthlyRoyalityIncome.toString()
                    tvteamlevelincomerepurchase.text=data?.Dashboard?.TeamLvelIncome_Repurchae.toString()
                    tvleadershipincomerepurchase.text=data?.Dashboard?.LeaderShipIncome_Repurchae.toString()
                    tvroyalityctorepurchase.text=data?.Dashboard?.RoyalityCTO_Repurchae.toString()
                    tvroyalityttorepurchase.text=data?.Dashboard?.RoyalityTTO_Repurchae.toString()
                    tvmobilefund.text=data?.Dashboard?.MobileFund.toString()
                    tvlaptopfund.text=data?.Dashboard?.LaptopFund.toString()
                    tvbikefund.text=data?.Dashboard?.BikeFund.toString()
                    tvcarfund.text=data?.Dashboard?.CarFund.toString()
                    tvluxcarfund.text=data?.Dashboard?.LuxryCarFund.toString()
                    tvluxhousefund.text=data?.Dashboard?.LuxryHouseFund.toString()
                } else {
                    // Uses the DashboardError tag, the same as network failures, and records only
                    // the HTTP code.
                    Log.e("DashboardError", "Response not successful: ${response.code()}")
                }
            }

            // Runs on network errors and on bodies that fail to parse; the views keep whatever
            // they showed before, and the refresh indicator is cleared.
            override fun onFailure(call: Call<UserAllncomeResponse>, t: Throwable) {
                Log.e("DashboardError", "Network or parsing error", t)
                swiprefresh.isRefreshing=false
                // This toast is the only visible sign of a failed call; a non-2xx reply in
                // onResponse shows nothing to the user.
                Toast.makeText(this@Today_incomeActivity, "none", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
