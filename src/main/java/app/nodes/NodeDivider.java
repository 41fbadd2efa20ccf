/*
 * Adds no behaviour of its own: DividerItemDecoration draws the line, and orientation must match
 * the list's layout.
 */
package app.nodes;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

// Line between rows of the country list (the theme's listDivider).
public class NodeDivider extends DividerItemDecoration {

    public NodeDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
