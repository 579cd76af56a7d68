/*
 * Draws a full-screen warning on the watch. It shows an account warning when the parent reports a
 * licence and a licence warning otherwise, using the older or newer watch's size and layouts as
 * chosen at construction. refresh renders the inflated layout into a bitmap and sends it through
 * the parent's show.
 */
package eir.writer.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SubcontrolWarning extends AbstractControlChild {

    private Bitmap background;
    private int height;
    private int width;
    int licenceWarningLayout;
    int accountWarningLayout;

    public SubcontrolWarning(final Context context, final Controller parent, boolean useV2) {
        super(context, parent);
        // Size is fixed when the object is built; the useV2 choice also selects which layout pair
        // licenceWarningLayout and accountWarningLayout hold.
        height = useV2 ? SubcontrolWriter2.getSupportedControlHeight(context) :
                SubcontrolWriter.getSupportedControlHeight(context);
        width = useV2 ? SubcontrolWriter2.getSupportedControlWidth(context) :
                SubcontrolWriter.getSupportedControlWidth(context);
        licenceWarningLayout = useV2 ? R.layout.warning2 : R.layout.warning;
        accountWarningLayout = useV2 ? R.layout.warning_acc2 : R.layout.warning_acc;
    }

    @Override
    int getHeight() {
        return height;
    }

    @Override
    int getWidth() {
        return width;
    }

    @Override
    void refresh() {
        // A new bitmap is made on each refresh, and the default density keeps it from being
        // rescaled when it is drawn.
        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        background.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        int layout = parent.licenced ? accountWarningLayout : licenceWarningLayout;
        // When a root is given, inflate attaches the layout to root and returns root, which is why
        // the cast to LinearLayout holds.
        LinearLayout sampleLayout = (LinearLayout)LinearLayout.inflate(context, layout, root);
        // The view is never attached to a window, so it must be measured and laid out by hand at
        // the exact screen size before drawing; otherwise it would draw at zero size.
        sampleLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        sampleLayout.layout(0, 0, sampleLayout.getMeasuredWidth(), sampleLayout.getMeasuredHeight());
        Canvas canvas = new Canvas(background);
        sampleLayout.draw(canvas);
        parent.show(background);
    }
}
