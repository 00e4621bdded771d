/*
 * Holds a single ApiService for profile updates, built on the first read of instance and then
 * reused.
 */
package com.example.disabledpoint

/**
 * Same ApiService interface as RetrofitClient, but relative paths resolve under update.php/.
 */
object UpdateRetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/update.php/"

    val instance: ApiService by lazy { buildApiService(BASE_URL) }
}
