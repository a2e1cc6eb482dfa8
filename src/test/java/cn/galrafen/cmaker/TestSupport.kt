package cn.galrafen.cmaker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import cmaker.standin.StandInServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Starts the stand-in server and points the app at it through the cmaker.server setting. */
fun startServer(): StandInServer {
    val server = StandInServer.start()
    System.setProperty("cmaker.server", server.url())
    return server
}

fun stopServer(server: StandInServer) {
    server.stop()
    System.clearProperty("cmaker.server")
}

/** Runs the main looper until the condition holds, letting background threads (Rx, OkHttp) work. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return condition()
}

/** Draws root views (the activity window, then popups on top) into target/<name>.png. */
fun screenshot(name: String, vararg roots: View): File {
    val base = roots[0]
    val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    for (root in roots) {
        val location = IntArray(2)
        root.getLocationOnScreen(location)
        canvas.save()
        canvas.translate(location[0].toFloat(), location[1].toFloat())
        root.draw(canvas)
        canvas.restore()
    }
    val file = File("target", "$name.png")
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** The view with this id in the newest window (popups come after their activity) that has one, or null. */
fun <T : View> findInWindows(id: Int): T? =
    android.view.WindowManagerGlobal.getInstance().windowViews.reversed()
        .firstNotNullOfOrNull { it.findViewById<T>(id) }

/** A fresh EventBus.getDefault(): subscribers that earlier tests' activities left registered get no more events. */
fun resetEventBus() {
    org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
}

/** Runs the action, waits for the toast it shows (background replies included) and returns its text. */
fun toastAfter(action: () -> Unit): String? {
    val before = org.robolectric.shadows.ShadowToast.getLatestToast()
    action()
    waitUntil { org.robolectric.shadows.ShadowToast.getLatestToast() !== before }
    return org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
}
