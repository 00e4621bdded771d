/*
 * Shows and edits the user's profile. onCreate fills the form from the "da_user_prefs"
 * SharedPreferences, attaches watchers that reformat the RUT and the emergency number as the user
 * types, and loads the disability types from a remote API into a spinner. The spinner listeners
 * keep discapacidadId, discapacidadName and sexoIdx current, and the save button reads them.
 * Pressing the button runs the checks in a fixed order and stops at the first failure with a
 * toast. Otherwise it sends an update request, and only a response whose status is "success"
 * writes the values back to the same preferences and opens MainActivity.
 */
package com.example.disabledpoint

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : AppCompatActivity() {
    /**
     * Id of the chosen disability type, where 0 means no real option is chosen. The save button
     * refuses to continue while it is 0.
     */
    private var discapacidadId = 0
    private var discapacidadName = ""
    /**
     * Position in the sex spinner, where 0 is the "Seleccione su sexo" placeholder. It is sent and
     * stored as the sex value, so 1, 2 and 3 map directly to the three real options.
     */
    private var sexoIdx = 0
    private lateinit var emergencyNumberEditText: TextInputEditText
    private var userEmailOriginal = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val toolbar = findViewById<MaterialToolbar>(R.id.reset_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }


        val rutEditText = findViewById<EditText>(R.id.rutUserEditText)
        val nameEditText = findViewById<EditText>(R.id.nomUserEditText)
        val emailEditText = findViewById<TextView>(R.id.emailEditText)
        emergencyNumberEditText = findViewById(R.id.emergencyNumberEditText)
        val discapacidadesSpinner = findViewById<Spinner>(R.id.spinnerDiscapacidades)
        val sexoSpinner = findViewById<Spinner>(R.id.spinnerSexo)
        val registerButton = findViewById<Button>(R.id.registerButton)



        // These keys are the same ones actualizarUsuario writes after a successful update, so the
        // form reopens with the last saved values.
        val prefs = getSharedPreferences("da_user_prefs", MODE_PRIVATE)
        val savedName = prefs.getString("da_user_name", "")
        val savedRut = prefs.getString("da_user_rut", "")
        val savedEmail = prefs.getString("da_user_mail", "")
        val savedDiscapacidadId = prefs.getInt("da_user_discapacidad_id", 0)
        val savedSexo = prefs.getInt("da_user_sexo", 0)
        val savedEmergencyNumber = prefs.getString("da_user_emergency_number", "")



        userEmailOriginal = savedEmail ?: ""


        nameEditText.setText(savedName)
        emailEditText.setText(savedEmail)
        if (!savedEmergencyNumber.isNullOrEmpty()) {
            emergencyNumberEditText.setText(savedEmergencyNumber)
        }
        // A stored RUT is reformatted before display, so a value saved without dots still shows
        // grouped, for example "123456785" becomes "12.345.678-5".
        if (!savedRut.isNullOrEmpty()) {
            val rutFormateado = formatearRutAlCargar(savedRut)
            rutEditText.setText(rutFormateado)
        }


        // Runs before the discapacidad request is sent, so sexoIdx already holds the stored value
        // even if the API call fails.
        configurarSpinnerSexo(sexoSpinner, savedSexo)


        rutEditText.addTextChangedListener(object : TextWatcher {
            private var isUpdating = false
            private val rutRegex = "[^0-9kK]".toRegex()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Rewrites the text with setText, which fires this watcher again. The isUpdating flag
            // makes that nested call return at once instead of looping.
            override fun afterTextChanged(s: Editable?) {
                if (isUpdating) return

                isUpdating = true
                // Keeps only digits and k/K, so dots and hyphens the user types are dropped and
                // rebuilt by formatRut.
                val cleanText = rutRegex.replace(s.toString(), "").trim()

                // When nothing usable remains, the text is left as typed.
                if (cleanText.isNotEmpty()) {
                    val formattedRut = formatRut(cleanText)
                    if (s.toString() != formattedRut) {
                        rutEditText.setText(formattedRut)
                        // Moves the cursor to the end, because setText otherwise leaves it at the
                        // start while the user keeps typing.
                        rutEditText.setSelection(formattedRut.length)
                    }
                }

                isUpdating = false
            }
        })

        emergencyNumberEditText.addTextChangedListener(object: TextWatcher {
            private var isUpdating = false

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Reports on the number live through the helper text and error, and reformats it once
            // it can no longer grow. It uses the same re-entry guard as the RUT watcher.
            override fun afterTextChanged(s: Editable?) {
                if (isUpdating) return

                isUpdating = true
                val numero = s.toString().trim()

                if (numero.isNotEmpty()) {
                    val validacion = mostrarSugerenciasNumero(numero)
                    // The helper text is only set when the field's direct parent is a
                    // TextInputLayout; otherwise the safe cast yields null and the message is
                    // dropped.
                    val parent = emergencyNumberEditText.parent as? TextInputLayout
                    parent?.helperText = validacion

                    // Marcar error según validación
                    if (validacion.startsWith("❌")) {
                        emergencyNumberEditText.error = "Formato inválido"
                    } else {
                        emergencyNumberEditText.error = null
                    }

                    // Formatear automáticamente si es válido. Con 8 dígitos aún puede seguir hacia
                    // 9 u 11, así que ese formato se aplica al guardar.
                    if (esNumeroValidoParaChile(numero) && numero.replace(Regex("[^0-9+]"), "").length > 8) {
                        // Example: typing the ninth digit of "912345678" passes both checks and
                        // the text becomes "+56912345678", which is valid as it stands, so later
                        // passes leave it unchanged.
                        val formateado = formatearNumeroChileno(numero)
                        if (formateado.isNotEmpty() && numero != formateado) {
                            emergencyNumberEditText.setText(formateado)
                            emergencyNumberEditText.setSelection(formateado.length)
                        }
                    }
                } else {
                    val parent = emergencyNumberEditText.parent as? TextInputLayout
                    parent?.helperText = "Ejemplo: +56912345678"
                    emergencyNumberEditText.error = null
                }

                isUpdating = false
            }
        })

        // Cargar discapacidades desde API
        DiscapacidadesRetrofitClient.instance.getTiposDiscapacidad()
            .enqueue(object : Callback<List<TipoDiscapacidad>> {
                // Builds the spinner list with a placeholder at position 0, so each spinner
                // position p maps to tipos[p - 1].
                override fun onResponse(call: Call<List<TipoDiscapacidad>>, response: Response<List<TipoDiscapacidad>>) {
                    if (response.isSuccessful) {
                        val tipos = response.body() ?: emptyList()
                        val nombres = mutableListOf("Seleccione una opción")
                        nombres.addAll(tipos.map { it.nombre })

                        val adapter = ArrayAdapter(
                            this@ProfileActivity,
                            android.R.layout.simple_spinner_item,
                            nombres
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        discapacidadesSpinner.adapter = adapter

                        // Finds the stored id in the API list, then looks up that type's name in
                        // the spinner list. With tipos [A, B, C] and the stored id on C, the
                        // position is 3. An id that is not in the list gives position 0.
                        val selectedPos = tipos.indexOfFirst { it.id == savedDiscapacidadId }.let { idx ->
                            if (idx != -1) nombres.indexOf(tipos[idx].nombre) else 0
                        }
                        discapacidadesSpinner.setSelection(selectedPos)
                        // Seeds the field with the stored id, so a profile can be saved again
                        // without touching this spinner.
                        discapacidadId = savedDiscapacidadId

                        discapacidadesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                                if (position == 0) {
                                    discapacidadId = 0
                                } else {
                                    val tipo = tipos[position - 1]
                                    discapacidadId = tipo.id
                                    discapacidadName = tipo.nombre
                                }
                            }
                            override fun onNothingSelected(parent: AdapterView<*>) {}
                        }
                    } else {
                        // On a failed response or a network error the spinner keeps no adapter.
                        // discapacidadId stays 0 and the save button reports missing fields.
                        Toast.makeText(this@ProfileActivity, "Error en la respuesta", Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onFailure(call: Call<List<TipoDiscapacidad>>, t: Throwable) {
                    Toast.makeText(this@ProfileActivity, "Error: ${t.message}", Toast.LENGTH_SHORT).show()
                }
            })

        // Checks run in this order: required fields, RUT, email, emergency number, disability,
        // sex. Only the first failing check shows a message.
        registerButton.setOnClickListener {
            val rut = rutEditText.text.toString().trim()
            val name = nameEditText.text.toString().trim()
            val email = emailEditText.text.toString().trim()
            val emergencyNumber = emergencyNumberEditText.text.toString().trim()
            // Before the API list loads, the spinner has no adapter and selectedItem is null, so
            // the "required fields" message is shown. The placeholder text is not blank, so it is
            // caught later by discapacidadId == 0.
            val discapacidad = discapacidadesSpinner.selectedItem?.toString()?.trim()

            if (rut.isEmpty() || name.isEmpty() || email.isEmpty() || discapacidad.isNullOrBlank()) {
                Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // isRutComplete requires the dotted layout "12.345.678-5", and validarRut then checks
            // the verifier digit.
            if (!isRutComplete(rut) || !validarRut(rut)) {
                Toast.makeText(this, "El RUT ingresado no es válido", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, "Ingrese un correo electrónico válido", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The emergency number is optional. An empty field skips these checks and is saved as
            // an empty string.
            if (emergencyNumber.isNotEmpty()) {
                if (!esNumeroValidoParaChile(emergencyNumber)) {
                    Toast.makeText(this, "Número de emergencia inválido.\nFormatos aceptados:\n• 8 dígitos: 12345678\n• 9 dígitos empezando con 9: 912345678\n• 11 dígitos empezando con 569: 56912345678\n• 12 dígitos con +: +56912345678", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                // Normalizes any accepted layout to "+569XXXXXXXX". esNumeroValidoParaChile has
                // already passed, so an empty result is not expected here.
                val numeroFormateado = formatearNumeroChileno(emergencyNumber)
                if (numeroFormateado.isEmpty()) {
                    Toast.makeText(this, "Número de emergencia inválido", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Shows the normalized number. The watcher fires, but the text is already in its
                // final form, so it only updates the helper text.
                emergencyNumberEditText.setText(numeroFormateado)
            }

            if (discapacidadId == 0) {
                Toast.makeText(this, "Debe seleccionar un tipo de discapacidad", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (sexoIdx == 0) {
                Toast.makeText(this, "Debe seleccionar su sexo", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Formats again from the value trimmed before setText, which gives the same string
            // that was just shown.
            val numeroParaGuardar = if (emergencyNumber.isNotEmpty()) {
                formatearNumeroChileno(emergencyNumber)
            } else {
                ""
            }

            actualizarUsuario(rut, name, email, numeroParaGuardar, discapacidadId, discapacidadName, sexoIdx)
        }

    }

    /**
     * Configura el spinner de sexo con opciones y selecciona la opción guardada
     */
    private fun configurarSpinnerSexo(sexoSpinner: Spinner, sexoGuardado: Int) {
        // List positions match the stored sex values, so a saved 2 selects "Femenino".
        val opcionesSexo = listOf("Seleccione su sexo", "Masculino", "Femenino", "Prefiero no decir")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, opcionesSexo)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sexoSpinner.adapter = adapter

        // Seleccionar la opción guardada (índices: 0=selecciona, 1=M, 2=F, 3=Prefiero no decir)
        if (sexoGuardado in 1..3) {
            // Stored values outside 1..3, including the default 0 from preferences, fall back to
            // the placeholder.
            sexoSpinner.setSelection(sexoGuardado)
            sexoIdx = sexoGuardado
        } else {
            sexoSpinner.setSelection(0)
            sexoIdx = 0
        }

        // Listener para capturar selección del usuario
        sexoSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                sexoIdx = position // 0=selecciona, 1=M, 2=F, 3=Prefiero no decir
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
                sexoIdx = 0
            }
        }
    }
    /**
     * Actualiza los datos del usuario en el backend
     * (incluyendo sexo y número de emergencia)
     */
    private fun actualizarUsuario(rut: String, name: String, email: String,
                                  emergencyNumber: String,
                                  discapacidadId: Int, discapacidadNombre: String, sexo: Int) {
        // discapacidadNombre is not part of the request; it is only written to local preferences
        // after success.
        val request = UpdateRequest(rut, name, email, discapacidadId, sexo, emergencyNumber)

        UpdateRetrofitClient.instance.actualizar(request).enqueue(object : Callback<UpdateResponse> {
            override fun onResponse(call: Call<UpdateResponse>, response: Response<UpdateResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful HTTP status alone is not enough; the body must also report
                    // status "success". Otherwise its message is shown and nothing is stored.
                    if (body?.status == "success") {
                        // Guardar datos actualizados en SharedPreferences
                        val prefs = getSharedPreferences("da_user_prefs", MODE_PRIVATE)
                        // apply() writes asynchronously. The email is not rewritten here because
                        // the form shows it read-only from preferences.
                        with(prefs.edit()) {
                            putString("da_user_name", name)
                            putString("da_user_rut", rut)
                            putInt("da_user_discapacidad_id", discapacidadId)
                            putString("da_user_discapacidad_nombre", discapacidadNombre)
                            putInt("da_user_sexo", sexo)
                            putString("da_user_emergency_number", emergencyNumber)
                            apply()
                        }

                        Toast.makeText(this@ProfileActivity, "✅ Perfil actualizado correctamente", Toast.LENGTH_SHORT).show()
                        // Opens MainActivity on top of this activity once the profile is saved.
                        acceso_main()
                    } else {
                        Toast.makeText(this@ProfileActivity, "❌ Error: ${body?.message}", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@ProfileActivity, "❌ Error del servidor", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<UpdateResponse>, t: Throwable) {
                Toast.makeText(this@ProfileActivity, "❌ Error de red: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Accepts four layouts after removing everything except digits and '+'. For example "+56 9
     * 1234 5678" cleans to "+56912345678" and passes, while "11111111" fails because all its
     * digits are the same.
     */
    private fun esNumeroValidoParaChile(numero: String): Boolean {
        val numeroLimpio = numero.replace(Regex("[^0-9+]"), "")

        // Anything shorter than 8 cleaned characters fails early, before the patterns are tried.
        if (numeroLimpio.length < 8) return false

        return when {
            // +56912345678 (internacional completo)
            numeroLimpio.matches(Regex("^\\+569\\d{8}$")) -> true

            // 56912345678 (internacional sin +)
            numeroLimpio.matches(Regex("^569\\d{8}$")) -> true

            // 912345678 (celular chileno)
            numeroLimpio.matches(Regex("^9\\d{8}$")) -> true

            // 12345678 (fijo generico 8 dígitos, no todos iguales)
            numeroLimpio.matches(Regex("^\\d{8}$")) && numeroLimpio.toSet().size > 1 -> true

            else -> false
        }
    }
    /**
     * Builds the helper text for the watcher. Success messages start with "✅" and problems with
     * "❌", and the watcher uses that first character to set or clear the field error.
     */
    private fun mostrarSugerenciasNumero(numero: String): String {
        val numeroLimpio = numero.replace(Regex("[^0-9+]"), "")

        // The cases go by cleaned length: 8, 9, 11 and 12 each have a pattern. Length 10 reaches
        // the final else branch, and lengths over 12 get the "too long" message.
        return when {
            numero.isEmpty() -> "Ingrese un número de emergencia"
            numeroLimpio.length < 8 -> "❌ Número muy corto (mínimo 8 dígitos)"
            numeroLimpio.length == 8 -> {
                if (numeroLimpio.matches(Regex("^\\d{8}$"))) {
                    "✅ Formato: XXXXXXXX → Se usará: +569$numeroLimpio"
                } else {
                    "❌ Use solo 8 dígitos (ej: 98765432)"
                }
            }
            numeroLimpio.length == 9 -> {
                if (numeroLimpio.matches(Regex("^9\\d{8}$"))) {
                    "✅ Formato: 9XXXXXXXX → Se usará: +56$numeroLimpio"
                } else {
                    "❌ Debe empezar con 9 (ej: 912345678)"
                }
            }
            numeroLimpio.length == 11 -> {
                if (numeroLimpio.matches(Regex("^569\\d{8}$"))) {
                    "✅ Formato: 569XXXXXXXX → Se usará: +$numeroLimpio"
                } else {
                    "❌ Debe empezar con 569 (ej: 56912345678)"
                }
            }
            numeroLimpio.length == 12 -> {
                if (numeroLimpio.matches(Regex("^\\+569\\d{8}$"))) {
                    "✅ Formato internacional correcto"
                } else {
                    "❌ Use formato: +569XXXXXXXX (ej: +56912345678)"
                }
            }
            numeroLimpio.length > 12 -> "❌ Número demasiado largo (máximo 12 con +)"
            else -> "❌ Formato no reconocido. Ejemplos: 98765432, 912345678, 56912345678, +56912345678"
        }
    }

    /**
     * Returns "" for any input that esNumeroValidoParaChile rejects, and callers treat an empty
     * result as invalid.
     */
    private fun formatearNumeroChileno(numero: String): String {
        val numeroLimpio = numero.replace(Regex("[^0-9+]"), "")

        // The check runs on the raw input, and it cleans the input with the same regex, so it sees
        // the same characters as numeroLimpio.
        if (!esNumeroValidoParaChile(numero)) return ""

        return when {
            // +56912345678 (ya está perfecto)
            numeroLimpio.matches(Regex("^\\+569\\d{8}$")) -> numeroLimpio

            // 56912345678 (agregar +)
            numeroLimpio.matches(Regex("^569\\d{8}$")) -> "+$numeroLimpio"

            // 912345678 (agregar +56)
            numeroLimpio.matches(Regex("^9\\d{8}$")) -> "+56$numeroLimpio"

            // 12345678 (fijo genérico, agregar +569 como default)
            numeroLimpio.matches(Regex("^\\d{8}$")) -> {
                // Example: "23456789" becomes "+56923456789", while "77777777" gives "". This
                // matches the rule in esNumeroValidoParaChile.
                if (numeroLimpio.toSet().size > 1) {
                    "+569$numeroLimpio"
                } else ""
            }
            else -> ""
        }
    }
    /**
     * Prepares a stored RUT for display. A value that already has both a dot and a hyphen is
     * returned unchanged; any other value is stripped and regrouped.
     */
    private fun formatearRutAlCargar(rut: String): String {
        if (rut.contains(".") && rut.contains("-")) {
            return rut
        }

        val rutLimpio = rut.replace(".", "").replace("-", "").trim()
        return formatRut(rutLimpio)
    }
    private fun acceso_main(){
        val i = Intent(this, MainActivity::class.java)
        startActivity(i)
    }

    /**
     * Treats the last character as the verifier and groups the body in threes from the right.
     * Example: "123456785" has body "12345678", which reversed and chunked gives "876.543.21";
     * reversed back this is "12.345.678", so the result is "12.345.678-5". A single character is
     * returned alone, with no hyphen.
     */
    private fun formatRut(rut: String): String {
        val rutBody = if (rut.length > 1) rut.substring(0, rut.length - 1) else ""
        val rutVerifier = rut.lastOrNull()?.toString() ?: ""

        // Reversing before and after chunked(3) puts any short group at the left end, as in
        // "1.234".
        val formattedBody = rutBody.reversed().chunked(3).joinToString(".").reversed()

        return if (rutVerifier.isNotEmpty()) "$formattedBody-$rutVerifier" else formattedBody
    }

    /**
     * Checks the RUT verifier with a modulo-11 sum. The body's digits are weighted 2 to 7 from the
     * right, with the weights repeating. Example: for 12345678 the sum is 138, 138 % 11 is 6, and
     * 11 - 6 is 5, so "12.345.678-5" passes.
     */
    fun validarRut(rut: String): Boolean {
        return try {
            val rutLimpio = rut.replace(".", "").replace("-", "")
            if (rutLimpio.length < 2) return false

            // A body that is not numeric, or too large for an Int, makes the RUT invalid instead
            // of throwing.
            val cuerpo = rutLimpio.substring(0, rutLimpio.length - 1).toIntOrNull() ?: return false
            val digitoVerificador = rutLimpio.last().uppercaseChar()

            var suma = 0
            var factor = 2
            var aux = cuerpo

            // The body is read from its rightmost digit using % 10 and / 10. The factor resets to
            // 2 after reaching 7.
            while (aux > 0) {
                suma += (aux % 10) * factor
                aux /= 10
                factor = if (factor == 7) 2 else factor + 1
            }

            // suma % 11 is between 0 and 10, so dvEsperado is between 1 and 11. The value 11 maps
            // to '0', 10 maps to 'K', and any other value is its single digit. A lowercase 'k' was
            // already uppercased above.
            val dvEsperado = 11 - (suma % 11)
            val dvCalculado = when (dvEsperado) {
                10 -> 'K'
                11 -> '0'
                else -> dvEsperado.toString().first()
            }

            digitoVerificador == dvCalculado
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Requires the formatted layout: 1 to 3 leading digits, zero or more ".ddd" groups, a hyphen
     * and one digit or k/K. So "12345678-5" without dots is rejected.
     */
    private fun isRutComplete(rut: String): Boolean {
        val rutRegex = "^\\d{1,3}(\\.\\d{3})*-[0-9kK]$".toRegex()
        return rut.matches(rutRegex)
    }

    /**
     * Sends the toolbar's up arrow through the back dispatcher, so it behaves like the system back
     * action.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
