/*
 * Keeps a RecyclerView that releases its adapter when it is taken off a window; the three
 * constructors only pass their arguments to the framework ones.
 */
package net.mivorio.dev713334.app773571;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the framework detach; swapping in a null adapter with true removes and
        // recycles the current item views, so neither the adapter nor those views stay held by
        // this view.
        swapAdapter(null, true);
    }
}
