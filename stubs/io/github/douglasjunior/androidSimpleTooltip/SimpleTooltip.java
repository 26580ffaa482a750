// Stand-in for android-simple-tooltip's SimpleTooltip (not served by any registry here), written
// from this project's callers: a popup with the text, shown beside its anchor view.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int layoutId, textViewId;
        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** The layout of the popup and the id of its TextView that gets the text. */
        public Builder contentView(int layoutId, int textViewId) {
            this.layoutId = layoutId;
            this.textViewId = textViewId;
            return this;
        }

        /** The side of the anchor: Gravity.TOP, BOTTOM, START/LEFT or END/RIGHT. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The library's build throws IllegalArgumentException when no context or anchor view is
         * set; this stub checks nothing, so a missing anchor fails only in show.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }

    private final View anchorView;
    private final View contentView;
    private final int gravity;
    private final PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        TextView textView;
        if (builder.layoutId != 0) {
            contentView = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
            textView = contentView.findViewById(builder.textViewId);
        } else {
            contentView = textView = new TextView(builder.context);
        }
        textView.setText(builder.text);
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup; a touch on it closes it too.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * Unlike the library, which draws an arrow by default, this stub shows no arrow, only the
     * popup centred on the anchor along the other axis.
     */
    public void show() {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth(), height = contentView.getMeasuredHeight();
        int[] anchor = new int[2];
        anchorView.getLocationInWindow(anchor);
        int x = anchor[0] + (anchorView.getWidth() - width) / 2;
        int y = anchor[1] + (anchorView.getHeight() - height) / 2;
        switch (Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection()) & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK)) {
            case Gravity.TOP: y = anchor[1] - height; break;
            case Gravity.LEFT: x = anchor[0] - width; break;
            case Gravity.RIGHT: x = anchor[0] + anchorView.getWidth(); break;
            default: y = anchor[1] + anchorView.getHeight(); break;
        }
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }
}
