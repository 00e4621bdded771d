package com.example.disabledpoint

// Respuesta del servidor
data class EnviarReseetPassResponse(
    val status: String,
    val message: String
)
