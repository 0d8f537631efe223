package app.valbemex.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import app.valbemex.tv.ui.AppRoot

/** A atividade do launcher: mostra as telas do [AppViewModel]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as ValbemexApp).container
        val vm = ViewModelProvider(this, AppViewModel.factory(container))[AppViewModel::class.java]
        setContent { AppRoot(vm) }
    }
}
