/*
 * Dialog that stacks one set of example drawables vertically, chosen by the "image_id" argument.
 * Each image's resource id comes from ObjectTool.getIdentifier, given a name "ex<id>_<i>" and the
 * type "drawable". Set 1 is a special case: its third slot shows an image from set 0.
 */
package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;
import com.galvalia.androidlibrary.ObjectTool;

public class ImageViewDF extends BasisDialogFragment {
    /**
     * image_count[id] is the number of images shown for set id. Any id outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException in onCreateView.
     */
    private int[] image_count = {5, 3, 4, 2};
    private int id = 0;

    /**
     * Putting the id in the arguments Bundle lets it survive when the fragment is recreated.
     * onCreate depends on this, because getArguments is null for an instance built without
     * newInstance.
     */
    static ImageViewDF newInstance(int image_id) {
        ImageViewDF iv = new ImageViewDF();
        Bundle bu = new Bundle();
        bu.putInt("image_id", image_id);
        iv.setArguments(bu);
        return iv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);//다이어로그 꾸미기
        id = getArguments().getInt("image_id");
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {//dialogfragment 생성
        super.onCreateView(inf, container, savedInstanceState);

        View v = inf.inflate(R.layout.image_view_df, container, false); // 레이아웃 불러옴
        Context context =  getActivity().getApplicationContext();

        ObjectTool ot = new ObjectTool(context);
        LinearLayout image_layout = (LinearLayout) v.findViewById(R.id.image_layout);

        // For id 2 the loop runs four times and loads ex2_0 through ex2_3.
        if (id != 1) {
            for (int i = 0; i < image_count[id]; i++) {
                ImageView im = new ImageView(context);
                im.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // setPadding takes raw pixels, so the spacing is 10 px above and below each image.
                im.setPadding(0,10,0,10);

                im.setImageResource(ot.getIdentifier("ex" + String.valueOf(id) + "_" + String.valueOf(i), "drawable"));
                image_layout.addView(im);
            }
        } else {
            for (int i = 0; i < image_count[id]; i++) {
                ImageView im = new ImageView(context);
                im.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                im.setPadding(0,10,0,10);
                // For id 1 the three images are ex1_0, ex1_1 and ex0_4, since slot 2 is replaced.
                if (i != 2) {
                    im.setImageResource(ot.getIdentifier("ex" + String.valueOf(id) + "_" + String.valueOf(i), "drawable"));
                } else {
                    im.setImageResource(ot.getIdentifier("ex" + 0 + "_" + 4, "drawable"));
                }
                image_layout.addView(im);
            }
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
