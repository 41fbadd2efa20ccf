/*
 * Shows a single-column list of eight country nodes and marks the one equal to
 * StartActivity.country as selected. A tap on a node writes that node's name back to the same
 * static field, where StartActivity can read it. Both the back key and the back button go through
 * returnToStart, which sets StartActivity.firstResume, reopens StartActivity, requests an
 * interstitial and finishes this screen. A native ad is loaded into the adbg frame once the list
 * is built.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdsApp;
import app.nodes.NodeAdapter;
import app.nodes.NodeDivider;
import app.nodes.NodeItem;

import com.chad.library.adapter4.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends AppCompatActivity {

    public NodeAdapter adapter=null;
    public RecyclerView nodeList;
    public List<NodeItem> nodes = new ArrayList<>();

    // 返回到Start
    private void returnToStart(final String tag) {
        // The flag is set before StartActivity is started, so it is already true when that
        // activity runs.
        StartActivity.firstResume = true;
        startActivity(new Intent(this, StartActivity.class));
        AdsApp.showInterstitialOnMain(this, "nodebk");
        finish();
    }

    private void notifyAdapter() {
        adapter.clearSelection();
    }

    @Override
    public void onBackPressed() {
        returnToStart("nodeback");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newnode);
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    returnToStart("nodebtn");
                } catch (Throwable th) {
                }
            }
        });
        nodeList = findViewById(R.id.nodelist);
        // A span count of 1 turns the grid into a single-column list.
        GridLayoutManager mgr = new GridLayoutManager(this, 1);
        nodeList.setLayoutManager(mgr);

        NodeItem item = null;
        // Every item is created as "us" and renamed below, so the order here fixes positions 0 to
        // 7 as us, uk, de, au, kr, jp, br, sg.
        for (int i=0; i<8; i++) {  // known 8 nodes
            item = new NodeItem();
            item.name = "us";
            nodes.add(item);
        }
        nodes.get(0).name = "us";
        nodes.get(1).name = "uk";
        nodes.get(2).name = "de";
        nodes.get(3).name = "au";
        nodes.get(4).name = "kr";
        nodes.get(5).name = "jp";
        nodes.get(6).name = "br";
        nodes.get(7).name = "sg";

        // The names are unique, so at most one entry matches StartActivity.country. If it is null or
        // matches no name, equals() returns false and nothing starts out selected.
        for (int i=0; i<8; i++) {
            if (nodes.get(i).name.equals(StartActivity.country)) { // selected
                nodes.get(i).selected = true;
            }
        }

        adapter = new NodeAdapter(nodes);
        // 设置RecycleView 列表项点击监听
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<NodeItem>() {
            @Override
            public void onClick(BaseQuickAdapter<NodeItem, ?> adapter0, View view, int position) {
                NodeAdapter adp = (NodeAdapter) adapter0;
                NodeItem item = adp.getItem(position);
                // The adapter's clearSelection runs first, through refreshNodes and notifyAdapter,
                // and only then is the tapped row marked; for example, tapping position 5 stores
                // "jp" in StartActivity.country.
                refreshNodes(ListActivity.this);

                item.selected = true;
                StartActivity.country = item.name;
                adp.updateSelection(position, true);
            }
        });

        nodeList.setAdapter(adapter);
        nodeList.addItemDecoration(new NodeDivider(this, NodeDivider.VERTICAL));

        FrameLayout adFrame = findViewById(R.id.adbg);
        AdsApp.showNativeOnMain("list", ListActivity.this, adFrame);
    }

    private void refreshNodes(ListActivity activity) {
        activity.notifyAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
