/*
 * Holds one shared OkHttp client and a lazily built Retrofit implementation of DagalaWebService
 * for the customer API.
 */
package com.brimedor.musawocare.data

import com.brimedor.musawocare.Constants
import com.skydoves.sandwich.adapters.ApiResponseCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()

    /**
     * Built on first access only; the trailing slash keeps relative endpoint paths under
     * api/v1/customer/, and Sandwich's adapter wraps call results as ApiResponse.
     */
    val dagalaWebService: DagalaWebService by lazy {
        Retrofit.Builder()
            .baseUrl("${Constants.baseUrl}api/v1/customer/")
            .client(okHttpClient)
            .addCallAdapterFactory(ApiResponseCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()) // Add converter factory
            .build()
            .create(DagalaWebService::class.java)
    }
}
