package com.example.disabledpoint

// Correo al que el servidor envía la nueva contraseña
data class EnviarResetPassRequest(
    val email: String
)
