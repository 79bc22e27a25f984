/*
 * Declares an empty abstract RecyclerView adapter base with no members.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {
}
