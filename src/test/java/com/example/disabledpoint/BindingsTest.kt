/*
 * Inflates each listed view-binding class once under Robolectric. A layout that cannot be
 * inflated, or that lacks a view its binding expects, throws and fails the test, so no assertions
 * are needed.
 */
package com.example.disabledpoint

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.example.disabledpoint.databinding.AccesibilidadBinding
import com.example.disabledpoint.databinding.ActivityHomeBinding
import com.example.disabledpoint.databinding.ActivityMainBinding
import com.example.disabledpoint.databinding.ActivityProfileBinding
import com.example.disabledpoint.databinding.ChangePassBinding
import com.example.disabledpoint.databinding.ConveniosBinding
import com.example.disabledpoint.databinding.LugaresBinding
import com.example.disabledpoint.databinding.NavHeaderBinding
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    @Test
    fun everyBindingInflatesItsLayout() {
        // The app theme is applied so that the attributes used by AppCompat and Material views
        // resolve; without it those views fail to inflate.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_DisabledPoint))
        ActivityMainBinding.inflate(inflater)
        ChangePassBinding.inflate(inflater)
        ActivityProfileBinding.inflate(inflater)
        NavHeaderBinding.inflate(inflater)
        ActivityHomeBinding.inflate(inflater)
        ConveniosBinding.inflate(inflater)
        AccesibilidadBinding.inflate(inflater)
        LugaresBinding.inflate(inflater)
    }
}
