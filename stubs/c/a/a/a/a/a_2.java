// Stand-in for the third-party list-adapter library's base adapter (obfuscated as c.a.a.a.a.a_2),
// which isn't served under these names. Only the members ListActivity and NodeAdapter use.
package c.a.a.a.a;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.a.c.d_2;

import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<a_2.VH> {

    public static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }
    }

    protected List<T> data;
    private d_2 listener;

    public a_2(List<T> data) {
        this.data = data;
    }

    // The subclass makes a row view and fills it from its item.
    protected abstract View createView(ViewGroup parent);

    protected abstract void bind(View view, T item);

    public T getItem(int position) {
        return data.get(position);
    }

    // Sets the item-click listener.
    public void c0(d_2 listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final VH holder = new VH(createView(parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.a(a_2.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bind(holder.itemView, getItem(position));
    }
}
