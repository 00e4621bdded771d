/*
 * Declares every backend request as a Retrofit method that returns an unexecuted Call. Callers
 * start it with enqueue and get the parsed reply, or a failure, in a callback. Each request class
 * is sent as the POST body, and tipos is the only GET.
 */
package com.example.disabledpoint

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The backend's calls. Each client object resolves these paths under its own PHP script.
 */
interface ApiService {
    @POST("login")
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    @POST("register")
    fun register(@Body request: RegisterRequest): Call<RegisterResponse>

    @POST("check_email")
    fun checkEmail(@Body request: CheckEmailRequest): Call<CheckEmailResponse>

    @POST("reset")
    fun enviarResetPass(@Body request: EnviarResetPassRequest): Call<EnviarResetPassResponse>

    @GET("tipos")
    fun getTiposDiscapacidad(): Call<List<TipoDiscapacidad>>

    @POST("update")
    fun actualizar(@Body request: UpdateRequest): Call<UpdateResponse>

    @POST("change_password")
    fun cambiarPassword(@Body request: ChangePassRequest): Call<UpdateResponse>
}
