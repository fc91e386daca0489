/*
 * Shows the user's wallet balances on an income screen. onCreateView reads the stored user id,
 * binds five balance views and starts one asynchronous dashboard request. The request's callback
 * later writes the balances into those views, so the views must be bound before the request is
 * sent. A non-success response is only logged; a network or parsing failure is logged and also
 * shows a short toast.
 */
package com.dalvavex.app.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dalvavex.app.ApiClient
import com.dalvavex.app.ApiInterface
import com.dalvavex.app.R
import com.dalvavex.app.models.UserdashboardRequest
import com.dalvavex.app.models.UserdashboardResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IncomeFragment : Fragment() {

    private val apiService: ApiInterface = ApiClient.getInstance()
    private lateinit var tvmainwalletbalence: TextView
    private lateinit var tvservicewalletbalence: TextView
    private lateinit var tvrepurchasewalletbalence: TextView
    private lateinit var tvcashbackshoppingwalletbalence: TextView
    private lateinit var tvsignupwalletbalence: TextView
    private lateinit var sharedPreferences : SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_income, container, false)
        // Reads the id saved under "UserId". A missing key gives an empty string, and that empty
        // id is still sent in the request.
        sharedPreferences = requireContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
        val userid = sharedPreferences.getString("UserId","")

        tvmainwalletbalence = view.findViewById(R.id.textView7)
        tvservicewalletbalence = view.findViewById(R.id.tv_servicewallet)
        tvrepurchasewalletbalence = view.findViewById(R.id.tv_repurchasewallet)
        tvcashbackshoppingwalletbalence = view.findViewById(R.id.tv_cashbackshoppingwallet)
        tvsignupwalletbalence = view.findViewById(R.id.tv_signupbonus)

        // Runs after all five views are bound, because the callback writes into them. The call
        // returns at once and the balances arrive later.
        fetchUserData(userid.toString())

        return view
    }

    private fun fetchUserData(userId: String) {
        val requestBody = UserdashboardRequest(userId)
        val call = apiService.getUserData(requestBody)

        // Retrofit's enqueue runs the request off the main thread and, on Android, delivers these
        // callbacks on the main thread, so the views can be set directly here.
        call.enqueue(object : Callback<UserdashboardResponse> {
            override fun onResponse(
                call: Call<UserdashboardResponse>,
                response: Response<UserdashboardResponse>
            ) {
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    // Only the main wallet is shown without the rupee prefix. If data or its
                    // wallet is null, each view reads "null", because Kotlin renders null as
                    // "null" in toString and in string concatenation.
                    tvmainwalletbalence.text = data?.UserWallet?.MainWallet.toString()
                    tvservicewalletbalence.text = "₹ " + data?.UserWallet?.ServiceWallet
                    tvrepurchasewalletbalence.text = "₹ " + data?.UserWallet?.RepurchaseWallet
                    tvcashbackshoppingwalletbalence.text = "₹ " + data?.UserWallet?.CashbackShopingWallet
                    tvsignupwalletbalence.text = "₹ " + data?.UserWallet?.SignupBonusWallet

                } else {
                    // A non-2xx response leaves the views unchanged and only logs the HTTP code.
                    Log.e("DashboardError", "Response not successful: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<UserdashboardResponse>, t: Throwable) {
                Log.e("DashboardError", "Network or parsing error", t)
                // Shown only while the fragment is still attached.
                Toast.makeText(context ?: return,"none",Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the green bar comes back whenever this fragment is shown again.
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.green)
    }

}
