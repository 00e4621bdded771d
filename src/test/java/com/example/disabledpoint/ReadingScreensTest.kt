/*
 * Robolectric tests of the screens that show long text, let the user step its size and read it
 * aloud with TextToSpeech. open() makes Spanish available and reports the engine ready, because
 * the shadow engine never calls onInit by itself. stepSizes() and readAloud() then drive each
 * screen's size buttons and read-aloud button the same way. The WebView screen is checked for its
 * page, its zoom and its link handling.
 */
package com.example.disabledpoint

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReadingScreensTest {

    private fun <T : Activity> open(screen: Class<T>): T {
        // The language must be registered before the activity is built, since the activity asks
        // for it once the engine is ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale("es", "ES"))
        val activity = Robolectric.buildActivity(screen).setup().get()
        // The engine's stand-in reports that it is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        return activity
    }

    /**
     * Taps the size buttons up to the limit and back down to the other; returns the labels shown.
     */
    private fun Activity.stepSizes(steps: Int): List<String> {
        val label = findViewById<TextView>(R.id.texto_tamano)
        val labels = mutableListOf(label.text.toString())
        // steps + 1 taps reach the maximum, and the extra tap produces the limit Toast. 2 * steps
        // + 1 taps down are enough to reach the minimum here, because the range below the start is
        // wider: 16sp to 24sp is 4 steps of 2sp, while 24sp down to 12sp is 6. Further taps at the
        // limit only repeat the Toast.
        assertEquals("Tamaño máximo alcanzado", nextToast { repeat(steps + 1) { findViewById<ImageView>(R.id.btn_aumentar_texto).performClick() } })
        labels += label.text.toString()
        assertEquals("Tamaño mínimo alcanzado", nextToast { repeat(2 * steps + 1) { findViewById<ImageView>(R.id.btn_disminuir_texto).performClick() } })
        labels += label.text.toString()
        return labels
    }

    /**
     * Taps the FAB to read aloud, lets the engine start, and taps again to stop; returns what was
     * spoken.
     */
    private fun Activity.readAloud(): String {
        val fab = findViewById<FloatingActionButton>(R.id.fab_lectura)
        fab.performClick()
        // 200 ms of looper time lets a delayed start of speech run before the spoken text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        val spoken = tts.lastSpokenText
        // The test plays the engine reporting that utterance "lectura_principal" has started, so
        // the screen treats reading as under way and the next tap stops it.
        tts.utteranceProgressListener.onStart("lectura_principal")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Lectura detenida", nextToast { fab.performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) })
        return spoken
    }

    @Test
    fun textScreensShowStepAndReadTheirText() {
        // Each screen is paired with the id of the TextView holding its text.
        for ((screen, text) in listOf(HomeActivity::class.java to R.id.texto_acerca,
                Convenios::class.java to R.id.texto_convenios, Accesibilidad::class.java to R.id.texto_accesibilidad)) {
            val activity = open(screen)
            val shown = activity.findViewById<TextView>(text).text.toString()
            assertTrue(shown.length > 500)
            assertEquals(listOf("16sp", "24sp", "12sp"), activity.stepSizes(4))
            // Only the first 20 spoken characters are compared, so the spoken text must match the
            // start of the shown text but may differ after that.
            assertTrue(shown.startsWith(activity.readAloud().take(20)))
        }
    }

    @Test
    fun leavingBeforeTheVoiceIsReadyReleasesIt() {
        // The activity is destroyed without onInit ever being called. The engine must still be
        // shut down.
        Robolectric.buildActivity(HomeActivity::class.java).setup().destroy()
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown)
    }

    @Test
    fun tappingALinkAsksForTheBrowser() {
        val convenios = open(Convenios::class.java)
        val text = convenios.findViewById<TextView>(R.id.texto_convenios)
        val spanned = text.text as Spanned
        // The ClickableSpan is found at the first character of the linked name. single() fails if
        // none or more than one span covers it.
        val start = spanned.toString().indexOf("ChileAtiende")
        spanned.getSpans(start, start + 1, ClickableSpan::class.java).single().onClick(text)
        val browser = shadowOf(convenios).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.chileatiende.gob.cl", browser.dataString)
    }

    @Test
    fun lugaresShowsItsPageStepsItsZoomAndReadsItsSummary() {
        val lugares = open(Lugares::class.java)
        val webView = lugares.findViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Hospital del Trabajador"))
        // The WebView screen steps its zoom in 10% steps: 100% up to 150% takes 5 steps, and down
        // to 70% takes 8 of the 11 taps.
        assertEquals(listOf("100%", "150%", "70%"), lugares.stepSizes(5))
        assertEquals(70, webView.settings.textZoom)
        assertTrue(lugares.readAloud().startsWith("Lugares y Servicios Accesibles en Chile."))

        // A link the page opens is expected to leave the WebView and start a VIEW intent for the
        // same address.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://www.senadis.gob.cl")
        assertEquals("https://www.senadis.gob.cl", shadowOf(lugares).nextStartedActivity.dataString)
    }
}
