package com.example.disabledpoint

// Correo al que el servidor envía la nueva contraseña
data class EnviarReseetPassRequest(
    val email: String
)
