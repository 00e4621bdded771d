package com.example.disabledpoint

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Same ApiService interface as RetrofitClient, but relative paths resolve under register.php/.
 */
object SecondRetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/register.php/"

    val instance1: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
