package com.prirara.funracecaractivitygames.network

import com.prirara.funracecaractivitygames.helper.Constants
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {

    @FormUrlEncoded
    @POST("Account/AppUserLogin")
    fun loginUser(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("deviceType") deviceType: String,
        @Field("packageName") packageName: String
    ): Call<ResponseBody>
}

object ApiClient {

    fun getApiClient(): ApiInterface =
        Retrofit.Builder().baseUrl(Constants.API_BASE_URL).build().create(ApiInterface::class.java)
}
