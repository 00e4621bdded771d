/*
 * Checks the login form locally, then posts the email and password through RetrofitClient and
 * waits for the callback. On status "success" it copies every user field into da_user_prefs and
 * starts principal. Any other status shows the server's message, and HTTP or network errors show a
 * generic toast. The other two buttons only open the register and password-reset screens.
 */
package com.example.disabledpoint

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.disabledpoint.databinding.ActivityMainBinding

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Login screen, the app's launcher. A successful login stores the user in da_user_prefs, where the
 * other screens read it, and opens principal.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.loginButton.setOnClickListener {
            // Only the email is trimmed; the password is sent exactly as typed, spaces included.
            val email = binding.emailEditText.text.toString().trim()
            val password = binding.passwordEditText.text.toString()

            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Debe ingresar su correo y contraseña", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Runs after the empty check, so a blank email gets the missing-field message rather
            // than this one.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, "Ingrese un correo electrónico válido", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            iniciarSesion(email, password)
        }

        binding.RegisterButton.setOnClickListener {
            startActivity(Intent(this, Register::class.java))
        }

        // El botón libre de la pantalla abre la recuperación de contraseña
        binding.btnShowNotification.setOnClickListener {
            startActivity(Intent(this, ResetPass::class.java))
        }
    }

    private fun iniciarSesion(email: String, password: String) {
        RetrofitClient.instance.login(LoginRequest(email, password))
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    if (response.isSuccessful) {
                        val usuario = response.body()
                        // Once status equals "success", usuario is known to be non-null, which is
                        // why the puts below use it without a safe call.
                        if (usuario?.status == "success") {
                            // The same keys that principal, ProfileActivity and ChangePass read.
                            with(getSharedPreferences("da_user_prefs", MODE_PRIVATE).edit()) {
                                putString("da_user_name", usuario.name)
                                putString("da_user_rut", usuario.rut)
                                putString("da_user_mail", usuario.email)
                                // discapacidad and sexo are non-null Ints. A null in one of the
                                // nullable strings removes its key, because putString with null
                                // acts as remove.
                                putInt("da_user_discapacidad_id", usuario.discapacidad)
                                putString("da_user_discapacidad_nombre", usuario.discapacidadNombre)
                                putInt("da_user_sexo", usuario.sexo)
                                putString("da_user_emergency_number", usuario.telefono)
                                // apply updates the in-memory preferences at once and writes to
                                // disk later, so principal, started on the next line, already sees
                                // the new values.
                                apply()
                            }
                            // MainActivity is not finished, so it stays below principal in the
                            // back stack.
                            startActivity(Intent(this@MainActivity, principal::class.java))
                        } else {
                            Toast.makeText(this@MainActivity, "${usuario?.message}", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Non-2xx replies never reach the body check, so the server's own message
                        // is not shown here.
                        Toast.makeText(this@MainActivity, "Error del servidor", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    Toast.makeText(this@MainActivity, "Error de red: ${t.message}", Toast.LENGTH_SHORT).show()
                }
            })
    }
}
