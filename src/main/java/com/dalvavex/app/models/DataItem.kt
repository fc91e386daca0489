/*
 * Holds a status code, a message, a firm name, an upload path and several URL strings, all
 * read-only.
 */
package com.dalvavex.app.models

data class DataItem(
	val result_status: Int,
	val message: String,
	val firm_name: String,
	val video_upload_path: String,
	val feed_back_url: String,
	val contact_us_url: String,
	val abount_us_url: String,
	val privacy_url: String,
	val help_center_url: String,

	val base_url: String


)
