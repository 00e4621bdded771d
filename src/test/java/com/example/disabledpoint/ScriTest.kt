/*
 * Robolectric tests of the scri capture screen. The screen is reached the way a user reaches it,
 * from principal's first icon. The camera is played by answering the activity-for-result that the
 * capture button starts: once with a photo, once with a cancel, and once with no camera app
 * installed at all.
 */
package com.example.disabledpoint

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.widget.Button
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScriTest {
    private fun openFromPrincipal(): scri {
        val principal = Robolectric.buildActivity(principal::class.java).setup().get()
        principal.findViewById<ImageView>(R.id.icon1).performClick()
        // scri is built from the Intent that principal actually started, so any extras principal
        // adds reach it.
        return Robolectric.buildActivity(scri::class.java, shadowOf(principal).nextStartedActivity).setup().get()
    }

    @Test
    fun captureShowsThePhotoTheCameraReturns() {
        val scri = openFromPrincipal()
        scri.findViewById<Button>(R.id.btnCapture).performClick()
        val capture = shadowOf(scri).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera's answer carries its small bitmap under "data". assertSame then proves this
        // exact bitmap is what the viewfinder shows.
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        shadowOf(scri).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertSame(photo, (scri.findViewById<ImageView>(R.id.viewFinder).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun cancelledCaptureAndMissingCameraAreSaid() {
        val scri = openFromPrincipal()
        val button = scri.findViewById<Button>(R.id.btnCapture)
        button.performClick()
        val capture = shadowOf(scri).nextStartedActivityForResult
        assertEquals("Captura cancelada", nextToast { shadowOf(scri).receiveResult(capture.intent, Activity.RESULT_CANCELED, null) })

        // From here Robolectric resolves intents against installed activities. No camera app is
        // registered, so the capture button is expected to report that instead of starting one.
        shadowOf(scri.application).checkActivities(true)
        assertEquals("No hay una aplicación de cámara", nextToast { button.performClick() })
    }
}
