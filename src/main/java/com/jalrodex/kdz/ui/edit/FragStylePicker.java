/*
 * Shows one of three sliding panels for text style: font, text color, or a background that is a
 * color or an image. Each choice is reported to a StyleListener. Every show method first slides
 * the current panel out, swaps the matching lists into llPickers, slides it back in and then
 * preselects the current value; only one animator runs at a time. Color and texture lists come
 * from two remote requests. A custom background image goes from an album pick through a crop step
 * in onActivityResult before it is applied.
 */
package com.jalrodex.kdz.ui.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseFragment;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.model.MColor;
import com.jalrodex.kdz.model.MTextTexture;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.content.MediaFile;
import com.quaneto.tools.media.codec.Size2i;
import com.quaneto.tools.workspace.FileNameGenerator;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.custom.recycler.ItemClickListener;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;
import com.quaneto.ui.custom.recycler.SelectionListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import third.crop.CropStarter;

public class FragStylePicker extends BaseFragment {
    /**
     * Tags the album pick so onActivityResult can tell its result apart from the crop result.
     */
    private static final int requestCode = SystemUtils.classBucket(FragStylePicker.class);
    /**
     * cropFile is the newest crop output and appliedCropFile the last one handed to the listener;
     * pickBackgroundImage and onActivityResult compare the two to decide which file to delete.
     */
    private File cropFile;
    private File appliedCropFile;
    /**
     * Set only by newInstance, not stored in the arguments; every selection handler calls it
     * without a null check.
     */
    private StyleListener styleListener;

    public interface StyleListener {
        /**
         * Callers here pass one aspect at a time, with null, 0 and null for the other two.
         */
        void applyStyle(String font, int color, TextBackground textBackground);
    }

    public static FragStylePicker newInstance(StyleListener styleListener) {
        final FragStylePicker fragment = new FragStylePicker();
        fragment.styleListener = styleListener;
        return fragment;
    }

    @BindView(R.id.ll_pickers)
    LinearLayout llPickers;
    @BindView(R.id.rv_colors)
    RecyclerViewWrapper rvColors;
    @BindView(R.id.rv_bgcolors)
    RecyclerViewWrapper rvBgColors;
    @BindView(R.id.rv_fonts)
    RecyclerViewWrapper rvFonts;
    @BindView(R.id.rv_images)
    RecyclerViewWrapper rvImages;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private ColorAdapter colorAdapter;
    private TextureAdapter textureAdapter;
    private FontAdapter fontAdapter;
    private ColorAdapter bgColorAdapter;
    private boolean isSpecialColor = false;
    /**
     * The running slide; each show or dismiss cancels it before starting a new one.
     */
    private ValueAnimator animator;

    private FileNameGenerator fileGenerator;

    /**
     * Becomes true only once the texture list parses. The color result does not set it, so both
     * requests repeat on later initViews calls until textures have loaded.
     */
    private boolean textureLoaded = false;

