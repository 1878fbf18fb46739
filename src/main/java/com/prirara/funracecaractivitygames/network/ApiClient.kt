/*
 * Declares the login endpoint as a form POST returning the raw body, since no converter is added.
 * Each getApiClient call builds a fresh client from the current Constants.API_BASE_URL, so a
 * changed property applies to the next client; Retrofit needs that base URL to end with a slash,
 * and "Account/AppUserLogin" is resolved against it.
 */
package com.prirara.funracecaractivitygames.network

import android.os.Handler
import android.os.Looper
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

    // Answers arrive on the main thread, wherever Retrofit runs.
    fun getApiClient(): ApiInterface = Retrofit.Builder()
        .baseUrl(Constants.API_BASE_URL)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(ApiInterface::class.java)
}
