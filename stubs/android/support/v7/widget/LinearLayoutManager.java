// Stands in for the support library's LinearLayoutManager (recyclerview-v7; see RecyclerView):
// the items one under the other.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public LinearLayoutManager(Context context) {
	}
}
