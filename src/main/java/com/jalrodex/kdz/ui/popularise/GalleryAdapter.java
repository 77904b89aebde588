/*
 * RecyclerView adapter that shows one image per string path, loading each through GlideLoader with
 * the hosting UiHost. Every holder is a GalleryViewHolder inflated from item_gallery, which is why
 * onBindViewHolder can cast without a check. The list is held by reference, so edits to it or a
 * call to setImages appear only after the caller notifies the adapter.
 */
package com.jalrodex.kdz.ui.popularise;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrodex.kdz.R;
import com.quaneto.tools.log.Logger;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.util.GlideLoader;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {
    private static final Logger logger = Logger.forClass(GalleryAdapter.class);
    private UiHost context;
    private List<String> images;

    GalleryAdapter(UiHost context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGalleryHolder(parent, viewType);
    }

    /**
     * attachToRoot is false so the RecyclerView adds the row itself. The logged parent width can
     * be 0 before the first layout pass.
     */
    public GalleryViewHolder createGalleryHolder(ViewGroup parent, int viewType) {
        logger.debug("RecyclerAdapter onCreateViewHolder width = " + parent.getWidth());

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GalleryViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        logger.debug("RecyclerAdapter onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void bindHolder(GalleryViewHolder holder, int position) {
        logger.debug("RecyclerAdapter onBindViewHolder--> position = " + position);
        // position must lie within the list's current size.
        String path = images.get(position);
        // Null or empty paths skip loading, so the reused holder keeps whatever image it showed
        // last.
        if (!TextUtils.isEmpty(path)) {
            GlideLoader.fromHost(context).loadPath(holder.photo, path);
        }
    }


    /**
     * Only swaps the reference and does not notify, so the caller must trigger a refresh.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;

        GalleryViewHolder(View itemView) {
            super(itemView);
            // The ImageView is looked up once per holder, so binding never repeats the search.
            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
