/*
 * Shows the team members a user has at one level: the user id comes from the "UserPrefs"
 * preferences, the level from the launching intent, and both go into a UserteamlevelrecordRequest
 * sent through ApiClient. onCreate shows the loader before the request is enqueued, and each
 * callback hides it again. A successful reply fills the RecyclerView with a TeamMemberAdapter,
 * while an error reply or a failure ends in a toast.
 */
package com.dalvavex.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvavex.app.adapters.TeamMemberAdapter
import com.dalvavex.app.models.TeamDataContainer
import com.dalvavex.app.models.UserteamlevelrecordRequest

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserTeamLevelRecord : AppCompatActivity() {
    private lateinit var progressBar: ProgressBar
    private lateinit var close: ImageView
    private lateinit var tvlevel: TextView
    private lateinit var sharedPreferences: SharedPreferences
    private val apiService = ApiClient.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_team_level_record)
        sharedPreferences =getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
        val userid = sharedPreferences.getString("UserId","")
        // Without a "level" extra the value is -1, so the header reads "L - -1 | Total Team" and
        // "-1" is sent as the level.
        val level = intent.getIntExtra("level", -1)
        progressBar = findViewById(R.id.userteamlevelrecord_loader)
        close = findViewById(R.id.userteamlevelrecord)
        tvlevel = findViewById<TextView>(R.id.levelclicked)
        tvlevel.text = "L - $level | Total Team"
        progressBar.visibility = View.VISIBLE
        // Both values travel as strings; level 3 is sent as "3".
        getuserlevelteamrecord(userid.toString(),level.toString())
        close.setOnClickListener {
            finish()
        }
    }
    private fun getuserlevelteamrecord(user: String, level: String) {
        val requestbody = UserteamlevelrecordRequest(user,level)
        val call = apiService.getteamlevelrecord(requestbody)
        call.enqueue(object : Callback<TeamDataContainer>{
            override fun onResponse(
                call: Call<TeamDataContainer>,
                response: Response<TeamDataContainer>
            ) {
                progressBar.visibility = View.GONE
                if(response.isSuccessful){
                    val responsebody = response.body()
                    val levelRecords = responsebody?.data?.LevelInfosRecord
                    // A null body, null data or empty list all give this toast, but only a null
                    // list skips the block below, so an empty list still installs an adapter with
                    // no rows.
                    if (levelRecords.isNullOrEmpty()) {
                        Toast.makeText(this@UserTeamLevelRecord, "No records found for this level", Toast.LENGTH_SHORT).show()
                    }
                    levelRecords?.let { teamList ->
                        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewTeam)
                        recyclerView.layoutManager = LinearLayoutManager(this@UserTeamLevelRecord)
                        recyclerView.adapter = TeamMemberAdapter(teamList)
                    }

                }else{
                    // A missing error body interpolates as "null" in the toast text.
                    val errorBody = response.errorBody()?.string()
                    Toast.makeText(this@UserTeamLevelRecord, "error in response: $errorBody",
                        Toast.LENGTH_LONG).show()
                }
            }

            // Reached when no usable HTTP response arrives, such as a network or parsing error;
            // the loader must be hidden here too or it would keep spinning.
            override fun onFailure(call: Call<TeamDataContainer>, t: Throwable) {
               progressBar.visibility = View.GONE
                Toast.makeText(this@UserTeamLevelRecord, "Error: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })

    }
}
