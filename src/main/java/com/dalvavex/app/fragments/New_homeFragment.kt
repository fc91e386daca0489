/*
 * Shows the home screen: the user's name, code, signup bonus and main wallet, plus shortcuts and
 * an auto-advancing image carousel. onCreateView reads the stored user id, binds the views, starts
 * an asynchronous dashboard request and wires the click handlers. The add-fund and today's-income
 * taps open activities, and the user-code tap copies to the clipboard. The carousel shares the
 * dots list and a main-looper handler: createDots builds one dot per page, the page callback
 * recolours them, and a self-reposting runnable advances the pager until onDestroyView removes it.
 */
package com.dalvavex.app.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dalvavex.app.Add_fundActivity
import com.dalvavex.app.ApiClient
import com.dalvavex.app.ApiInterface
import com.dalvavex.app.R
import com.dalvavex.app.Today_incomeActivity
import com.dalvavex.app.adapters.ImageAdapter
import com.dalvavex.app.models.UserdashboardRequest
import com.dalvavex.app.models.UserdashboardResponse
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class New_homeFragment : Fragment() {

    private lateinit var claddfund: ConstraintLayout
    private lateinit var signupbonus: TextView
    private lateinit var cardtodayincome: CardView
    private lateinit var fundwallet: CardView
    private lateinit var tvusercode: TextView
    private lateinit var ivcopyuid: ImageView
    private lateinit var tvhomeusername: TextView
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var walletfund: TextInputEditText
    private lateinit var viewPager: ViewPager2
    private lateinit var dotsLayout: LinearLayout
    private lateinit var imageAdapter: ImageAdapter
    /**
     * Holds one bullet per carousel page, in page order, so a page position indexes its dot
     * directly.
     */
    private val dots = ArrayList<TextView>()
    /**
     * Bound to the main looper, so the auto-slide runnable changes the ViewPager2 on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val apiService: ApiInterface = ApiClient.getInstance()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view =  inflater.inflate(R.layout.fragment_new_home, container, false)
        sharedPreferences =  requireContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
        val userid = sharedPreferences.getString("UserId","")


        viewPager= view.findViewById(R.id.viewPager2)
        claddfund = view.findViewById(R.id.cl_addnewfund)
        cardtodayincome = view.findViewById(R.id.card_todaysincome)
        fundwallet =view.findViewById(R.id.fundwallethistory)
        signupbonus = view.findViewById(R.id.tv_homesignupbonus)
        tvhomeusername = view.findViewById(R.id.txt_homeusername)
        tvusercode = view.findViewById(R.id.tv_usercode)
        ivcopyuid = view.findViewById(R.id.iv_uerid)
        walletfund = view.findViewById(R.id.tv_walletfund)

        // Asynchronous: the name, user code, signup bonus and main wallet appear only when the
        // response arrives.
        fetchUserData(userid.toString())

        claddfund.setOnClickListener {
            val intent = Intent(activity, Add_fundActivity::class.java)
            startActivity(intent)
        }

        fundwallet.setOnClickListener {

        }

        // Copies whatever the code view shows at the moment of the tap. Before the dashboard
        // response arrives, that is the layout's own text.
        tvusercode.setOnClickListener {
           val textToCopy = tvusercode.text.toString()
            val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", textToCopy)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), "copied", Toast.LENGTH_SHORT).show()
        }

        // Sends the start and end times of the tap. The device locale is used, so month
        // abbreviations follow its language.
        cardtodayincome.setOnClickListener {
            // The start string holds only the day, month and year, so it names the current day.
            // The end string adds the current time down to the second.
            val currentstartDate = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date())
            val currentendDate = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault()).format(Date())
            val intent = Intent(activity, Today_incomeActivity::class.java)
            intent.putExtra("starttime",currentstartDate)
            intent.putExtra("endtime",currentendDate)
            startActivity(intent)
        }

        // The list size sets both the number of dots and the point where the auto-slide wraps back
        // to page 0.
        val imageList: MutableList<String> = ArrayList()
        dotsLayout = view.findViewById(R.id.dotsLayout2)
        imageList.add("https://slides.example/content/assets/images/demoes/demo2/slider/slide-4.jpg")
        imageList.add("https://slides.example/content/assets/images/demoes/demo2/slider/slide-5.jpg")
        imageList.add("https://slides.example/content/assets/images/demoes/demo2/slider/slide-6.jpg")

        imageAdapter = ImageAdapter(imageList)
        viewPager.adapter = imageAdapter
        // Runs before the page callback is registered, because that callback indexes into dots.
        createDots(imageList.size)

        // Fires both for user swipes and for the auto-slide, so the highlighted dot follows either
        // one.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateDots(position)
            }
        })
        // The first advance comes AUTO_SLIDE_INTERVAL after the view is created. Every new view
        // posts the same runnable object, which is why onDestroyView can remove it.
        handler.postDelayed(runnable, AUTO_SLIDE_INTERVAL)

        return view
    }

    private fun createDots(count: Int) {
        // Clearing first stops a rebuilt view from keeping dots left over from an earlier count.
        // With a count of 0, nothing is added and no dot is highlighted.
        dotsLayout.removeAllViews()
        dots.clear()

        for (i in 0 until count) {
            val dot = TextView(requireContext())
            dot.text = "•"
            dot.textSize = 30f
            dot.setTextColor(resources.getColor(android.R.color.darker_gray)) // Default dot style
            dotsLayout.addView(dot)
            dots.add(dot)
        }
        if (dots.isNotEmpty()) {
            // ViewPager2 starts on page 0, so that page's dot is made active before any page
            // callback fires.
            dots[0].setTextColor(resources.getColor(android.R.color.black)) // First dot active
        }
    }

    private fun updateDots(position: Int) {
        val ctx = context ?: return  // Avoids crash if context is null
        val resources = ctx.resources

        // Every dot is reset to grey before the selected one is marked, so only the selected dot
        // stays black.
        for (i in dots.indices) {
            dots[i].setTextColor(resources.getColor(android.R.color.darker_gray))
        }
        if (dots.isNotEmpty()) {
            dots[position].setTextColor(resources.getColor(android.R.color.black))
        }
    }


    /**
     * Steps forward one page and wraps the last page to 0. With three images the order is 0, 1, 2,
     * 0. It reposts itself, so it keeps cycling until onDestroyView removes it from the handler.
     */
    private val runnable = object : Runnable {
        override fun run() {
            val currentPosition = viewPager.currentItem
            val nextPosition = if (currentPosition == imageAdapter.itemCount - 1) 0 else currentPosition + 1

            viewPager.setCurrentItem(nextPosition, true)

            handler.postDelayed(this, AUTO_SLIDE_INTERVAL)
        }
    }

    // The view that the auto-slide moves is gone; onCreateView starts it again with the next view.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(runnable)
    }

    override fun onResume() {
        super.onResume()
            // Set to orange on every resume, replacing whatever status bar colour the previous
            // screen left.
            activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.orange)
    }

    private fun fetchUserData(userId: String) {
        val requestBody = UserdashboardRequest(userId)
        val call = apiService.getUserData(requestBody)

        call.enqueue(object : Callback<UserdashboardResponse> {
            override fun onResponse(call: Call<UserdashboardResponse>, response: Response<UserdashboardResponse>) {
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    // If data or its wallet is null, this reads "₹ null", because Kotlin renders
                    // null as "null" in toString.
                    signupbonus.text = "\u20b9 "+data?.UserWallet?.SignupBonusWallet.toString()
                    tvhomeusername.text = data?.UserDetail?.UserName
                    tvusercode.text = data?.UserDetail?.UserCode
                    // setText receives null when the main wallet value is missing, and a null text
                    // leaves the field empty.
                    walletfund.setText(data?.UserWallet?.MainWallet?.toString())
                } else {
                    Log.e("DashboardError", "Response not successful: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<UserdashboardResponse>, t: Throwable) {
                // Unlike the income screen, a failure here is only logged, and the views keep
                // their layout text.
                Log.e("DashboardError", "Network or parsing error", t)
            }
        })
    }

    companion object {
        /**
         * In milliseconds: the delay before the first advance and between each later advance.
         */
        private const val AUTO_SLIDE_INTERVAL = 3000L
    }

}
