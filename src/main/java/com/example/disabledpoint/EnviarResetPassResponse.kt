package com.example.disabledpoint

// Respuesta del servidor
data class EnviarResetPassResponse(
    val status: String,
    val message: String
)
