/*
 * Opens the device's camera app with an ACTION_IMAGE_CAPTURE intent and shows the bitmap it
 * returns in the viewFinder ImageView. This screen writes no file: the picture exists only in the
 * returned Intent and in the view. A missing camera app and a cancelled capture each end in a
 * toast.
 */
package com.example.disabledpoint

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.appbar.MaterialToolbar

/**
 * Capture screen: asks the phone's camera app for a photo and shows the one it returns.
 */
class scri : AppCompatActivity() {

    companion object {
        /**
         * Must match the check in onActivityResult.
         */
        private const val REQUEST_IMAGE_CAPTURE = 103
    }

    /**
     * Set in onCreate, before the button can produce a result, and filled only from
     * onActivityResult.
     */
    private lateinit var viewFinder: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scri)
        val toolbar = findViewById<MaterialToolbar>(R.id.principal_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        viewFinder = findViewById(R.id.viewFinder)
        findViewById<Button>(R.id.btnCapture).setOnClickListener {
            try {
                // No EXTRA_OUTPUT is passed, which is why the picture has to be read back from the
                // result Intent.
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No hay una aplicación de cámara", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first, then results for any other request code are ignored.
        if (requestCode != REQUEST_IMAGE_CAPTURE) return

        // The camera app hands back a small bitmap in the "data" extra.
        val foto = data?.extras?.get("data") as? Bitmap
        // Cancelling gives RESULT_CANCELED and usually no bitmap, so both cases lead to the toast.
        if (resultCode == RESULT_OK && foto != null) {
            viewFinder.setImageBitmap(foto)
        } else {
            Toast.makeText(this, "Captura cancelada", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
