/*
 * Covers the user dashboard, its date-range dialog, the My Team table with its per-level records,
 * the member row adapter and an error reply. Each test starts logged in. dashboard() follows a
 * user's path: it puts ProfileFragment in the main container, clicks the dashboard card, then
 * takes the dashboard fragment from the profile's child fragment manager. Assertions read view
 * texts, the extras of started intents and toasts.
 */
package com.dalvavex.app

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvavex.app.adapters.TeamMemberAdapter
import com.dalvavex.app.fragments.New_userdashboardFragment
import com.dalvavex.app.fragments.ProfileFragment
import com.dalvavex.app.models.TeamMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @Before
    fun setUp() {
        freshStub()
        logIn("ACM1001", "asha123")
    }

    /** Profile → the dashboard card, as a logged-in user reaches the dashboard. */
    private fun dashboard(): Fragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // commitNow attaches the profile at once, so its card exists for the click that follows.
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_container, ProfileFragment()).commitNow()
        activity.findViewById<View>(R.id.card_userdashboard).performClick()
        // Lets the child transaction started by the click commit before the fragment is looked up.
        idle()
        val profile = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!
        // The cast fails the test if the card did not place the dashboard in the profile's child
        // container.
        return profile.childFragmentManager.findFragmentById(R.id.container) as New_userdashboardFragment
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardShowsTheUserTheirIncomeAndTeamCounts() {
        loggedInUser("ACM1001").also { logIn("ACM1001", "asha123") }
        val fragment = dashboard()
        waitUntil { fragment.text(R.id.textView20) == "Asha Rao" }
        assertEquals("User Id : ACM1001", fragment.text(R.id.textView22))
        assertEquals("Pacakge : Super Prime", fragment.text(R.id.textView23))
        // Income is shown as the rupee sign followed by the Double's text.
        assertEquals("₹ 0.0", fragment.text(R.id.tv_totalincome))
        // The total equals paid plus free: 3 = 1 + 2.
        assertEquals("3", fragment.text(R.id.tv_total))
        assertEquals("1", fragment.text(R.id.tv_paiduser))
        assertEquals("2", fragment.text(R.id.tv_freeuser))

        fragment.requireView().findViewById<View>(R.id.card_myteam).performClick()
        assertEquals(MyTeamActivity::class.java.name, nextStarted()!!.component!!.className)
        fragment.requireView().findViewById<View>(R.id.cctodayincome).performClick()
        assertEquals(Today_incomeActivity::class.java.name, nextStarted()!!.component!!.className)
        swipeWhileFailing(fragment.requireView().findViewById(R.id.swipeRefreshLayoutuserdashboard))
    }

    @Test
    fun theDateDialogWantsTheStartFirstAndBothDates() {
        val fragment = dashboard()
        // This card opens the custom date dialog instead of starting an activity.
        fragment.requireView().findViewById<View>(R.id.cl_cctotalincomce).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val start = dialog.findViewById<TextView>(R.id.startDateEditText)
        val end = dialog.findViewById<TextView>(R.id.endDateEditText)
        val submit = dialog.findViewById<View>(R.id.btnSubmit)
        // Choosing the end before the start is refused, and so is submitting with a date missing.
        end.performClick()
        assertEquals("Please select Start Date first", lastToast())
        submit.performClick()
        assertEquals("Please select both dates", lastToast())

        start.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 0, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("05-Jan-2026", start.text.toString())
        submit.performClick()
        assertEquals("Please select both dates", lastToast())
        end.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        submit.performClick()
        val income = nextStarted()!!
        assertEquals("05-Jan-2026", income.getStringExtra("starttime"))
        // The end extra carries " 23:59:59" so the range covers the whole last day; the start has
        // no time part.
        assertEquals(end.text.toString(), income.getStringExtra("endtime"))
        assertTrue(end.text.endsWith(" 23:59:59"))
    }

    @Test
    fun myTeamHasARowPerLevelAndARowOpensThatLevelsMembers() {
        val team = Robolectric.buildActivity(MyTeamActivity::class.java).setup().get()
        val table = team.findViewById<TableLayout>(R.id.tableData)
        // Three children: a header row plus one row per level, which is why rows 1 and 2 are read.
        waitUntil { table.childCount == 3 }
        val cells = (1..2).map { row -> (table.getChildAt(row) as TableRow).let { r ->
            (0 until r.childCount).map { (r.getChildAt(it) as TextView).text.toString() } } }
        // Each row's cells are compared as text in column order.
        assertEquals(listOf(listOf("1", "1", "0", "1"), listOf("2", "0", "1", "1")), cells)
        assertEquals("1", team.findViewById<TextView>(R.id.tvmyteamtotalfree).text.toString())

        // Clicking the level-2 row starts the records screen with level 2 as its extra.
        table.getChildAt(2).performClick()
        val level = nextStarted()!!
        assertEquals(2, level.getIntExtra("level", -1))
        val records = Robolectric.buildActivity(UserTeamLevelRecord::class.java, level).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.recyclerViewTeam)
        waitUntil { list.adapter?.itemCount == 1 }
        // Without a measure and layout pass the RecyclerView creates no child views and
        // getChildAt(0) would be null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.getChildAt(0)
        assertEquals("Meera Das", row.findViewById<TextView>(R.id.utlr_username).text.toString())
        assertEquals("L - 2 | Total Team", records.findViewById<TextView>(R.id.levelclicked).text.toString())

        Robolectric.buildActivity(UserTeamLevelRecord::class.java,
            Intent(RuntimeEnvironment.getApplication(), UserTeamLevelRecord::class.java).putExtra("level", 5)).setup()
        // A level with no members ends in the "No records found" toast.
        waitUntil { lastToast() == "No records found for this level" }
    }

    @Test
    fun aMembersRowIsColouredByStatusWithStarsByPackage() {
        val parent = RecyclerView(RuntimeEnvironment.getApplication()).apply { layoutManager = LinearLayoutManager(context) }
        fun row(status: Int, pacId: Int): View {
            // Arguments are positional; status is the sixth and the package id the third, matching
            // row(status, pacId).
            val member = TeamMember(1, 1, pacId, "L1", "", status, "Name", "C1", "9", "Sp", "S1", "Pack")
            val adapter = TeamMemberAdapter(listOf(member))
            return adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, 0) }.itemView
        }
        fun stars(view: View) = listOf(R.id.star_prime, R.id.star_suparprime).map { view.findViewById<View>(it).visibility }
        fun colour(view: View) = (view.findViewById<View>(R.id.constraintLayout13).background as ColorDrawable).color
        // Status 1 and status 0 give different row background colours.
        assertEquals(0xFFA1E887.toInt(), colour(row(1, 110)))
        assertEquals(0xFFFFD6D6.toInt(), colour(row(0, 110)))
        // Package id 110 shows only the first star, 120 shows both and 100 shows none.
        assertEquals(listOf(View.VISIBLE, View.GONE), stars(row(1, 110)))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), stars(row(1, 120)))
        assertEquals(listOf(View.GONE, View.GONE), stars(row(1, 100)))
    }

    @Test
    fun myTeamShowsTheErrorReply() {
        failEveryCall(500)
        Robolectric.buildActivity(MyTeamActivity::class.java).setup()
        // The error body is shown raw after the fixed prefix.
        waitUntil { lastToast() == "error in response: {\"message\":\"down\"}" }
    }
}
