/*
 * Main screen activity that fills a navigation drawer header from the da_user_prefs store, routes
 * drawer items and icon clicks to other screens, and drives two hands-free paths. Voice input,
 * started by the mic icon or the volume-up key, produces a SpeechRecognizer result.
 * processVoiceCommand matches that result by substring against SOS, navigation and YouTube
 * keywords, and falls back to processMusicCommand when none match. The SOS path is reached by
 * voice or by tapping or long-pressing icon4. It vibrates, reads the emergency number from the
 * same store, normalises it to +56 form and calls it, asking for CALL_PHONE first and falling back
 * to the dialer. Logout wipes that store, while isActivityValid and the lifecycle callbacks gate
 * toasts and back handling and release the recognizer.
 */
package com.example.disabledpoint

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView

import java.util.Locale

class principal : AppCompatActivity() {

    /**
     * Recreated on every startListening call and destroyed in onPause and onDestroy; null whenever
     * no recognition session is owned.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Wall-clock milliseconds of the last back press that showed the exit hint; 0 means none yet,
     * so the first press always shows the hint. It survives recreation through the saved-state
     * bundle.
     */
    private var backPressedTime: Long = 0

    // Variable para controlar si la actividad es válida
    private var isActivityValid = true

    /**
     * Assigned in initializeComponents; callers check isInitialized because a failed lookup there
     * is caught and can leave it unset.
     */
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView

