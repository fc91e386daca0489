/*
 * Declares the Retrofit endpoints served through ApiClient, each a POST relative to its base URL.
 * Every method returns a Call that does nothing until the caller enqueues or executes it. Request
 * bodies are Gson-serialized models, and replies are parsed into the declared response types. The
 * CountryList, PaymentAccount and Category methods send no body.
 */
package com.dalvavex.app

import com.dalvavex.app.models.AddAddressRequest
import com.dalvavex.app.models.AddAddressResponse
import com.dalvavex.app.models.AddressListResponse
import com.dalvavex.app.models.AddtocartRequest
import com.dalvavex.app.models.AddtocartResponse
import com.dalvavex.app.models.AppVersionRequest
import com.dalvavex.app.models.AppversionResponse
import com.dalvavex.app.models.CategoryListResponse
import com.dalvavex.app.models.CountryCodeResponse
import com.dalvavex.app.models.GetcompanyaccountResponse
import com.dalvavex.app.models.LoginRequest
import com.dalvavex.app.models.LoginResponse
import com.dalvavex.app.models.ProductDetailResponse
import com.dalvavex.app.models.ProductResponse
import com.dalvavex.app.models.ProductdetailRequest
import com.dalvavex.app.models.ProductsRequest
import com.dalvavex.app.models.ReferenceNameRequest
import com.dalvavex.app.models.ReferenceNameResponse
import com.dalvavex.app.models.SignupRequest
import com.dalvavex.app.models.SignupResponse
import com.dalvavex.app.models.SubcategoryListResponse
import com.dalvavex.app.models.SubcategorylistRequest
import com.dalvavex.app.models.TeamDataContainer
import com.dalvavex.app.models.UserAllncomeRequest
import com.dalvavex.app.models.UserAllncomeResponse
import com.dalvavex.app.models.UserTeamDataResponse
import com.dalvavex.app.models.UserTeamRequest
import com.dalvavex.app.models.UsercartRequest
import com.dalvavex.app.models.UsercartResponse
import com.dalvavex.app.models.UserdashboardRequest
import com.dalvavex.app.models.UserdashboardResponse
import com.dalvavex.app.models.UsersavedaddressRequest
import com.dalvavex.app.models.UserteamlevelrecordRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit generates the implementation at runtime from these annotations, so each path string
 * must match the server route exactly.
 */
interface ApiInterface {


    /**
     * Takes no arguments; the reply is parsed into CountryCodeResponse.
     */
    @POST("CountryList")
    fun postCountryCodeRequest(): Call<CountryCodeResponse>

    @POST("PaymentAccount")
    fun postCompanyaccountRequest(): Call<GetcompanyaccountResponse>

    @POST("Category")
    fun getcategorylist(): Call<CategoryListResponse>

    /**
     * Unlike Category, this call needs a SubcategorylistRequest body.
     */
    @POST("SubCategory")
    fun getsubcategorylist(@Body requestBody: SubcategorylistRequest): Call<SubcategoryListResponse>

    @POST("Products")
    fun getproducts(@Body requestBody: ProductsRequest): Call<ProductResponse>

    @POST("ProductDetail")
    fun getproductdetail(@Body requestBody: ProductdetailRequest): Call<ProductDetailResponse>

    @POST("AddCart")
    fun addtocart(@Body requestBody: AddtocartRequest): Call<AddtocartResponse>

    @POST("GetCartItems")
    fun getcartdetails(@Body requestBody: UsercartRequest): Call<UsercartResponse>

    /**
     * Returns the user's saved addresses; the request type is UsersavedaddressRequest.
     */
    @POST("GetAddress")
    fun getuseraddress(@Body requestBody: UsersavedaddressRequest): Call<AddressListResponse>

    /**
     * Called by AddressFormActivity, both when submitting a new form and when submitting a
     * pre-filled one; the body carries the AddressID it sends.
     */
    @POST("AddAddress")
    fun adduseraddress(@Body requestBody: AddAddressRequest): Call<AddAddressResponse>

    @POST("UserDashboard")
    fun getUserData(@Body request: UserdashboardRequest): Call<UserdashboardResponse>

    /**
     * The reply is parsed straight into TeamDataContainer, not into a type named like the other
     * responses.
     */
    @POST("TeamLevelRecord")
    fun getteamlevelrecord(@Body request: UserteamlevelrecordRequest): Call<TeamDataContainer>

    @POST("UserIncome")
    fun getUserincome(@Body request: UserAllncomeRequest): Call<UserAllncomeResponse>

    /**
     * Posts an AppVersionRequest and returns the reply as AppversionResponse.
     */
    @POST("GetMobAppVersion")
    fun sendAppVersion(@Body request: AppVersionRequest): Call<AppversionResponse>

    @POST("UserRegister")
    fun signup(@Body request: SignupRequest): Call<SignupResponse>

    /**
     * Posts a ReferenceNameRequest to UserSponserGet and returns a ReferenceNameResponse.
     */
    @POST("UserSponserGet")
    fun checkreferalcode(@Body request: ReferenceNameRequest): Call<ReferenceNameResponse>

    /**
     * Login and signup use the same interceptor headers as every other call here.
     */
    @POST("UserLogin")
    fun login(@Body requestBody: LoginRequest): Call<LoginResponse>

    @POST("TeamStatus")
    fun getteamstatus(@Body request: UserTeamRequest): Call<UserTeamDataResponse>

}
