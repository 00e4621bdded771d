package com.example.disabledpoint

// Correo del usuario y su nueva contraseña
data class ChangePassRequest(
    val email: String,
    val password: String
)
