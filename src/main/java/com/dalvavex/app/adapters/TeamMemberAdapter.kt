/*
 * Binds each TeamMember into a single_user_team_level_record row, filling sponsor, contact, user
 * and package text and tinting the row by its status. Both stars are hidden at the start of every
 * bind and shown again only for the matching package ids, so a recycled row never keeps a previous
 * member's stars.
 */
package com.dalvavex.app.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalvavex.app.R
import com.dalvavex.app.models.TeamMember

/**
 * One row per team member; colour and stars come from ActiveStatus and PacId.
 */
class TeamMemberAdapter(private val teamList: List<TeamMember>) :
    RecyclerView.Adapter<TeamMemberAdapter.TeamViewHolder>() {

    /**
     * Looks up every view once per holder, so each bind only sets values.
     */
    inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgprime: ImageView = itemView.findViewById(R.id.star_prime)
        val imgsuparprime: ImageView = itemView.findViewById(R.id.star_suparprime)
        val constraintLayout: ConstraintLayout = itemView.findViewById(R.id.constraintLayout13)
        val tvrefcontact: TextView = itemView.findViewById(R.id.utl_contactnumber)
        val tvrefname: TextView = itemView.findViewById(R.id.utlr_refername)
        val tvrefid: TextView = itemView.findViewById(R.id.utlr_refidname)
        val tvlevelName: TextView = itemView.findViewById(R.id.utlr_level)
        val tvUserName: TextView = itemView.findViewById(R.id.utlr_username)
        val tvUserCode: TextView = itemView.findViewById(R.id.utlr_usercode)
        val tvPackage: TextView = itemView.findViewById(R.id.utlr_pacakegname)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_user_team_level_record, parent, false)
        return TeamViewHolder(view)
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        val member = teamList[position]
        // Holders are reused across positions, so both stars are reset here; without this, a row
        // that once showed a PacId 120 member would still show two stars for a member with PacId
        // 100.
        holder.imgprime.visibility = View.GONE
        holder.imgsuparprime.visibility = View.GONE
        // Bind data to views
        holder.tvrefname.text = member.SponserName
        holder.tvrefid.text = member.SponserCode
        // The trailing " |" separates the level from the next field; LvlName "L2" shows "L2 |".
        holder.tvlevelName.text = "${member.LvlName} |"
        holder.tvrefcontact.text = member.Mobile
        holder.tvUserName.text = member.UserName
        holder.tvUserCode.text = member.UserCode
        holder.tvPackage.text = member.PackageName

        // Only ActiveStatus 1 gives green; 0 or any other value gives light red.
        val statusColor = if (member.ActiveStatus == 1) {
            Color.parseColor("#A1E887")
        } else {
            Color.parseColor("#FFD6D6")
        }
        // The colour fills the whole constraintLayout13 background behind the row's text.
        holder.constraintLayout.setBackgroundColor(statusColor)
        // PacId 110 shows one star, and 120 shows both. Any other value shows none.
        if (member.PacId == 110){
            holder.imgprime.visibility = View.VISIBLE
        }
        // The two checks are independent; with 120 the first is skipped and this one turns on both
        // stars.
        if (member.PacId == 120){
            holder.imgprime.visibility = View.VISIBLE
            holder.imgsuparprime.visibility = View.VISIBLE
        }
    }

    /**
     * The adapter has no way to swap teamList, so showing another list means creating a new
     * adapter, as UserTeamLevelRecord does.
     */
    override fun getItemCount(): Int = teamList.size
}
