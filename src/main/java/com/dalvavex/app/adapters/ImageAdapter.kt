/*
 * Shows a list of image path strings as RecyclerView rows, one banner_image layout per entry, with
 * Glide loading each picture into the row's ImageView. Strings that begin with "android.resource"
 * are parsed into a Uri first, and every other string is passed to Glide unchanged.
 */
package com.dalvavex.app.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvavex.app.R

class ImageAdapter(private val imageList: List<String>) :
    RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, so binding depends on a holder
     * having been created first.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.banner_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val imagePath = imageList[position]

        // Check if it's a drawable (e.g., starts with "android.resource")
        if (imagePath.startsWith("android.resource")) {
            val uri = Uri.parse(imagePath)
            Glide.with(context)
                .load(uri)
                .into(holder.imageView)
        } else {
            // Otherwise, load it as URL
            Glide.with(context)
                .load(imagePath)
                .into(holder.imageView)
        }
    }

    /**
     * One row per string; an empty list shows no rows.
     */
    override fun getItemCount(): Int = imageList.size

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
    }
}
