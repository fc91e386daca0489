/*
 * Lets the user pick one of the company's payment accounts, see its details and QR image, attach a
 * slip image and send a fund request. onCreate binds the views and starts the account fetch; the
 * spinner listener fills selectedAccount through showaccount, and the picker result fills slipUri.
 * validateAndSubmit reads both fields and the typed text, and only when all are present does
 * uploadslip read the image bytes and enqueue a multipart call. The screen finishes only on a
 * successful upload reply. Both calls are asynchronous, so pressing Submit before the accounts
 * arrive is refused with the account prompt.
 */
package com.dalvavex.app

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.dalvavex.app.models.GetcompanyaccountResponse
import com.dalvavex.app.models.PaymentAccount
import com.google.android.material.textfield.TextInputEditText

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Add fund: the user pays into one of the company's accounts, then sends the transaction details with a photo of
 * the slip through ApiClient2's multipart upload.
 */
class Add_fundActivity : AppCompatActivity() {

    /**
     * Used only for the account list; the upload goes through ApiClient2.instance instead.
     */
    private val apiService: ApiInterface = ApiClient.getInstance()
    private lateinit var close: ImageView
    private lateinit var spinneraccount: Spinner
    private lateinit var tvaccdetail: TextView
    private lateinit var ivaccqr: ImageView
    private lateinit var edttransactionno: TextInputEditText
    private lateinit var edtamount: TextInputEditText
    private lateinit var edtremark: TextInputEditText
    private lateinit var chooseslip: Button
    private lateinit var ivslip: ImageView
    private lateinit var submit: Button
    /**
     * Set by showaccount and cleared when the spinner reports nothing selected; validateAndSubmit
     * refuses to send while it is null.
     */
    private var selectedAccount: PaymentAccount? = null
    /**
     * Holds the last picked slip; a cancelled pick leaves an earlier choice in place.
     */
    private var slipUri: Uri? = null

    /**
     * Registered as a property initializer so registration happens before the activity is started,
     * as the result API requires. A null uri, from backing out of the picker, changes nothing.
     */
    private val pickSlip = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            slipUri = uri
            Glide.with(this).load(uri).into(ivslip)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fund)

        close = findViewById(R.id.iv_closeaddfund)
        spinneraccount = findViewById(R.id.spinner_companyaccount)
        tvaccdetail = findViewById(R.id.tv_accdetail)
        ivaccqr = findViewById(R.id.iv_accqr)
        edttransactionno = findViewById(R.id.editTexttransactionno)
        edtamount = findViewById(R.id.editTextamount)
        edtremark = findViewById(R.id.editTextremark)
        chooseslip = findViewById(R.id.btn_chooseslip)
        ivslip = findViewById(R.id.iv_slip)
        submit = findViewById(R.id.btn_submitfund)

        // The spinner has no adapter until this reply arrives.
        getcompanyaccounts()

        chooseslip.setOnClickListener {
            // The MIME filter limits the picker to images.
            pickSlip.launch("image/*")
        }
        submit.setOnClickListener {
            validateAndSubmit()
        }
        close.setOnClickListener {
            finish()
        }
    }

    private fun getcompanyaccounts() {
        // A null body gives an empty list, so the spinner offers nothing and selectedAccount stays
        // null.
        apiService.postCompanyaccountRequest().enqueue(object : Callback<GetcompanyaccountResponse> {
            override fun onResponse(call: Call<GetcompanyaccountResponse>, response: Response<GetcompanyaccountResponse>) {
                if (response.isSuccessful) {
                    val accounts = response.body()?.data ?: emptyList()
                    // Labels are built from accounts in the same order, so a spinner position
                    // indexes straight back into accounts.
                    spinneraccount.adapter = ArrayAdapter(this@Add_fundActivity,
                        android.R.layout.simple_spinner_item, accounts.map { it.AccName })
                    spinneraccount.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            showaccount(accounts[position])
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            selectedAccount = null
                        }
                    }
                } else {
                    // A non-2xx reply only shows the HTTP code and leaves the spinner without
                    // accounts.
                    Toast.makeText(this@Add_fundActivity, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<GetcompanyaccountResponse>, t: Throwable) {
                Toast.makeText(this@Add_fundActivity, "Failed: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The QR path is joined to "AppPrefs" base_url with no separator, as ProfileFragment joins the photo path.
     */
    private fun showaccount(account: PaymentAccount) {
        selectedAccount = account
        tvaccdetail.text = account.AccDetail
        // With no stored base_url the default is empty, so Glide gets the bare AccQrPath and shows
        // the error drawable if that does not load.
        val baseurl = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("base_url", "")
        Glide.with(this)
            .load(baseurl + account.AccQrPath)
            .placeholder(R.drawable.baseline_broken_image_24)
            .error(R.drawable.baseline_broken_image_24)
            .into(ivaccqr)
    }

    private fun validateAndSubmit() {
        // Copied into locals so the when branches smart-cast them to non-null for uploadslip.
        val account = selectedAccount
        // Trimmed, so text made only of spaces counts as empty; the remark is not checked and may
        // be empty.
        val transactionno = edttransactionno.text.toString().trim()
        val amount = edtamount.text.toString().trim()
        val slip = slipUri
        // Only the first missing value is named.
        when {
            account == null -> showToast("Please select an account")
            transactionno.isEmpty() -> showToast("Please enter the transaction no")
            amount.isEmpty() -> showToast("Please enter the amount")
            slip == null -> showToast("Please choose the slip image")
            else -> uploadslip(account, transactionno, amount, edtremark.text.toString().trim(), slip)
        }
    }

    private fun uploadslip(account: PaymentAccount, transactionno: String, amount: String, remark: String, slip: Uri) {
        // Without a stored UserId the request is still sent, with an empty user id part.
        val userid = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("UserId", "") ?: ""
        // Today's device date in the default locale, e.g. "05-Jan-2026" with English month names.
        val date = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date())
        // The whole image is read into memory; if the resolver returns no stream an empty byte
        // array is sent.
        val bytes = contentResolver.openInputStream(slip)?.use { it.readBytes() } ?: ByteArray(0)
        // Sent as the "Image" form field with a fixed file name; the resolver's content type is
        // used, falling back to image/jpeg.
        val image = MultipartBody.Part.createFormData("Image", "slip.jpg",
            bytes.toRequestBody((contentResolver.getType(slip) ?: "image/jpeg").toMediaTypeOrNull()))

        // Every text field is the same RequestBody type, so the order here must match uploadSlip's
        // parameters; a swap would still compile.
        val call = ApiClient2.instance.uploadSlip(part(userid), part(account.AccId.toString()), part(transactionno),
            part(amount), image, part(remark), part(date))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // The application context lets the toast outlive the finish() that follows.
                    Toast.makeText(applicationContext, "Fund request sent", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // On an error reply the form stays filled so the user can send again.
                    Toast.makeText(applicationContext, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@Add_fundActivity, "Failed: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Wraps one text field as a text/plain multipart body.
     */
    private fun part(value: String): RequestBody = value.toRequestBody("text/plain".toMediaTypeOrNull())

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
