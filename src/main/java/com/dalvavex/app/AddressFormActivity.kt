/*
 * Shows an address form, pre-filled from intent extras, checks the typed values and posts them to
 * the AddAddress endpoint. onCreate reads the saved user id, binds the views, fills them from the
 * extras and wires the two buttons. A tap on submit runs validateAndSubmit, which copies the
 * trimmed text into the lateinit String fields and checks them in a fixed order. Only when every
 * check passes does it call submitAddressToApi, which sends the request asynchronously and closes
 * the screen only after a successful HTTP reply.
 */
package com.dalvavex.app

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvavex.app.models.AddAddressRequest
import com.dalvavex.app.models.AddAddressResponse
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressFormActivity : AppCompatActivity() {

   /**
    * Tapping this icon finishes the activity without sending anything.
    */
   private lateinit var close : ImageView

    private lateinit var edtfullName: TextInputEditText
    private lateinit var edtcontactNumber: TextInputEditText
    private lateinit var edtpincode: TextInputEditText
    private lateinit var edtcountry: TextInputEditText
    private lateinit var edtstate: TextInputEditText
    private lateinit var edtcity: TextInputEditText
    private lateinit var edtstreetAddress: TextInputEditText
     private lateinit var submit : Button
    /**
     * Shared lazy client from ApiClient, so every call here carries the headers that client's
     * interceptor adds.
     */
    private val apiService: ApiInterface = ApiClient.instance
    /**
     * These lateinit fields are assigned only in validateAndSubmit, so reading any of them before
     * the first submit tap throws UninitializedPropertyAccessException.
     */
    lateinit var fullName: String
    lateinit var contactNumber: String
    lateinit var pincode: String
    lateinit var country: String
    lateinit var state: String
    lateinit var city: String
    lateinit var streetAddress: String

    /**
     * Read from the "UserPrefs" preferences in onCreate and sent as UserIDs with every request.
     */
    lateinit var userid : String
    /**
     * Sent unchanged as AddressID; it stays 0 when the launching intent has no ADDRESS_DATA extra.
     */
    var addressId : Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_form)

        val sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE)
        // Both the default argument and the elvis fallback give "", so userid is never null, even
        // when no id was saved.
        userid = sharedPreferences.getString("UserId","")?:""

        close =findViewById(R.id.iv_clovesaveaddress)
        edtfullName = findViewById(R.id.editTextaddressfullname)
        edtcontactNumber = findViewById(R.id.editTextaddresscontactnumber)
        edtpincode = findViewById(R.id.editTextaddresspincode)
        edtcountry = findViewById(R.id.editTextaddresscountry)
        edtstate = findViewById(R.id.editTextaddressstate)
        edtcity = findViewById(R.id.editTextaddresscity)
        edtstreetAddress = findViewById(R.id.editTextaddressstreetadress)
        val addressHeading = findViewById<TextView>(R.id.tv_addressheading)
        submit = findViewById(R.id.buttonsaveaddress)
         // getIntExtra returns the default 0 when the extra is missing.
         addressId = intent.getIntExtra("ADDRESS_DATA",0)
        val intentFullName = intent.getStringExtra("ADDRESS_FULLNAME")
        val intentContact = intent.getStringExtra("ADDRESS_CONTACT")
        val intentPincode = intent.getStringExtra("ADDRESS_PINCODE")
        val intentCountry =intent.getStringExtra("ADDRESS_COUNTRY")
        val intentState =intent.getStringExtra("ADDRESS_STATE")
        val intentCity =intent.getStringExtra("ADDRESS_CITY")
        val intentAddress =intent.getStringExtra("ADDRESS_STRETTADDRESS")
        val heading =intent.getStringExtra("ADDRESS_edit")

        // Any extra that is absent is null here, and the field is left empty.
        edtfullName.setText(intentFullName)
        edtcontactNumber.setText(intentContact)
        edtpincode.setText(intentPincode)
        edtcountry.setText(intentCountry)
        edtstate.setText(intentState)
        edtcity.setText(intentCity)
        edtstreetAddress.setText(intentAddress)
        // The heading is replaced only when ADDRESS_edit is present; otherwise the layout's own
        // text stays.
        heading?.let {
            addressHeading.setText(it)
        }

        submit.setOnClickListener {
           validateAndSubmit()
        }


        close.setOnClickListener {
            finish()
        }

    }

    /**
     * The when branches run top to bottom and stop at the first failure, so only one toast shows
     * per tap. For example, a 5-character contact number shows the contact message, and the
     * pincode is not checked at all. The length checks count characters after trim and do not
     * check that they are digits.
     */
    private fun validateAndSubmit() {
        fullName = edtfullName.text.toString().trim()
        contactNumber = edtcontactNumber.text.toString().trim()
        pincode = edtpincode.text.toString().trim()
        country = edtcountry.text.toString().trim()
        state = edtstate.text.toString().trim()
        city = edtcity.text.toString().trim()
        streetAddress = edtstreetAddress.text.toString().trim()

        when {
            fullName.isEmpty() -> showToast("Please enter your full name")
            contactNumber.length != 10 -> showToast("Enter a valid 10-digit contact number")
            pincode.length != 6 -> showToast("Enter a valid 6-digit pincode")
            country.isEmpty() -> showToast("Please enter your country")
            state.isEmpty() -> showToast("Please enter your state")
            city.isEmpty() -> showToast("Please enter your city")
            // Four characters, such as "12 A", fails this check; five or more passes.
            streetAddress.length < 5 -> showToast("Street address must be at least 5 characters")
            else -> {
                // The address type "S", status 1 and primary status 0 are fixed here and are not
                // taken from the form.
                submitAddressToApi(userid,addressId,fullName,contactNumber,pincode,"S",country,state,city,streetAddress,1,0)
            }
        }
    }


    /**
     * Maps each argument onto the request field of the same meaning: pincode goes to ZipCode,
     * streetAddress to Address and contactNumber to PhoneNumber.
     */
    private fun submitAddressToApi(uid:String,aid:Int,fullName: String, contactNumber: String, pincode: String,atype:String, country: String, state: String, city: String, streetAddress: String,stat:Int,pas:Int) {
        val requestBody = AddAddressRequest(
            UserIDs = uid,
            AddressID =  aid,
            FullName = fullName,
            PhoneNumber = contactNumber,
            AddressType = atype,
            Address = streetAddress,
            ZipCode = pincode,
            City = city,
            State = state,
            Country = country,
            Status = stat,
            PrimeryAddrStatus = pas
        )

        // enqueue returns at once; on Android, Retrofit runs the callbacks on the main thread, so
        // they can show toasts and call finish.
        val call = apiService.adduseraddress(requestBody)
        call.enqueue(object : Callback<AddAddressResponse> {
            override fun onResponse(call: Call<AddAddressResponse>, response: Response<AddAddressResponse>) {
                // Any 2xx status closes the form, whatever the body holds; msg is read through
                // safe calls because the body or its data may be absent.
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    Toast.makeText(applicationContext, data?.msg
                        , Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // For a non-2xx reply, the form stays open with the typed values, so the user
                    // can submit again.
                    Toast.makeText(applicationContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                }
            }
            // Runs when there is no HTTP reply, such as a network or conversion error; the form
            // also stays open here.
            override fun onFailure(call: Call<AddAddressResponse>, t: Throwable) {
                Toast.makeText(this@AddressFormActivity, "Failed: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Used only for the validation messages.
     */
    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

}
