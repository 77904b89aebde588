/*
 * Pager adapter that builds one FragMusicList per tab from that tab's String data.
 */
package com.jalrodex.kdz.ui.music;

import com.jalrodex.kdz.base.BasePagerAdapter;
import com.jalrodex.kdz.ui.music.list.FragMusicList;
import com.quaneto.ui.base.UiHost;

public class MusicPagerAdapter extends BasePagerAdapter<String, FragMusicList> {

    MusicPagerAdapter(UiHost host) {
        super(host);
    }

    @Override
    protected FragMusicList createFragment(int tabIndex, String data) {
        return FragMusicList.newInstance(data);
    }

    @Override
    protected boolean shouldKeepFragment(int index) {
        return true;
    }

}
