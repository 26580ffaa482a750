/*
 * Wraps an AlertDialog that is built once in the constructor around a caller-supplied view. The
 * window background is made transparent, so only that view's own drawing shows. show and
 * showWithDim apply the dim, cancel and outside-touch settings on every call, but call show() only
 * when the dialog is not already visible, so repeated calls update settings without stacking.
 * dismiss likewise acts only on a showing dialog.
 */
package ev.watchdog.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import ev.watchdog.R;

public class CustomDialog
{

    private Context context;
    private View contentView;
    private AlertDialog dialog;

    public CustomDialog(Context context, View contentView)
    {
        this.context 		= context;
        this.contentView	= contentView;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        builder.setView(contentView);

        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void dismiss()
    {
        if ( dialog.isShowing() )
        {
            dialog.dismiss();
        }
    }

    public View getContentView()
    {
        return contentView;
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    public void showWithDim(float dimAmount, boolean cancellable, boolean outsideTouchable)
    {

        dialog.getWindow().setDimAmount(dimAmount);
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(outsideTouchable);

        // The settings above still take effect when the dialog is already open; only the show()
        // call is skipped.
        if ( !dialog.isShowing() ) dialog.show();
    }

    public void show(boolean cancellable, boolean outsideTouchable)
    {
        showWithDim(0.5f, cancellable, outsideTouchable);
    }

}
