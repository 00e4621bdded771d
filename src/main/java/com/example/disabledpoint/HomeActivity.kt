/*
 * Shows a fixed Spanish description of the app in a text view, lets the user step its font size
 * between 12 and 24 sp, and reads the text aloud through the platform text-to-speech engine.
 * onCreate wires the views and starts the engine, which reports back later through onInit; that is
 * the only place ttsInicializado becomes true, and the reading methods check that flag first. The
 * floating button toggles reading: starting flushes the queue and posts the speak call on the
 * main-thread handler, and the engine's progress callbacks then flip estaHablando and
 * lecturaEnCurso and refresh the button icon. Size changes also rescale the speech rate, and the
 * lifecycle methods stop speech, release audio focus and shut the engine down.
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
 * Acts as its own TextToSpeech.OnInitListener, so the engine constructed in inicializarTTS calls
 * back into onInit on this activity.
 */
class HomeActivity : AppCompatActivity(), TextToSpeech.OnInitListener {

    private lateinit var textoView: TextView
    private lateinit var fabLectura: FloatingActionButton
    private lateinit var btnAumentarTexto: ImageView
    private lateinit var btnDisminuirTexto: ImageView
    private lateinit var textoSizeLabel: TextView
    private lateinit var tts: TextToSpeech
    private lateinit var handler: Handler
    /**
     * Becomes true only in onInit, after the engine started and accepted the Spanish locale. While
     * it is false, toggleLecturaVoz shows a toast, and the start, stop and rate methods return
     * without touching tts.
     */
    private var ttsInicializado = false
    /**
     * Set by the engine's progress callbacks and by the delayed reset in detenerLecturaSegura.
     * toggleLecturaVoz reads it to choose stop or start, and aplicarTamanoTexto reads it to decide
     * whether the rate must change during a reading.
     */
    private val estaHablando = AtomicBoolean(false)
    /**
     * Goes true when the posted speak block runs, before the engine reports onStart, so
     * estaHablando is still false during that gap. A tap then routes to iniciarLecturaSegura,
     * whose guard on this flag makes it return without queuing a second reading.
     */
    private var lecturaEnCurso = false
    /**
     * Plain source text kept after onCreate, so the reading path can rebuild its speech version
     * from it instead of from the styled view text.
     */
    private var textoCompleto = ""

    // Control de tamaño de texto
    private var currentTextSize = 16f
    /**
     * Bounds and step give the seven sizes 12, 14, ..., 24 sp from the starting 16. The start is a
     * whole number of steps from both ends, so the checks below always land exactly on a bound.
     */
    private val MIN_TEXT_SIZE = 12f
    private val MAX_TEXT_SIZE = 24f
    private val TEXT_SIZE_STEP = 2f

