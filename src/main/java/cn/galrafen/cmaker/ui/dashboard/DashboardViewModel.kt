/*
 * Holds the dashboard's text in a private MutableLiveData, seeded with a fixed string, and exposes
 * it only as read-only LiveData.
 */
package cn.galrafen.cmaker.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is dashboard Fragment"
    }
    val text: LiveData<String> = _text
}
