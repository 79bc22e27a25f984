/*
 * Shows a list of ImageItem bitmaps, one per row. Every row uses the same item layout, whatever
 * view type getItemViewType reports. bindImage takes the bitmap of the item at that position and
 * sets it on the row's ImageView.
 */
package app.adapters;

import resources.Ids;
import resources.Layouts;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageItem;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {
    private final ArrayList items;

    public ImageAdapter(ArrayList items) {
        this.items = items;
    }

    public void bindImage(ImageViewHolder holder, int position) {
        // Each element must be an ImageItem; the cast fails for anything else.
        holder.setBitmap(((ImageItem)items.get(position)).getBitmap());
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty, so RecyclerView never asks to bind or type a row from it.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item. Because onCreateViewHolder inflates the same layout for
        // every type, differing types only split rows into separate recycling pools.
        return ((ImageItem)items.get(position)).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(Ids.image_view);
        }

        public void setBitmap(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
