package com.example.disabledpoint

// Respuesta del servidor
data class RegisterResponse(
    val status: String,
    val message: String
)
