/*
 * Robolectric tests of the start screen. The first runs inside a StubServer block and follows the
 * first-start path until module buttons appear, then checks their names and the intent the first
 * button sends. The second installs the content beforehand and expects the buttons at once; the
 * third closes the stub server before launch and waits for the generic error in the status line.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.prirara.funracecaractivitygames.activities.MainActivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Also the README's start: boots the manifest's launcher activity against the stub server and prints the home screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartDownloadsTheContentAndShowsTheModules() {
        // use closes the stub server when the block ends, even when an assertion fails.
        StubServer().pointAppAtMe().use {
            val app = RuntimeEnvironment.getApplication()
            // The launcher is looked up from the package manager instead of naming MainActivity,
            // so the declared launcher entry is exercised too.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(launcher, launch).setup().get()
            val modules = activity.findViewById<LinearLayout>(R.id.modulesLayout)
            // The download and extract finish asynchronously, so the test waits for the first
            // button.
            waitFor { modules.childCount > 0 }

            println("Home screen of ${activity.javaClass.simpleName}: " + activity.findViewById<TextView>(R.id.statusTv).text)
            val names = (0 until modules.childCount).map { (modules.getChildAt(it) as Button).text.toString() }
            names.forEach { println("  module button: $it") }
            val parentButton = activity.findViewById<View>(R.id.parentSectionIv)
            println("  parent-section button: " + if (parentButton.isShown) "shown" else "hidden")
            // The order follows the manifest's module list.
            assertEquals(listOf("Race Cars", "Car Parts"), names)

            modules.getChildAt(0).performClick()
            // Robolectric records the started intent instead of launching the activity, so its
            // extras can be checked directly.
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(QuizCategoryActivity::class.java.name, opened.component!!.className)
            assertEquals("Race Cars", (opened.getSerializableExtra("module_module") as ModuleQuizCategory).categoryTitle!!.name)
            // semi_path is the content directory, filesDir with a trailing slash.
            assertEquals(app.filesDir.absolutePath + "/", opened.getStringExtra("semi_path"))
        }
    }

    @Test
    fun laterStartShowsTheContentAtOnce() {
        installContent()
        // No waiting here: with the manifest present, onCreate builds the buttons synchronously.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.modulesLayout).childCount)
    }

    @Test
    fun unreachableServerShowsTheError() {
        // Closed at once, so the download has nothing to reach.
        StubServer().pointAppAtMe().close()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.statusTv)
        waitFor { status.text == activity.getString(R.string.some_unknown_error) }
    }
}
