/*
 * Runs the signup screen: it loads country codes into a dropdown, looks up the referrer's name for
 * a typed referral code, and posts the signup form, all through asynchronous Retrofit calls whose
 * callbacks update this activity's views. onCreate binds the views and wires the listeners. The
 * country picker stores its ID in countrycodeid, which the signup button reads later. The signup
 * button checks the fields locally before calling signupfunction, and a returned login ID opens a
 * dialog that leads to the Login screen. The progress bar is shown before a referral lookup or
 * signup check and hidden when that check or its callback finishes.
 */
package com.dalvavex.app

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dalvavex.app.models.CountryCodeResponse
import com.dalvavex.app.models.ReferenceNameRequest
import com.dalvavex.app.models.ReferenceNameResponse
import com.dalvavex.app.models.SignupRequest
import com.dalvavex.app.models.SignupResponse
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupActivity : AppCompatActivity() {

    /**
     * Shared client for the three requests below. enqueue runs each request off the main thread,
     * and on Android Retrofit delivers callbacks on the main thread, so they can touch views
     * directly.
     */
    private val apiService = ApiClient.getInstance()
    private lateinit var edt_full_name             : TextInputEditText
    private lateinit var edt_email                 : TextInputEditText
    private lateinit var edt_mobile_no             : TextInputEditText
    private lateinit var edt_password              : TextInputEditText
    private lateinit var edt_confirm_password      : TextInputEditText
    private lateinit var edt_referal_code          : TextInputEditText
    private lateinit var txtresponse               : TextView
    private lateinit var reftextinputlayout        : TextInputLayout
    private lateinit var progressBar               : ProgressBar
    private lateinit var  button_signup            : Button
    private lateinit var  gotologin                : TextView
    private lateinit var txtcountrycode            : AutoCompleteTextView
    private lateinit var edt_referal_name           : TextInputEditText
    /**
     * Country ID sent with signup. It stays 99 unless the user picks an entry from the country
     * dropdown, and it keeps the last pick.
     */
    var countrycodeid :Int=99

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_signup)

        // The callback can only run after onCreate returns, by which time txtcountrycode has been
        // bound below.
        getcountrycode()
        txtresponse            = findViewById<TextView>(R.id.tv_refcoderesponse)
        reftextinputlayout     = findViewById<TextInputLayout>(R.id.til_ref_name)
        progressBar            = findViewById<ProgressBar>(R.id.signup_loader)
        gotologin              = findViewById<TextView>(R.id.txt_gotologin)
        edt_referal_name       = findViewById<TextInputEditText>(R.id.editTextreferencefullnameresponse)
        edt_referal_code       = findViewById<TextInputEditText>(R.id.editTextreferalcode)
        txtcountrycode         = findViewById<AutoCompleteTextView>(R.id.atcautocompletetv)
        edt_full_name          = findViewById<TextInputEditText>(R.id.editTextfullname)
        edt_email              = findViewById<TextInputEditText>(R.id.editTextEmailsignup)
        edt_mobile_no          = findViewById<TextInputEditText>(R.id.editTextcontactnumber)
        edt_password           = findViewById<TextInputEditText>(R.id.editTextPasswordsignup)
        edt_confirm_password   = findViewById<TextInputEditText>(R.id.editTextconfirmPasswordsignup)
        button_signup          = findViewById<Button>(R.id.buttonsignup)
        // This is a second request for the same list. Whichever response arrives last sets the
        // adapter and the item listener.
        getcountrycode()


        gotologin.setOnClickListener {
           // finish removes this screen, so Back from Login does not return here.
           val intent=Intent(applicationContext,Login::class.java)
            startActivity(intent)
            finish()
        }

        button_signup.setOnClickListener {
            progressBar.visibility = View.VISIBLE

            // Each field is trimmed, so whitespace-only input counts as empty and the passwords
            // are compared without leading or trailing spaces.
            val fullname=edt_full_name.text.toString().trim()
            val email=edt_email.text.toString().trim()
            val mobilenumber=edt_mobile_no.text.toString().trim()
            val password=edt_password.text.toString().trim()
            val confirmpassword=edt_confirm_password.text.toString().trim()
            val referalcode=edt_referal_code.text.toString().trim()
            val countrycode=countrycodeid.toString()
            // These three values are fixed and sent unchanged with every signup request.
            val place="L"
            val activationcode="12345"
            val regby="A"


            // The referral code is optional: only these five fields must be non-empty.
            if(fullname.length>0 && email.length>0 && mobilenumber.length>0 && password.length>0 && confirmpassword.length>0){


                if(password!=confirmpassword){
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@SignupActivity,"Password & Confirm Password Does Not Match",Toast.LENGTH_SHORT).show()
                }else{
                     // The bar is hidden before the request starts, and signupfunction's callback
                     // hides it again when the server answers.
                     progressBar.visibility = View.GONE
                    signupfunction(fullname,email,countrycode,mobilenumber,password,referalcode,place,activationcode,regby)
                }

            }else{
                progressBar.visibility = View.GONE
               Toast.makeText(this@SignupActivity,"Please fill all the fields",Toast.LENGTH_SHORT).show()
            }

       }

        // Pressing Done looks up the code and then moves focus to full name. That focus change
        // also fires the listener below, which starts a second lookup for the same code. Returning
        // true marks the action as handled, and other actions return false so default handling
        // applies.
        edt_referal_code.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    progressBar.visibility = View.VISIBLE
                    getrefname(edt_referal_code.text.toString())
                    edt_full_name.requestFocus()
                    true
                }
                else -> false
            }
        }
        // Starts a lookup on every gain of focus, even when the code is empty; the server's reply
        // decides what is shown.
        edt_full_name.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                   progressBar.visibility = View.VISIBLE
                    val referalcodename=edt_referal_code.text.toString()
                    getrefname(referalcodename)
                }
        }

    }

    /**
     * Sends the code untrimmed and fills either the referrer-name field or the message text from
     * the reply.
     */
    private fun getrefname(userrefname:String) {

        val requestBody = ReferenceNameRequest(userrefname)
        val call = apiService.checkreferalcode(requestBody)

        call.enqueue(object : Callback<ReferenceNameResponse> {
            override fun onResponse(call: Call<ReferenceNameResponse>, response: Response<ReferenceNameResponse>)
            {

                // Hidden before any branch, so every outcome of the lookup clears it.
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    val referenceresponse = response.body()
                    val referencedata = referenceresponse?.data

                    // Only Result_status 1 shows the referrer's name. A null body, null data or
                    // any other status shows the server message instead, which may be null and
                    // leaves the text empty.
                    if(referencedata != null && referencedata.Result_status==1){
                        txtresponse.visibility=View.GONE
                        reftextinputlayout.visibility=View.VISIBLE
                        edt_referal_name.setText(referencedata.FullName)
                    }else{
                         txtresponse.visibility=View.VISIBLE
                        reftextinputlayout.visibility=View.GONE
                        txtresponse.text = referenceresponse?.data?.Msg
                    }



                } else {

                    // On an HTTP error, the name field and message text keep whatever state the
                    // previous lookup left.
                    Toast.makeText(this@SignupActivity, "Failed: ${response.code()}", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ReferenceNameResponse>, t: Throwable) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@SignupActivity, "Error: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Arguments go to SignupRequest in this order, and the caller passes countrycode before
     * phonenumber.
     */
    private fun signupfunction(fullname:String,emailid:String,countrycode:String,phonenumber:String,password:String,refralcode:String,place:String,activationcode:String,regby:String) {
        val requestBody = SignupRequest(fullname,emailid,countrycode,phonenumber,password,refralcode,place,activationcode,regby)
        val call = apiService.signup(requestBody)

        call.enqueue(object : Callback<SignupResponse> {
            override fun onResponse(call: Call<SignupResponse>, response: Response<SignupResponse>) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    val signupResponse = response.body()

                    // A login ID means the account was created. Any reply without one shows the
                    // server's msg instead, and a null body or data makes both values null.
                    val loginid=signupResponse?.data?.loginId
                    if (loginid!=null){
                        showsignupdetails(loginid)
                    }else{
                        Toast.makeText(this@SignupActivity, signupResponse?.data?.msg, Toast.LENGTH_LONG).show()
                    }




                } else {
                     // A missing error body gives null, which the template prints as the word
                     // null.
                     val errorString = response.errorBody()?.string()

                    Toast.makeText(this@SignupActivity, "Signup Failed: $errorString", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<SignupResponse>, t: Throwable) {
               progressBar.visibility = View.GONE
                Toast.makeText(this@SignupActivity, "Error: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fills the dropdown with each entry's Value and keeps the full list in result, so a picked
     * name can be mapped back to its ID. Failures are only logged, which leaves the dropdown empty
     * and countrycodeid at its default.
     */
    private fun getcountrycode() {

        apiService.postCountryCodeRequest().enqueue(object : Callback<CountryCodeResponse> {

            override fun onResponse(call: Call<CountryCodeResponse>, response: Response<CountryCodeResponse>) {
                if (response.isSuccessful) {
                    // A null body or null data gives an empty list, so the adapter shows no
                    // suggestions.
                    val result = response.body()?.data ?: emptyList()
                    val countryNames = result.map { it.Value }

                    val adapter = ArrayAdapter(this@SignupActivity, android.R.layout.simple_spinner_item, countryNames)
                    txtcountrycode.setAdapter(adapter)

                    txtcountrycode.setOnItemClickListener { parent, view, position, id ->
                        // position counts in the filtered suggestions, so the picked name finds the country.
                        val selectedCountry = result[countryNames.indexOf(parent.getItemAtPosition(position))]
                        countrycodeid = selectedCountry.ID
                    }
                } else {
                    Log.e("API", "Error code: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<CountryCodeResponse>, t: Throwable) {
                Log.e("API", "Failure: ${t.message}")
            }
        })
   }


    /**
     * signupfunction calls this only with a non-null login ID. Pressing OK opens Login and
     * finishes this activity. The dialog stays cancelable, so closing it with Back or an outside
     * touch leaves the user on this screen.
     */
    fun showsignupdetails(loginid:String){


        val builder = AlertDialog.Builder(this)
        builder.setTitle("Welcome to Acmeapp")
        builder.setMessage("Your login id is: $loginid")
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            val intent=Intent(applicationContext,Login::class.java)
            startActivity(intent)
            finish()
        }

        builder.show()
    }

}
