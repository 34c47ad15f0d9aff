/*
 * Groups thin wrappers, each passing its arguments unchanged to one Android or AndroidX
 * constructor, property or method and returning the result. The object holds no state, so calls
 * need no order.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout

object ComponentDialogApiModelOutline {
    fun createJobWorkItem(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    fun createNotificationChannel(id: String?, name: CharSequence?, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    fun createShortcutInfoBuilder(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    fun doNothing() {
    }

    /**
     * Reads the dialog's dispatcher property; the return type is nullable, so callers must handle
     * null.
     */
    fun getBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher? {
        return dialog.onBackInvokedDispatcher
    }

    fun refreshAutoCompleteResults(complete: SearchView.SearchAutoComplete) {
        complete.refreshAutoCompleteResults()
    }

    /**
     * Changes the given Configuration in place; the mode is stored as passed, with no range check
     * here.
     */
    fun setColorMode(configuration: Configuration, mode:Int) {
        configuration.colorMode = mode
    }

    /**
     * All six other arguments are forwarded in the same order to the layout's own method.
     */
    fun saveAttributeDataForStyleable(coordinatorLayout: CoordinatorLayout, context: Context?, attrs: IntArray?, attributeSet: AttributeSet?, typedArray: TypedArray?, defStyleAttr: Int, defStyleRes: Int) {
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, defStyleAttr, defStyleRes)
    }

    /**
     * Only constructs the exception; throwing it is up to the caller.
     */
    fun createUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    fun setInputMethodMode(complete: SearchView.SearchAutoComplete, mode: Int) {
        complete.setInputMethodMode(mode)
    }
}
