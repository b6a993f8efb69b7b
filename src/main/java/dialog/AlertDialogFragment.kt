/*
 * Two-button confirmation dialog whose texts travel in the arguments Bundle, so it has to be
 * created through newInstance. The callback is kept only in a field, not in the arguments; while
 * it is null, pressing a button only closes the dialog.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A question with two buttons; the callback hears which one was pressed.
 */
class AlertDialogFragment : DialogFragment() {

    interface Callback {
        fun onPositive()

        fun onNegative()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment was built without arguments, that is, not through newInstance.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(args.getString("positive")) { _, _ -> callback?.onPositive() }
            .setNegativeButton(args.getString("negative")) { _, _ -> callback?.onNegative() }
            .create()
    }

    companion object {
        /**
         * These keys must match the ones read in onCreateDialog.
         */
        fun newInstance(title: String, message: String, positive: String, negative: String) =
            AlertDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("message", message)
                    putString("positive", positive)
                    putString("negative", negative)
                }
            }
    }
}
