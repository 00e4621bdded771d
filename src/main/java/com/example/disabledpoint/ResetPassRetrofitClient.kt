/*
 * Holds a single ApiService for the password-reset request, built on the first read of instance
 * and then reused.
 */
package com.example.disabledpoint

/**
 * Same ApiService interface as RetrofitClient, but relative paths resolve under reset_pass.php/.
 */
object ResetPassRetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/reset_pass.php/"

    val instance: ApiService by lazy { buildApiService(BASE_URL) }
}
