/*
 * Robolectric tests of the profile and password screens against the local backend server started
 * through TestBackend. Each test registers a user with its own number, logs in through
 * MainActivity so the app's preferences hold that user, and then drives the screen's widgets.
 * Saves and refusals are read from the Toast each action shows. The first test also checks, by
 * clearing the preferences and logging in again, that the saved values came back from the backend.
 */
package com.example.disabledpoint

import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * The same preferences file the app fills on login and on save. The tests read it to see what
     * the screens stored.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("da_user_prefs", Context.MODE_PRIVATE)

    /**
     * Reading TestBackend.stub forces its lazy start, so the server runs and backend.url is set
     * before any test talks to the backend.
     */
    @Before
    fun startBackend() {
        TestBackend.stub
    }

    /**
     * setup() runs the activity through create, start and resume. The disability list arrives
     * later from the backend, so the spinner only has an adapter once that answer has been handled
     * on the main looper.
     */
    private fun openProfile(): ProfileActivity {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitFor { profile.findViewById<Spinner>(R.id.spinnerDiscapacidades).adapter != null }
        return profile
    }

    /**
     * Every save ends in a Toast, whether it succeeds or is refused, so nextToast always returns.
     */
    private fun ProfileActivity.save() = nextToast { findViewById<Button>(R.id.registerButton).performClick() }

    @Test
    fun profileShowsTheUserAndSavesAnEdit() {
        // User 4 is registered with RUT 44.444.444-4, name "Usuario 4", password "clave4" and
        // disability id 2.
        val email = registerUser(4)
        logIn(email, "clave4")
        val profile = openProfile()
        assertEquals(email, profile.findViewById<TextView>(R.id.emailEditText).text.toString())
        assertEquals("Usuario 4", profile.findViewById<EditText>(R.id.nomUserEditText).text.toString())
        assertEquals("44.444.444-4", profile.findViewById<EditText>(R.id.rutUserEditText).text.toString())
        val discapacidades = profile.findViewById<Spinner>(R.id.spinnerDiscapacidades)
        // Disability id 2 from registration is expected to appear as "Visual" among the 6 entries.
        assertEquals(6, discapacidades.adapter.count)
        assertEquals("Visual", discapacidades.selectedItem)

        profile.findViewById<EditText>(R.id.nomUserEditText).setText("Ana María")
        // Typed a digit at a time, the number is formatted only once it is whole.
        val emergency = profile.findViewById<EditText>(R.id.emergencyNumberEditText)
        "912345678".forEach { emergency.append(it.toString()) }
        assertEquals("+56912345678", emergency.text.toString())
        // Position 3 is expected to be stored as "Auditiva" with id 3. The looper is idled
        // afterwards so the spinners' selection listeners run before the save reads them.
        discapacidades.setSelection(3)
        profile.findViewById<Spinner>(R.id.spinnerSexo).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("✅ Perfil actualizado correctamente", profile.save())
        assertEquals("Ana María", prefs.getString("da_user_name", null))
        assertEquals("Auditiva", prefs.getString("da_user_discapacidad_nombre", null))
        assertEquals("+56912345678", prefs.getString("da_user_emergency_number", null))

        // With the preferences emptied, everything checked below must come back from the backend
        // in the login answer.
        prefs.edit().clear().commit()
        logIn(email, "clave4")
        assertEquals("Ana María", prefs.getString("da_user_name", null))
        assertEquals(3, prefs.getInt("da_user_discapacidad_id", 0))
        assertEquals(2, prefs.getInt("da_user_sexo", 0))
        assertEquals("+56912345678", prefs.getString("da_user_emergency_number", null))
    }

    /**
     * The checks run in this order: RUT first, then the emergency number, then sex. Each fix moves
     * on to the next refusal. An empty emergency number passes, and the new user has no sex
     * chosen.
     */
    @Test
    fun profileRefusesInvalidFields() {
        logIn(registerUser(5), "clave5")
        val profile = openProfile()
        val rut = profile.findViewById<EditText>(R.id.rutUserEditText)
        rut.setText("55.555.555-4")
        assertEquals("El RUT ingresado no es válido", profile.save())
        rut.setText("55.555.555-5")
        profile.findViewById<EditText>(R.id.emergencyNumberEditText).setText("123456789")
        assertTrue(profile.save().startsWith("Número de emergencia inválido."))
        profile.findViewById<EditText>(R.id.emergencyNumberEditText).setText("")
        assertEquals("Debe seleccionar su sexo", profile.save())
    }

    /**
     * A mismatch is refused with a Toast. After a matching pair, the screen confirms and finishes.
     * Logging in afterwards opens a screen only with the new password, so logIn returns null for
     * the old one.
     */
    @Test
    fun changedPasswordLogsInAndTheOldOneNoLonger() {
        val email = registerUser(6)
        logIn(email, "clave6")
        val changePass = Robolectric.buildActivity(ChangePass::class.java).setup().get()
        val button = changePass.findViewById<Button>(R.id.changePassButton)
        changePass.findViewById<EditText>(R.id.passwordEditText).setText("nueva6")
        changePass.findViewById<EditText>(R.id.repasswordEditText).setText("otra6")
        assertEquals("Las contraseñas no coinciden", nextToast { button.performClick() })
        changePass.findViewById<EditText>(R.id.repasswordEditText).setText("nueva6")
        assertEquals("Contraseña actualizada con éxito", nextToast { button.performClick() })
        assertTrue(changePass.isFinishing)
        assertNotNull(logIn(email, "nueva6"))
        assertNull(logIn(email, "clave6"))
    }
}
