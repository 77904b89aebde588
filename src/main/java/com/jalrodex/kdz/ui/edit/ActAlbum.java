package com.jalrodex.kdz.ui.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.quaneto.tools.content.MediaFile;
import com.quaneto.tools.content.MediaScanner;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;
import com.quaneto.ui.util.GlideLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker over the media store's images, newest first. A tap returns the photo as the
 * MediaFile extra "entity" with RESULT_OK. It shares the video picker's layouts.
 */
public class ActAlbum extends BaseActivity {

    private ConstraintLayout clEmptyView;
    private RecyclerViewWrapper rvPhotos;
    private List<MediaFile> photos = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        clEmptyView = findViewById(R.id.cl_empty_view);
        rvPhotos = findViewById(R.id.rv_videos);
        ((AppTitleBar) findViewById(R.id.title_bar)).setTitle("选择图片");
        final GlideLoader imageLoader = GlideLoader.fromHost(this);
        rvPhotos.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_video, parent, false);
                item.findViewById(R.id.tv_duration).setVisibility(View.GONE);
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                imageLoader.loadPath((ImageView) holder.itemView.findViewById(R.id.iv_cover), photos.get(position).getUri());
                // position counts photos only; the wrapping list's adapter positions count its header too
                holder.itemView.setOnClickListener(v -> pick(photos.get(position)));
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
        showPhotos();
        // scanType 1 = images, no grouping, orderType 1 = newest first; the result arrives on the
        // main thread under "media".
        MediaScanner.scan(this, 1, 0, 1, false, null, null, (group, keys) -> {
            photos = group.get("media");
            showPhotos();
        });
    }

    private void showPhotos() {
        rvPhotos.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        clEmptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        rvPhotos.getAdapter().notifyDataSetChanged();
    }

    private void pick(MediaFile photo) {
        Intent data = new Intent();
        data.putExtra("entity", photo);
        setResult(Activity.RESULT_OK, data);
        finishWithAnimation();
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(new int[]{ContextCompat.getColor(this, R.color.app_major_color)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_video;
    }
}
