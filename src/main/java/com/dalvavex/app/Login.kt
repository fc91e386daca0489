/*
 * Checks that both fields are filled before any network call, then posts the credentials. An
 * accepted reply saves the user and opens a fresh MainActivity task; a refusal shows the server's
 * msg, an HTTP error its code, and a transport failure the exception message.
 */
package com.dalvavex.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dalvavex.app.models.LoginRequest
import com.dalvavex.app.models.LoginResponse
import com.google.android.material.textfield.TextInputEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Login screen: the login id from signup (or the e-mail) and the password. A good reply stores the user in
 * "UserPrefs" under the keys the other screens read, then opens the main screen.
 */
class Login : AppCompatActivity() {

    private val apiService = ApiClient.getInstance()
    private lateinit var edt_login_id   : TextInputEditText
    private lateinit var edt_password   : TextInputEditText
    private lateinit var button_login   : Button
    private lateinit var gotosignup     : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        edt_login_id   = findViewById(R.id.editTextloginid)
        edt_password   = findViewById(R.id.editTextPasswordlogin)
        button_login   = findViewById(R.id.buttonlogin)
        gotosignup     = findViewById(R.id.txt_gotosignup)

        gotosignup.setOnClickListener {
            startActivity(Intent(applicationContext, SignupActivity::class.java))
        }

        // Both values are trimmed, so spaces around the password are not sent.
        button_login.setOnClickListener {
            val loginid = edt_login_id.text.toString().trim()
            val password = edt_password.text.toString().trim()
            if (loginid.isNotEmpty() && password.isNotEmpty()) {
                loginfunction(loginid, password)
            } else {
                Toast.makeText(this@Login, "Please fill all the fields", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loginfunction(loginid: String, password: String) {
        // Asynchronous; the button stays active, so a second tap sends a second request.
        apiService.login(LoginRequest(loginid, password)).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    val user = data?.userLoginDetail
                    // Both conditions must hold: a 2xx reply whose resultStatus is not 1, or that
                    // has no user detail, falls to the server's message.
                    if (data?.resultStatus == 1 && user != null) {
                        // All keys go in one editor, so isLoggedIn becomes true together with the
                        // user fields; apply() writes to disk in the background.
                        getSharedPreferences("UserPrefs", MODE_PRIVATE).edit()
                            .putString("UserId", user.UserId)
                            .putString("UserCode", user.UserCode)
                            .putString("FullName", user.FullName)
                            .putString("EmailId", user.EmailId)
                            .putString("ProfilePath", user.ProfilePath)
                            .putBoolean("isLoggedIn", true)
                            .apply()
                        // A fresh main screen, so the one that opened Login does not stay behind it.
                        val intent = Intent(applicationContext, MainActivity::class.java)
                        // CLEAR_TASK with NEW_TASK empties the task before MainActivity starts, so
                        // Back from it does not return to Login or the signup screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        // The server's msg is shown as sent, in a long toast.
                        Toast.makeText(this@Login, data?.msg, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this@Login, "Login Failed: ${response.code()}", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Toast.makeText(this@Login, "Error: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