    /**
     * Scrolls to one past the first checked position: checked [4] scrolls to 5. It does nothing
     * when the adapter is missing or nothing is checked.
     */
    private void selectFirstItem(RecyclerViewWrapper rvWrapper) {
        final BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) rvWrapper.getDataAdapter();
        if (null == adapter || adapter.getCheckedCount() <= 0)
            return;
        final List<Integer> items = adapter.getCheckedPositions();
        rvWrapper.scrollToPosition(items.get(0) + 1);
    }

    private void loadRemoteOptions() {
        if (!textureLoaded) {
            // Any status other than 1 is logged and ignored, and a failed request leaves the lists
            // as they are.
            Api.requestFontColors(null, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.get());
                        final int status = jsonObject.getInt("status");
                        if (status != 1) {
                            logger.debug("数据解析错误");
                            return;
                        }

                        // The same parsed list fills both the text-color and background-color
                        // adapters.
                        final JSONArray colorArr = jsonObject.getJSONArray("list");
                        final List<MColor> colors = new ArrayList<>();

                        final Gson gson = new Gson();
                        for (int i = 0; i < colorArr.length(); i++) {
                            final MColor mColor = gson.fromJson(
                                    colorArr.getJSONObject(i).toString(),
                                    MColor.class);
                            colors.add(mColor);
                        }
                        colorAdapter.setItems(colors);
                        bgColorAdapter.setItems(colors);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                }
            });

            // Parsed like the color list, but from the list_img array.
            Api.requestBackImages(null, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.get());
                        final int status = jsonObject.getInt("status");
                        if (status != 1) {
                            logger.debug("数据解析错误");
                            return;
                        }

                        final JSONArray arr = jsonObject.getJSONArray("list_img");
                        final List<MTextTexture> textures = new ArrayList<>();

                        final Gson gson = new Gson();
                        for (int i = 0; i < arr.length(); i++) {
                            final MTextTexture mTexture = gson.fromJson(arr.getJSONObject(i).toString(), MTextTexture.class);
                            textures.add(mTexture);
                        }
                        textureLoaded = true;
                        // After the import tile, which stays at position 0.
                        textureAdapter.appendItems(textures);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                }
            });
        }

    }

    private static void consumeClick(View v) {
        // 点击了视图空白区域，消耗事件，不触发点击
    }

    /**
     * 取消选中属性
     *
     * @param runnable 回调函数
     */
    private void dismissPickers(Runnable runnable) {
        // On Android, cancel also calls onAnimationEnd, so an interrupted slide still clears its
        // lists and runs its callback before the new one starts.
        if (null != this.animator)
            this.animator.cancel();
        // 清除选择状态
        colorAdapter.uncheckAll();
        // Animates only when the panel is on screen with lists in it: it slides down by its own
        // height, then clears, hides and runs the callback. Otherwise the same steps run at once,
        // but only if a callback was given, so hidePickers(null) on a hidden panel leaves it
        // untouched apart from the color reset above.
        if (getView().isShown() && llPickers.getChildCount() > 0) {
            final PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", 0, getView().getMeasuredHeight());
            this.animator = ObjectAnimator.ofPropertyValuesHolder(getView(), holder);
            this.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 收起时清除之前添加的所有视图
                    llPickers.removeAllViews();
                    getView().setVisibility(View.GONE);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
            this.animator.start();
        } else {
            if (runnable != null) {
                llPickers.removeAllViews();
                getView().setVisibility(View.GONE);
                runnable.run();
            }
        }
    }

    private void showPickers(final Runnable runnable) {
        if (null != this.animator)
            this.animator.cancel();
        // INVISIBLE rather than GONE keeps the view in layout. The post waits for that pass, so
        // getMeasuredHeight gives the real height to slide up from.
        getView().setVisibility(View.INVISIBLE);
        getView().post(new Runnable() {
            @Override
            public void run() {
                final PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", getView().getMeasuredHeight(), 0);
                animator = ObjectAnimator.ofPropertyValuesHolder(getView(), holder);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The view turns visible only as the slide starts, already offset below
                        // its final place.
                        getView().setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        });
    }

    // 图片选择之后
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches need the result intent; a pick or crop that returns no data does nothing.
        if (null == data)
            return;
        // Album result: the picked file must exist. It is then cropped with the given ratio and
        // size into a fresh timestamped temp file, which becomes cropFile.
        if (FragStylePicker.requestCode == requestCode) {
            final MediaFile entity = (MediaFile) data.getSerializableExtra("entity");
            if (null == entity || !FileUtils.pathsExist(entity.getUri()))
                return;

            final float aspectRatio = 0.5625f;
            final Size2i cropSize = new Size2i(544, 960);
            CropStarter.startCrop(this,
                    Uri.fromFile(new File(entity.getUri())),
                    aspectRatio, cropSize,
                    Uri.fromFile(cropFile = fileGenerator.generateFileByTimestamp("temp", "crop"))
            );
        } else if (69 == requestCode) {
            // Result code 96 on the crop result is handled as a failure; a missing output file
            // shows the same toast.
            if (96 == resultCode) {
                showToast("图片裁剪异常");
                return;
            }

            if (FileUtils.filesExist(cropFile)) {
                // 更换背景图片
                styleListener.applyStyle(null, 0, new TextBackground(cropFile.getAbsolutePath(), 0));
                // The earlier applied crop is deleted only when it is a different file. Textures
                // and text colors are then unchecked so that neither stays marked over the new
                // image.
                if (appliedCropFile != null && !appliedCropFile.equals(cropFile))
                    FileUtils.deleteFileSize(appliedCropFile);
                appliedCropFile = cropFile;
                textureAdapter.uncheckAll();
                colorAdapter.uncheckAll();
                logEvent("edit_ApplyBackground_addDone", "统计用户在预览_背景_+自定义_编辑图片页面,点击完成", null);
            } else {
                showToast("图片裁剪异常");
            }
        }
    }

    /**
     * The title changes at once, but the lists swap only after the old panel has slid away. Then
     * the color at fontIndex and the given color are selected and runnable is run with no null
     * check.
     */
    public void showColorPicker(final int fontIndex, final int color, final Runnable runnable, final boolean isSpecialColor) {
        tvTitle.setText(isSpecialColor ? "选择特殊字体颜色" : "选择字体颜色");
        dismissPickers(new Runnable() {
            @Override
            public void run() {
                llPickers.addView(rvColors);
                FragStylePicker.this.isSpecialColor = isSpecialColor;
                showPickers(new Runnable() {
                    @Override
                    public void run() {
                        colorAdapter.setSelected(fontIndex);
                        colorAdapter.indexOfColor(color);
                        selectFirstItem(rvColors);
                        runnable.run();
                    }
                });
            }
        });
    }

    /**
     * textBackground is read without a null check. TextStyle.COLORS[3] is selected first as a
     * default. A non-zero background color then wins over a texture, and runnable may be null
     * here.
     */
    public void showBackgroundPicker(final TextBackground textBackground, final Runnable runnable) {
        tvTitle.setText("选择背景颜色或图片");
        dismissPickers(new Runnable() {
            @Override
            public void run() {
                // This add order puts the images above the background colors.
                llPickers.addView(rvImages);
                llPickers.addView(rvBgColors);
                showPickers(new Runnable() {
                    @Override
                    public void run() {
                        bgColorAdapter.setSelected(TextStyle.COLORS[3]);
                        if (textBackground.getBgColor() != 0) {
                            bgColorAdapter.indexOfColor(textBackground.getBgColor());
                            selectFirstItem(rvBgColors);
                        } else if (textBackground.getTexture() != null) {
                            textureAdapter.selectTexture(textBackground.getTexture());
                            selectFirstItem(rvImages);
                        }

                        if (runnable != null)
                            runnable.run();
                    }
                });
            }
        });
    }

    /**
     * Same callback rules as dismissPickers.
     */
    public void hidePickers(final Runnable runnable) {
        dismissPickers(runnable);
    }

    /**
     * As in showColorPicker, runnable is called with no null check once the named font is
     * selected.
     */
    public void showFontPicker(final String fontName, final Runnable runnable) {
        tvTitle.setText("选择字体样式");
        dismissPickers(new Runnable() {
            @Override
            public void run() {
                llPickers.addView(rvFonts);
                showPickers(new Runnable() {
                    @Override
                    public void run() {
                        fontAdapter.selectFont(fontName);
                        selectFirstItem(rvFonts);
                        runnable.run();
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_style_picker;
    }

    /**
     * The null checks let this run before initViews has built the adapters.
     */
    public void onCleared() {
        if (colorAdapter != null) colorAdapter.notifyDataSetChanged();
        if (textureAdapter != null) textureAdapter.notifyDataSetChanged();
        if (fontAdapter != null) fontAdapter.notifyDataSetChanged();
        if (bgColorAdapter != null) bgColorAdapter.notifyDataSetChanged();
    }

    // 从相册中选择图片裁剪
    void pickBackgroundImage() {
		logEvent("edit_ApplyBackground_add","统计用户在预览_背景页面，点击“+自定义”的情况",null);
		// The album activity answers with requestCode, which onActivityResult matches.
		startActivityOf(ActAlbum.class, requestCode, null);
        // A previous crop output that was never applied is deleted when a new pick starts.
        if (cropFile != null && !cropFile.equals(appliedCropFile))
            FileUtils.deleteFileSize(cropFile);
    }

    @Override
    protected void initViews(View v, Bundle state) {
        super.initViews(v, state);
        this.fileGenerator = WorkspaceRegistry.get(CacheDirectories.class);
        // All lists start detached; each show method adds back only the ones it needs.
        this.llPickers.removeAllViews();
        this.llPickers.setOnClickListener(v1 -> consumeClick(v1));
        // The panel starts hidden until showPickers reveals it.
        v.setVisibility(View.GONE);

        this.colorAdapter = new ColorAdapter(this, false);
        this.rvColors.setAdapter(this.colorAdapter);

        this.bgColorAdapter = new ColorAdapter(this, true);
        this.rvBgColors.setAdapter(this.bgColorAdapter);

        this.textureAdapter = new TextureAdapter(this);
        this.rvImages.setAdapter(this.textureAdapter);

        this.fontAdapter = new FontAdapter(this);
        this.rvFonts.setAdapter(this.fontAdapter);

        // Each observer acts only on a selection, never a deselection, and forwards a single
        // aspect to the listener.
        fontAdapter.addObserver(new SelectionListener() {
            public void selectFont(TypefaceInfo font, int position, boolean state) {
                if (state) styleListener.applyStyle(font.name, 0, null);
            }

            @Override
            public void onSelectionChanged(Object font, int position, boolean selected) {
                selectFont((TypefaceInfo) font, position, selected);
            }
        });

        colorAdapter.addObserver(new SelectionListener() {
            public void selectColor(MColor color, int position, boolean state) {
                if (!state) return;
                // Color.parseColor throws IllegalArgumentException on a color string it doesn't
                // recognise.
                final int color1 = Color.parseColor(color.value);
                styleListener.applyStyle(null, color1, null);
            }

            @Override
            public void onSelectionChanged(Object color, int position, boolean selected) {
                selectColor((MColor) color, position, selected);
            }
        });

        bgColorAdapter.addObserver(new SelectionListener() {
            public void selectBgColor(MColor color, int position, boolean state) {
                if (!state) return;
                final int color1 = Color.parseColor(color.value);
                // Picking a background color unchecks textures, and picking a texture unchecks
                // colors, so only one kind of background stays selected.
                styleListener.applyStyle(null, 0, new TextBackground(color1));
                textureAdapter.uncheckAll();
            }

            @Override
            public void onSelectionChanged(Object color, int position, boolean selected) {
                selectBgColor((MColor) color, position, selected);
            }
        });

        textureAdapter.addObserver(new SelectionListener() {
            public void selectTexture(MTextTexture textTexture, int position, boolean state) {
                if (!state) return;

                // Position 0 is the import tile: selecting it only clears background colors, and
                // the click listener below opens the album from it.
                if (position == 0) {
                    bgColorAdapter.uncheckAll();
                    return;
                }
                styleListener.applyStyle(null, 0, new TextBackground(textTexture, 0));
                bgColorAdapter.uncheckAll();
            }

            @Override
            public void onSelectionChanged(Object o, int position, boolean selected) {
                selectTexture((MTextTexture) o, position, selected);
            }
        });


        textureAdapter.addItemClickListener(new ItemClickListener<MTextTexture>() {
            @Override
            public void onItemClick(MTextTexture mTextTexture, int position) {
                // The album opens from that tile only for a VIP user; for other users this click
                // does nothing.
                if (position == 0 && NativeUser.getInstance().isVip())
                    pickBackgroundImage();
            }
        });

        // Runs after the adapters exist, because the responses fill them.
        this.loadRemoteOptions();
    }
}
