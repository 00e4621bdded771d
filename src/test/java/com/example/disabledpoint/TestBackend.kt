/*
 * Helpers shared by the app's Robolectric tests. A single backend server is started for the JVM,
 * and its address is published in the backend.url property. waitFor turns the asynchronous network
 * answers into a blocking wait: it sleeps briefly and idles the main looper until a condition
 * holds, for up to 10 s. registerUser, logIn and nextToast build on it, so a test can register,
 * log in and read the resulting Toast in sequence.
 */
package com.example.disabledpoint

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import backend.BackendStub
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the backend stub once and points the app's clients at it through backend.url.
 */
object TestBackend {
    /**
     * Port 0 lets the system pick a free port, and the chosen port is then written into
     * backend.url. lazy makes this happen once per JVM, whichever test touches it first.
     */
    val stub: BackendStub by lazy {
        // Retrofit hands callbacks to the main thread only on Dalvik, as on a phone.
        System.setProperty("java.vm.name", "Dalvik")
        BackendStub(0).also { System.setProperty("backend.url", "http://127.0.0.1:${it.port()}/api/") }
    }
}

/**
 * Runs the main looper until [done] holds, while the stub's answers arrive.
 */
fun waitFor(done: () -> Boolean) {
    // The 10 s limit turns a missing answer into an IllegalStateException "timed out" instead of a
    // hung test.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep gives the server thread time to answer. Idling then runs the callbacks that
        // Retrofit posted to the main looper.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Waits for the next Toast and returns its text.
 */
fun nextToast(action: () -> Unit): String {
    // Clearing first means a Toast from an earlier action cannot be mistaken for this one's.
    ShadowToast.reset()
    action()
    waitFor { ShadowToast.getTextOfLatestToast() != null }
    return ShadowToast.getTextOfLatestToast()
}

/**
 * Registers user n (RUT n.nnn.nnn-n, whose check digit is n) with the backend, password "clave$n".
 */
fun registerUser(n: Int): String {
    val email = "usuario$n@example.com"
    // For n = 4 this builds "44.444.444-4". The pattern only has this shape for single-digit n.
    val rut = "$n$n.$n$n$n.$n$n$n-$n"
    // execute() is synchronous and its answer is ignored. A repeated email or RUT is simply
    // refused by the server.
    RegisterRetrofitClient.instance.register(RegisterRequest(rut, "Usuario $n", email, "clave$n", 2)).execute()
    return email
}

/**
 * Logs in through MainActivity and returns what it opened, or null when it refused.
 */
fun logIn(email: String, password: String): Intent? {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<EditText>(R.id.emailEditText).setText(email)
    main.findViewById<EditText>(R.id.passwordEditText).setText(password)
    // Both are cleared so that an earlier Toast or started activity cannot end the wait. The wait
    // ends on whichever comes first, and a refusal shows only a Toast, leaving opened null.
    ShadowToast.reset()
    shadowOf(main.application).clearNextStartedActivities()
    main.findViewById<Button>(R.id.loginButton).performClick()
    var opened: Intent? = null
    waitFor { shadowOf(main).nextStartedActivity?.also { opened = it } != null || ShadowToast.getTextOfLatestToast() != null }
    return opened
}
