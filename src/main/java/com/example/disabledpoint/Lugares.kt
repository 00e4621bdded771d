/*
 * Shows a fixed page of accessible places in a WebView, with two buttons that scale its text and a
 * floating button that reads a spoken summary aloud through the Android text-to-speech engine.
 * onCreate wires the views, starts the engine asynchronously, configures the WebView and loads the
 * inline HTML. Speech is usable only after onInit reports success with a supported Spanish
 * language, which sets ttsInicializado. A tap on the floating button goes through toggleLecturaVoz
 * to a delayed speak or stop, and the engine's progress callbacks update the shared flags and the
 * button icon on the UI thread. Lifecycle callbacks stop speech and release audio focus, and
 * onDestroy also shuts the engine down and drops pending handler posts.
 */
package com.example.disabledpoint

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.HapticFeedbackConstants
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is its own OnInitListener, so the engine created in inicializarTTS reports
 * readiness back to onInit in this class.
 */
class Lugares : AppCompatActivity(), TextToSpeech.OnInitListener {

    private lateinit var webView: WebView
    /**
     * Stays unassigned if the TextToSpeech constructor throws in inicializarTTS. Every later use
     * is therefore behind ttsInicializado, except onDestroy, which checks isInitialized instead.
     */
    private lateinit var tts: TextToSpeech
    /**
     * Becomes true as soon as a speak call is issued, before any audio starts, and also in
     * onStart. It guards iniciarLecturaSegura against a second start and detenerLecturaSegura
     * against stopping when nothing was issued.
     */
    private var lecturaEnCurso = false
    private lateinit var fabLectura: FloatingActionButton
    /**
     * Set only from the engine's progress callbacks and from the delayed reset in
     * detenerLecturaSegura. It decides whether a tap starts or stops reading and which icon the
     * button shows. It is atomic because the callbacks arrive on an engine thread.
     */
    private val estaHablando = AtomicBoolean(false)
    /**
     * True only after onInit got SUCCESS and a language result other than missing data or not
     * supported. While false, the button only shows a toast.
     */
    private var ttsInicializado = false
    /**
     * Bound to the main looper, so the delayed speak and stop blocks posted on it run on the UI
     * thread.
     */
    private lateinit var handler: Handler

    /**
     * Page text scale as a percent. It starts at 100, stays between MIN_TEXT_SIZE and
     * MAX_TEXT_SIZE, and moves in TEXT_SIZE_STEP increments.
     */
    private var currentTextSize = 100f
    private lateinit var btnAumentarTexto: ImageView
    private lateinit var btnDisminuirTexto: ImageView
    private lateinit var textoSizeLabel: TextView

