/*
 * Declares a multipart upload of a deposit slip, served through ApiClient2. Text fields go as
 * RequestBody parts named by their annotations, and the image part carries its own name. The reply
 * comes back as a raw ResponseBody with no parsing.
 */
package com.dalvavex.app

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiInterface2 {

    /**
     * The part names are sent exactly as written in these annotations.
     */
    @Multipart
    @POST("User/UserDeposit/UploadSlip")
    fun uploadSlip(
        @Part("UserIds") userId: RequestBody,
        @Part("AcccountId") accId: RequestBody,
        @Part("TransationNo") transactionNo: RequestBody,
        @Part("Amount") amount: RequestBody,
        @Part image: MultipartBody.Part,
        @Part("Remark") remark: RequestBody,
        @Part("Date") date: RequestBody
    ): Call<ResponseBody>
}
