package app.valbemex.tv.data

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Executa a chamada sem bloquear; cancelar a corrotina cancela a chamada. */
suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) = cont.resume(response)
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
    })
}

/** GET do corpo como texto; status fora de 2xx vira [HttpStatusException]. */
suspend fun getText(http: OkHttpClient, url: HttpUrl): String =
    http.newCall(Request.Builder().url(url).build()).await().use { r ->
        if (!r.isSuccessful) throw HttpStatusException(r.code)
        withContext(Dispatchers.IO) { r.body?.string() ?: "" }
    }
