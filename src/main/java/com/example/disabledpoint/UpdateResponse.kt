package com.example.disabledpoint

/**
 * Same shape as RegisterResponse: a status string plus a message.
 */
data class UpdateResponse(//la respuesta de la api
    val status: String,
    val message: String//el mensaje que la api asociará
)
