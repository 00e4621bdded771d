/*
 * Shows a fixed Spanish text about accessible places, with buttons that resize it and a floating
 * button that reads it aloud through Android TextToSpeech. onCreate wires the views, starts the
 * speech engine asynchronously and renders the text with bold titles and clickable spans. Reading
 * state is tracked by two flags: lecturaEnCurso is set when a reading is requested, and
 * estaHablando is set by the engine's progress callbacks. The start and stop methods flush the
 * engine queue and then act through short delayed posts on one main-thread Handler. Lifecycle
 * callbacks stop reading, release audio focus and shut the engine down.
 */
package com.example.disabledpoint

import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.HapticFeedbackConstants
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
 * Acts as its own TextToSpeech.OnInitListener, so onInit runs on this activity once the engine
 * bound in inicializarTTS is ready or has failed.
 */
class Accesibilidad : AppCompatActivity(), TextToSpeech.OnInitListener {

    private lateinit var fabLectura: FloatingActionButton
    private lateinit var tts: TextToSpeech
    private lateinit var handler: Handler
    /**
     * Becomes true only in onInit, after the engine reports SUCCESS and accepts the Spanish
     * locale; while false, every TTS action is refused or skipped.
     */
    private var ttsInicializado = false
    /**
     * Set just before speak() is called and cleared on failure, completion or stop; the start
     * guard uses it to refuse a second reading.
     */
    private var lecturaEnCurso = false
    /**
     * Changed only from the utterance callbacks and the delayed reset in detenerLecturaSegura; the
     * FAB toggle and the icon read this flag rather than lecturaEnCurso.
     */
    private val estaHablando = AtomicBoolean(false)
    private var textoCompleto = ""
    private lateinit var textoView: TextView

    /**
     * Moves only in 2 sp steps between the bounds below, so it takes one of the seven values 12,
     * 14, 16, 18, 20, 22 or 24.
     */
    private var currentTextSize = 16f  // Tamaño inicial (sp)
    private val MIN_TEXT_SIZE = 12f    // Tamaño mínimo (sp)
    private val MAX_TEXT_SIZE = 24f    // Tamaño máximo (sp)
    private val TEXT_SIZE_STEP = 2f    // Paso de incremento/decremento

