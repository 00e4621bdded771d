package com.example.disabledpoint

// Datos que enviamos al servidor
data class RegisterRequest(
    val rut: String,
    val name: String,
    val email: String,
    val password: String,
    val discapacidad: Int
)
