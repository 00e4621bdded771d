package com.example.disabledpoint

/**
 * Same ApiService interface as RetrofitClient, but relative paths resolve under discapacidades.php/.
 */
object fiveRetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/discapacidades.php/"

    private val instance: ApiService by lazy { buildApiService(BASE_URL) }

    fun getInstance4(): ApiService = instance
}
