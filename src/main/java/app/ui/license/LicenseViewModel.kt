/*
 * Loads the licence HTML off the main thread and publishes it once as a pair: the first is the
 * page as stored, the second the same page with a dark body class.
 */
package app.ui.license

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Reads the open-source licence page from the assets and hands it out as a (light, dark) pair of
 * HTML documents.
 */
class LicenseViewModel(
    contentRepository: NewsRepository,
    summaryRepository: SummaryRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    /**
     * first is the light page, second the dark page.
     */
    private val licenseContent = MutableLiveData<Pair<String, String>>()

    fun licenseContentLiveData(): LiveData<Pair<String, String>> = licenseContent

    override fun loadContent() {
        // The asset is read on the io scheduler, and the LiveData is set on the main thread, where
        // setting value is allowed.
        Single.fromCallable {
            // Reads the whole file as UTF-8; use closes the reader even if reading fails.
            val html = resources.assets.open(LICENSE_FILE).bufferedReader(Charsets.UTF_8).use { it.readText() }
            // Only an exact "<body>" tag is replaced; a body tag with attributes leaves the dark
            // copy identical to the light one.
            html to html.replace("<body>", "<body class=\"dark\">")
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWithErrorHandling(onSuccess = { licenseContent.value = it })
    }

    companion object {
        const val LICENSE_FILE = "licenses.html"
    }
}
