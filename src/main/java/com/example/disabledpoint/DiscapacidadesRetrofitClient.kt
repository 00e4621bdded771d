/*
 * Holds a single ApiService that Register uses to load disability types, built on the first read
 * of instance and then reused.
 */
package com.example.disabledpoint

/**
 * Same ApiService interface as RetrofitClient, but relative paths resolve under discapacidades.php/.
 */
object DiscapacidadesRetrofitClient {
    private const val BASE_URL = "https://www.backend.example/api/discapacidades.php/"

    val instance: ApiService by lazy { buildApiService(BASE_URL) }
}
