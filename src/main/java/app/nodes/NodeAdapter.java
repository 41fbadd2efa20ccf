/*
 * Binds the country node list to rows of item_node. Each row shows a flag and a display name
 * derived from NodeItem.name, and shows or hides a mark from NodeItem.selected. Selection lives in
 * the items themselves, so clearSelection and updateSelection change the items and then tell the
 * list which rows to redraw.
 */
package app.nodes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;

import com.pelteza.proxy.sper.vsrc.ConedActivity;
import com.pelteza.proxy.sper.vsrc.MainApp;
import com.pelteza.proxy.sper.vsrc.R;

import java.util.List;

// Rows of the country list: flag, country name and a mark on the selected node.
public class NodeAdapter extends BaseQuickAdapter<NodeItem, QuickViewHolder> {

    public NodeAdapter(List<NodeItem> nodes) {
        super(nodes);
    }

    @Override
    protected QuickViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new QuickViewHolder(R.layout.item_node, parent);
    }

    @Override
    protected void onBindViewHolder(QuickViewHolder holder, int position, NodeItem item) {
        View view = holder.itemView;
        ((ImageView) view.findViewById(R.id.node_flag))
                .setImageDrawable(MainApp.getFlagDrawable(view.getContext(), item.name));
        ((TextView) view.findViewById(R.id.node_name)).setText(ConedActivity.getCountryName(item.name));
        // INVISIBLE rather than GONE keeps the mark's space, so row layout doesn't shift when
        // selection changes.
        view.findViewById(R.id.node_mark).setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
    }

    // Unmarks every node.
    public void clearSelection() {
        for (NodeItem item : getItems()) {
            item.selected = false;
        }
        // Any row may have changed, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void updateSelection(int position, boolean selected) {
        // Only this item changes; other items keep their mark until clearSelection unmarks them.
        getItem(position).selected = selected;
        notifyItemChanged(position);
    }
}
