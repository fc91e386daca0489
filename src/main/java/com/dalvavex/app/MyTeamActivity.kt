/*
 * Loads the signed-in user's team figures from the API once, when the screen opens, and shows them
 * as three totals plus a table with one tappable row per level. onCreate reads the stored user id,
 * binds the views, shows the loader and calls getdetails. The asynchronous callback hides the
 * loader, fills the totals and builds each row with createCell. Tapping a row opens
 * UserTeamLevelRecord for that level, and server errors or call failures end in a toast.
 */
package com.dalvavex.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalvavex.app.models.UserTeamDataResponse
import com.dalvavex.app.models.UserTeamRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyTeamActivity : AppCompatActivity() {
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var progressBar:ProgressBar
    private lateinit var close: ImageView
    private val apiService: ApiInterface = ApiClient.getInstance()
    private lateinit var txtmyactiveteam:TextView
    private lateinit var txtmytotalteam:TextView
    private lateinit var txtmydeactiveteam:TextView
    private lateinit var tableData: TableLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)

        sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE)
        // A missing id falls back to an empty string, which is still sent as the request's
        // UserIds.
        val userid = sharedPreferences.getString("UserId", "")

        tableData=findViewById(R.id.tableData)
        progressBar=findViewById(R.id.myteamactivity_loader)
        close = findViewById(R.id.closemyteam)
        txtmyactiveteam=findViewById(R.id.tvmyteamtotalfree)
        txtmydeactiveteam=findViewById(R.id.tvmyteamtotalactive)
        txtmytotalteam=findViewById(R.id.tvmyteamtotaldeactive)

        // The loader is shown before the call and hidden as the first step of both onResponse and
        // onFailure, so it disappears whatever the outcome.
        progressBar.visibility= ProgressBar.VISIBLE
        getdetails(userid.toString())
        close.setOnClickListener {
            finish()
        }

    }

    /**
     * Wraps the id in UserTeamRequest and handles the reply asynchronously. Retrofit delivers the
     * callback on the main thread after onCreate has returned, so every view field is already
     * bound by the time the callback touches it.
     */
    private fun getdetails(userids:String) {
         val requestBody = UserTeamRequest(
                UserIds = userids)
        val call = apiService.getteamstatus(requestBody)
        call.enqueue(object : Callback<UserTeamDataResponse> {
            override fun onResponse(
                call: Call<UserTeamDataResponse>,
                response: Response<UserTeamDataResponse>
            ) {
                progressBar.visibility= ProgressBar.GONE
                if (response.isSuccessful) {

                    val userteamresponse = response.body()
                    val teamData = userteamresponse?.data
                    val teamInfo=teamData?.TeamInfo
                    // Both the payload and TeamInfo must be present. Otherwise the summary and
                    // table stay as laid out and no message is shown.
                    if (teamData != null && teamInfo!=null) {
                        // The totals are set from TeamInfo before any row is built, so they show
                        // even when LevelInfos is empty.
                        txtmyactiveteam.text=teamInfo.Total_active.toString()
                        txtmydeactiveteam.text=teamInfo.Total_deactive.toString()
                        txtmytotalteam.text=teamInfo.Total_user.toString()


                                // Rows are appended after whatever tableData already holds. Since
                                // getdetails runs once per onCreate, three LevelInfos entries give
                                // exactly three new rows.
                                val teamList = teamData.LevelInfos
                                for(item in teamList)
                                {
                                    val row = TableRow(this@MyTeamActivity).apply {
                                        setBackgroundColor(Color.WHITE) // Set row background color
                                        // Margins here are in pixels: 8 on top, bottom and left,
                                        // and none on the right.
                                        layoutParams = TableLayout.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT
                                        ).apply {
                                            setMargins(8, 8, 0, 8)
                                        }
                                    }

                                    // A width of 0 with weight 1 makes the four cells split the
                                    // row width equally whatever their text. The same params
                                    // object is shared by all four cells of this row.
                                    val cellLayoutParams = TableRow.LayoutParams(
                                        0,
                                        TableRow.LayoutParams.WRAP_CONTENT,
                                        1f
                                    ).apply {
                                        setMargins(8, 8, 8, 8) // Margin for each cell
                                    }

                                    // Cells
                                    val level = createCell(
                                        this@MyTeamActivity,
                                        cellLayoutParams,
                                        "${item.Lvl}"
                                    )
                                    val activeteam = createCell(
                                        this@MyTeamActivity,
                                        cellLayoutParams,
                                        "${item.TotalActive}"
                                    )
                                    val deactiveteam = createCell(
                                        this@MyTeamActivity,
                                        cellLayoutParams,
                                        "${item.TotalDeactive}"
                                    )
                                    val totalteam = createCell(
                                        this@MyTeamActivity,
                                        cellLayoutParams,
                                        "${item.TotalUser}"
                                    )

                                    // Add cells to row
                                    row.addView(level)
                                    row.addView(activeteam)
                                    row.addView(deactiveteam)
                                    row.addView(totalteam)

                                    // Each row captures its own item, so a tap opens the level
                                    // record for that row's Lvl under the "level" extra.
                                    row.setOnClickListener {
                                        val intent = Intent(applicationContext,UserTeamLevelRecord::class.java)
                                        intent.putExtra("level",item.Lvl)
                                        startActivity(intent)
                                    }

                                    // Add row to table
                                    tableData.addView(row)

                                }

                    }
                } else {
                    // errorBody().string() reads the raw error text. When there is no error body,
                    // the template prints "null" in its place.
                    val errorBody = response.errorBody()?.string()
                    Toast.makeText(this@MyTeamActivity, "error in response: $errorBody", Toast.LENGTH_LONG).show()
                     }
            }

            // Builds one centred cell over the rounded_cell_bg drawable, wrapping its text to at
            // most two lines. Because it is private to the callback object, only the row-building
            // code above can call it.
            private fun createCell(context: Context, params: TableRow.LayoutParams, text: String): TextView {
                return TextView(context).apply {
                    this.text = text
                    setPadding(16, 16, 16, 16)
                    gravity = Gravity.CENTER
                    maxLines = 2
                    setSingleLine(false)
                    background = ContextCompat.getDrawable(context, R.drawable.rounded_cell_bg)
                    layoutParams = params
                }
            }

            // Reached when the call cannot complete at all; the totals and table keep their layout
            // values and only the exception message is shown.
            override fun onFailure(call: Call<UserTeamDataResponse>, t: Throwable) {
                progressBar.visibility = ProgressBar.GONE
                Toast.makeText(this@MyTeamActivity, "Error: ${t.message}", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }
}