    // Constantes
    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to resume the SOS call flow.
         */
        private const val CALL_PERMISSION_REQUEST_CODE = 102
        /**
         * Window in milliseconds within which a second back press exits.
         */
        private const val BACK_PRESS_DELAY = 2000L
        private const val TAG = "principal"
    }

    // Referencia 'icon4'
    private lateinit var icon4: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restaurar estado
        savedInstanceState?.let { state ->
            backPressedTime = state.getLong("backPressedTime", 0)
            Log.d(TAG, "Estado restaurado, backPressedTime: $backPressedTime")
        }

        // The layout must be set before initializeComponents, whose findViewById lookups read it.
        setContentView(R.layout.principal)
        Log.d(TAG, "onCreate - Vista establecida")

        // Inicializar componentes de forma segura
        initializeComponents()

        // Verificar si la actividad aún es válida antes de continuar
        if (isActivityValid) {
            // Log.isLoggable is false for DEBUG under the default log level, so the dump runs only
            // when this tag's level has been lowered on the device.
            if (Log.isLoggable(TAG, Log.DEBUG)) debugEmergencyNumber()
            // Both steps use navigationView and icon4 from initializeComponents; if that step
            // threw, the resulting access error is caught and logged by their own catch blocks.
            loadUserData()
            setupListeners()
        }
    }

    private fun initializeComponents() {
        // Any exception in the lookups is caught, logged and shown as a toast, so the activity
        // stays open even with parts of the UI unbound.
        try {
            // Configurar DrawerLayout
            drawerLayout = findViewById(R.id.drawer_layout)

            // Configurar Toolbar
            val toolbar = findViewById<MaterialToolbar>(R.id.topAppBar)

            // Configurar NavigationView
            navigationView = findViewById(R.id.navigation_view)

            // Inicializar icon4
            icon4 = findViewById(R.id.icon4)

            // Solo configurar drawer si la actividad es válida
            if (isActivityValid) {
                // Configurar el click del menú hamburguesa de forma segura
                toolbar.setNavigationOnClickListener {
                    // Failures inside the click are logged instead of propagating out of the
                    // listener.
                    try {
                        // Verificar que drawerLayout esté inicializado
                        if (::drawerLayout.isInitialized && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            drawerLayout.openDrawer(navigationView)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error al abrir drawer: ${e.message}")
                    }
                }
            }

            Log.d(TAG, "Componentes inicializados correctamente")
        } catch (e: Exception) {
            Log.e(TAG, "Error al inicializar componentes: ${e.message}")
            showToast("Error al cargar la interfaz")
        }
    }

    private fun loadUserData() {
        try {
            // Datos del usuario en el menú desde da_user_prefs
            val headerView = navigationView.getHeaderView(0)
            val userNameTextView: TextView = headerView.findViewById(R.id.nav_header_name)
            val userRutTextView: TextView = headerView.findViewById(R.id.nav_header_rut)
            val userDiscapacidadNameTextView: TextView = headerView.findViewById(R.id.nav_header_discapacidad_name)

            val prefs = getSharedPreferences("da_user_prefs", MODE_PRIVATE)

            // Each key falls back to a placeholder when missing; e.g. an empty store shows
            // Usuario, RUT: RUT and Discapacidad: Discapacidad.
            val userName = prefs.getString("da_user_name", "Usuario")
            val userRut = prefs.getString("da_user_rut", "RUT")
            val userDiscapacidadName = prefs.getString("da_user_discapacidad_nombre", "Discapacidad")

            userNameTextView.text = userName
            userRutTextView.text = "RUT: $userRut"
            userDiscapacidadNameTextView.text = "Discapacidad: $userDiscapacidadName"

            Log.d(TAG, "Datos de usuario cargados")
        } catch (e: Exception) {
            Log.e(TAG, "Error al cargar datos del usuario: ${e.message}")
        }
    }

    private fun debugEmergencyNumber() {
        try {
            val prefs = getSharedPreferences("da_user_prefs", MODE_PRIVATE)
            // The fallback text marks a missing key in the log; an empty stored value logs
            // Longitud: 0.
            val savedNumber = prefs.getString("da_user_emergency_number", "NO CONFIGURADO")

            Log.d(TAG, "=== DEBUG NÚMERO EMERGENCIA ===")
            Log.d(TAG, "Número guardado: $savedNumber")
            Log.d(TAG, "Longitud: ${savedNumber?.length ?: 0}")

            // Logs every entry of the store, not just the emergency number.
            prefs.all.forEach { (key, value) ->
                Log.d(TAG, "$key = $value")
            }
            Log.d(TAG, "===============================")
        } catch (e: Exception) {
            Log.e(TAG, "Error en debugEmergencyNumber: ${e.message}")
        }
    }

    private fun setupListeners() {
        try {
            // Reconocimiento de voz
            val micImageView: ImageView = findViewById(R.id.icon8)
            // The mic icon and the volume-up key both end in startListening.
            micImageView.setOnClickListener { startListening() }

            // Botón SOS (icon4)
            icon4.setOnClickListener { handleSOSClick() }
            // Returning true from the long-click handler consumes the gesture, so a long press
            // does not also fire the tap handler; both handlers run the same SOS sequence.
            icon4.setOnLongClickListener { handleSOSLongClick() }

            // Configurar navegación del menú lateral
            navigationView.setNavigationItemSelectedListener { menuItem ->
                handleNavigationItemSelected(menuItem.itemId)
                // Cerrar drawer de forma segura
                try {
                    // The drawer is closed after navigation has been started.
                    if (::drawerLayout.isInitialized) {
                        drawerLayout.closeDrawer(GravityCompat.START)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error al cerrar drawer: ${e.message}")
                }
                // Returning true marks the item as handled, so it is shown as selected.
                true
            }

            Log.d(TAG, "Listeners configurados")
        } catch (e: Exception) {
            Log.e(TAG, "Error al configurar listeners: ${e.message}")
        }
    }

    private fun handleNavigationItemSelected(itemId: Int) {
        try {
            // Ids not listed fall through with no action.
            when (itemId) {
                R.id.nav_home -> {
                    val intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                }
                R.id.nav_profile -> {
                    val intent = Intent(this, ProfileActivity::class.java)
                    startActivity(intent)
                }
                R.id.nav_settings -> {
                    val intent = Intent(this, ChangePass::class.java)
                    startActivity(intent)
                }
                R.id.nav_close_sesion -> {
                    // Only shows a confirmation dialog; nothing is cleared until the user
                    // confirms.
                    logout()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error en navegación: ${e.message}")
            showToast("Error al navegar")
        }
    }

    /**
     * Back is handled in order: a finishing or invalidated activity gets default behaviour, then
     * an open drawer is closed, otherwise the double-press-to-exit check runs.
     */
    override fun onBackPressed() {
        // Verificar múltiples condiciones de seguridad
        if (isFinishing || isDestroyed || !isActivityValid) {
            super.onBackPressed()
            return
        }

        try {
            // Verificar estado del drawer de forma segura
            if (::drawerLayout.isInitialized && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START)
                return
            } else if (!::drawerLayout.isInitialized) {
                Log.w(TAG, "drawerLayout no inicializado en onBackPressed")
            }

            // Lógica para salir de la app
            if (backPressedTime + BACK_PRESS_DELAY > System.currentTimeMillis()) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity()
            } else {
                showToast("Presiona de nuevo para salir")
                backPressedTime = System.currentTimeMillis()
            }

        } catch (e: IllegalStateException) {
            // Any failure falls back to the default back behaviour rather than ignoring the press.
            Log.e(TAG, "IllegalStateException en onBackPressed: ${e.message}")
            // Fallback para evitar crash
            super.onBackPressed()
        } catch (e: Exception) {
            Log.e(TAG, "Error en onBackPressed: ${e.message}")
            // Fallback seguro
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume-up is repurposed as a voice trigger and consumed, so it does not reach the
        // default key handling.
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            startListening()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The matching key-up is consumed as well, keeping both halves of the press out of default
        // handling.
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) true
        else super.onKeyUp(keyCode, event)
    }

    private fun startListening() {
        try {
            // Destroying the previous instance first leaves only one recognizer active, so
            // repeated presses restart listening instead of stacking sessions.
            speechRecognizer?.destroy()
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
            speechRecognizer?.setRecognitionListener(createRecognitionListener())

            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                // Free-form model in Spanish with up to five candidates; only the first candidate
                // is used in onResults.
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES")
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Habla ahora...")
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
            }

            speechRecognizer?.startListening(intent)
            // The toast is shown as soon as listening is requested; readiness is only logged in
            // onReadyForSpeech.
            showToast("Escuchando...")
        } catch (e: Exception) {
            Log.e(TAG, "Error en reconocimiento de voz: ${e.message}")
            showToast("Error al iniciar reconocimiento de voz")
        }
    }

    private fun createRecognitionListener(): RecognitionListener {
        return object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                Log.d(TAG, "Listo para reconocer voz")
            }

            override fun onBeginningOfSpeech() {
                Log.d(TAG, "Comienzo de habla detectado")
            }

            override fun onRmsChanged(rmsdB: Float) { }

            override fun onBufferReceived(buffer: ByteArray?) { }

            override fun onEndOfSpeech() {
                Log.d(TAG, "Fin de habla detectado")
            }

            override fun onError(error: Int) {
                // Maps the library's error codes to Spanish messages; unknown codes are shown with
                // their numeric value.
                val errorMessage = when (error) {
                    SpeechRecognizer.ERROR_AUDIO -> "Error de audio"
                    SpeechRecognizer.ERROR_CLIENT -> "Error del cliente"
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Permisos insuficientes"
                    SpeechRecognizer.ERROR_NETWORK -> "Error de red"
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Timeout de red"
                    SpeechRecognizer.ERROR_NO_MATCH -> "No se reconoció el habla"
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Reconocedor ocupado"
                    SpeechRecognizer.ERROR_SERVER -> "Error del servidor"
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "Tiempo de habla agotado"
                    else -> "Error desconocido: $error"
                }
                Log.e(TAG, "Error en reconocimiento: $errorMessage")
                showToast(errorMessage)
            }

            override fun onResults(results: Bundle?) {
                // A null bundle, a missing list or an empty list ends the session silently.
                val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                matches?.let {
                    if (it.isNotEmpty()) {
                        // Lowercasing lets the keyword checks use lowercase literals; e.g. 'Pon
                        // Salsa' becomes 'pon salsa'.
                        val text = it[0].lowercase(Locale.getDefault())
                        Log.d(TAG, "Texto reconocido: $text")
                        // The ellipsis is appended even when the text is 30 characters or fewer.
                        showToast("Reconocido: ${text.take(30)}...")
                        processVoiceCommand(text)
                    }
                }
            }

            override fun onPartialResults(partialResults: Bundle?) { }

            override fun onEvent(eventType: Int, params: Bundle?) { }
        }
    }

    private fun processVoiceCommand(command: String) {
        // Branches are tested top to bottom with substring matching, and only the first match
        // runs, so order decides overlaps. E.g. 'pon música relajante' hits the música relajante
        // branch before reaching processMusicCommand. Any phrase containing sos, emergencia, ayuda
        // or auxilio goes to SOS regardless of the other words.
        when {
            // Comandos SOS
            command.contains("sos") || command.contains("emergencia") ||
                    command.contains("ayuda") || command.contains("auxilio") -> {
                // Vibration starts before dialing, so feedback is given even when no number is
                // configured.
                vibrateForSOS()
                dialEmergencyNumber()
            }

            // Comandos de navegación
            command.contains("cámara") || command.contains("camara") -> {
                // Simulates a tap so the icon's own click handler decides what happens; cámara is
                // accepted with or without the accent.
                findViewById<ImageView>(R.id.icon1).performClick()
            }

            command.contains("convenios") -> {
                findViewById<ImageView>(R.id.icon2).performClick()
            }

            command.contains("accesibilidad") -> {
                findViewById<ImageView>(R.id.icon3).performClick()
            }

            command.contains("lugares") -> {
                findViewById<ImageView>(R.id.icon5).performClick()
            }

            // Comandos de YouTube
            command.contains("abrir youtube") -> {
                // This branch and the next two open fixed links through openYouTubeLink.
                openYouTubeLink("https://www.youtube.com")
            }

            command.contains("pon despacito") -> {
                openYouTubeLink("https://www.youtube.com/watch?v=kJQP7kiw5Fk")
            }

            command.contains("música relajante") -> {
                openYouTubeLink("https://www.youtube.com/watch?v=2OEL4P1Rz04")
            }

            else -> {
                processMusicCommand(command)
            }
        }
    }

    private fun processMusicCommand(command: String) {
        val imperatives = listOf("pon", "reproduce", "música", "musica", "quiero", "toca", "escucha", "dame")
        val isImperative = imperatives.any { command.contains(it) }
        // A phrase counts as a music request when it contains an imperative word or is shorter
        // than 25 characters. E.g. 'salsa' (5 characters) qualifies with no verb, while a
        // 30-character sentence without a listed word is ignored.
        val isShort = command.length < 25

        if (isImperative || isShort) {
            // mapOf keeps insertion order, so the first listed keyword found wins; several
            // spellings point to the same link.
            val musicOptions = mapOf(
                "salsa" to "https://www.youtube.com/watch?v=YXnjy5YlDwk",
                "cumbia" to "https://youtu.be/ClYG3NUsnNk",
                "rock" to "https://youtu.be/puw3LELAji8",
                "merengue" to "https://youtu.be/8pWBmHM5ux4",
                "reggaeton" to "https://youtu.be/eBqthnZnu3Y",
                "regeeton" to "https://youtu.be/eBqthnZnu3Y",
                "reggaetón" to "https://youtu.be/eBqthnZnu3Y",
                "baladas" to "https://youtu.be/DFzuYXLS6bQ",
                "balada" to "https://youtu.be/DFzuYXLS6bQ",
                "bachata" to "https://youtu.be/-ndCEcPdPHE",
                "pop" to "https://youtu.be/nXeEQTnfljo"
            )

            // Substring match: 'pon reggaeton' matches reggaeton, and a phrase containing both
            // salsa and rock opens the salsa link because salsa is listed first.
            for ((keyword, link) in musicOptions) {
                if (command.contains(keyword)) {
                    openYouTubeLink(link)
                    return
                }
            }

            // Comando genérico de música
            if (command.contains("música") || command.contains("musica")) {
                openYouTubeLink("https://www.youtube.com/watch?v=7QU1nvuxaMA")
            }
        }
    }

    // === NAVEGACIÓN ENTRE ACTIVIDADES ===
    fun goToSCRI(view: View) {
        // These public methods take a View, the signature an android:onClick layout attribute
        // requires; nothing in this class calls them directly.
        startActivity(Intent(this, scri::class.java))
    }

    fun goToConvenios(view: View) {
        startActivity(Intent(this, Convenios::class.java))
    }

    fun goToAccesibilidad(view: View) {
        startActivity(Intent(this, Accesibilidad::class.java))
    }

    fun goToLugares(view: View) {
        startActivity(Intent(this, Lugares::class.java))
    }

    // === UTILIDADES ===
    private fun showToast(message: String) {
        try {
            // Solo mostrar toast si la actividad es válida
            if (!isFinishing && !isDestroyed && isActivityValid) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error al mostrar toast: ${e.message}")
        }
    }

    private fun logout() {
        try {
            // The negative button has no listener, so No just dismisses the dialog.
            AlertDialog.Builder(this)
                .setTitle("Cerrar sesión")
                .setMessage("¿Estás seguro de que quieres cerrar sesión?")
                .setPositiveButton("Sí") { _, _ ->
                    performLogout()
                }
                .setNegativeButton("No", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Error en diálogo de logout: ${e.message}")
        }
    }

    private fun performLogout() {
        try {
            // Limpiar datos de la sesión
            val prefs = getSharedPreferences("da_user_prefs", MODE_PRIVATE)
            // Clears every key in da_user_prefs, including the emergency number and header data;
            // apply writes to disk asynchronously.
            prefs.edit().clear().apply()

            // Navegar al login
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task with the old back stack
            // removed, so back cannot return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } catch (e: Exception) {
            Log.e(TAG, "Error en logout: ${e.message}")
        }
    }

    fun openYouTubeLink(url: String) {
        try {
            var autoUrl = url

            // Añadir parámetros si es necesario
            if (url.contains("youtube.com/watch")) {
                if (!url.contains("?")) {
                    autoUrl += "?autoplay=1&mute=0"
                } else if (!url.contains("autoplay=1")) {
                    autoUrl += "&autoplay=1&mute=0"
                }
            }

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(autoUrl)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Restricting the intent to the YouTube app package makes resolveActivity return
                // null when that app cannot handle it.
                setPackage("com.google.android.youtube")
            }

            // Verificar si hay app de YouTube disponible
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                // Fallback al navegador
                val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(autoUrl)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Without a package, any handler such as a browser may open the link; if none
                // exists, startActivity throws and the catch shows a toast.
                startActivity(fallbackIntent)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error al abrir YouTube: ${e.message}")
            showToast("No se pudo abrir YouTube")
        }
    }

    // === ESTADO DE LA ACTIVIDAD ===
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            // The back-press timestamp is saved so the exit window survives recreation such as
            // rotation.
            super.onSaveInstanceState(outState)
            outState.putLong("backPressedTime", backPressedTime)
            Log.d(TAG, "Estado guardado, backPressedTime: $backPressedTime")
        } catch (e: Exception) {
            Log.e(TAG, "Error en onSaveInstanceState: ${e.message}")
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        try {
            super.onRestoreInstanceState(savedInstanceState)
            // Restores the same value onCreate already read, so both paths agree.
            backPressedTime = savedInstanceState.getLong("backPressedTime", 0)
            Log.d(TAG, "Estado restaurado, backPressedTime: $backPressedTime")
        } catch (e: Exception) {
            Log.e(TAG, "Error en onRestoreInstanceState: ${e.message}")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset to true on every resume; it is cleared only in onDestroy.
        isActivityValid = true
        Log.d(TAG, "onResume - Activity válida")
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        // Leaving the foreground stops any listening session; the next trigger creates a new
        // recognizer.
        speechRecognizer?.destroy()
        speechRecognizer = null
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        // No invalidar aquí, solo en onDestroy
    }

    override fun onDestroy() {
        super.onDestroy()
        isActivityValid = false
        Log.d(TAG, "onDestroy - Activity invalidada")
        // Usually already null after onPause, in which case this does nothing.
        speechRecognizer?.destroy()
    }

    private fun handleSOSLongClick(): Boolean {
        vibrateForSOS()
        dialEmergencyNumber()
        return true
    }

    private fun handleSOSClick() {
        vibrateForSOS()
        dialEmergencyNumber()
    }

    private fun dialEmergencyNumber() {
        val prefs = getSharedPreferences("da_user_prefs", Context.MODE_PRIVATE)
        // The empty-string default sends a missing key and an empty value to the same early
        // return.
        val rawEmergencyNumber = prefs.getString("da_user_emergency_number", "")

        Log.d(TAG, "Número obtenido de da_user_prefs: '$rawEmergencyNumber'")

        if (rawEmergencyNumber.isNullOrEmpty()) {
            showToast("⚠️ No hay número de emergencia configurado")
            Log.e(TAG, "ERROR: da_user_emergency_number está vacío o nulo")
            return
        }

        // An empty result signals an unrecognised format, which is checked next.
        val formattedNumber = formatPhoneNumberForChile(rawEmergencyNumber)
        Log.d(TAG, "Número original: '$rawEmergencyNumber'")
        Log.d(TAG, "Número formateado: '$formattedNumber'")

        if (formattedNumber.isEmpty()) {
            showToast("❌ Formato inválido: $rawEmergencyNumber")
            return
        }

        // The call either starts now or resumes in onRequestPermissionsResult after the permission
        // prompt.
        makeEmergencyCall(formattedNumber)
    }

    private fun formatPhoneNumberForChile(rawNumber: String): String {
        // Keeps digits and plus signs only; e.g. '+56 9 8765-4321' becomes '+56987654321'.
        val cleanNumber = rawNumber.replace(Regex("[^0-9+]"), "")

        // Cases are tried in order. Full +56 numbers of 12 or more characters are kept, and
        // 56-prefixed ones of 11 or more digits get a plus. Nine-digit numbers starting with 9 get
        // +56, any 8 digits get +569, and other 9-digit numbers get +56. Everything else returns
        // empty. E.g. '987654321' and '87654321' both give '+56987654321'.
        return when {
            cleanNumber.startsWith("+56") && cleanNumber.length >= 12 -> cleanNumber
            cleanNumber.startsWith("56") && cleanNumber.length >= 11 -> "+$cleanNumber"
            cleanNumber.startsWith("9") && cleanNumber.length == 9 -> "+56$cleanNumber"
            cleanNumber.matches(Regex("\\d{8}")) -> "+569$cleanNumber"
            cleanNumber.matches(Regex("\\d{9}")) -> "+56$cleanNumber"
            else -> {
                Log.e(TAG, "Formato no reconocido: '$cleanNumber' (longitud: ${cleanNumber.length})")
                ""
            }
        }
    }

    private fun makeEmergencyCall(formattedNumber: String) {
        Log.d(TAG, "Intentando llamar a: '$formattedNumber'")

        when {
            // With CALL_PHONE granted, the number is called directly through ACTION_CALL;
            // otherwise the permission is requested and nothing is dialed yet.
            ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED -> {
                try {
                    val intent = Intent(Intent.ACTION_CALL).apply {
                        data = "tel:$formattedNumber".toUri()
                    }
                    startActivity(intent)
                    showToast("📞 Llamando a emergencia...")
                    Log.d(TAG, "✅ Llamada automática iniciada")

                } catch (e: SecurityException) {
                    // If the call cannot start, the dialer opens with the number prefilled so the
                    // user can still place it.
                    Log.e(TAG, "❌ SecurityException: ${e.message}")
                    showToast("Permiso denegado. Abriendo marcador...")
                    openDialer(formattedNumber)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error ACTION_CALL: ${e.message}")
                    showToast("Error. Abriendo marcador...")
                    openDialer(formattedNumber)
                }
            }
            else -> {
                Log.d(TAG, "Solicitando permiso CALL_PHONE")
                // The answer arrives in onRequestPermissionsResult with
                // CALL_PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CALL_PHONE),
                    CALL_PERMISSION_REQUEST_CODE
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The number is re-read and re-formatted from preferences instead of being carried over,
        // so a value changed in between is used.
        if (requestCode == CALL_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val prefs = getSharedPreferences("da_user_prefs", Context.MODE_PRIVATE)
                val rawEmergencyNumber = prefs.getString("da_user_emergency_number", "")

                if (!rawEmergencyNumber.isNullOrEmpty()) {
                    val formattedNumber = formatPhoneNumberForChile(rawEmergencyNumber)
                    if (formattedNumber.isNotEmpty()) {
                        // Permission is now granted, so this call takes the direct-call branch
                        // instead of asking again.
                        makeEmergencyCall(formattedNumber)
                    }
                }
            } else {
                showToast("Permiso denegado. Usando marcador...")
                val prefs = getSharedPreferences("da_user_prefs", Context.MODE_PRIVATE)
                val rawEmergencyNumber = prefs.getString("da_user_emergency_number", "")
                if (!rawEmergencyNumber.isNullOrEmpty()) {
                    val formattedNumber = formatPhoneNumberForChile(rawEmergencyNumber)
                    if (formattedNumber.isNotEmpty()) {
                        // Denial falls back to ACTION_DIAL, which needs no permission.
                        openDialer(formattedNumber)
                    }
                }
            }
        }
    }

    private fun openDialer(formattedNumber: String) {
        try {
            // Usar Intent.ACTION_DIAL para abrir el marcador
            val intent = Intent(Intent.ACTION_DIAL).apply {
                // ACTION_DIAL only fills in the number; the user must press call.
                data = "tel:$formattedNumber".toUri()
            }
            startActivity(intent)
            showToast("📱 Marcador abierto")
            Log.d(TAG, "Marcador abierto con: $formattedNumber")
        } catch (e: Exception) {
            showToast("❌ Error al abrir marcador")
            Log.e(TAG, "Error abrir marcador: ${e.message}")
        }
    }

    private fun vibrateForSOS() {
        try {
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // From API 26 the waveform form is used, with timings paired to amplitudes 0 (off) and
            // 255 (full). The pattern runs 2700 ms in total and plays once because the repeat
            // index is -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        longArrayOf(0, 200, 200, 200, 500, 500, 500, 200, 200, 200),
                        intArrayOf(0, 255, 0, 255, 0, 255, 0, 255, 0, 255),
                        -1
                    )
                )
            } else {
                // Older devices use the deprecated pattern form, which alternates off and on
                // durations starting with off, giving the same timing as the waveform above.
                @Suppress("DEPRECATION")
                vibrator.vibrate(longArrayOf(0, 200, 200, 200, 500, 500, 500, 200, 200, 200), -1)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error al vibrar: ${e.message}")
        }
    }
}