    /**
     * Creates the handler first because the start and stop paths post onto it. The engine is
     * created before the text is set, but it stays unusable until onInit arrives later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Inicializar Handler
        handler = Handler(Looper.getMainLooper())

        // Configurar Toolbar con botón de regresar funcional
        val toolbar = findViewById<MaterialToolbar>(R.id.principal_toolbar)
        // Installing the toolbar as the action bar lets the up arrow enabled below reach
        // onSupportNavigateUp.
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        textoView = findViewById(R.id.texto_acerca)
        fabLectura = findViewById(R.id.fab_lectura)
        btnAumentarTexto = findViewById(R.id.btn_aumentar_texto)
        btnDisminuirTexto = findViewById(R.id.btn_disminuir_texto)
        textoSizeLabel = findViewById(R.id.texto_tamano)

        // Inicializar TTS
        inicializarTTS()

        // Configurar controles de tamaño de texto
        configurarControlesTamanoTexto()

        // Configurar FAB
        fabLectura.setOnClickListener {
            toggleLecturaVoz()
        }

        // Returning true consumes the long press, so only the hint toast appears and no click
        // follows.
        fabLectura.setOnLongClickListener {
            Toast.makeText(this, "Activar/desactivar lectura de texto", Toast.LENGTH_SHORT).show()
            true
        }

        // Configurar textoView para enlaces clickeables
        textoView.movementMethod = LinkMovementMethod.getInstance()
        // Zero is a fully transparent color, so tapping a link span leaves no highlight box
        // behind.
        textoView.highlightColor = 0

        // Establecer texto formateado
        textoCompleto = obtenerTextoCompleto()
        // The spans index into this same string, so the formatted text and textoCompleto stay
        // aligned character for character.
        textoView.text = crearTextoFormateado(textoCompleto)

        // Actualizar label de tamaño
        actualizarLabelTamano()
    }

    /**
     * Short taps change the size. Long presses only show a hint toast and return true to consume
     * the press.
     */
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
     * Checks the bound before stepping. From 22 it moves to 24 and updates the view, label and
     * speech rate, while at 24 the test 24 < 24 fails and only a toast is shown.
     */
    private fun aumentarTamanoTexto() {
        if (currentTextSize < MAX_TEXT_SIZE) {
            currentTextSize += TEXT_SIZE_STEP
            aplicarTamanoTexto()
            actualizarLabelTamano()

            // Feedback háptico
            btnAumentarTexto.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
        } else {
            Toast.makeText(this, "Tamaño máximo alcanzado", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Mirrors aumentarTamanoTexto. From 14 it drops to 12, and at 12 the test fails and a toast is
     * shown instead.
     */
    private fun disminuirTamanoTexto() {
        if (currentTextSize > MIN_TEXT_SIZE) {
            currentTextSize -= TEXT_SIZE_STEP
            aplicarTamanoTexto()
            actualizarLabelTamano()

            // Feedback háptico
            btnDisminuirTexto.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
        } else {
            Toast.makeText(this, "Tamaño mínimo alcanzado", Toast.LENGTH_SHORT).show()
        }
    }

    private fun aplicarTamanoTexto() {
        textoView.textSize = currentTextSize

        // Si está leyendo, actualizar la velocidad del TTS según el tamaño
        if (estaHablando.get()) {
            actualizarVelocidadTTS()
        }
    }

    private fun actualizarLabelTamano() {
        // The label shows the whole-number size, for example 18sp, and is drawn at 80 percent of
        // it, so at 16 the label itself is 12.8 sp.
        textoSizeLabel.text = "${currentTextSize.toInt()}sp"
        textoSizeLabel.textSize = currentTextSize * 0.8f // Ajustar tamaño del label
    }

    /**
     * Worked values: at 24 sp the factor is 8/20 + 1 = 1.4, giving a rate of 0.85 / 1.4, about
     * 0.61. At 12 sp the factor is 0.8, giving a rate of about 1.06.
     */
    private fun actualizarVelocidadTTS() {
        if (ttsInicializado) {
            // Calcular velocidad basada en el tamaño del texto
            val speedFactor = (currentTextSize - 16f) / 20f + 1f // Base 16sp = 1x speed
            val newSpeed = 0.85f / speedFactor // Más grande = más lento
            tts.setSpeechRate(newSpeed)
        }
    }

    /**
     * If the constructor throws, tts stays unassigned and ttsInicializado stays false. Later
     * reading actions then show the unavailable toast, and onDestroy's isInitialized check skips
     * shutdown.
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
     * Returns the raw text shared by the view and the speech path. Its bullets, colons,
     * parentheses and line breaks are rewritten for speech by optimizarTextoParaTTS.
     */
    private fun obtenerTextoCompleto(): String {
        return """Disabled Access - Tu Guía de Accesibilidad Universal
Disabled Access es una aplicación innovadora diseñada para empoderar a personas con discapacidades, brindando herramientas inclusivas que facilitan su vida diaria y promueven la autonomía en Chile. Nuestra misión es transformar la forma en que las personas con discapacidad interactúan con su entorno, eliminando barreras y fomentando una sociedad más inclusiva.

🎯 ¿Qué es Disabled Access?
    Disabled Access es una plataforma integral que combina tecnología y comunidad para crear un ecosistema de accesibilidad. Más que una aplicación, es un movimiento hacia la inclusión real, donde cada persona, independientemente de sus capacidades, pueda navegar por el mundo con confianza y seguridad.

🌟 Características Principales
    📍 Guía de Lugares Accesibles
    • Base de datos completa de establecimientos con accesibilidad verificada                
    • Categorías diversificadas: Restaurantes, cines, parques, centros comerciales, hospitales, espacios públicos                
    • Filtros inteligentes por tipo de discapacidad (movilidad reducida, visual, auditiva, cognitiva)                
    • Información detallada sobre rampas, baños adaptados, señalización, estacionamientos
    
    🤖 Asistente por Voz Inteligente
    • Reconocimiento de voz en español chileno                
    • Comandos naturales: "¿Dónde hay restaurantes accesibles cerca?"                
    • Control por botones de volumen para facilitar el acceso                
    • Respuestas contextuales y útiles
    
    📸 Lectura de Imágenes para Personas con Discapacidad Visual
    • Captura instantánea de productos en supermercados                
    • Reconocimiento de texto en etiquetas y envases                
    • Descripción auditiva de productos, precios y fechas de vencimiento                
    • Identificación de obstáculos en espacios públicos
    
    📋 Convenios y Beneficios Exclusivos
    • Directorio actualizado de convenios públicos y privados                
    • Descuentos especiales en establecimientos inclusivos                
    • Información legal sobre derechos y beneficios                
    • Asesoría virtual sobre trámites y subsidios
    
    👥 Comunidad Activa
    • Sistema de reseñas y calificaciones por usuarios verificados                
    • Fotos reales de accesibilidad subidas por la comunidad                
    • Sugerencias de nuevos lugares para ampliar el mapa inclusivo                
    • Foros de discusión y recomendaciones entre usuarios
    
🔍 ¿Cómo Funciona?
    1. Registro Personalizado: Crea tu perfil indicando tu tipo de discapacidad para recibir recomendaciones personalizadas
    2. Búsqueda Inteligente: Encuentra lugares accesibles cerca de ti con filtros específicos
    3. Exploración Activa: Usa el asistente de voz o navegación táctil según tus preferencias
    4. Contribución Comunitaria: Comparte tus experiencias y ayuda a otros usuarios
    5. Actualización Constante: Recibe alertas sobre nuevos lugares accesibles en tu zona"""
    }

    /**
     * Builds spans over a copy of the given text by searching for fixed phrases. A phrase that
     * does not occur in the text gets no span, so changing either the text or a phrase here can
     * leave that part unstyled.
     */
    private fun crearTextoFormateado(texto: String): SpannableString {
        val spannable = SpannableString(texto)

        // Formatear títulos en negrita
        val titulos = listOf(
            "Disabled Access - Tu Guía de Accesibilidad Universal",
            "¿Qué es Disabled Access?",
            "Características Principales",
            "¿Cómo Funciona?"
        )

        // Titles use only the first occurrence found by indexOf; a later repeat of the same phrase
        // stays plain.
        titulos.forEach { titulo ->
            val startIndex = texto.indexOf(titulo)
            if (startIndex != -1) {
                // Spans run from start to start plus length with exclusive ends. For example, the
                // main title sits at index 0 with length 52, so it spans 0 to 52, and text
                // inserted at either edge would not inherit the style.
                val endIndex = startIndex + titulo.length
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Hacer el título principal más grande
                if (titulo == "Disabled Access - Tu Guía de Accesibilidad Universal") {
                    // The main title also gets 1.1 times the view's current text size, so it
                    // scales along with the size buttons.
                    spannable.setSpan(
                        RelativeSizeSpan(1.1f),
                        startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        // Enlaces oficiales
        val linksMap = mapOf(
            "ChileAtiende" to "https://www.chileatiende.gob.cl",
            "Servicio Nacional de la Discapacidad (Senadis)" to "https://www.senadis.gob.cl",
            "SENCE" to "https://www.sence.cl",
            "Gobierno de Chile" to "https://www.gob.cl"
        )

        // Formatear enlaces como clickeables
        linksMap.forEach { (linkTexto, url) ->
            var startIndex = texto.indexOf(linkTexto)
            // Unlike the titles, every occurrence is linked. Each search resumes at the previous
            // match's end, so matches never overlap, and the loop ends when indexOf returns -1.
            while (startIndex != -1) {
                val endIndex = startIndex + linkTexto.length

                // Each match gets its own span that captures its url. A tap first stops any
                // reading and then opens the link.
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (estaHablando.get()) {
                            detenerLecturaSegura()
                        }
                        abrirEnlace(url)
                    }

                    // Forces a dark blue, underlined look each time the span is drawn.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ContextCompat.getColor(this@HomeActivity, android.R.color.holo_blue_dark)
                        ds.isUnderlineText = true
                    }
                }

                spannable.setSpan(
                    clickableSpan,
                    startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Adds the same dark blue as a separate color span over the same range.
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.holo_blue_dark)),
                    startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                startIndex = texto.indexOf(linkTexto, endIndex)
            }
        }

        return spannable
    }

    /**
     * Called by the engine once it is ready or has failed. A missing or unsupported language, or a
     * failed status, leaves ttsInicializado false and shows a toast. Any other setLanguage result,
     * including the country-level availability codes, counts as accepted.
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

    /**
     * Installs the progress listener that keeps the flags and button in step with the engine, then
     * sets rate, pitch and, if one is found, a Spanish voice. Any exception along the way is only
     * logged, so initialization still counts as done.
     */
    private fun configurarTTS() {
        try {
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                // Engine callbacks may arrive off the main thread, so each one hops to the UI
                // thread before touching the flags and the button.
                override fun onStart(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(true)
                        lecturaEnCurso = true
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Detener lectura"
                    }
                }

                // onDone and onError reset the same idle state, so a failed utterance leaves the
                // button ready to start again.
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

            // Base rate that matches 16sp in actualizarVelocidadTTS; each reading then sets the
            // rate for the current text size.
            tts.setSpeechRate(0.85f)
            tts.setPitch(1.0f)

            try {
                val voices = tts.voices
                // Picks the first voice whose language is es and whose name lacks synthesizer in
                // any letter case. Only the language is checked, so the chosen voice's region may
                // differ from the es-ES locale set in onInit. A null voices set makes the !!
                // throw, and the inner catch then keeps the locale.
                val spanishVoice = voices!!.firstOrNull { voice ->
                    voice.locale.language == "es" && !voice.name.contains("synthesizer", true)
                }

                if (spanishVoice != null) {
                    tts.voice = spanishVoice
                }
            } catch (e: Exception) {
                Log.d("TTS", "No se pudo configurar voz específica")
            }

        } catch (e: Exception) {
            Log.e("TTS", "Error configurando TTS: ${e.message}")
        }
    }

    /**
     * Decides by estaHablando rather than lecturaEnCurso. A tap before the engine reports onStart
     * therefore goes to the start path, where the lecturaEnCurso guard ignores it.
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
     * Order matters: first volume and audio focus, then a queue flush, then the rate for the
     * current size, and only afterwards the speak call, posted to run 100 ms later on the main
     * looper. The try covers only these synchronous steps; the posted block runs later outside it
     * and checks the speak result itself.
     */
    private fun iniciarLecturaSegura() {
        if (!ttsInicializado || lecturaEnCurso) return

        try {
            aumentarVolumenSistema()
            limpiarColaTTS()
            actualizarVelocidadTTS()

            val params = Bundle().apply {
                putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f)
                putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "lectura_actual")
            }

            // Converted once per start from textoCompleto rather than from the spannable, so link
            // styling has no effect on what is read.
            val textoParaLeer = optimizarTextoParaTTS(textoCompleto)

            handler.postDelayed({
                lecturaEnCurso = true
                // QUEUE_FLUSH drops anything still queued, including the empty clearing utterance,
                // before this reading starts.
                val result = tts.speak(textoParaLeer, TextToSpeech.QUEUE_FLUSH, params, "lectura_principal")

                // A rejected speak clears lecturaEnCurso here so later taps can start again;
                // estaHablando was never set on this path.
                if (result == TextToSpeech.SUCCESS) {
                    runOnUiThread {
                        Toast.makeText(this@HomeActivity, "Leyendo texto...", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    lecturaEnCurso = false
                    Log.e("TTS", "Error al iniciar speak(): $result")
                }
            }, 100L)

        } catch (e: Exception) {
            lecturaEnCurso = false
            Log.e("TTS", "Error en iniciarLecturaSegura: ${e.message}")
            runOnUiThread {
                Toast.makeText(this, "Error al iniciar la lectura", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns unless a reading is marked in progress. It then stops the engine and flushes again,
     * and 50 ms later clears both flags and updates the button, so both flags stay true until that
     * delayed block runs.
     */
    private fun detenerLecturaSegura() {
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
                    Toast.makeText(this@HomeActivity, "Lectura detenida", Toast.LENGTH_SHORT).show()
                }
            }, 50L)

        } catch (e: Exception) {
            Log.e("TTS", "Error en detenerLecturaSegura: ${e.message}")
        }
    }

    /**
     * Stops current output and queues an empty utterance with QUEUE_FLUSH under its own id.
     * Failures are only logged, and callers continue either way.
     */
    private fun limpiarColaTTS() {
        try {
            tts.stop()
            tts.speak("", TextToSpeech.QUEUE_FLUSH, null, "limpiar")
        } catch (e: Exception) {
            Log.d("TTS", "Error limpiando cola: ${e.message}")
        }
    }

    /**
     * Applies plain replacements in sequence, so order matters. Bullets and colons become sentence
     * breaks, parentheses become spaces, and double newlines become a break before single newlines
     * become spaces. Listed acronyms are spelled out, for example SENCE becomes S E N C E. The
     * double-space step runs before the newline steps, so spaces produced later are not collapsed.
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
            .replace("PBSI", "P B S I")
            .replace("APSI", "A P S I")
            .replace("SENCE", "S E N C E")
            .replace("FONAPI", "F O N A P I")
            .trim()
    }

    /**
     * Requests transient, duckable focus on the music stream with no focus listener, then sets
     * that stream to its maximum and shows the system volume panel. The same null listener is
     * passed to abandonAudioFocus in onPause and onDestroy.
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
     * Posts to the UI thread itself, so it can be called from any thread. The icon follows
     * estaHablando: a pause icon while speaking and the speak-now icon otherwise, at full opacity
     * in both cases.
     */
    private fun actualizarIconoFab() {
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

    /**
     * If no app can handle the view intent, startActivity throws and a toast is shown instead.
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
     * Stops only while estaHablando is true, then releases audio focus whether or not anything was
     * playing.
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
     * Calls stop whenever the engine is ready; the lecturaEnCurso guard inside makes it return
     * when no reading is in progress.
     */
    override fun onStop() {
        super.onStop()
        if (ttsInicializado) {
            detenerLecturaSegura()
        }
    }

    /**
     * Shuts the engine down only if the constructor succeeded. The stop call posts a 50 ms reset,
     * and clearing every handler callback before super runs also drops any speak block still
     * pending from iniciarLecturaSegura.
     */
    override fun onDestroy() {
        if (::tts.isInitialized) {
            try {
                detenerLecturaSegura()
                // Liberar el motor de voz ahora; los callbacks pendientes se eliminan más abajo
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

    // Función para manejar el botón de regresar en la toolbar
    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button and returns true to mark the
        // navigation as handled.
        onBackPressed()
        return true
    }
}
