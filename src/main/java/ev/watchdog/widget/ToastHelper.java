/*
 * Shows toasts built from a custom layout holding an icon and a message, picking the normal or the
 * alternative layout through isAlt. Both shortcut methods use the long duration and delegate to
 * showCustomToast; showIconToast also uses vertical centering, zero offsets and the normal layout.
 * The stored context must be an Activity, because the layout's parent view is looked up in it.
 */
package ev.watchdog.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ev.watchdog.R;

public class ToastHelper
{
	private Context context;
	
	public ToastHelper(Context context)
	{
		this.context = context;
	}
	
	public void showIconToast(int resourceId, String message)
	{	
		showCustomToast(resourceId, false, message, Gravity.CENTER_VERTICAL, Toast.LENGTH_LONG, 0, 0);
	}
	
	public void showToastAt(int resourceId, boolean isAlt, String message, int position, int xOffset, int yOffset)
	{	
		showCustomToast(resourceId, isAlt, message, position, Toast.LENGTH_LONG, xOffset, yOffset);
	}
	
	public void showCustomToast(int resourceId, boolean isAlt, String message, int position, int duration, int xOffset, int yOffset)
	{	
		// Create the toast from scratch (it is an android system control)
		// create toast layout anonymously
		
		LayoutInflater li = LayoutInflater.from(context);
		
		// Any context that is not an Activity fails at this cast. The view found under
		// custom_toast_layout, possibly null, is passed as the inflation root.
		View layout = li.inflate((!isAlt ? R.layout.toast_custom : R.layout.toast_custom_alt), (ViewGroup) ((Activity) context).findViewById(R.id.custom_toast_layout));

		// Both layouts must contain ivwToastIcon and tvwToastMessage, because the views are used
		// without null checks.
		ImageView imageView = (ImageView) layout.findViewById(R.id.ivwToastIcon);
		
		TextView textView = (TextView) layout.findViewById(R.id.tvwToastMessage);
		
		imageView.setImageResource(resourceId);
		
		textView.setText(message);
		
		Toast toast = new Toast(this.context);
		
		toast.setGravity(position, xOffset, yOffset);
		
		toast.setDuration(duration);
		
		toast.setView(layout);
		
		toast.show();
	}
}