    private lateinit var btnAumentarTexto: ImageView
    private lateinit var btnDisminuirTexto: ImageView
    private lateinit var textoSizeLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accesibilidad)

        // Bound to the main looper so the delayed start and stop blocks touch views and flags on
        // the UI thread.
        handler = Handler(Looper.getMainLooper())

        val toolbar = findViewById<MaterialToolbar>(R.id.principal_toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        textoView = findViewById(R.id.texto_accesibilidad)
        fabLectura = findViewById(R.id.fab_lectura)
        btnAumentarTexto = findViewById(R.id.btn_aumentar_texto)
        btnDisminuirTexto = findViewById(R.id.btn_disminuir_texto)
        textoSizeLabel = findViewById(R.id.texto_tamano)
        // The engine binds asynchronously, so the FAB can be pressed before onInit runs;
        // toggleLecturaVoz covers that case with its ttsInicializado check.
        inicializarTTS()
        configurarControlesTamanoTexto()

        fabLectura.setOnClickListener {
            toggleLecturaVoz()
        }

        fabLectura.setOnLongClickListener {
            Toast.makeText(this, "Activar/desactivar lectura de texto", Toast.LENGTH_SHORT).show()
            true
        }

        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan objects
        // built in crearTextoFormateado.
        textoView.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight keeps a tapped span from being painted with a selection colour.
        textoView.highlightColor = 0

        // The raw string is kept in a field because iniciarLecturaSegura reads this unformatted
        // copy, not the spans shown on screen.
        textoCompleto = obtenerTextoCompleto()
        textoView.text = crearTextoFormateado(textoCompleto)
        actualizarLabelTamano()
    }

    private fun configurarControlesTamanoTexto() {
        btnAumentarTexto.setOnClickListener {
            aumentarTamanoTexto()
        }

        btnAumentarTexto.setOnLongClickListener {
            Toast.makeText(this, "Aumentar tamaño del texto", Toast.LENGTH_SHORT).show()
            true
        }

        btnDisminuirTexto.setOnClickListener {
            disminuirTamanoTexto()
        }

        btnDisminuirTexto.setOnLongClickListener {
            Toast.makeText(this, "Disminuir tamaño del texto", Toast.LENGTH_SHORT).show()
            true
        }
    }

    /**
     * The bound check comes before the step; at 22 sp one tap gives 24, and a further tap only
     * shows the maximum toast.
     */
    private fun aumentarTamanoTexto() {
        if (currentTextSize < MAX_TEXT_SIZE) {
            currentTextSize += TEXT_SIZE_STEP
            aplicarTamanoTexto()
            actualizarLabelTamano()
            btnAumentarTexto.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        } else {
            Toast.makeText(this, "Tamaño máximo alcanzado", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Mirrors aumentarTamanoTexto: at 14 sp a tap gives 12, and below that only the minimum toast
     * appears.
     */
    private fun disminuirTamanoTexto() {
        if (currentTextSize > MIN_TEXT_SIZE) {
            currentTextSize -= TEXT_SIZE_STEP
            aplicarTamanoTexto()
            actualizarLabelTamano()
            btnDisminuirTexto.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        } else {
            Toast.makeText(this, "Tamaño mínimo alcanzado", Toast.LENGTH_SHORT).show()
        }
    }

    private fun aplicarTamanoTexto() {
        // Aplica el tamaño al texto principal
        textoView.textSize = currentTextSize

        // Si hay lectura en curso, actualiza la velocidad de voz
        if (estaHablando.get()) {
            // Only while audio is playing; a size chosen while idle sets the rate when the next
            // reading starts.
            actualizarVelocidadTTS()
        }
    }

    private fun actualizarLabelTamano() {
        // For 18 sp the label reads "18sp" and is drawn at 14.4 sp, which is 0.8 of the text size.
        textoSizeLabel.text = "${currentTextSize.toInt()}sp"
        textoSizeLabel.textSize = currentTextSize * 0.8f  // Hace el label proporcional al texto
    }

    /**
     * Larger text gives slower speech. At 16 sp the factor is 1 and the rate 0.85. At 24 sp it is
     * 1.4 and the rate is about 0.61. At 12 sp it is 0.8 and the rate is about 1.06.
     */
    private fun actualizarVelocidadTTS() {
        if (ttsInicializado) {
            // Calcula velocidad basada en el tamaño del texto
            val speedFactor = 1f + ((currentTextSize - 16f) / 20f)
            tts.setSpeechRate(0.85f / speedFactor)  // Velocidad base ajustada
        }
    }

    private fun inicializarTTS() {
        try {
            // If the constructor throws, tts stays uninitialized; ttsInicializado then stays false
            // and onDestroy checks isInitialized before touching it.
            tts = TextToSpeech(this, this)
        } catch (e: Exception) {
            Log.e("TTS", "Error inicializando TTS: ${e.message}")
            Toast.makeText(this, "Error al inicializar el servicio de voz", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * The same string feeds both the formatted display and the speech text, so titles matched in
     * crearTextoFormateado must appear here exactly as written.
     */
    private fun obtenerTextoCompleto(): String {
        return """En Chile existen diversos lugares habilitados para personas con discapacidad, incluyendo Parques Nacionales (Lauca, Huerquehue, Río Clarillo, Magallanes) con senderos accesibles y apoyos, centros culturales como Matucana 100, infraestructura accesible en el Metro de Santiago (100% estaciones con ascensores), el Sky Costanera, y destinos turísticos como Frutillar con rampas al lago y Templo Bahai en Peñalolén con rutas accesibles, además de una normativa de estacionamientos reservados en vías públicas y centros comerciales.  

Servicios Accesibles Destacados:

• Naturaleza:
  - **Parques Nacionales**: Lauca, Huerguehue (senderos y apoyos para sillas de ruedas), Río Clarillo, Magallanes (sendero "El bosque de Magallanes al alcance de todos").
  - **Reservas**: Lago Peñuelas (sendero de libre accesibilidad), Río de los Cipreses, Coyhaique (sendero Laguna Verde).

• Cultura y Turismo:
  - **Matucana 100 (Santiago)**: Centro cultural con amplios accesos.
  - **Templo Bahai (Peñalolén)**: Rutas accesibles a pesar de la escalera principal.
  - **Museo Corbeta Esmeralda (Iquique)**: Accesibilidad casi total.
  - **Sky Costanera (Santiago)**: Instalaciones accesibles.
  - **Frutillar (Los Lagos)**: Rampa y sillas anfibias para el lago Llanquihue.

• Transporte:
  - **Metro de Santiago**: Todas las estaciones son accesibles (ascensores, podotáctiles).

• Espacios Públicos y Comercios:
  - **Estacionamientos**: Ley exige espacios reservados en vías públicas y construcciones (2% de los regulares).
  - **Centros Comerciales**: Algunos como el del Sky Costanera tienen facilidades.

Recursos para encontrar más información:
• Teleton: Informa sobre Parques Nacionales accesibles.
• Chile es TUYO: Guías de turismo inclusivo en distintas regiones.
• Ciudad Accesible: Guía de turismo y recreación accesible, incluyendo información sobre playas y alojamientos.
• Subturismo: Publicaciones sobre el Plan de Accesibilidad en Áreas Silvestres Protegidas.

Normativa Relevante:
• Ley 20422: Garantiza acceso a personas con discapacidad a establecimientos públicos y privados subvencionados.
• Ley 18.290 (Tránsito): Obliga a municipalidades a establecer estacionamientos para PcD en vías públicas.

Recomendación:
Consulta sitios como Teleton y Chile es TUYO para detalles sobre lugares específicos, ya que la accesibilidad puede variar dentro de un mismo lugar."""
    }

    /**
     * Builds the displayed text in two passes over the raw string: titles get bold styling, and
     * each phrase in linksMap becomes a coloured, underlined span that opens its address.
     */
    private fun crearTextoFormateado(texto: String): SpannableString {
        val spannable = SpannableString(texto)

        // Buscar y formatear títulos
        val titulos = listOf(
            "Servicios Accesibles Destacados:",
            "Naturaleza:",
            "Cultura y Turismo:",
            "Transporte:",
            "Espacios Públicos y Comercios:",
            "Recursos para encontrar más información",
            "Normativa Relevante",
            "Recomendación"
        )

        titulos.forEach { titulo ->
            val inicio = texto.indexOf(titulo)
            if (inicio != -1) {
                val fin = inicio + titulo.length

                // Título en negrita
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    inicio, fin,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Tamaño ligeramente más grande para "Servicios Accesibles Destacados"
                if (titulo == "Servicios Accesibles Destacados:") {
                    spannable.setSpan(
                        RelativeSizeSpan(1.1f),
                        inicio, fin,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        // Hacer clickeables los enlaces conocidos
        val linksMap = mapOf(
            "ChileAtiende" to "https://www.chileatiende.gob.cl",
            "Servicio Nacional de la Discapacidad (Senadis)" to "https://www.senadis.gob.cl",
            "SENCE" to "https://www.sence.cl",
            "Gobierno de Chile" to "https://www.gob.cl"
        )

        linksMap.forEach { (linkTexto, url) ->
            var inicio = texto.indexOf(linkTexto)
            // Unlike titles, every occurrence of a link phrase is wrapped; each search resumes at
            // the end of the previous match.
            while (inicio != -1) {
                val fin = inicio + linkTexto.length

                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Stops any reading before another app takes the screen, so speech does
                        // not continue over the opened page.
                        if (estaHablando.get()) {
                            detenerLecturaSegura()
                        }
                        abrirEnlace(url)
                    }

                    // Draws the link in the platform dark blue with an underline whenever the span
                    // is rendered.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ContextCompat.getColor(
                            this@Accesibilidad,
                            android.R.color.holo_blue_dark
                        )
                        ds.isUnderlineText = true
                    }
                }

                spannable.setSpan(
                    clickableSpan,
                    inicio, fin,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Sets the same colour as a plain span as well, so the phrase is blue through this
                // span too, not only through the ClickableSpan's drawing.
                spannable.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            android.R.color.holo_blue_dark
                        )
                    ),
                    inicio, fin,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Searching from fin instead of inicio moves past the current match, so the loop
                // always advances and ends.
                inicio = texto.indexOf(linkTexto, fin)
            }
        }

        return spannable
    }

    /**
     * Called by the engine once, after the constructor in inicializarTTS; it sets ttsInicializado
     * true only when both the engine and the Spanish locale are accepted.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Asks for Spanish as used in Spain; any result other than the two rejection codes
            // counts as usable.
            val result = tts.setLanguage(Locale("es", "ES"))

            when (result) {
                // Here ttsInicializado stays false, so the FAB later shows "not available" instead
                // of reading.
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
            Toast.makeText(this, "No se pudo inicializar el servicio de voz", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun configurarTTS() {
        try {
            // Each callback moves its work onto the UI thread with runOnUiThread, so the flags and
            // the FAB are updated on the same thread as the taps.
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                // The engine reports the real start here; this is the only place estaHablando
                // becomes true, which switches the FAB to its stop role.
                override fun onStart(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(true)
                        lecturaEnCurso = true
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Detener lectura"
                    }
                }

                // Clears both flags so the next FAB tap starts a new reading.
                override fun onDone(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(false)
                        lecturaEnCurso = false
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Iniciar lectura"
                    }
                }

                // Error ends the reading the same way as completion, so the FAB does not stay in
                // its stop state.
                override fun onError(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(false)
                        lecturaEnCurso = false
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Iniciar lectura"
                    }
                }
            })

            // This is the 16 sp baseline; iniciarLecturaSegura recalculates the rate from the
            // current size before each reading.
            tts.setSpeechRate(0.85f)  // Velocidad ligeramente más lenta
            tts.setPitch(1.0f)

            try {
                // Picks the first Spanish voice whose name lacks "synthesizer"; if none matches,
                // the default voice is kept, and any exception here is only logged.
                val vozEspañol = tts.voices.find { voice ->
                    voice.locale.language == "es" &&
                            !voice.name.contains("synthesizer", ignoreCase = true)
                }
                vozEspañol?.let { tts.voice = it }
            } catch (e: Exception) {
                Log.d("TTS", "No se pudo configurar voz específica")
            }

        } catch (e: Exception) {
            Log.e("TTS", "Error configurando TTS: ${e.message}")
        }
    }

    private fun toggleLecturaVoz() {
        if (!ttsInicializado) {
            Toast.makeText(this, "El servicio de voz no está disponible", Toast.LENGTH_SHORT).show()
            return
        }

        // The choice depends on estaHablando, which is set only once the engine calls onStart.
        if (estaHablando.get()) {
            detenerLecturaSegura()
        } else {
            iniciarLecturaSegura()
        }
    }

    /**
     * Order matters: volume and focus come first, then the queue is flushed and the rate set, and
     * speak() runs 100 ms later on the handler.
     */
    private fun iniciarLecturaSegura() {
        // Blocks a second start while a reading has already been requested or is playing.
        if (!ttsInicializado || lecturaEnCurso) return

        try {
            // 1. Aumentar volumen al máximo
            aumentarVolumenSistema()

            // 2. Optimizar texto para la lectura
            val textoParaLeer = optimizarTextoParaTTS(textoCompleto)

            // 3. Limpiar cola y reiniciar TTS
            limpiarColaTTS()
            // Applies the size-based rate here because aplicarTamanoTexto changes the rate only
            // while audio is playing.
            actualizarVelocidadTTS()

            // 4. Parámetros de voz siempre al máximo (sin ajustes por tamaño)
            val params = Bundle().apply {
                putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f)  // Volumen máximo fijo
                putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "lectura_actual")
            }

            // 5. Iniciar lectura con pequeña demora
            handler.postDelayed({
                // Marked before speak() so that detenerLecturaSegura accepts a stop even before
                // onStart has arrived.
                lecturaEnCurso = true
                val result =
                    tts.speak(textoParaLeer, TextToSpeech.QUEUE_FLUSH, params, "lectura_principal")

                if (result == TextToSpeech.SUCCESS) {
                    runOnUiThread {
                        Toast.makeText(this, "Leyendo texto...", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // On failure no callback will clear the flag, so it is reset here to let the
                    // user try again.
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

    /**
     * Acts only when a reading was requested; the flags and the FAB are reset 50 ms after the
     * queue is cleared, not at once.
     */
    private fun detenerLecturaSegura() {
        // A second call before the delayed reset runs still sees lecturaEnCurso true and stops the
        // engine again.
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
        try {
            tts.stop()
            // Speaking an empty string with QUEUE_FLUSH replaces whatever the engine still had
            // queued after stop().
            tts.speak("", TextToSpeech.QUEUE_FLUSH, null, "limpiar")
        } catch (e: Exception) {
            Log.d("TTS", "Error limpiando cola: ${e.message}")
        }
    }

    /**
     * The replacement order matters. Bullets and colons become sentence breaks. Parentheses become
     * spaces. Double spaces become single. Blank lines become breaks. Then other newlines become
     * spaces. For example "Iquique (Museo)" becomes "Iquique  Museo " and then "Iquique Museo ".
     */
    private fun optimizarTextoParaTTS(texto: String): String {
        return texto
            .replace("•", ". ")
            .replace(":", ". ")
            .replace("(", " ")
            .replace(")", " ")
            .replace("  ", " ")
            .replace("\n\n", ". ")
            .replace("\n", " ")
            .replace("PBSI", "P B S I")  // Para mejor pronunciación
            .replace("APSI", "A P S I")
            .replace("SENCE", "S E N C E")
            .replace("FONAPI", "F O N A P I")
            .trim()
    }

    /**
     * Requests transient, duckable focus on the music stream with no listener, then sets that
     * stream to its maximum and shows the system volume panel.
     */
    private fun aumentarVolumenSistema() {
        try {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)

            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI)
            Log.d("Volumen", "Volumen configurado al máximo: $maxVolume")
        } catch (e: Exception) {
            Log.e("Volumen", "Error ajustando volumen: ${e.message}")
        }
    }

    /**
     * Both branches set alpha to 1, so the icon is the only visible difference between the
     * speaking and idle states.
     */
    private fun actualizarIconoFab() {
        runOnUiThread {
            if (estaHablando.get()) {
                // Usar un icono que represente "pausa/detener"
                fabLectura.setImageResource(android.R.drawable.ic_media_pause)
                fabLectura.alpha = 1.0f
            } else {
                // Usar un icono que represente "reproducir/escuchar"
                fabLectura.setImageResource(android.R.drawable.ic_btn_speak_now)
                fabLectura.alpha = 1.0f
            }
        }
    }

    /**
     * If no app can handle the intent or the address fails, only a toast is shown and the activity
     * stays as it is.
     */
    private fun abrirEnlace(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "No se puede abrir el enlace", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops reading when the activity leaves the foreground, then abandons focus with the same
     * null listener used when it was requested.
     */
    override fun onPause() {
        super.onPause()
        if (estaHablando.get()) {
            detenerLecturaSegura()
        }

        try {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(null)
        } catch (e: Exception) {
            Log.d("Audio", "Error liberando audio focus")
        }
    }

    /**
     * detenerLecturaSegura checks lecturaEnCurso itself, so this call does nothing when no reading
     * was requested.
     */
    override fun onStop() {
        super.onStop()
        if (ttsInicializado) {
            detenerLecturaSegura()
        }
    }

    override fun onDestroy() {
        // Checks isInitialized because the constructor in inicializarTTS may have thrown, leaving
        // tts unset.
        if (::tts.isInitialized) {
            try {
                detenerLecturaSegura()
                // Los callbacks pendientes se eliminan más abajo, así que se libera ya
                tts.shutdown()
            } catch (e: Exception) {
                Log.e("TTS", "Error en onDestroy: ${e.message}")
            }
        }

        try {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(null)
        } catch (e: Exception) {
            Log.d("Audio", "Error liberando audio focus")
        }

        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
