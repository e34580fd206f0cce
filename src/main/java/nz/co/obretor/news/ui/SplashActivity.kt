package nz.co.obretor.news.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.launch.SplashFragment
import nz.co.obretor.news.R

/**
 * The launcher screen: hosts the splash fragment, which loads the start content and then opens
 * MainActivity. A "link" extra (from a push message or a re-routed link) is handed to the fragment.
 */
class SplashActivity : AppCompatActivity(R.layout.activity_splash) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.splash_container, SplashFragment.newInstance(intent.getStringExtra("link")))
                .commit()
        }
    }
}
