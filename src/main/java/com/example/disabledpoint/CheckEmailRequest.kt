package com.example.disabledpoint

// Correo que se consulta en el servidor
data class CheckEmailRequest(
    val email: String
)
