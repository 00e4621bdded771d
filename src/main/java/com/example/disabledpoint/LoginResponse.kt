package com.example.disabledpoint

/**
 * Respuesta del servidor al iniciar sesión. The user's fields come only with status "success".
 */
data class LoginResponse(
    val status: String,
    val message: String,
    val rut: String?,
    val name: String?,
    val email: String?,
    val discapacidad: Int,
    val discapacidadNombre: String?,
    val sexo: Int,
    val telefono: String?
)
