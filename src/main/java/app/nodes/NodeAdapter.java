package app.nodes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.a.a.a.a.a_2;

import com.pelteza.proxy.sper.vsrc.ConedActivity;
import com.pelteza.proxy.sper.vsrc.MainApp;
import com.pelteza.proxy.sper.vsrc.R;

import java.util.List;

// Rows of the country list: flag, country name and a mark on the selected node.
public class NodeAdapter extends a_2<NodeItem> {

    public NodeAdapter(List<NodeItem> nodes) {
        super(nodes);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_node, parent, false);
    }

    @Override
    protected void bind(View view, NodeItem item) {
        ((ImageView) view.findViewById(R.id.node_flag))
                .setImageDrawable(MainApp.getFlagDrawable(view.getContext(), item.name));
        ((TextView) view.findViewById(R.id.node_name)).setText(ConedActivity.getCountryName(item.name));
        view.findViewById(R.id.node_mark).setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
    }

    // Unmarks every node.
    public void clearSelection() {
        for (NodeItem item : data) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    public void updateSelection(int position, boolean selected) {
        getItem(position).selected = selected;
        notifyItemChanged(position);
    }
}
