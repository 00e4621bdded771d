/*
 * Holds a single ApiService that Register uses to submit new accounts, built on the first read of
 * instance and then reused.
 */
package com.example.disabledpoint

/**
 * Same ApiService interface as RetrofitClient, but relative paths resolve under register.php/.
 */
object RegisterRetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/register.php/"

    val instance: ApiService by lazy { buildApiService(BASE_URL) }
}
