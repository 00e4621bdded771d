package com.example.disabledpoint

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/index.php/"

    /**
     * Built once on first access and then shared. Paths resolve under index.php/.
     */
    val instance: ApiService by lazy { buildApiService(BASE_URL) }
}

/**
 * Builds the ApiService of one client. The system property backend.url, when set (for example
 * http://127.0.0.1:8080/api/), replaces the part of baseUrl before the script name.
 */
fun buildApiService(baseUrl: String): ApiService =
    Retrofit.Builder()
        .baseUrl(System.getProperty("backend.url")?.plus(baseUrl.substringAfter("/api/")) ?: baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
