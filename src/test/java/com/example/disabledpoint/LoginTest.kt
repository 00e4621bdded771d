/*
 * Drives the login, registration and password-reset screens under Robolectric, with requests
 * answered by TestBackend.stub. Each test clicks real views and reads the toast a click produces
 * through nextToast. It follows the Intents an activity fires by building them into the next
 * activity, and uses waitFor wherever a callback must arrive before the next step.
 */
package com.example.disabledpoint

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * Starts the app from its launcher, MainActivity, against the backend stub.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun startBackend() {
        TestBackend.stub
    }

    @Test
    fun newUserRegistersLogsInAndLandsOnPrincipal() {
        val app = RuntimeEnvironment.getApplication()
        // The package manager's launch intent must name MainActivity, which checks the launcher
        // entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertEquals(MainActivity::class.java.name, launch?.component?.className)
        // setup takes the activity through create, start and resume, so its listeners are
        // attached.
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        main.findViewById<Button>(R.id.RegisterButton).performClick()
        // nextStartedActivity returns and removes the Intent that RegisterButton fired; it becomes
        // the Register under test.
        val register = Robolectric.buildActivity(Register::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val spinner = register.findViewById<Spinner>(R.id.spinnerDiscapacidades)
        // The spinner gets its adapter only in the types callback, so selecting earlier would find
        // no rows.
        waitFor { spinner.adapter != null }
        register.findViewById<EditText>(R.id.rutUserEditText).setText("12.345.678-5")
        register.findViewById<EditText>(R.id.nomUserEditText).setText("Ana Pérez")
        register.findViewById<EditText>(R.id.emailEditText).setText("ana@example.com")
        register.findViewById<EditText>(R.id.passwordEditText).setText("clave123")
        register.findViewById<EditText>(R.id.repasswordEditText).setText("clave123")
        // Position 2 maps to tipos[1] past the placeholder row; it is the type the header names
        // later.
        spinner.setSelection(2)
        // Runs the queued selection callback, so discapacidadId is set before the button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Usuario registrado correctamente", nextToast { register.findViewById<Button>(R.id.registerButton).performClick() })
        assertEquals(MainActivity::class.java.name, shadowOf(register).nextStartedActivity.component?.className)

        // principal starts with the Intent that logIn returns for the new account.
        val principal = Robolectric.buildActivity(principal::class.java, logIn("ana@example.com", "clave123")).setup().get()
        val header = principal.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        assertEquals("Ana Pérez", header.findViewById<TextView>(R.id.nav_header_name).text.toString())
        assertEquals("RUT: 12.345.678-5", header.findViewById<TextView>(R.id.nav_header_rut).text.toString())
        // The header shows the type name stored at login, confirming that the spinner's choice
        // reached the server.
        assertEquals("Discapacidad: Visual", header.findViewById<TextView>(R.id.nav_header_discapacidad_name).text.toString())
    }

    @Test
    fun loginAndRegisterRefuseBadInput() {
        val email = registerUser(1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = main.findViewById<Button>(R.id.loginButton)
        main.findViewById<EditText>(R.id.emailEditText).setText(email)
        // Only the email is set, so the empty-field check fires before any request is sent.
        assertEquals("Debe ingresar su correo y contraseña", nextToast { login.performClick() })
        main.findViewById<EditText>(R.id.passwordEditText).setText("otra")
        // Both fields pass the local checks, so this toast is the server's reply to a wrong
        // password.
        assertEquals("Correo o contraseña incorrectos", nextToast { login.performClick() })
        main.findViewById<EditText>(R.id.emailEditText).setText("no-es-correo")
        // The pattern check runs only once both fields are non-empty, which is why the password
        // stays set.
        assertEquals("Ingrese un correo electrónico válido", nextToast { login.performClick() })

        val register = Robolectric.buildActivity(Register::class.java).setup().get()
        val registerButton = register.findViewById<Button>(R.id.registerButton)
        waitFor { register.findViewById<Spinner>(R.id.spinnerDiscapacidades).adapter != null }
        assertEquals("Todos los campos son obligatorios", nextToast { registerButton.performClick() })
        register.findViewById<EditText>(R.id.rutUserEditText).setText("11.111.111-1")
        register.findViewById<EditText>(R.id.nomUserEditText).setText("Otro")
        register.findViewById<EditText>(R.id.emailEditText).setText("otro@example.com")
        register.findViewById<EditText>(R.id.passwordEditText).setText("a")
        register.findViewById<EditText>(R.id.repasswordEditText).setText("b")
        // Passwords are compared before the disability check, so the placeholder selection does
        // not matter yet.
        assertEquals("Las contraseñas no coinciden", nextToast { registerButton.performClick() })
        register.findViewById<EditText>(R.id.repasswordEditText).setText("a")
        // discapacidadId is still 0 because the spinner rests on the placeholder.
        assertEquals("Debe seleccionar un tipo de discapacidad", nextToast { registerButton.performClick() })
        register.findViewById<Spinner>(R.id.spinnerDiscapacidades).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        // The server turns this account down as a duplicate, and Register shows its message as-is.
        assertEquals("El correo o el RUT ya está registrado", nextToast { registerButton.performClick() })
    }

    @Test
    fun resetPasswordMailsANewOneThatLogsIn() {
        val email = registerUser(3)
        val reset = Robolectric.buildActivity(ResetPass::class.java).setup().get()
        val emailEditText = reset.findViewById<EditText>(R.id.emailEditText)
        val enviar = reset.findViewById<Button>(R.id.enviarButton)
        emailEditText.setText("nadie@example.com")
        assertEquals("No existe un usuario registrado con ese email.", nextToast { enviar.performClick() })

        val mail = ByteArrayOutputStream()
        val console = System.out
        // The reset mail is read from standard output, so output is redirected to a buffer during
        // the request.
        System.setOut(PrintStream(mail, true, "UTF-8"))
        try {
            emailEditText.setText(email)
            enviar.performClick()
            // Waiting until ResetPass starts an activity ensures the reply, and the printed mail,
            // have arrived.
            waitFor { shadowOf(reset).nextStartedActivity != null }
        } finally {
            System.setOut(console)
        }
        // Captures the word characters after the phrase; !! fails the test if no such line was
        // printed.
        val nueva = Regex("su nueva contraseña es (\\w+)").find(mail.toString("UTF-8"))!!.groupValues[1]
        assertNotNull(logIn(email, nueva))
        // After the reset, the password clave3 no longer logs in.
        assertNull(logIn(email, "clave3"))
    }
}
