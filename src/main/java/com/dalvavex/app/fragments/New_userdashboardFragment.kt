/*
 * Shows a user's dashboard by reading a stored user id from the "UserPrefs" preferences, posting
 * it to the dashboard service and filling the profile, income and user-count views from the reply.
 * onCreateView binds every view, wires the team card, the two income panels and swipe-to-refresh,
 * then starts the first fetch. fetchUserData is the only path that writes the labels and the three
 * counters. Both income panels open Today_incomeActivity with "starttime" and "endtime" string
 * extras in the same two date patterns, whether built from the current time or picked in
 * showDateDialog.
 */
package com.dalvavex.app.fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalvavex.app.ApiClient
import com.dalvavex.app.MyTeamActivity
import com.dalvavex.app.R
import com.dalvavex.app.Today_incomeActivity
import com.dalvavex.app.models.UserData
import com.dalvavex.app.models.UserdashboardRequest
import com.dalvavex.app.models.UserdashboardResponse

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  New_userdashboardFragment : Fragment() {

    /**
     * Obtained once when the fragment is constructed and used by the first fetch and every
     * refresh.
     */
    private val apiService = ApiClient.getInstance()

    private lateinit var tvusername : TextView
    private lateinit var tvuserid : TextView
    private lateinit var tvphonenumber : TextView
     private lateinit var tvpackage : TextView
     private lateinit var tvactivationdate : TextView
     private lateinit var tvpaid : TextView
     private lateinit var tvfree : TextView
     private lateinit var tvtotal : TextView
     /**
      * These three counters are overwritten on each successful reply, and the free count is
      * derived from the other two rather than read from the reply.
      */
     var totaluser :Int=0
     var paiduser :Int=0
     var freeuser : Int=0
     private lateinit var tvtotalincome : TextView
     private lateinit var tvtotalincometoday : TextView
     private lateinit var sharedPreferences: SharedPreferences
     private lateinit var team : CardView
    private lateinit var cctodayincome : ConstraintLayout
    private lateinit var swiperefresh: SwipeRefreshLayout
    private lateinit var cctotalincome : ConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView = inflater.inflate(R.layout.fragment_new_userdashboard, container, false)

        sharedPreferences = requireContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
        // A missing key yields the empty default, and that value is what the fetches below send as
        // the user id.
        val userid = sharedPreferences.getString("UserId","")
        team = rootView.findViewById(R.id.card_myteam)
        cctodayincome = rootView.findViewById(R.id.cctodayincome)
        cctotalincome = rootView.findViewById(R.id.cl_cctotalincomce)
        swiperefresh = rootView.findViewById(R.id.swipeRefreshLayoutuserdashboard)
         tvusername = rootView.findViewById(R.id.textView20)
         tvuserid = rootView.findViewById(R.id.textView22)
         tvphonenumber = rootView.findViewById(R.id.textView21)
         tvpackage = rootView.findViewById(R.id.textView23)
         tvactivationdate = rootView.findViewById(R.id.activataiondate)
         tvpaid = rootView.findViewById(R.id.tv_paiduser)
         tvfree = rootView.findViewById(R.id.tv_freeuser)
         tvtotal = rootView.findViewById(R.id.tv_total)
         tvtotalincometoday = rootView.findViewById(R.id.tv_totalincometoady)
         tvtotalincome = rootView.findViewById(R.id.tv_totalincome)


        team.setOnClickListener {
            val intent = Intent(activity, MyTeamActivity::class.java)
            startActivity(intent)
        }

        cctodayincome.setOnClickListener {
            // Both strings are built at the tap: the start is the bare day and the end carries the
            // clock time, so a view kept open past midnight or for hours still sends today up to now.
            val currentstartDate = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date())
            val currentendDate = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault()).format(Date())
            val intent = Intent(activity, Today_incomeActivity::class.java)

            // These extra keys and formats match the ones the date-range dialog sends, so the
            // receiving activity gets the same shapes from both entry points.
            intent.putExtra("starttime",currentstartDate)
            intent.putExtra("endtime",currentendDate)
            startActivity(intent)
        }
        cctotalincome.setOnClickListener {
            showDateDialog()
        }
        // The first fetch runs only after every lateinit view is bound, because its callback
        // writes to them and an unbound one would throw.
        fetchUserData(userid.toString())


        // A refresh reuses the id read when the view was created, so a later change to the stored
        // id is not seen until the view is rebuilt.
        swiperefresh.setOnRefreshListener {
            fetchUserData(userid.toString())
        }

        return rootView
    }

    /**
     * selectedStartDate is a local captured by the picker lambdas, so every opening of the dialog
     * starts with no start date chosen.
     */
    private fun showDateDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_date_input, null)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        val startDateEditText = dialogView.findViewById<EditText>(R.id.startDateEditText)
        val endDateEditText = dialogView.findViewById<EditText>(R.id.endDateEditText)
        val submitButton = dialogView.findViewById<Button>(R.id.btnSubmit)

        // The start text holds only the day, while the end text also holds a clock time, matching
        // the pair built for today's income.
        val startDateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val endDateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault())
        // Start Date picker
        var selectedStartDate: Long? = null // store millis

        startDateEditText.setOnClickListener {
            val calendar = Calendar.getInstance()
            val datePicker = DatePickerDialog(
                requireContext(),
                { _, year, month, day ->
                    calendar.set(year, month, day)
                    // set(year, month, day) keeps the hour, minute and second from when the picker
                    // opened, so the stored millis carry that time of day even though the text
                    // shows only the day.
                    selectedStartDate = calendar.timeInMillis
                    startDateEditText.setText(startDateFormat.format(calendar.time))

                    // Reset end date if start date changes
                    endDateEditText.text.clear()
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            // Setting the upper bound to now disables future days in the start picker.
            datePicker.datePicker.maxDate = System.currentTimeMillis() // past only
            datePicker.show()
        }

        //  End Date picker (must be after Start Date)
        endDateEditText.setOnClickListener {
            // The end picker needs the start millis as its lower bound, and without this guard the
            // non-null assertion below would throw.
            if (selectedStartDate == null) {
                Toast.makeText(requireContext(), "Please select Start Date first", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val calendar = Calendar.getInstance()
            val datePicker = DatePickerDialog(
                requireContext(),
                { _, year, month, day ->
                    // The end is the last second of the chosen day, so that day's later income counts.
                    calendar.set(year, month, day, 23, 59, 59)
                    endDateEditText.setText(endDateFormat.format(calendar.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            // Days before the chosen start are disabled, while the start day itself stays
            // selectable.
            datePicker.datePicker.minDate = selectedStartDate!!// must be >= start date
            datePicker.datePicker.maxDate = System.currentTimeMillis() // past only
            datePicker.show()
        }

        // Only non-empty text is checked here, but the end field is cleared whenever the start
        // changes, so a filled end was always picked against the current start.
        submitButton.setOnClickListener {
            val startDate = startDateEditText.text.toString()
            val endDate = endDateEditText.text.toString()
            if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
                dialog.dismiss()
                val intent = Intent(requireContext(), Today_incomeActivity::class.java)
                intent.putExtra("starttime", startDate)
                intent.putExtra("endtime", endDate)
                startActivity(intent)
            } else {
                Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
            }
        }


        dialog.show()
    }


    /**
     * The call is queued asynchronously and returns at once, and the results reach the views only
     * through the two callbacks below, which Retrofit delivers on the main thread on Android.
     */
    private fun fetchUserData(userId: String) {
        val request = UserdashboardRequest(UserIds = userId)
        apiService.getUserData(request).enqueue(object : Callback<UserdashboardResponse> {
            override fun onResponse(
                call: Call<UserdashboardResponse>,
                response: Response<UserdashboardResponse>
            ) {
                // The spinner is stopped before the status check, so it also stops on an
                // unsuccessful reply.
                swiperefresh.isRefreshing=false
                if (response.isSuccessful) {
                    // A successful status with a missing body or data field leaves data null, and
                    // the two counters below then fall back to 0.
                    val data: UserData? = response.body()?.data

                    tvusername.text= data?.UserDetail?.UserName
                    tvuserid.text = "User Id : " +data?.UserDetail?.UserCode.toString()

                    tvphonenumber.text ="Mobile : +91" + data?.UserDetail?.PhoneNumber.toString()
                    tvpackage.text = "Pacakge : " + data?.UserDetail?.PacName.toString()
                    tvactivationdate.text = "Date : " + data?.UserDetail?.ActivationDate.toString()
                    tvtotalincometoday.text ="₹ "+ data?.Dashboard?.TotalIncome_Today.toString()

                    tvtotalincome.text = "₹ "+ data?.Dashboard?.TotalIncome.toString()
                    totaluser =data?.Dashboard?.TotalUser ?: 0
                     paiduser = data?.Dashboard?.ActiveUser?: 0
                     // For example, a TotalUser of 12 and an ActiveUser of 9 give 3 free users.
                     freeuser = totaluser - paiduser

                    tvtotal.text = totaluser.toString()
                    tvpaid.text = paiduser.toString()
                    tvfree.text = freeuser.toString()



                } else {
                    // On an unsuccessful status every label keeps its previous value, and the
                    // problem is only logged.
                    Log.e("DashboardError", "Response not successful: ${response.code()}")
                }
            }

            // Network and parsing errors both arrive here, leaving all the labels unchanged.
            override fun onFailure(call: Call<UserdashboardResponse>, t: Throwable) {
                Log.e("DashboardError", "Network or parsing error", t)
                swiperefresh.isRefreshing=false
            }
        })
    }
}
