/*
 * Lists saved addresses, one single_useraddress row each, and asks for confirmation in a dialog
 * before handing an address to the caller's edit or delete callback. The adapter never changes its
 * own list, so any update after an edit or delete has to come from the caller.
 */
package com.dalvavex.app.adapters

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvavex.app.R
import com.dalvavex.app.models.Address

/**
 * The list may be null, which the adapter treats as having no rows.
 */
class SavedAddressAdapter(
    private val addressList: List<Address>?,
    private val onEditClick: (Address) -> Unit,
    private val onDeleteClick: (Address) -> Unit
) : RecyclerView.Adapter<SavedAddressAdapter.AddressViewHolder>() {

    inner class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val editIcon = view.findViewById<ImageView>(R.id.iv_editaddress)
        val name = view.findViewById<TextView>(R.id.tvsa_fullname)
        val contact = view.findViewById<TextView>(R.id.tvsa_conntactnumber)
        val address = view.findViewById<TextView>(R.id.textView12)
        val deleteIcon = view.findViewById<ImageView>(R.id.iv_deleteaddress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_useraddress, parent, false)
        return AddressViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {

        // getItemCount returns 0 for a null list, so binding is only reached with a real list and
        // a position inside it.
        val item = addressList?.get(position)
        // A null FullName is shown as the text "null".
        holder.name.text = item?.FullName.toString()
        // The prefix is fixed; PhoneNumber 9876543210 shows "+91-9876543210".
        holder.contact.text = "+91-${item?.PhoneNumber}"
        // Fields are joined with ", ", so Address "12 Main St", City "Pune", State "MH", ZipCode
        // "411001", Country "India" reads "12 Main St, Pune, MH, 411001, India"; a null field
        // shows as "null".
        holder.address.text = "${item?.Address}, ${item?.City}, ${item?.State}, ${item?.ZipCode}, ${item?.Country}"

        // Handle edit icon click
        holder.editIcon.setOnClickListener {
            // onEditClick runs only after "Yes" is pressed; "No" just dismisses the dialog.
            AlertDialog.Builder(holder.itemView.context)
                .setTitle("Edit Address")
                .setMessage("Do you want to edit this address?")
                .setPositiveButton("Yes") { _, _ ->
                    item?.let {
                        onEditClick(it) // Trigger the edit process via callback
                    }
                }
                .setNegativeButton("No", null)
                .show()
        }

        // Handle delete button click
        holder.deleteIcon.setOnClickListener {
            // Same pattern as edit: onDeleteClick fires only when "Delete" is chosen, and the row
            // itself is not removed here.
            AlertDialog.Builder(holder.itemView.context)
                .setTitle("Delete Address")
                .setMessage("Are you sure you want to delete this address?")
                .setPositiveButton("Delete") { _, _ ->
                    item?.let {
                        onDeleteClick(it) // Trigger the delete process via callback
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    override fun getItemCount() = addressList?.size ?: 0
}
