/*
 * Callback interfaces through which music list code gets the result of a refresh or a next-page
 * load: a success flag, whether more items remain, and the loaded items.
 */
package com.jalrodex.kdz.ui.music;

import com.jalrodex.kdz.base.HostProvider;
import com.jalrodex.kdz.model.MMusic;

import java.util.List;

public interface MusicContract {

    interface MusicRefreshCallback extends HostProvider {

        void onRefreshed(boolean success, boolean hasMore, List<MMusic> musics);

    }

    interface MusicLoadCallback extends HostProvider {

        void onLoaded(boolean success, boolean hasMore, List<MMusic> musics);

    }

}
