/*
 * Detail row that shows one image: bind passes a URL and the inflated imageView to the shared
 * ImageLoader, which loads the image into that view.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_mytoss_detail)
public class MyTossDetailCell extends LinearLayout
{
    @ViewById(R.id.imageView)
    ImageView imageView;

    public MyTossDetailCell(Context context) {
        super(context);
    }

    public void bind(String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
