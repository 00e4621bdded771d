/*
 * Holds one disability type as a numeric id paired with its display name.
 */
package com.example.disabledpoint

data class TipoDiscapacidad(
    val id: Int,
    val nombre: String
)
