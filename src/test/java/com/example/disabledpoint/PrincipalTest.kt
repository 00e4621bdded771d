/*
 * Tests the principal home screen under Robolectric, after filling da_user_prefs the way login
 * does. Helpers click views and read the Intents principal fires through its shadow. They feed
 * recognized phrases to the latest SpeechRecognizer shadow and draw the window frame by frame so
 * the drawer animation advances. The tests cover drawer navigation and logout, icon and voice
 * commands, and SOS calls with the stored number normalized to +56. They also cover the
 * call-permission fallback and leaving the screen with two back presses.
 */
package com.example.disabledpoint

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrincipalTest {
    /**
     * The shared Robolectric application, also used to grant permissions and to read the
     * preferences back.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Fills da_user_prefs the way login does, then starts principal.
     */
    private fun start(emergencyNumber: String = "912345678"): principal {
        // apply updates the in-memory preferences at once, so principal, built right after, reads
        // these values during setup.
        app.getSharedPreferences("da_user_prefs", Context.MODE_PRIVATE).edit()
            .putString("da_user_name", "Ana Pérez")
            .putString("da_user_rut", "12.345.678-5")
            .putString("da_user_mail", "ana@example.com")
            .putInt("da_user_discapacidad_id", 2)
            .putString("da_user_discapacidad_nombre", "Visual")
            .putInt("da_user_sexo", 2)
            .putString("da_user_emergency_number", emergencyNumber)
            .apply()
        return Robolectric.buildActivity(principal::class.java).setup().get()
    }

    /**
     * nextStartedActivity removes the Intent it returns, so each call sees only what was started
     * since the previous one; null means nothing was started.
     */
    private fun principal.opened(): String? = shadowOf(this).nextStartedActivity?.component?.className

    /**
     * icon8 is clicked first so that the latest recognizer is the one principal is listening with.
     */
    private fun principal.say(words: String) {
        findViewById<ImageView>(R.id.icon8).performClick()
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words)) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
    }

    /**
     * Lets the drawer's slide run: it moves only as its window is drawn.
     */
    private fun principal.settle() {
        // Thirty 16 ms steps give about 480 ms of frames, each drawn onto a 320 by 470 bitmap.
        val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            window.decorView.draw(canvas)
        }
    }

    @Test
    fun drawerOpensItsScreensAndLogsOut() {
        val principal = start()
        // The stored RUT and emergency number stay out of the system log.
        assertTrue(ShadowLog.getLogsForTag("principal").none { "12.345.678-5" in it.msg || "912345678" in it.msg })
        val drawer = principal.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menuButton = ArrayList<View>()
        // The menu button is found by its content description; single fails the test unless
        // exactly one view matches.
        principal.findViewById<MaterialToolbar>(R.id.topAppBar).findViewsWithText(menuButton, "Menú", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        menuButton.single().performClick()
        principal.settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, back closes the drawer instead of leaving the screen.
        principal.onBackPressed()
        principal.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        val menu = principal.findViewById<NavigationView>(R.id.navigation_view).menu
        // performIdentifierAction runs the navigation listener as if the item had been tapped.
        menu.performIdentifierAction(R.id.nav_home, 0)
        assertEquals(HomeActivity::class.java.name, principal.opened())
        menu.performIdentifierAction(R.id.nav_profile, 0)
        assertEquals(ProfileActivity::class.java.name, principal.opened())
        menu.performIdentifierAction(R.id.nav_settings, 0)
        assertEquals(ChangePass::class.java.name, principal.opened())

        // Logout asks for confirmation first; the dialog's positive button confirms it.
        menu.performIdentifierAction(R.id.nav_close_sesion, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Drains the main looper so that everything the confirmation queued has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.getSharedPreferences("da_user_prefs", Context.MODE_PRIVATE).all.isEmpty())
        assertEquals(MainActivity::class.java.name, principal.opened())
        assertTrue(principal.isFinishing)
    }

    @Test
    fun iconsAndVoiceCommandsOpenTheirScreens() {
        val principal = start()
        // icon4 and icon8 are left out here, since they start the SOS call and voice listening.
        for ((icon, screen) in listOf(R.id.icon1 to scri::class, R.id.icon2 to Convenios::class,
                R.id.icon3 to Accesibilidad::class, R.id.icon5 to Lugares::class)) {
            principal.findViewById<ImageView>(icon).performClick()
            assertEquals(screen.java.name, principal.opened())
        }

        // Each phrase must open the same screen as its icon; for example, "abre la cámara" opens
        // scri.
        for ((words, screen) in listOf("abrir convenios" to Convenios::class, "ver lugares" to Lugares::class,
                "accesibilidad" to Accesibilidad::class, "abre la cámara" to scri::class)) {
            principal.say(words)
            assertEquals(screen.java.name, principal.opened())
        }

        principal.say("pon salsa")
        val music = shadowOf(principal).nextStartedActivity
        // The music command opens an ACTION_VIEW intent on a fixed video link rather than one of
        // the app's screens.
        assertEquals(Intent.ACTION_VIEW, music.action)
        assertEquals("https://www.youtube.com/watch?v=YXnjy5YlDwk&autoplay=1&mute=0", music.dataString)

        // Volume-up listens too, and SOS words vibrate and call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Volume-up starts a new recognizer, and the next line hands "ayuda" to that one.
        principal.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("ayuda")) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        // The call is placed directly because CALL_PHONE was granted above.
        assertEquals(Intent.ACTION_CALL, shadowOf(principal).nextStartedActivity.action)
    }

    @Test
    fun sosCallsTheStoredNumberFormattedForChile() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Worked cases: nine digits starting with 9 get +56, and eight digits get a 9 and then
        // +56. Spaces are dropped from "+56 9 8765 4321". A leading 56 only gains the plus, and a
        // nine-digit number starting with 2 also gets +56.
        for ((stored, called) in listOf("912345678" to "tel:+56912345678", "12345678" to "tel:+56912345678",
                "+56 9 8765 4321" to "tel:+56987654321", "56912345678" to "tel:+56912345678",
                "221234567" to "tel:+56221234567")) {
            // start rewrites da_user_emergency_number before each new principal, so every case
            // reads its own value.
            val principal = start(stored)
            principal.findViewById<ImageView>(R.id.icon4).performClick()
            val call = shadowOf(principal).nextStartedActivity
            assertEquals(Intent.ACTION_CALL, call.action)
            assertEquals(called, call.dataString)
        }
        // Four digits are rejected with a toast that repeats the number, and an empty value gets
        // the no-number toast.
        assertEquals("❌ Formato inválido: 1234", nextToast { start("1234").findViewById<ImageView>(R.id.icon4).performClick() })
        assertEquals("⚠️ No hay número de emergencia configurado", nextToast { start("").findViewById<ImageView>(R.id.icon4).performClick() })
    }

    @Test
    fun sosAsksForTheCallPermissionAndDialsWhenDenied() {
        // CALL_PHONE is not granted in this test, so the SOS icon requests it.
        val principal = start()
        principal.findViewById<ImageView>(R.id.icon4).performClick()
        val request = shadowOf(principal).lastRequestedPermission
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions.single())
        // A denial falls back to ACTION_DIAL with the same formatted number; the dialer needs no
        // permission.
        principal.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dial = shadowOf(principal).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+56912345678", dial.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Replaying the result as granted makes principal place the call directly.
        principal.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_CALL, shadowOf(principal).nextStartedActivity.action)
    }

    @Test
    fun backTwiceExits() {
        val principal = start()
        // The first back press only shows a warning and keeps the activity running; the second one
        // finishes it.
        principal.onBackPressed()
        assertEquals("Presiona de nuevo para salir", ShadowToast.getTextOfLatestToast())
        assertFalse(principal.isFinishing)
        principal.onBackPressed()
        assertTrue(principal.isFinishing)
    }
}
