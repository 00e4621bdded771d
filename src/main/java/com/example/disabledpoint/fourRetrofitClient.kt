package com.example.disabledpoint

/**
 * Same ApiService interface as RetrofitClient, but relative paths resolve under reset_pass.php/.
 */
object fourRetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/reset_pass.php/"

    val instance3: ApiService by lazy { buildApiService(BASE_URL) }
}
