/*
 * Lists the users referred by the current account. initData attaches MyUserAdapter to the list and
 * calls loadData, which requests the subordinates. On a status-1 reply, it turns each element of
 * the data array into an MMyUser with Gson and hands the whole list to the adapter. Any other
 * status, a failed request or a parse error only logs, leaving the list as it was.
 */
package com.jalrodex.kdz.ui.popularise;

import android.graphics.Color;
import android.os.Bundle;

import butterknife.BindView;

import com.google.gson.Gson;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActMyUser extends BaseActivity {
    @BindView(R.id.rv_my_user)
    RecyclerViewWrapper rvList;
    private MyUserAdapter adapter;

    private void loadData() {
        Api.requestSubordinates(this, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    JSONObject obj = new JSONObject(response.get());
                    int ret = obj.getInt("status");
                    if (ret != 1) {
                        logger.debug("数据返回错误");
                        return;
                    }
                    JSONArray data = obj.getJSONArray("data");
                    // An empty data array gives an empty list, which still replaces the adapter's
                    // items.
                    List<MMyUser> users = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < data.length(); i++) {
                        // Each element is turned back into a string because Gson parses JSON text
                        // here, not org.json objects.
                        users.add(gson.fromJson(data.getJSONObject(i).toString(), MMyUser.class));
                    }
                    adapter.setItems(users);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                logger.debug("数据返回错误");
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The adapter must exist before loadData, since the response callback writes to it.
        adapter = new MyUserAdapter(this);
        rvList.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(Color.WHITE, Color.BLACK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_user;
    }
}
