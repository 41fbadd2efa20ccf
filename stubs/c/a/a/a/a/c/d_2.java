// Stand-in for the third-party list-adapter library's item-click listener (obfuscated as
// c.a.a.a.a.c.d_2), which isn't served under these names.
package c.a.a.a.a.c;

import android.view.View;

import c.a.a.a.a.a_2;

public interface d_2 {
    // Called when the item view at position is tapped.
    void a(a_2 adapter, View view, int position);
}
