/*
 * Lets a user request a password reset by e-mail through two chained network calls. The send
 * button checks the typed address on the device, then asks one Retrofit client whether it is
 * registered. Only a successful reply with exists set to true leads to enviar_solicitud, which
 * posts the reset through a second client. A "success" status there shows a toast and opens
 * MainActivity. Every other outcome only shows a toast and leaves this screen open.
 */
package com.example.disabledpoint

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPass : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_pass)
        //devuelve la toolbar
        val toolbar: MaterialToolbar = findViewById(R.id.reset_toolbar)
        // This must run before supportActionBar is read below, so that the back arrow belongs to
        // this toolbar; taps on it reach onSupportNavigateUp.
        setSupportActionBar(toolbar)

        // Muestra el botón "back" (flecha de retroceso)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true) // muestra la flecha de retroceso
            setDisplayShowHomeEnabled(true) // muestra el elemento de inicio en la barra
        }

        val emailEditText = findViewById<EditText>(R.id.emailEditText)
        val enviarButton = findViewById<Button>(R.id.enviarButton)

        enviarButton.setOnClickListener {
            // Because of the trim, an address made only of spaces counts as empty and is stopped
            // by the first check.
            val email = emailEditText.text.toString().trim()

            if (email.isEmpty()) {
                Toast.makeText(this, "Debe ingresar un correo electrónico", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // This checks the format only; for example "ana@" is rejected here without any network
            // call.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, "Ingrese un correo electrónico válido", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Si pasó el filtro, hacer la petición al API para verificar si existe
            val request = CheckEmailRequest(email)

            CheckEmailRetrofitClient.instance.checkEmail(request)
                .enqueue(object : Callback<CheckEmailResponse> {
                    override fun onResponse(call: Call<CheckEmailResponse>, response: Response<CheckEmailResponse>) {
                        if (response.isSuccessful) {
                            // A missing body or a null exists field counts as false, so it ends in
                            // the "no user" toast.
                            val exists = response.body()?.exists ?: false
                            if (exists) {
                                // The reset request is sent only after the existence check says
                                // true, so the two calls run one after the other and never in
                                // parallel.
                                enviar_solicitud(email)
                            } else {
                                Toast.makeText(this@ResetPass, "No existe un usuario registrado con ese email.", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(this@ResetPass, "Error al verificar el correo", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<CheckEmailResponse>, t: Throwable) {
                        // onFailure covers transport errors such as no connection, while HTTP
                        // error codes reach onResponse with isSuccessful false.
                        Toast.makeText(this@ResetPass, "Error de red: ${t.message}", Toast.LENGTH_SHORT).show()
                    }
                })
        }



    }
    private fun enviar_solicitud(email: String) {
        val request = EnviarResetPassRequest(email)
        ResetPassRetrofitClient.instance.enviarResetPass(request)
            .enqueue(object : Callback<EnviarResetPassResponse> {
                override fun onResponse(call: Call<EnviarResetPassResponse>, response: Response<EnviarResetPassResponse>) {
                    if (response.isSuccessful) {
                        val resetResponse = response.body()
                        // A null body fails this comparison through the safe call and falls into
                        // the else branch.
                        if (resetResponse?.status == "success") {
                            Toast.makeText(
                                this@ResetPass,
                                "Se ha actualizado la contraseña con éxito ${resetResponse.message}",
                                Toast.LENGTH_SHORT
                            ).show()
                            // MainActivity is started without finishing this activity, so
                            // ResetPass stays on the back stack.
                            acceso_main()

                        } else {
                            Toast.makeText(this@ResetPass, "No se pudo actualizar la contraseña ${resetResponse?.message}", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@ResetPass, "Error del servidor", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<EnviarResetPassResponse>, t: Throwable) {
                    Toast.makeText(this@ResetPass, "Error de red: ${t.message}", Toast.LENGTH_SHORT).show()
                }
            })
    }
    private fun acceso_main(){
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }
    override fun onSupportNavigateUp(): Boolean {
        // The arrow is routed to the back dispatcher, so it acts like the system back button;
        // returning true marks the event as handled.
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
