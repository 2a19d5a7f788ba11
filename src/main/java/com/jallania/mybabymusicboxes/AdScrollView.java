/*
 * Builds a scrollable strip of promotion tiles, one for each listed app that the package manager
 * cannot find on the device, and switches the strip between a compact mode and a full-screen mode.
 * In compact mode, hideItem leaves one randomly chosen tile visible, and the view sits below the
 * title view with a transparent background. setFullMode(true) shows every tile over a dark
 * background and hides hideView, which the owning activity assigns. A tap on a tile in compact
 * mode only expands the strip. Only in full mode does openStor send an ACTION_VIEW intent for the
 * market: details page of that app.
 */
package com.jallania.mybabymusicboxes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallania.utility.GoogleServiceManager;

public class AdScrollView extends ScrollView {
    private LinearLayout adLinear;
    private RelativeLayout parent;
    /**
     * Tiles keyed by their index in titles, holding only apps found missing, so keys may skip
     * numbers; loops therefore read them through keyAt rather than by position.
     */
    private SparseArray<LinearLayout> items;
    private boolean isFullMode;
    private int padding;
    /**
     * Each entry is used three ways: appended to "com.jallania." as a package name, prefixed with
     * "name_" as a string resource name, and as a drawable name, so all three must exist.
     */
    private final String[] titles = {"mybabypiano", "mybabyfirework", "mybabyphone2" ,"mybabyballoongame","mybabybubblesgame","mybabyphone","mybabydrum","mybabydolllucy","mybabydollluna"};

    // 전체 화면 모드에서 숨길 뷰
    public View hideView = null;

    public AdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Kept so compact mode can restore the same padding on all sides after full mode has
        // changed it.
        padding = getResources().getDimensionPixelSize(R.dimen.margine_l);
        setPadding(padding, padding, padding, padding);
        // A ScrollView takes a single child, so the tiles go in a LinearLayout centred
        // horizontally inside this RelativeLayout.
        parent = new RelativeLayout(getContext());
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        addView(parent);

        adLinear = new LinearLayout(getContext());
        RelativeLayout.LayoutParams adLinearLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLinearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLinear.setLayoutParams(adLinearLayoutParams);
        adLinear.setOrientation(LinearLayout.VERTICAL);
        parent.addView(adLinear);
        items = new SparseArray<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i=0; i<titles.length; ++i){
            String packageName = "com.jallania."+titles[i];
            // getPackageInfo throws when the package is unknown, and the tile is built inside the
            // catch, so installed apps get no tile.
            try{
                // 설치되었으면
                getContext().getPackageManager().getPackageInfo(packageName, 0);
            }catch (Exception e){
                LinearLayout newItem = (LinearLayout) inflater.inflate(R.layout.icon, this, false);
                TextView nameView = (TextView)newItem.findViewById(R.id.textView);
                nameView.setText(getResources().getIdentifier("name_" + titles[i], "string", getContext().getPackageName()));
                ImageView iconView= (ImageView)newItem.findViewById(R.id.imageView);
                iconView.setImageResource(getResources().getIdentifier(titles[i], "drawable", getContext().getPackageName()));

                // The tag keeps the title index so openStor can rebuild the package name from the
                // clicked view.
                newItem.setTag(i);
                adLinear.addView(newItem);
                items.put(i,newItem);

                newItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isFullMode)
                            openStor(v);
                        else
                            setFullMode(true);
                    }
                });
            }
        }

        hideItem();
    }
    public boolean isFullMode() {
        return isFullMode;
    }

    public void setFullMode(boolean isFullMode) {
        RelativeLayout.LayoutParams layoutParams;
        this.isFullMode = isFullMode;

        if(isFullMode){
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Leaves room at the top for the margin plus one small-button height, with no side
            // padding.
            setPadding(0,padding+getResources().getDimensionPixelSize(R.dimen.button_s_size),0,0);
            setBackgroundColor(Color.parseColor("#f0000000"));
            for(int i=0;i<items.size();++i) {
                items.get(items.keyAt(i)).setVisibility(VISIBLE);
            }
            if(hideView!=null)
                hideView.setVisibility(INVISIBLE);
        }else{
            hideItem();

            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only valid while this view sits in a RelativeLayout that has a sibling with the
            // titleView id.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.titleView);
            setBackgroundColor(Color.TRANSPARENT);
            setPadding(padding,padding,padding,padding);
            if(hideView!=null)
                hideView.setVisibility(VISIBLE);
        }

        setLayoutParams(layoutParams);
    }

    private void hideItem(){
        // 무작위로 하나만 보이게 함
        int hide = (int)(Math.random()*items.size());
        for (int i=0; i<items.size(); ++i){
            if(i==hide)
                items.get(items.keyAt(i)).setVisibility(VISIBLE);
            else
                items.get(items.keyAt(i)).setVisibility(GONE);
        }
    }

    private void openStor(View view){
        // The tag was stored as a boxed int, so the cast unboxes it back to the titles index.
        String packageName = "com.jallania."+titles[(int)view.getTag()];

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Needs an app that handles market: links; with none, the tap opens nothing and the
        // failure is reported.
        i.setData(Uri.parse("market://details?id=" + packageName));
        try {
            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            GoogleServiceManager.sendExcption(e);
        }
    }
}
