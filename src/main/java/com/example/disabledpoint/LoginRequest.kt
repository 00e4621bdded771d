package com.example.disabledpoint

// Datos que enviamos al servidor para iniciar sesión
data class LoginRequest(
    val email: String,
    val password: String
)
