package com.example.disabledpoint

/**
 * discapacidad and sexo are sent as numbers, telefono as text.
 */
data class UpdateRequest(//la información que deseamos enviar a la api
    val rut: String,
    val name: String,
    val email: String,
    val discapacidad: Int,
    val sexo: Int,
    val telefono: String
)
