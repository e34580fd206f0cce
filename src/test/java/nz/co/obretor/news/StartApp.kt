package nz.co.obretor.news

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`):
 * starts the stubs/ news server, launches the manifest's launcher activity in Robolectric, follows
 * the screens it starts, prints the texts the reached screen shows and saves a PNG of it to
 * target/start-screen.png. Not a test: surefire's default patterns leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first activity the manifest declares for the launcher intent is the one started.
        val launcher = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        var activity: Activity = start(launch.setClassName(app, launcher))
        while (true) {
            var next: Intent? = null
            // Waits up to 15 s for the next started activity. runCatching turns a timeout into the
            // end of the chain.
            runCatching { awaitUntil(15_000) { shadowOf(activity).nextStartedActivity?.also { next = it } != null } }
            val intent = next ?: break
            activity = start(intent)
        }
        awaitUntil { texts(activity.window.decorView).isNotEmpty() }
        // The condition is never true, so this is a fixed 5-second settle; runCatching swallows
        // the timeout that ends it.
        runCatching { awaitUntil(5_000) { false } }
        println("Screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
        val root = activity.window.decorView
        // Width and height are kept at 1 or more, since a bitmap cannot be created with a zero
        // size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start-screen.png")
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
