/*
 * Holds a single ApiService for the email-existence check, built by buildApiService on the first
 * read of instance and reused after that.
 */
package com.example.disabledpoint

/**
 * Same ApiService interface as RetrofitClient, but relative paths resolve under check_email.php/.
 */
object CheckEmailRetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/check_email.php/"

    val instance: ApiService by lazy { buildApiService(BASE_URL) }
}
