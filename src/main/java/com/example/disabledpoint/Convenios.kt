/*
 * Shows a fixed Spanish text about disability programs in Chile, with bold section headers and
 * tappable links to public agency sites. It also offers controls to grow or shrink the text and a
 * button that reads the text aloud with the platform TextToSpeech engine. onCreate wires the views
 * and builds the formatted text, while the engine reports readiness later through onInit, which
 * alone sets ttsInicializado and installs the progress listener. Reading state lives in
 * estaHablando, driven by engine callbacks, and in lecturaEnCurso, set when a read is launched;
 * starts and stops go through a main-thread Handler with short delays. Text size feeds into the
 * speech rate, and the pause, stop and destroy callbacks halt reading and release audio focus.
 */
package com.example.disabledpoint

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as its own TextToSpeech.OnInitListener, so the engine built in inicializarTTS reports back
 * through onInit on this instance.
 */
class Convenios : AppCompatActivity(), TextToSpeech.OnInitListener {

    private lateinit var fabLectura: FloatingActionButton
    private lateinit var textoView: TextView
    private lateinit var tts: TextToSpeech
    /**
     * True from the engine's onStart until onDone, onError or the delayed reset in
     * detenerLecturaSegura; it decides whether the FAB stops or starts reading and which icon it
     * shows.
     */
    private val estaHablando = AtomicBoolean(false)
    /**
     * Set only in onInit, when the engine started and accepted the Spanish locale; every speech
     * path checks it, so a missing language leaves reading disabled for the activity's life.
     */
    private var ttsInicializado = false
    private lateinit var textoCompleto: String
    /**
     * Main-looper handler that runs the delayed start and stop steps; onDestroy clears its queue.
     */
    private lateinit var handler: Handler
    /**
     * Set once the delayed speak runs, before the engine confirms with onStart;
     * iniciarLecturaSegura refuses to start while it is true and detenerLecturaSegura does nothing
     * while it is false.
     */
    private var lecturaEnCurso = false

    // Para controles de tamaño de texto
    private lateinit var btnAumentarTexto: ImageView
    private lateinit var btnDisminuirTexto: ImageView
    private lateinit var textoSizeLabel: TextView
    /**
     * Current size in sp; it starts at 16, the value actualizarVelocidadTTS treats as neutral.
     */
    private var currentTextSize: Float = 16f
    /**
     * Sizes move in steps of 2 between 12 and 24, so only 12, 14, ... 24 are reachable and the
     * exact comparisons in the size methods hold.
     */
    private val MIN_TEXT_SIZE = 12f
    private val MAX_TEXT_SIZE = 24f
    private val TEXT_SIZE_STEP = 2f

    /**
     * The handler is created before anything can post to it, and the engine is requested before
     * the rest of the screen is built; its readiness arrives later through onInit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.convenios)

        // Inicializar handler
        handler = Handler(Looper.getMainLooper())

        val toolbar = findViewById<MaterialToolbar>(R.id.principal_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        textoView = findViewById(R.id.texto_convenios)
        fabLectura = findViewById(R.id.fab_lectura)

        // Inicializar controles de tamaño de texto
        btnAumentarTexto = findViewById(R.id.btn_aumentar_texto)
        btnDisminuirTexto = findViewById(R.id.btn_disminuir_texto)
        textoSizeLabel = findViewById(R.id.texto_tamano)

        inicializarTTS()
        configurarControlesTamanoTexto()

        // Taps go through toggleLecturaVoz, which shows a toast when the engine is not ready
        // instead of calling it.
        fabLectura.setOnClickListener {
            toggleLecturaVoz()
        }

        fabLectura.setOnLongClickListener {
            Toast.makeText(this, "Activar/desactivar lectura de texto", Toast.LENGTH_SHORT).show()
            true
        }

        // Habilitar clicks en los enlaces
        textoView.movementMethod = LinkMovementMethod.getInstance()
        textoView.highlightColor = Color.TRANSPARENT

        // Texto completo
        textoCompleto = obtenerTextoCompleto()

        // Aplicar formato enriquecido
        val textoFormateado = crearTextoFormateado(textoCompleto)
        textoView.text = textoFormateado

        // Inicializar label de tamaño
        actualizarLabelTamano()
    }

    /**
     * Single taps change the size; long presses only show a hint and return true, so the press is
     * consumed and no click follows.
     */
    private fun configurarControlesTamanoTexto() {
        // Aumentar tamaño de texto
        btnAumentarTexto.setOnClickListener {
            aumentarTamanoTexto()
        }

        btnAumentarTexto.setOnLongClickListener {
            Toast.makeText(this, "Aumentar tamaño del texto", Toast.LENGTH_SHORT).show()
            true
        }

        // Disminuir tamaño de texto
        btnDisminuirTexto.setOnClickListener {
            disminuirTamanoTexto()
        }

        btnDisminuirTexto.setOnLongClickListener {
            Toast.makeText(this, "Disminuir tamaño del texto", Toast.LENGTH_SHORT).show()
            true
        }
    }