    /**
     * With these values and a start of 100, three taps on decrease reach 70 and five taps on
     * increase reach 150. Every reachable value is a multiple of 10, so the float sums stay exact.
     */
    private val MIN_TEXT_SIZE = 70f
    private val MAX_TEXT_SIZE = 150f
    private val TEXT_SIZE_STEP = 10f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lugares)
        
        // Created before inicializarTTS, because onInit and the reading methods may post to it.
        handler = Handler(Looper.getMainLooper())

        val toolbar = findViewById<MaterialToolbar>(R.id.principal_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            // Shows the up arrow on the toolbar. Its tap is handled by onSupportNavigateUp.
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        webView = findViewById(R.id.webView)
        fabLectura = findViewById(R.id.fab_lectura)
        btnAumentarTexto = findViewById(R.id.btn_aumentar_texto)
        btnDisminuirTexto = findViewById(R.id.btn_disminuir_texto)
        textoSizeLabel = findViewById(R.id.texto_tamano)

        // Only starts engine setup. The result arrives later in onInit, so reading is unavailable
        // until then.
        inicializarTTS()
        // The WebView client must be in place before cargarContenidoWeb loads the page, so that
        // onPageFinished reapplies the saved text size.
        configurarWebView()
        configurarControlesTamanoTexto()

        // Start and stop share one button. toggleLecturaVoz picks the action from estaHablando.
        fabLectura.setOnClickListener {
            toggleLecturaVoz()
        }

        // A long press explains the button in a toast. Returning true consumes the event, so no
        // click follows it.
        fabLectura.setOnLongClickListener {
            Toast.makeText(this, "Activar/desactivar lectura de texto", Toast.LENGTH_SHORT).show()
            true
        }

        cargarContenidoWeb()
        // Sets the label to the starting 100% before the user touches the size buttons.
        actualizarLabelTamano()
    }

    private fun configurarWebView() {
        // JavaScript is needed both for the page's own script and for the font-size script
        // injected by aplicarTamanoTextoWeb.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            loadsImagesAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webView.webViewClient = object : WebViewClient() {
            // Only URLs starting with "http" (http and https) are handed to an external
            // ACTION_VIEW intent, and returning true stops the WebView from loading them itself.
            // Any other URL returns false and loads inside the WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.startsWith("http")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                return false
            }

            // Runs after every page load, so the current size in currentTextSize is applied to
            // freshly loaded content and is not lost when the page loads again.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                aplicarTamanoTextoWeb()
            }
        }

        // Pinch zoom stays on while the on-screen zoom buttons are hidden. The wide viewport with
        // overview mode fits the page to the screen width.
        webView.settings.apply {
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
            useWideViewPort = true
            loadWithOverviewMode = true
        }
    }

    private fun cargarContenidoWeb() {
        // The page is a self-contained HTML string with its own CSS and script. The spoken text in
        // obtenerTextoParaTTS is written separately, so a change to the places shown here has to
        // be repeated there by hand.
        val htmlContent = """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="UTF-8">
            <meta name="viewport" content="width=device-width, initial-scale=1.0">
            <style>
                * {
                    margin: 0;
                    padding: 0;
                    box-sizing: border-box;
                }
                
                body {
                    font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, Oxygen, Ubuntu, sans-serif;
                    padding: 20px;
                    line-height: 1.6;
                    color: #333;
                    max-width: 100%;
                    background-color: #f5f5f5;
                }
                
                .container {
                    background: white;
                    border-radius: 16px;
                    padding: 10px;
                    margin-bottom: 20px;
                    box-shadow: 0 2px 10px rgba(0,0,0,0.08);
                }
                
                h1 {
                    color: #2196F3;
                    font-size: 1.8em;
                    margin-bottom: 25px;
                    padding-bottom: 15px;
                    border-bottom: 3px solid #2196F3;
                    text-align: center;
                }
                
                h2 {
                    color: #4CAF50;
                    font-size: 1.4em;
                    margin: 25px 0 15px 0;
                    padding-left: 10px;
                    border-left: 4px solid #4CAF50;
                }
                
                h3 {
                    color: #FF9800;
                    font-size: 1.2em;
                    margin: 20px 0 10px 0;
                }
                
                .category {
                    background: linear-gradient(135deg, #667eea 0%, #764ba2 100%);
                    color: white;
                    padding: 12px 20px;
                    border-radius: 10px;
                    margin: 25px 0 15px 0;
                    font-size: 1.3em;
                    font-weight: bold;
                    display: flex;
                    align-items: center;
                    gap: 10px;
                }
                
                .place-card {
                    background: #f8f9fa;
                    border-radius: 12px;
                    padding: 20px;
                    margin: 15px 0;
                    border-left: 5px solid #2196F3;
                    transition: transform 0.3s;
                }
                
                .place-card:hover {
                    transform: translateX(5px);
                }
                
                .place-header {
                    display: flex;
                    justify-content: space-between;
                    align-items: center;
                    margin-bottom: 10px;
                }
                
                .place-name {
                    font-size: 1.2em;
                    font-weight: bold;
                    color: #2c3e50;
                }
                
                .rating {
                    background: #FFC107;
                    color: white;
                    padding: 4px 12px;
                    border-radius: 20px;
                    font-size: 0.9em;
                    font-weight: bold;
                }
                
                .features {
                    display: flex;
                    flex-wrap: wrap;
                    gap: 8px;
                    margin: 10px 0;
                }
                
                .feature-badge {
                    background: #E3F2FD;
                    color: #1976D2;
                    padding: 6px 12px;
                    border-radius: 20px;
                    font-size: 0.85em;
                    display: inline-flex;
                    align-items: center;
                    gap: 5px;
                }
                
                .feature-badge i {
                    font-style: normal;
                    font-weight: bold;
                }
                
                .location {
                    color: #666;
                    font-size: 0.9em;
                    margin: 8px 0;
                    display: flex;
                    align-items: center;
                    gap: 5px;
                }
                
                .description {
                    color: #555;
                    margin: 10px 0;
                    line-height: 1.5;
                }
                
                .review {
                    background: #FFF3E0;
                    border-radius: 10px;
                    padding: 15px;
                    margin: 15px 0;
                    border-left: 4px solid #FF9800;
                }
                
                .review-header {
                    display: flex;
                    justify-content: space-between;
                    align-items: center;
                    margin-bottom: 10px;
                }
                
                .reviewer {
                    font-weight: bold;
                    color: #E65100;
                    display: flex;
                    align-items: center;
                    gap: 8px;
                }
                
                .review-date {
                    color: #888;
                    font-size: 0.85em;
                }
                
                .review-text {
                    color: #5D4037;
                    font-style: italic;
                }
                
                .image-gallery {
                    display: grid;
                    grid-template-columns: 1fr 1fr;
                    gap: 10px;
                    margin: 15px 0;
                }
                
                .image-item {
                    border-radius: 10px;
                    overflow: hidden;
                    position: relative;
                    cursor: pointer;
                }
                
                .image-item img {
                    width: 100%;
                    height: 150px;
                    object-fit: cover;
                    transition: transform 0.3s;
                }
                
                .image-item:hover img {
                    transform: scale(1.05);
                }
                
                .image-caption {
                    position: absolute;
                    bottom: 0;
                    left: 0;
                    right: 0;
                    background: rgba(0,0,0,0.7);
                    color: white;
                    padding: 8px;
                    font-size: 0.8em;
                    text-align: center;
                }
                
                .divider {
                    height: 1px;
                    background: linear-gradient(90deg, transparent, #ddd, transparent);
                    margin: 30px 0;
                }
                
                .accessibility-score {
                    display: flex;
                    align-items: center;
                    gap: 10px;
                    margin: 10px 0;
                }
                
                .score-bar {
                    flex: 1;
                    height: 8px;
                    background: #e0e0e0;
                    border-radius: 4px;
                    overflow: hidden;
                }
                
                .score-fill {
                    height: 100%;
                    background: linear-gradient(90deg, #4CAF50, #8BC34A);
                    border-radius: 4px;
                }
                
                .contact-info {
                    background: #E8F5E9;
                    border-radius: 10px;
                    padding: 15px;
                    margin: 15px 0;
                }
                
                .contact-item {
                    display: flex;
                    align-items: center;
                    gap: 10px;
                    margin: 8px 0;
                }
                
                .icon {
                    width: 24px;
                    text-align: center;
                    font-weight: bold;
                    color: #4CAF50;
                }
                
                .badge-positive {
                    background: #C8E6C9;
                    color: #2E7D32;
                    padding: 4px 10px;
                    border-radius: 12px;
                    font-size: 0.85em;
                    display: inline-block;
                    margin-right: 5px;
                }
                
                .badge-negative {
                    background: #FFCDD2;
                    color: #C62828;
                    padding: 4px 10px;
                    border-radius: 12px;
                    font-size: 0.85em;
                    display: inline-block;
                    margin-right: 5px;
                }
                
                .map-link {
                    display: inline-block;
                    background: #2196F3;
                    color: white;
                    padding: 10px 20px;
                    border-radius: 25px;
                    text-decoration: none;
                    margin: 10px 0;
                    font-weight: bold;
                    transition: background 0.3s;
                }
                
                .map-link:hover {
                    background: #1976D2;
                }
                
                @media (max-width: 600px) {
                    .image-gallery {
                        grid-template-columns: 1fr;
                    }
                }
            </style>
        </head>
        <body>
            <div class="container">
                <h1>🦽 Lugares y Servicios Accesibles en Chile</h1>
                
                <p style="text-align: center; color: #666; margin-bottom: 20px;">
                    Información verificada por usuarios y organizaciones especializadas
                </p>
                
                <!-- CATEGORÍA: RESTAURANTES -->
                <div class="category">
                    🍽️ Restaurantes Accesibles
                </div>
                
                <div class="place-card">
                    <div class="place-header">
                        <div class="place-name">Bocanáriz - Barrio Lastarria</div>
                        <div class="rating">★★★★☆ 4.2/5</div>
                    </div>
                    
                    <div class="location">📍 Santiago Centro, Región Metropolitana</div>
                    
                    <div class="description">
                        Restaurante especializado en vinos chilenos con accesibilidad completa.
                    </div>
                    
                    <div class="accessibility-score">
                        <span>Accesibilidad:</span>
                        <div class="score-bar">
                            <div class="score-fill" style="width: 85%"></div>
                        </div>
                        <span>85%</span>
                    </div>
                    
                    <div class="features">
                        <span class="feature-badge">♿ Rampa de acceso (pendiente 8%)</span>
                        <span class="feature-badge">👐 Puertas anchas (90cm)</span>
                        <span class="feature-badge">📋 Menú en braille</span>
                        <span class="feature-badge">🚽 Baño adaptado</span>
                        <span class="feature-badge">🎤 Personal capacitado</span>
                    </div>
                    
                    <div class="image-gallery">
                        <div class="image-item">
                            <img src="https://images.unsplash.com/photo-1517248135467-4c7edcad34c4?w=400&h=200&fit=crop" alt="Entrada del restaurante">
                            <div class="image-caption">Entrada accesible</div>
                        </div>
                        <div class="image-item">
                            <img src="https://images.unsplash.com/photo-1554679665-f5537f187268?w=400&h=200&fit=crop" alt="Menú en braille">
                            <div class="image-caption">Menú en braille</div>
                        </div>
                    </div>
                    
                    <div class="review">
                        <div class="review-header">
                            <div class="reviewer">👨‍🦽 Julio P.</div>
                            <div class="review-date">15/01/2024</div>
                        </div>
                        <div class="review-text">
                            "Excelente accesibilidad. El personal me ayudó a ubicarme y el baño adaptado estaba impecable. ¡Volveré!"
                        </div>
                    </div>
                    
                    <a href="https://maps.google.com/?q=Bocanáriz+Santiago" class="map-link" onclick="showMap('Bocanáriz')">🗺️ Ver en Mapa</a>
                    
                    <div class="contact-info">
                        <div class="contact-item">
                            <span class="icon">📞</span>
                            <span>+56 2 2638 9893</span>
                        </div>
                        <div class="contact-item">
                            <span class="icon">⏰</span>
                            <span>Lun-Dom: 12:00 - 00:00</span>
                        </div>
                    </div>
                </div>
                
                <div class="place-card">
                    <div class="place-header">
                        <div class="place-name">Ocean Pacific - Viña del Mar</div>
                        <div class="rating">★★★★☆ 4.0/5</div>
                    </div>
                    
                    <div class="location">📍 Viña del Mar, Región de Valparaíso</div>
                    
                    <div class="features">
                        <span class="badge-positive">✅ Entrada a nivel</span>
                        <span class="badge-positive">✅ Menú con pictogramas</span>
                        <span class="badge-negative">❌ Pasillos estrechos</span>
                    </div>
                </div>
                
                <div class="divider"></div>
                
                <!-- CATEGORÍA: CINES -->
                <div class="category">
                    🎬 Cines Inclusivos
                </div>
                
                <div class="place-card">
                    <div class="place-header">
                        <div class="place-name">Cinemark Alto Las Condes</div>
                        <div class="rating">★★★★★ 4.8/5</div>
                    </div>
                    
                    <div class="features">
                        <span class="feature-badge">🎧 Audiodescripción</span>
                        <span class="feature-badge">📝 Subtítulos CC</span>
                        <span class="feature-badge">♿ Asientos removibles</span>
                        <span class="feature-badge">🔊 Bucle magnético</span>
                    </div>
                    
                    <div class="review">
                        <div class="reviewer">👂 Elena V. (Discapacidad auditiva)</div>
                        <div class="review-text">
                            "Las gafas de subtítulos funcionaron perfectamente. ¡Primera vez que entiendo una película completa!"
                        </div>
                    </div>
                </div>
                
                <div class="divider"></div>
                
                <!-- CATEGORÍA: PARQUES -->
                <div class="category">
                    🌳 Parques y Áreas Verdes
                </div>
                
                <div class="place-card">
                    <div class="place-header">
                        <div class="place-name">Parque Metropolitano de Santiago</div>
                        <div class="rating">★★★★★ 4.7/5</div>
                    </div>
                    
                    <div class="image-gallery">
                        <div class="image-item">
                            <img src="https://images.unsplash.com/photo-1519834785169-98be25ec3f84?w-400&h=200&fit=crop" alt="Sendero accesible">
                            <div class="image-caption">Sendero "Todos al Cerro"</div>
                        </div>
                    </div>
                    
                    <div class="features">
                        <span class="feature-badge">🛣️ Sendero pavimentado (2km)</span>
                        <span class="feature-badge">🦽 Sillas todo-terreno gratuitas</span>
                        <span class="feature-badge">🧏 Carteles en braille</span>
                    </div>
                </div>
                
                <div class="divider"></div>
                
                <!-- CATEGORÍA: HOSPITALES -->
                <div class="category">
                    🏥 Hospitales y Centros de Salud
                </div>
                
                <div class="place-card">
                    <div class="place-header">
                        <div class="place-name">Hospital del Trabajador</div>
                        <div class="rating">★★★★★ 4.9/5</div>
                    </div>
                    
                    <div class="features">
                        <span class="feature-badge">🚪 Puertas automáticas</span>
                        <span class="feature-badge">👣 Pisos guía podotáctiles</span>
                        <span class="feature-badge">🛏️ Camillas regulables</span>
                    </div>
                </div>
                
                <div class="divider"></div>
                
                <!-- RECOMENDACIONES -->
                <div class="category">
                    💡 Recomendaciones Importantes
                </div>
                
                <div class="place-card">
                    <h3>✅ Antes de visitar:</h3>
                    <ul style="margin: 15px; padding-left: 20px;">
                        <li style="margin: 8px 0;">Verifica horarios de atención</li>
                        <li style="margin: 8px 0;">Llama para confirmar accesibilidad específica</li>
                        <li style="margin: 8px 0;">Consulta si hay estacionamientos reservados</li>
                    </ul>
                    
                    <h3>📱 Recursos útiles:</h3>
                    <div style="margin: 15px;">
                        <div class="contact-item">
                            <span class="icon">🌐</span>
                            <a href="https://www.senadis.gob.cl" style="color: #2196F3; text-decoration: none;">SENADIS - Servicio Nacional de la Discapacidad</a>
                        </div>
                        <div class="contact-item">
                            <span class="icon">📞</span>
                            <span>Fono Ayuda: 800 210 777</span>
                        </div>
                    </div>
                </div>
                
                <div style="text-align: center; margin-top: 30px; color: #666; font-size: 0.9em;">
                    <p>⭐ ¿Conoces otro lugar accesible? ¡Compártelo en la app!</p>
                    <p>🔄 Información actualizada en enero 2024</p>
                </div>
            </div>
            
            <script>
                function showMap(placeName) {
                    alert('Mostrando ubicación de: ' + placeName + '\\n(En una versión futura se abrirá el mapa interactivo)');
                    return false;
                }
                
                // Manejar clics en imágenes para ampliarlas
                document.querySelectorAll('.image-item').forEach(item => {
                    item.addEventListener('click', function() {
                        const imgSrc = this.querySelector('img').src;
                        alert('Imagen ampliada: ' + imgSrc);
                    });
                });
            </script>
        </body>
        </html>
        """.trimIndent()
        
        // A null base URL loads the string as the page itself, and the images still load from
        // their absolute https addresses.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
    }

    /**
     * Each size button increases or decreases on a tap and explains itself in a toast on a long
     * press. The long press returns true so it does not also change the size.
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

    private fun aumentarTamanoTexto() {
        // The bound check runs before the step. At 140 one tap gives 150, and the next tap finds
        // 150 not below 150 and only shows the limit toast.
        if (currentTextSize < MAX_TEXT_SIZE) {
            currentTextSize += TEXT_SIZE_STEP
            // The page, the label and the haptic tick are all updated from the same new value, so
            // they always show the same size.
            aplicarTamanoTextoWeb()
            actualizarLabelTamano()
            btnAumentarTexto.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        } else {
            Toast.makeText(this, "Tamaño máximo alcanzado", Toast.LENGTH_SHORT).show()
        }
    }

    private fun disminuirTamanoTexto() {
        // Mirror of the increase path. At 80 one tap gives 70, and the next tap only shows the
        // minimum toast.
        if (currentTextSize > MIN_TEXT_SIZE) {
            currentTextSize -= TEXT_SIZE_STEP
            aplicarTamanoTextoWeb()
            actualizarLabelTamano()
            btnDisminuirTexto.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        } else {
            Toast.makeText(this, "Tamaño mínimo alcanzado", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Applies the size in two ways: as the WebView's textZoom percent and as inline font sizes set
     * by an injected script.
     */
    private fun aplicarTamanoTextoWeb() {
        // textZoom takes an integer percent, so at 110 it becomes 110.
        webView.settings.textZoom = currentTextSize.toInt()

        // Kotlin inserts the float as written, so at 110 the script sets '110.0%', which CSS reads
        // as 110 percent. Percent font sizes are taken from the parent element's size, and only
        // body, headings, paragraphs and spans get the inline style.
        val jsCode = """
            document.body.style.fontSize = '${currentTextSize}%';
            var elements = document.querySelectorAll('h1, h2, h3, p, span');
            for(var i = 0; i < elements.length; i++) {
                elements[i].style.fontSize = '${currentTextSize}%';
            }
        """.trimIndent()

        // Fire and forget with no result callback. If no page has finished loading yet,
        // onPageFinished applies the size again later.
        webView.evaluateJavascript(jsCode, null)
    }

    private fun actualizarLabelTamano() {
        // Drops the decimal part, so 110f is shown as "110%".
        textoSizeLabel.text = "${currentTextSize.toInt()}%"
    }

    private fun inicializarTTS() {
        try {
            // The constructor returns at once and calls onInit later with the result, since this
            // activity is passed as the listener.
            tts = TextToSpeech(this, this)
        } catch (e: Exception) {
            Log.e("TTS", "Error inicializando TTS: ${e.message}")
            Toast.makeText(this, "Error al inicializar el servicio de voz", Toast.LENGTH_SHORT).show()
        }
    }

    private fun obtenerTextoParaTTS(): String {
        // A plain-text summary of the page for speech. It is not read from the WebView, and the
        // blank lines between sections give the engine natural breaks.
        return "Lugares y Servicios Accesibles en Chile.\n\n" +
                "Restaurantes Accesibles.\n" +
                "Bocanáriz en Barrio Lastarria, Santiago Centro. Calificación 4.2 de 5.\n" +
                "Cuenta con rampa de acceso, puertas anchas, menú en braille, baño adaptado y personal capacitado.\n" +
                "Reseña de Julio P: Excelente accesibilidad. El personal me ayudó a ubicarme.\n\n" +
                "Ocean Pacific en Viña del Mar. Calificación 4.0 de 5.\n" +
                "Entrada a nivel y menú con pictogramas. Pasillos algo estrechos.\n\n" +
                "Cines Inclusivos.\n" +
                "Cinemark Alto Las Condes. Calificación 4.8 de 5.\n" +
                "Ofrece audiodescripción, subtítulos, asientos removibles y bucle magnético.\n" +
                "Reseña de Elena V: Las gafas de subtítulos funcionaron perfectamente.\n\n" +
                "Parques y Áreas Verdes.\n" +
                "Parque Metropolitano de Santiago. Calificación 4.7 de 5.\n" +
                "Sendero pavimentado de 2 kilómetros, sillas todo-terreno gratuitas, carteles en braille.\n\n" +
                "Hospitales y Centros de Salud.\n" +
                "Hospital del Trabajador. Calificación 4.9 de 5.\n" +
                "Puertas automáticas, pisos guía podotáctiles, camillas regulables.\n\n" +
                "Recomendaciones.\n" +
                "Antes de visitar: Verifica horarios, llama para confirmar accesibilidad, consulta por estacionamientos.\n" +
                "Recursos útiles: SENADIS - Servicio Nacional de la Discapacidad. Fono Ayuda: 800 210 777.\n\n" +
                "¿Conoces otro lugar accesible? ¡Compártelo en la app!"
    }

    override fun onInit(status: Int) {
        // Any status other than SUCCESS leaves ttsInicializado false and only logs and shows a
        // toast.
        if (status == TextToSpeech.SUCCESS) {
            // Asks for Spanish as spoken in Spain. The result code decides below whether the
            // engine is usable.
            val result = tts.setLanguage(Locale("es", "ES"))

            when (result) {
                // Missing data or an unsupported language leaves ttsInicializado false. Any other
                // result, such as language or country available, counts as ready.
                TextToSpeech.LANG_MISSING_DATA,
                TextToSpeech.LANG_NOT_SUPPORTED -> {
                    Log.e("TTS", "Idioma no soportado")
                    Toast.makeText(this, "Idioma español no soportado", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    // The flag is set before configurarTTS, so it stays true even if configuring
                    // the listener, rate or voice throws and is only logged.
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
            // The engine calls these methods on its own thread, so every view change is wrapped in
            // runOnUiThread. The methods ignore utteranceId, so they react to every utterance,
            // including the empty one queued by limpiarColaTTS.
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                // Audio has actually begun, so both flags become true and the button switches to
                // the pause icon with a matching content description for screen readers.
                override fun onStart(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(true)
                        lecturaEnCurso = true
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Detener lectura"
                    }
                }

                // Natural end of an utterance. It clears both flags and turns the button back into
                // a start control.
                override fun onDone(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(false)
                        lecturaEnCurso = false
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Iniciar lectura"
                    }
                }

                // An engine error is treated like the end of reading, so the button never stays
                // stuck on pause.
                override fun onError(utteranceId: String?) {
                    runOnUiThread {
                        estaHablando.set(false)
                        lecturaEnCurso = false
                        actualizarIconoFab()
                        fabLectura.contentDescription = "Iniciar lectura"
                    }
                }
            })

            // 0.85 is slower than the normal rate of 1.0, while pitch stays at the normal 1.0.
            tts.setSpeechRate(0.85f)
            tts.setPitch(1.0f)

            // Voice choice has its own try, so a failure here is logged at debug level and does
            // not undo the listener and rate set above.
            try {
                val voices = tts.voices
                // Spanish voice whose name does not mention "synthesizer"
                val spanishVoice = voices!!.find {
                    it.locale.language == "es" && !it.name.contains("synthesizer", ignoreCase = true)
                }
                // With no match, the voice picked by setLanguage in onInit stays in use.
                if (spanishVoice != null) {
                    tts.voice = spanishVoice
                }
            } catch (e: Exception) {
                Log.d("TTS", "No se pudo configurar voz específica")
            }

        } catch (e: Exception) {
            // The outer catch only logs. ttsInicializado was already set in onInit, so reading
            // still gets offered.
            Log.e("TTS", "Error configurando TTS: ${e.message}")
        }
    }

    private fun toggleLecturaVoz() {
        // Before onInit succeeds, and for good if it never does, a tap only shows a toast.
        if (!ttsInicializado) {
            Toast.makeText(this, "El servicio de voz no está disponible", Toast.LENGTH_SHORT).show()
            return
        }

        // The choice rests on estaHablando, which turns true only when the engine's onStart fires.
        // A second tap before the audio starts takes the start path again, where the
        // lecturaEnCurso check can end it.
        if (estaHablando.get()) {
            detenerLecturaSegura()
        } else {
            iniciarLecturaSegura()
        }
    }

    private fun iniciarLecturaSegura() {
        // Returns quietly if a reading has already been issued and has not yet been cleared by
        // onDone, onError or a stop.
        if (!ttsInicializado || lecturaEnCurso) return

        try {
            // Raises the volume and flushes the queue right away. The speak call itself is posted
            // below.
            aumentarVolumenSistema()
            limpiarColaTTS()

            val params = Bundle().apply {
                // Volume 1.0 is the loudest relative level the engine takes for this utterance, on
                // top of the stream volume raised above.
                putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f)
                putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "lectura_actual")
            }

            val textoParaLeer = obtenerTextoParaTTS()

            // Runs 100 ms later on the main looper, after the stop and empty flush from
            // limpiarColaTTS. QUEUE_FLUSH drops anything still queued, including that empty
            // utterance.
            handler.postDelayed({
                // Set before speak, so the start guard holds even before onStart arrives.
                lecturaEnCurso = true
                val result = tts.speak(textoParaLeer, TextToSpeech.QUEUE_FLUSH, params, "lectura_principal")

                // speak only reports whether the request was queued. The real start shows up later
                // through onStart.
                if (result == TextToSpeech.SUCCESS) {
                    // The handler runs on the main thread, so runOnUiThread runs this block at
                    // once.
                    runOnUiThread {
                        Toast.makeText(this@Lugares, "Leyendo información...", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // When the request is refused, the flag is reset so that a later tap can try
                    // again. estaHablando was never set, so the icon stays as it was.
                    lecturaEnCurso = false
                    Log.e("TTS", "Error al iniciar speak(): $result")
                }
            }, 100)

        } catch (e: Exception) {
            // Only the code before the post can throw into this catch. An exception inside the
            // posted block is raised later on the main thread, not here.
            lecturaEnCurso = false
            Log.e("TTS", "Error en iniciarLecturaSegura: ${e.message}")
            runOnUiThread {
                Toast.makeText(this, "Error al iniciar la lectura", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun detenerLecturaSegura() {
        // Does nothing unless a reading was issued, so onStop and onDestroy can call it at any
        // time.
        if (!ttsInicializado || !lecturaEnCurso) return

        try {
            // Silences the engine right away. limpiarColaTTS then stops it again and queues an
            // empty flushing utterance.
            tts.stop()
            limpiarColaTTS()

            // The flags, icon and toast are reset 50 ms later on the main looper. In onDestroy
            // this post is removed by removeCallbacksAndMessages before it runs.
            handler.postDelayed({
                estaHablando.set(false)
                lecturaEnCurso = false
                // Already on the main thread, so runOnUiThread runs the block at once.
                // actualizarIconoFab reads estaHablando, which is set just above.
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

    /**
     * Stops current speech, then speaks an empty string with QUEUE_FLUSH, which also empties
     * anything still queued. Errors are only logged at debug level, so callers carry on.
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
     * Requests transient audio focus that lets other audio duck, with no focus listener, and sets
     * the music stream to its maximum. FLAG_SHOW_UI shows the system volume slider, so the change
     * is visible.
     */
    private fun aumentarVolumenSistema() {
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The null listener matches the abandonAudioFocus(null) calls in onPause and
            // onDestroy.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)

            // getStreamMaxVolume returns the device's top step for the stream, and setStreamVolume
            // jumps straight to it.
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI)

            Log.d("Volumen", "Volumen configurado al máximo: $maxVolume")
        } catch (e: Exception) {
            Log.e("Volumen", "Error ajustando volumen: ${e.message}")
        }
    }

    /**
     * Picks the icon from estaHablando alone, so callers set that flag before calling. Alpha is
     * 1.0 in both branches.
     */
    private fun actualizarIconoFab() {
        // The outer runOnUiThread lets this method be called from any thread. On the UI thread the
        // block runs at once.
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

    override fun onPause() {
        super.onPause()
        // Stops only while the engine reports audio in progress, then releases the audio focus
        // taken in aumentarVolumenSistema.
        if (estaHablando.get()) {
            detenerLecturaSegura()
        }

        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(null)
        } catch (e: Exception) {
            Log.d("Audio", "Error liberando audio focus")
        }
    }

    override fun onStop() {
        super.onStop()
        // Checks readiness only. detenerLecturaSegura itself returns unless a reading was issued.
        if (ttsInicializado) {
            detenerLecturaSegura()
        }
    }

    override fun onDestroy() {
        // Checks whether tts was ever assigned, since the constructor may have thrown. It does not
        // check readiness.
        if (::tts.isInitialized) {
            try {
                // Stops and flushes right away. The 50 ms reset posted by this call never runs,
                // because the handler is cleared further down.
                detenerLecturaSegura()
                // Pending handler callbacks are cleared below, so shut down right away
                tts.shutdown()
            } catch (e: Exception) {
                Log.e("TTS", "Error en onDestroy: ${e.message}")
            }
        }

        // Releases focus again in case onPause did not get to do it.
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(null)
        } catch (e: Exception) {
            Log.d("Audio", "Error liberando audio focus")
        }

        // Drops every pending post on this handler, including a speak still waiting out its 100 ms
        // delay, so nothing reaches the shut-down engine or the views after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow behave like the system back action, closing this screen.
        // Returning true marks the navigation as handled.
        onBackPressed()
        return true
    }
}
