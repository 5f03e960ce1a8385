/*
 * Base for the editor's image rows. Subclasses give a drawable per position and react to a pick.
 * This class inflates item_image for each row, sets its image and forwards clicks.
 */
package com.syridor.scephoto.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syridor.scephoto.R;

/** A row of small images; a tap on one hands its position to {@link #onPick}. */
abstract class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.Holder> {
    abstract int imageAt(int position);

    abstract void onPick(int position);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated root is cast to ImageView when binding, so item_image's root must be an
        // ImageView.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(imageAt(position));
        // The position is read from the holder at click time rather than captured at binding, so
        // it follows moved items. It is NO_POSITION (-1) while the holder is not bound.
        holder.itemView.setOnClickListener(v -> onPick(holder.getAdapterPosition()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
