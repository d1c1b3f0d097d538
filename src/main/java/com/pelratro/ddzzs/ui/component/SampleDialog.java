/*
 * Dialog that shows one image: the constructor inflates dialog_sample and loads the given drawable
 * resource into its sample_image view.
 */
package com.pelratro.ddzzs.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.pelratro.ddzzs.R;

public class SampleDialog extends Dialog {
    private final int imageRes;


    public SampleDialog(Context context, int imageRes) {
        super(context);
        this.imageRes = imageRes;
        // The layout must be set first, or findViewById on the next line finds no view.
        setContentView(R.layout.dialog_sample);
        ((ImageView) this.findViewById(R.id.sample_image)).setImageResource(imageRes);
    }


}
