/*
 * Holds one fixed string in a private MutableLiveData set at construction and exposes it as
 * read-only LiveData through text.
 */
package cn.galrafen.cmaker.ui.about

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String>
        get() = _text
}
