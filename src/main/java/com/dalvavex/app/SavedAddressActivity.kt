/*
 * Lists the user's saved addresses from the API and lets them be edited, deleted, added or
 * reloaded. fetchsavedaddress requests address id 0 under the stored user id and, on success,
 * installs a fresh SavedAddressAdapter. That adapter's edit callback opens AddressFormActivity
 * with the address fields as extras, and its delete callback calls deletedaddress. The list is
 * fetched in onCreate, again in every onResume, on each swipe-to-refresh and after each successful
 * delete, so returning from the form shows current data.
 */
package com.dalvavex.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalvavex.app.adapters.SavedAddressAdapter
import com.dalvavex.app.models.AddAddressRequest
import com.dalvavex.app.models.AddAddressResponse
import com.dalvavex.app.models.AddressListResponse
import com.dalvavex.app.models.UsersavedaddressRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SavedAddressActivity : AppCompatActivity() {

    private lateinit var close:ImageView
    private lateinit var addnew:ImageView
    private lateinit var recyclerView:RecyclerView
    private lateinit var refresh:SwipeRefreshLayout
    /**
     * Read once in onCreate and reused by every later fetch and delete; it is an empty string when
     * nothing is stored.
     */
    lateinit var userid:String
    private val apiService: ApiInterface = ApiClient.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_address)
        val sharedPreferences: SharedPreferences = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
        userid = sharedPreferences.getString("UserId", "") ?: ""

        // The fetch starts before the views below are bound, which works because its callback runs
        // on the main thread only after onCreate returns. Together with onResume, this issues two
        // requests when the screen first opens.
        fetchsavedaddress(userid,0)
        close=findViewById(R.id.iv_mysavedaddressback)
        addnew=findViewById(R.id.iv_addaddress)
        recyclerView=findViewById(R.id.rec_saveduser)
        refresh=findViewById(R.id.swipeRefreshLayoutsaveaddress)
        refresh.setOnRefreshListener {
            // The spinner is cleared at once instead of waiting for the reply, so the gesture
            // shows no progress while the request runs.
            refresh.isRefreshing=false
            fetchsavedaddress(userid,0)
        }

        close.setOnClickListener {
            finish()
        }
        addnew.setOnClickListener{
            val i=Intent(this, AddressFormActivity::class.java)
            startActivity(i)
        }

    }

    /**
     * aid is passed through as AddressID; every caller in this file passes 0.
     */
    private fun fetchsavedaddress(uid:String,aid:Int) {

        val requestBody = UsersavedaddressRequest(
            UserIDs = uid, AddressID = aid
        )

        val call = apiService.getuseraddress(requestBody)
        call.enqueue(object : Callback<AddressListResponse> {
            override fun onResponse(
                call: Call<AddressListResponse>,
                response: Response<AddressListResponse>
            ) {
                // Only a successful response is handled; otherwise the current list stays and
                // nothing is shown. A null data list is handed to the adapter as it is.
                if (response.isSuccessful) {
                    refresh.isRefreshing=false
                    val addressResponse = response.body()
                    val addressList = addressResponse?.data
                    // A new layout manager and adapter replace the old ones on each reply, so the
                    // list is rebuilt rather than updated in place.
                    recyclerView.layoutManager = LinearLayoutManager(this@SavedAddressActivity)
                    recyclerView.adapter = SavedAddressAdapter(
                        addressList,
                        onEditClick = { address ->
                            val intent = Intent(this@SavedAddressActivity, AddressFormActivity::class.java)
                            intent.putExtra("ADDRESS_DATA",address.AddressID)
                            intent.putExtra("ADDRESS_FULLNAME",address.FullName)
                            intent.putExtra("ADDRESS_CONTACT",address.PhoneNumber)
                            intent.putExtra("ADDRESS_PINCODE",address.ZipCode)
                            intent.putExtra("ADDRESS_COUNTRY",address.Country)
                            intent.putExtra("ADDRESS_STATE",address.State)
                            intent.putExtra("ADDRESS_CITY",address.City)
                            intent.putExtra("ADDRESS_STRETTADDRESS",address.Address)
                            intent.putExtra("ADDRESS_edit","Edit Address")
                            startActivity(intent)
                        },
                        onDeleteClick = { address ->
                            deletedaddress(
                                userid,address.AddressID, "","","","", "", "", "", "",0,0)
                        }
                    )
                }
            }

            override fun onFailure(call: Call<AddressListResponse>, t: Throwable) {
                refresh.isRefreshing=false
                Toast.makeText(this@SavedAddressActivity, "Failed: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        fetchsavedaddress(userid,0)
    }

    /**
     * Sends an AddAddressRequest through adduseraddress, the same call used for saving. On success
     * it toasts the message from data and refetches the list; otherwise it toasts the HTTP status
     * code.
     */
    private fun deletedaddress(uid:String,aid:Int,fullName:String,
                               contactNumber:String,
                               pincode:String,
                               atype:String,
                               country:String,
                               state:String,
                               city:String,
                               streetAddress:String,stat:Int,pas:Int
    ) {

        // After UserIDs the arguments are positional, and their order differs from this method's
        // parameters: type and street address come right after the contact number, and country,
        // state, city become city, state, country. Any reordering of the request's constructor
        // must be matched here.
        val requestBody = AddAddressRequest(UserIDs = uid,aid, fullName,
            contactNumber,  atype,streetAddress,pincode,city,state,country,stat,pas)

        val call = apiService.adduseraddress(requestBody)
        call.enqueue(object : Callback<AddAddressResponse> {
            override fun onResponse(
                call: Call<AddAddressResponse>,
                response: Response<AddAddressResponse>
            ) {
                if (response.isSuccessful) {
                    val addressResponse = response.body()
                    val addressList = addressResponse?.data
                    // msg is read through safe calls, so a missing body or data still produces a
                    // toast.
                    Toast.makeText(applicationContext, addressList?.msg, Toast.LENGTH_SHORT).show()
                    fetchsavedaddress(userid,0)
                } else {
                    Toast.makeText(
                        applicationContext,
                        "Error: ${response.code()}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // A failed delete leaves the shown list as it is; no refetch is made.
            override fun onFailure(call: Call<AddAddressResponse>, t: Throwable) {
                Toast.makeText(applicationContext, "Failed: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
