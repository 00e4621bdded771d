package com.example.disabledpoint

// Respuesta del servidor: si el correo está registrado
data class CheckEmailResponse(
    val exists: Boolean
)
