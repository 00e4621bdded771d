/*
 * Registration screen. On creation it asks DiscapacidadesRetrofitClient for the disability types
 * and fills the spinner when they arrive, while the spinner listener keeps discapacidadId in step
 * with the selection. The register button validates the fields locally in a fixed order and sends
 * a RegisterRequest through RegisterRetrofitClient. The server's message is always shown, and only
 * status "success" opens the login screen.
 */
package com.example.disabledpoint

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.appbar.MaterialToolbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registration screen. The disability types come from the API, behind a placeholder row, as in
 * ProfileActivity.
 */
class Register : AppCompatActivity() {
    /**
     * 0 means no real type is chosen. Only the spinner listener sets it, and registration is
     * blocked while it stays 0.
     */
    private var discapacidadId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register)
        val toolbar = findViewById<MaterialToolbar>(R.id.reset_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        val rutEditText = findViewById<EditText>(R.id.rutUserEditText)
        val nameEditText = findViewById<EditText>(R.id.nomUserEditText)
        val emailEditText = findViewById<EditText>(R.id.emailEditText)
        val passwordEditText = findViewById<EditText>(R.id.passwordEditText)
        val repasswordEditText = findViewById<EditText>(R.id.repasswordEditText)
        val discapacidadesSpinner = findViewById<Spinner>(R.id.spinnerDiscapacidades)
        val registerButton = findViewById<Button>(R.id.registerButton)

        // The request is asynchronous, so the button can be pressed before the list arrives.
        // discapacidadId is then still 0, and the disability check stops the submit.
        DiscapacidadesRetrofitClient.instance.getTiposDiscapacidad()
            .enqueue(object : Callback<List<TipoDiscapacidad>> {
                override fun onResponse(call: Call<List<TipoDiscapacidad>>, response: Response<List<TipoDiscapacidad>>) {
                    if (response.isSuccessful) {
                        // A null body leaves only the placeholder row, so no type can be chosen.
                        val tipos = response.body() ?: emptyList()
                        // The placeholder sits at position 0, ahead of the real types.
                        val nombres = mutableListOf("Seleccione una opción")
                        nombres.addAll(tipos.map { it.nombre })

                        val adapter = ArrayAdapter(this@Register, android.R.layout.simple_spinner_item, nombres)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        discapacidadesSpinner.adapter = adapter

                        discapacidadesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            // Example: if tipos holds ids 4 and 7, nombres is the placeholder
                            // followed by the two names. Choosing position 2 stores tipos[1].id,
                            // which is 7, and going back to position 0 resets the value to 0.
                            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                                // position − 1 maps back into tipos because of the placeholder row.
                                discapacidadId = if (position == 0) 0 else tipos[position - 1].id
                            }
                            override fun onNothingSelected(parent: AdapterView<*>) {}
                        }
                    } else {
                        // On a non-2xx reply the spinner gets no adapter, so discapacidadId can
                        // only stay 0.
                        Toast.makeText(this@Register, "Error en la respuesta", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<List<TipoDiscapacidad>>, t: Throwable) {
                    Toast.makeText(this@Register, "Error: ${t.message}", Toast.LENGTH_SHORT).show()
                }
            })

        // Checks run in this order: empty fields, email pattern, password match, disability. The
        // first failure shows its toast and stops the rest.
        registerButton.setOnClickListener {
            val rut = rutEditText.text.toString().trim()
            val name = nameEditText.text.toString().trim()
            val email = emailEditText.text.toString().trim()
            val password = passwordEditText.text.toString()
            val repassword = repasswordEditText.text.toString()

            // The text fields are trimmed, but passwords are compared and sent exactly as typed.
            if (rut.isEmpty() || name.isEmpty() || email.isEmpty() || password.isEmpty() || repassword.isEmpty()) {
                Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, "Ingrese un correo electrónico válido", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (password != repassword) {
                Toast.makeText(this, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (discapacidadId == 0) {
                Toast.makeText(this, "Debe seleccionar un tipo de discapacidad", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            registrar(RegisterRequest(rut, name, email, password, discapacidadId))
        }
    }

    /**
     * Sends the request as already validated; nothing here checks the fields again.
     */
    private fun registrar(request: RegisterRequest) {
        RegisterRetrofitClient.instance.register(request).enqueue(object : Callback<RegisterResponse> {
            override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {
                if (response.isSuccessful) {
                    val regresponse = response.body()
                    // The message is shown whatever the status, so the server's text is what the
                    // user reads on both success and rejection.
                    Toast.makeText(this@Register, "${regresponse?.message}", Toast.LENGTH_SHORT).show()
                    if (regresponse?.status == "success") {
                        // Register is not finished, so a new MainActivity is stacked above it.
                        startActivity(Intent(this@Register, MainActivity::class.java))
                    }
                } else {
                    Toast.makeText(this@Register, "Error del servidor", Toast.LENGTH_SHORT).show()
                }
            }

            // Reached when no HTTP response arrives, for example on a network error.
            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                Toast.makeText(this@Register, "Error de red: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The up arrow acts as back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
