/*
 * Builds simple alert dialogs from a numeric id. Ids 1 and 2 give a text-input dialog prefilled
 * with the caller's param, ids 3 to 7 give OK/Cancel confirmations, and any other id returns null.
 * Each dialog reports through one DialogResultListener call that carries the same id, so a single
 * listener can serve several dialogs. The returned Dialog is not shown here; the caller shows it.
 */
package ev.watchdog.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import ev.watchdog.R;

public class DialogFactory
{
    public static interface DialogResultListener
    {
        /**
         * Receives true and the typed text on OK (null for confirmations), and false and null on
         * Cancel. Closing with the back key, which setCancelable(true) allows, does not reach this
         * callback.
         */
        void onDialogResult(int dialogId, boolean result, String inputValue);
    }

    public static Dialog createDialog(final int dialogId, String param, final Context context, final DialogResultListener listener)
    {
        // Only the input cases pass param through; the confirmation cases pass null with an input
        // flag of 0, so any param given for them is ignored.
        switch (dialogId)
        {
            case 1:
                return buildDialog(dialogId,
                        context.getResources().getString(R.string.dialog_edit_trip_cost_title),
                        context.getResources().getString(R.string.dialog_edit_trip_cost_message),
                        param,
                        1, context, listener);

            case 2:
                return buildDialog(dialogId,
                        context.getResources().getString(R.string.dialog_edit_trip_note_title),
                        context.getResources().getString(R.string.dialog_edit_trip_note_message),
                        param,
                        1, context, listener);

            case 3:
                return buildDialog(dialogId,
                        context.getResources().getString(R.string.dialog_confirm_merge_trip_title),
                        context.getResources().getString(R.string.dialog_confirm_merge_trip_message),
                        null,
                        0, context, listener);

            case 4:
                return buildDialog(dialogId,
                        context.getResources().getString(R.string.dialog_confirm_delete_trip_title),
                        context.getResources().getString(R.string.dialog_confirm_delete_trip_message),
                        null,
                        0, context, listener);

            case 5:
                return buildDialog(dialogId,
                        context.getResources().getString(R.string.dialog_confirm_delete_all_trip_title),
                        context.getResources().getString(R.string.dialog_confirm_delete_all_trip_message),
                        null,
                        0, context, listener);

            case 6:
                return buildDialog(dialogId,
                        context.getResources().getString(R.string.dialog_confirm_delete_battery_title),
                        context.getResources().getString(R.string.dialog_confirm_delete_battery_message),
                        null,
                        0, context, listener);

            case 7:
                return buildDialog(dialogId,
                        context.getResources().getString(R.string.dialog_confirm_delete_all_battery_title),
                        context.getResources().getString(R.string.dialog_confirm_delete_all_battery_message),
                        null,
                        0, context, listener);
        }

        // An unknown id lands here, so callers must check for null before showing.
        return null;
    }

    /**
     * A non-zero inputFlag adds a text field prefilled with initialValue; zero gives a plain
     * confirmation with OK and Cancel.
     */
    public static Dialog buildDialog(final int dialogId, String title, String message, String initialValue, final int inputFlag, Context context, final DialogResultListener listener)
    {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);

        builder.setTitle(title);

        builder.setMessage(message);

        builder.setCancelable(true);

        // Created even for confirmations so the OK handler can refer to it; it is only shown when
        // inputFlag is non-zero.
        final EditText editText = new EditText(context);

        if ( inputFlag != 0) {
            builder.setView(editText);

            editText.setText(initialValue);
        }

        // The field is read only for input dialogs, so a confirmation reports null rather than the
        // empty text of the unused EditText.
        builder.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                String param = null;

                // return input value if present else return for confirmation
                if ( inputFlag != 0)
                {
                    param = editText.getText().toString();
                }
                // listener is used without a check and must be non-null.
                listener.onDialogResult(dialogId, true, param);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new Dialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                listener.onDialogResult(dialogId, false, null);
            }
        });

        final Dialog dlg = builder.create();

        // Outside taps are ignored even though the back key can still cancel, so the user leaves
        // through a button or back.
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }
}
