/*
 * Stand-in for the ExpandableLayout of the net.cachapa.expandablelayout library, which no registry
 * reachable here serves. It starts collapsed; expand() shows its children, collapse() hides them.
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    /** state is 0 when collapsed and 1 when expanded, as is expansionFraction. */
    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void expand() {
        setExpanded(1);
    }

    public void collapse() {
        setExpanded(0);
    }

    private void setExpanded(int state) {
        setVisibility(state == 1 ? VISIBLE : GONE);
        if (listener != null) {
            listener.onExpansionUpdate(state, state);
        }
    }
}
