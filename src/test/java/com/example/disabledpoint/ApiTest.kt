package com.example.disabledpoint

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's clients against the backend stub: each call answers from what was sent.
 */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @Before
    fun startBackend() {
        TestBackend.stub
    }

    private fun login(email: String, password: String) = RetrofitClient.instance.login(LoginRequest(email, password)).execute().body()!!

    @Test
    fun registeredUserLogsInWithItsPasswordOnly() {
        val email = registerUser(7)
        val user = login(email, "clave7")
        assertEquals("success", user.status)
        assertEquals("77.777.777-7", user.rut)
        assertEquals("Visual", user.discapacidadNombre)
        assertEquals("error", login(email, "otra").status)
        assertEquals("error", login("nadie@example.com", "clave7").status)
    }

    @Test
    fun secondUserWithTheSameEmailOrRutIsRefused() {
        val email = registerUser(8)
        val register = SecondRetrofitClient.instance1
        assertEquals("error", register.register(RegisterRequest("12.121.212-1", "Otro", email, "x", 1)).execute().body()!!.status)
        assertEquals("error", register.register(RegisterRequest("88.888.888-8", "Otro", "otro8@example.com", "x", 1)).execute().body()!!.status)
        assertFalse(threeRetrofitClient.instance2.checkEmail(CheckEmailRequest("otro8@example.com")).execute().body()!!.exists)
        assertTrue(threeRetrofitClient.instance2.checkEmail(CheckEmailRequest(email)).execute().body()!!.exists)
    }
}
