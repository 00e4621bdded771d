/*
 * Lets a logged-in user set a new password. The button checks both fields locally, reads the email
 * that login stored in shared preferences and sends both through RetrofitClient. The reply arrives
 * in a callback, which closes the screen on status "success" and otherwise shows a toast.
 */
package com.example.disabledpoint

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.disabledpoint.databinding.ChangePassBinding

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sets a new password for the logged-in user, whose email is da_user_mail.
 */
class ChangePass : AppCompatActivity() {
    /**
     * Assigned in onCreate before any listener can read it.
     */
    private lateinit var binding: ChangePassBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChangePassBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.homeToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        binding.changePassButton.setOnClickListener {
            val password = binding.passwordEditText.text.toString()
            val repassword = binding.repasswordEditText.text.toString()

            // Empty fields are refused first, so the mismatch check below only compares two
            // non-empty values.
            if (password.isEmpty() || repassword.isEmpty()) {
                Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (password != repassword) {
                Toast.makeText(this, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // With no stored email, the request still goes out with an empty string.
            val email = getSharedPreferences("da_user_prefs", MODE_PRIVATE).getString("da_user_mail", "") ?: ""
            cambiarPassword(ChangePassRequest(email, password))
        }
    }

    private fun cambiarPassword(request: ChangePassRequest) {
        // On Android, Retrofit delivers these callbacks on the main thread, which is why they can
        // show toasts and call finish directly.
        RetrofitClient.instance.cambiarPassword(request).enqueue(object : Callback<UpdateResponse> {
            override fun onResponse(call: Call<UpdateResponse>, response: Response<UpdateResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // A null body makes status null, so it takes the else branch like any other
                    // non-success status.
                    if (body?.status == "success") {
                        Toast.makeText(this@ChangePass, "Contraseña actualizada con éxito", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@ChangePass, "${body?.message}", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@ChangePass, "Error del servidor", Toast.LENGTH_SHORT).show()
                }
            }

            // Runs when no usable HTTP response came back, such as on a lost connection or a body
            // that could not be parsed.
            override fun onFailure(call: Call<UpdateResponse>, t: Throwable) {
                Toast.makeText(this@ChangePass, "Error de red: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