    /**
     * Grows the text by one step, e.g. 22 to 24; at 24 the guard fails and only a toast appears,
     * so the size never passes the maximum.
     */
    private fun aumentarTamanoTexto() {
        if (currentTextSize < MAX_TEXT_SIZE) {
            currentTextSize += TEXT_SIZE_STEP
            aplicarTamanoTexto()
            actualizarLabelTamano()

            // Respuesta háptica en el botón
            btnAumentarTexto.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
        } else {
            Toast.makeText(this, "Tamaño máximo alcanzado", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Mirrors aumentarTamanoTexto: 14 goes to 12, and at 12 only the minimum toast is shown.
     */
    private fun disminuirTamanoTexto() {
        if (currentTextSize > MIN_TEXT_SIZE) {
            currentTextSize -= TEXT_SIZE_STEP
            aplicarTamanoTexto()
            actualizarLabelTamano()

            // Respuesta háptica en el botón
            btnDisminuirTexto.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
        } else {
            Toast.makeText(this, "Tamaño mínimo alcanzado", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * TextView.textSize takes sp, like the label; the rate is only recomputed while speaking,
     * since iniciarLecturaSegura recomputes it before every new read.
     */
    private fun aplicarTamanoTexto() {
        // Aplicar nuevo tamaño al TextView
        textoView.textSize = currentTextSize

        // Si está hablando, ajustar velocidad de lectura
        if (estaHablando.get()) {
            actualizarVelocidadTTS()
        }
    }

    /**
     * The label shows the whole-number size and is drawn at 80 percent of it, e.g. text at 20
     * gives a label at 16.
     */
    private fun actualizarLabelTamano() {
        textoSizeLabel.text = "${currentTextSize.toInt()}sp"

        // El label crece proporcionalmente al tamaño del texto
        textoSizeLabel.textSize = currentTextSize * 0.8f
    }

    /**
     * Returns silently when the engine never became ready, since tts may then be unassigned or
     * unusable.
     */
    private fun actualizarVelocidadTTS() {
        if (!ttsInicializado) return

        // Ajustar velocidad de lectura según el tamaño del texto
        // Texto más grande = velocidad más lenta
        val baseSpeed = 0.85f
        // Each sp above 16 adds 0.05 to the divisor: size 24 gives 1.4 and a rate of 0.85 / 1.4,
        // about 0.61; size 12 gives 0.8 and about 1.06; size 16 keeps 0.85.
        val speedFactor = (currentTextSize - 16f) / 20f + 1f // 16 es el tamaño por defecto

        tts.setSpeechRate(baseSpeed / speedFactor)
    }

    /**
     * If the constructor throws, tts stays unassigned and ttsInicializado stays false, which keeps
     * every speech path off.
     */
    private fun inicializarTTS() {
        try {
            tts = TextToSpeech(this, this)
        } catch (e: Exception) {
            Log.e("TTS", "Error inicializando TTS: ${e.message}")
            Toast.makeText(this, "Error al inicializar el servicio de voz", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Single source for both the shown and the spoken text; headers and agency names here must
     * match the strings searched in crearTextoFormateado character for character, or their
     * formatting is silently skipped.
     */
    private fun obtenerTextoCompleto(): String {
        return """En Chile existen convenios y programas clave para personas con discapacidad, gestionados principalmente por el Ministerio de Desarrollo Social y Familia y el Servicio Nacional de la Discapacidad (Senadis), que incluyen: pensiones solidarias, subsidios (como el para menores de 18), ayudas técnicas (sillas de ruedas, audífonos), becas estudiantiles, programas de empleo (Fórmate para el Trabajo), y fondos para proyectos inclusivos (FONAPI), facilitando el acceso a vivienda, educación y autonomía a través de ChileAtiende y el Registro Nacional de Discapacidad. 

Programas y Beneficios Principales:

Pensiones y Subsidios:
• Subsidio de Discapacidad para Menores de 18 años: Aporte mensual para niños con discapacidad severa de escasos recursos.
• Pensión Básica Solidaria de Invalidez (PBSI): Para mayores de 18 años que no tienen derecho a pensión.
• Aporte Previsional Solidario de Invalidez (APSI): Complemento a pensiones de invalidez.

Educación y Empleo:
• Becas para Estudiantes en Situación de Discapacidad: Cupos especiales en educación superior.
• Fórmate para el Trabajo (SENCE): Capacitaciones técnicas y desarrollo de habilidades laborales.

Asistencia y Autonomía:
• Ayudas Técnicas: Subsidios para adquirir elementos como sillas de ruedas, audífonos, entre otros.
• Programa Tránsito a la Vida Independiente: Promueve la autonomía de personas entre 18 y 59 años.
• Fondo Nacional de Proyectos Inclusivos (FONAPI): Financia iniciativas de organizaciones para mejorar la inclusión.

Salud (Fonasa):
• Prestaciones médicas sin tope anual para rehabilitación (kinesiología, fonoaudiología, etc.) para inscritos en el Registro Nacional de la Discapacidad.

¿Dónde Postular y Obtener Información?
• ChileAtiende: Para subsidios, pensiones y ayudas técnicas.
• Servicio Nacional de la Discapacidad (Senadis): Información general, programas y convocatorias.
• SENCE: Para programas de empleo.
• Gobierno de Chile: Información sobre todos los programas sociales del Estado."""
    }

    /**
     * Styles in two passes over the same plain string: headers become bold (the first also 10
     * percent larger), then each agency name becomes a link. Offsets from texto line up with the
     * spannable because both hold the same characters.
     */
    private fun crearTextoFormateado(texto: String): SpannableString {
        val spannable = SpannableString(texto)

        // Definir secciones que deben estar en negrita
        val seccionesEnNegrita = listOf(
            "Programas y Beneficios Principales:",
            "Pensiones y Subsidios:",
            "Educación y Empleo:",
            "Asistencia y Autonomía:",
            "Salud (Fonasa):",
            "¿Dónde Postular y Obtener Información?"
        )

        // Aplicar formato en negrita a secciones principales
        seccionesEnNegrita.forEach { seccion ->
            val inicio = texto.indexOf(seccion)
            // indexOf finds only the first match, so each header is styled once, and a header
            // absent from the text is skipped.
            if (inicio != -1) {
                val fin = inicio + seccion.length
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    inicio,
                    fin,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Hacer más grande la sección principal
                if (seccion == "Programas y Beneficios Principales:") {
                    spannable.setSpan(
                        RelativeSizeSpan(1.1f),
                        inicio,
                        fin,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        // Aplicar formato clickeable a los enlaces
        val enlaces = mapOf(
            "ChileAtiende" to "https://www.chileatiende.gob.cl",
            "Servicio Nacional de la Discapacidad (Senadis)" to "https://www.senadis.gob.cl",
            "SENCE" to "https://www.sence.cl",
            "Gobierno de Chile" to "https://www.gob.cl"
        )

        // Unlike the headers, every occurrence is linked: ChileAtiende and the Senadis name appear
        // in the intro and in the final list, and SENCE in the employment item and the list, so
        // each gets its own span.
        enlaces.forEach { (textoEnlace, url) ->
            var inicio = 0
            while (true) {
                inicio = texto.indexOf(textoEnlace, inicio)
                if (inicio == -1) break

                val fin = inicio + textoEnlace.length

                // A fresh span per occurrence captures its own url; a tap stops any reading first
                // so speech does not go on over the opened page.
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (estaHablando.get()) {
                            detenerLecturaSegura()
                        }
                        abrirEnlace(url)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Color and underline are set here and again by the ForegroundColorSpan
                        // below, both with holo_blue_dark.
                        ds.color = ContextCompat.getColor(this@Convenios, android.R.color.holo_blue_dark)
                        ds.isUnderlineText = true
                    }
                }

                spannable.setSpan(
                    clickableSpan,
                    inicio,
                    fin,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Resaltar color del enlace
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.holo_blue_dark)),
                    inicio,
                    fin,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Resuming the search after the match keeps indexOf from finding the same spot
                // again, which would loop forever.
                inicio = fin
            }
        }

        return spannable
    }

    /**
     * Only a success plus a language result other than missing data or not supported marks the
     * engine ready and installs the listener and voice; every other outcome logs and shows a
     * toast, leaving reading off.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = tts.setLanguage(Locale("es", "ES"))

            when (result) {
                TextToSpeech.LANG_MISSING_DATA, TextToSpeech.LANG_NOT_SUPPORTED -> {
                    Log.e("TTS", "Idioma no soportado")
                    Toast.makeText(this, "Idioma español no soportado", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    ttsInicializado = true
                    configurarTTS()
                    Log.d("TTS", "TTS inicializado correctamente")
                }
            }
        } else {
            Log.e("TTS", "Inicialización fallida: $status")
            Toast.makeText(this, "No se pudo inicializar el servicio de voz", Toast.LENGTH_SHORT).show()
        }
    }

    private fun configurarTTS() {
        try {
            // The engine may call these off the main thread, so each flag change and view update
            // is posted with runOnUiThread. The callbacks ignore the utterance id and treat every
            // utterance alike.
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(true)
                        lecturaEnCurso = true
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Detener lectura"
                    }
                }

                override fun onDone(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(false)
                        lecturaEnCurso = false
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Iniciar lectura"
                    }
                }

                override fun onError(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(false)
                        lecturaEnCurso = false
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Iniciar lectura"
                    }
                }
            })

            // Base values; actualizarVelocidadTTS later divides the 0.85 rate by the size factor.
            tts.setSpeechRate(0.85f) // Velocidad base
            tts.setPitch(1.0f)

            // Configurar voz específica si está disponible
            try {
                // Takes the first Spanish voice of any region whose name lacks synthesizer,
                // replacing the es-ES default; if none matches, the locale voice stays. Any
                // exception here, including a null voice set, is logged without undoing the
                // listener and rate already set.
                val voices = tts.voices
                val spanishVoice = voices.find {
                    it.locale.language == "es" && !it.name.contains("synthesizer", ignoreCase = true)
                }
                spanishVoice?.let { tts.setVoice(it) }
            } catch (e: Exception) {
                Log.d("TTS", "No se pudo configurar voz específica")
            }

        } catch (e: Exception) {
            Log.e("TTS", "Error configurando TTS: ${e.message}")
        }
    }

    /**
     * FAB entry point: chooses stop or start from estaHablando, which the engine callbacks keep
     * current.
     */
    private fun toggleLecturaVoz() {
        if (!ttsInicializado) {
            Toast.makeText(this, "El servicio de voz no está disponible", Toast.LENGTH_SHORT).show()
            return
        }

        if (estaHablando.get()) {
            detenerLecturaSegura()
        } else {
            iniciarLecturaSegura()
        }
    }

    /**
     * Steps run in order: raise the volume and take audio focus, flush the queue, apply the
     * size-based rate, then speak after 100 ms with QUEUE_FLUSH. The guard blocks a second start
     * once the delayed block has set lecturaEnCurso.
     */
    private fun iniciarLecturaSegura() {
        if (!ttsInicializado || lecturaEnCurso) return

        try {
            // Aumentar volumen del sistema
            aumentarVolumenSistema()

            // Limpiar cola de voz antes de empezar
            limpiarColaTTS()
            actualizarVelocidadTTS()

            // Configurar parámetros de speech
            val params = Bundle()
            // Volume 1.0 is the loudest level the engine applies on top of the stream volume.
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f)
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "lectura_actual")

            // Agregar pausas naturales al texto
            val textoOptimizado = optimizarTextoParaTTS(textoCompleto)

            // Pequeño delay para asegurar que la cola esté limpia
            handler.postDelayed({
                lecturaEnCurso = true
                // On a non-success return lecturaEnCurso is reset so the next tap can try again;
                // estaHablando stays false because onStart never fired.
                val result = tts.speak(textoOptimizado, TextToSpeech.QUEUE_FLUSH, params, "lectura_principal")
                if (result == TextToSpeech.SUCCESS) {
                    runOnUiThread {
                        Toast.makeText(this, "Leyendo texto...", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    lecturaEnCurso = false
                    Log.e("TTS", "Error al iniciar speak(): $result")
                }
            }, 100)

        } catch (e: Exception) {
            lecturaEnCurso = false
            Log.e("TTS", "Error en iniciarLecturaSegura: ${e.message}")
            runOnUiThread {
                Toast.makeText(this, "Error al iniciar la lectura", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun detenerLecturaSegura() {
        // Returns at once unless a read was launched, so the calls in onStop and onDestroy do
        // nothing when idle. The flags and FAB are reset 50 ms after the stop and queue flush.
        if (!ttsInicializado || !lecturaEnCurso) return

        try {
            tts.stop()
            limpiarColaTTS()

            handler.postDelayed({
                estaHablando.set(false)
                lecturaEnCurso = false
                runOnUiThread {
                    actualizarIconoFab()
                    fabLectura.contentDescription = "Iniciar lectura"
                    Toast.makeText(this, "Lectura detenida", Toast.LENGTH_SHORT).show()
                }
            }, 50)

        } catch (e: Exception) {
            Log.e("TTS", "Error en detenerLecturaSegura: ${e.message}")
        }
    }

    private fun limpiarColaTTS() {
        // stop() ends current speech, then an empty utterance with QUEUE_FLUSH drops anything
        // still queued; failures only log, since this also runs on teardown paths.
        try {
            tts.stop()
            tts.speak("", TextToSpeech.QUEUE_FLUSH, null, "limpiar")
        } catch (e: Exception) {
            Log.d("TTS", "Error limpiando cola: ${e.message}")
        }
    }

    private fun optimizarTextoParaTTS(texto: String): String {
        // Replacements run in order: bullets and colons become sentence breaks, parentheses become
        // spaces, one pass collapses double spaces, then paragraph breaks become a sentence break
        // before single newlines become spaces. Example: Salud (Fonasa): becomes Salud Fonasa .
        // after these steps. Acronyms are spaced so they are spelled letter by letter; matching is
        // case-sensitive, so Senadis is left as is.
        return texto
            .replace("•", ". ")
            .replace(":", ". ")
            .replace("(", " ")
            .replace(")", " ")
            .replace("  ", " ")
            .replace("\n\n", ". ")
            .replace("\n", " ")
            .replace("PBSI", "P B S I") // Para mejor pronunciación
            .replace("APSI", "A P S I")
            .replace("SENCE", "S E N C E")
            .replace("FONAPI", "F O N A P I")
            .trim()
    }

    private fun aumentarVolumenSistema() {
        try {
            // Takes transient focus that lets other apps duck, with no listener, then sets the
            // music stream to its maximum with the system volume panel shown. Errors only log, so
            // reading still starts.
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager

            // Solicitar foco de audio
            audioManager.requestAudioFocus(
                null,
                android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
            )

            // Configurar volumen al máximo
            val maxVolume = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(
                android.media.AudioManager.STREAM_MUSIC,
                maxVolume,
                android.media.AudioManager.FLAG_SHOW_UI
            )

            Log.d("Volumen", "Volumen configurado al máximo: $maxVolume")
        } catch (e: Exception) {
            Log.e("Volumen", "Error ajustando volumen: ${e.message}")
        }
    }

    private fun actualizarIconoFab() {
        // Posts itself to the UI thread, so the delayed blocks and callbacks can all call it; the
        // icon follows estaHablando, pause while speaking and the speak-now icon otherwise, at
        // full opacity in both cases.
        runOnUiThread {
            if (estaHablando.get()) {
                fabLectura.setImageResource(android.R.drawable.ic_media_pause)
                fabLectura.alpha = 1.0f
            } else {
                fabLectura.setImageResource(android.R.drawable.ic_btn_speak_now)
                fabLectura.alpha = 1.0f
            }
        }
    }

    private fun abrirEnlace(url: String) {
        try {
            // Hands the url to any app that handles ACTION_VIEW; when none exists startActivity
            // throws and a toast is shown instead.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "No se puede abrir el enlace", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops speech when leaving the foreground and gives up the audio focus taken in
     * aumentarVolumenSistema, using the same null listener.
     */
    override fun onPause() {
        super.onPause()
        if (estaHablando.get()) {
            detenerLecturaSegura()
        }

        // Liberar foco de audio
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
            audioManager.abandonAudioFocus(null)
        } catch (e: Exception) {
            Log.d("Audio", "Error liberando audio focus")
        }
    }

    /**
     * Covers a read that survived onPause: one launched but not yet reported by onStart has
     * lecturaEnCurso true while estaHablando is still false.
     */
    override fun onStop() {
        super.onStop()
        if (ttsInicializado) {
            detenerLecturaSegura()
        }
    }

    /**
     * Stops and shuts down the engine whenever it was built, ready or not; before that tts is
     * unassigned.
     */
    override fun onDestroy() {
        if (::tts.isInitialized) {
            try {
                detenerLecturaSegura()
                // Los callbacks pendientes del handler se eliminan más abajo
                tts.shutdown()
            } catch (e: Exception) {
                Log.e("TTS", "Error en onDestroy: ${e.message}")
            }
        }

        try {
            // Focus is released here whether or not the engine was ever built.
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
            audioManager.abandonAudioFocus(null)
        } catch (e: Exception) {
            Log.d("Audio", "Error liberando audio focus")
        }

        // Clearing the queue before super.onDestroy drops a pending 100 ms speak, which would
        // otherwise call the engine after shutdown, and the 50 ms reset posted by the stop above.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The up arrow behaves like Back; returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
