package com.renvarix.blossom

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.splash.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command (not part of the test run): the app from its launcher intent against the
 * stand-in server, consent agreed as a first-time user would, then Home's texts printed and its screen
 * saved to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp : AppTest() {
    @Test
    fun run() {
        println("stand-in server at ${server.url()}")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_pos).performClick()
        val home = next(HomeActivity::class.java).get()
        repeat(100) { // Home's first requests answer
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val screen: View = home.window.decorView
        println("On screen:\n" + texts(screen).joinToString("\n") { "  $it" })
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/home.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $png")
    }
}
