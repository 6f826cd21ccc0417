/*
 * Shows a count that animates up from zero, fades in the labels and lines around it on a staggered
 * schedule, and paints a randomly chosen background image with rounded corners. Once views are
 * bound, the background is set. Each bind asks showAnimation to run only while isFirst is still
 * true, and a run clears it, so later binds do not replay the sequence. Tapping the background
 * logs an analytics event and opens a product list sorted by update time.
 */
package kr.co.galdario.toss.views.cards;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.models.card.ProductCountCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment_;

import lombok.Data;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.card_product_count)
@Data
public class ProductCountCard extends Card<ProductCountCardData>{
    @ViewById(R.id.textViewCount)
    TextView textViewCount;
    @ViewById(R.id.textViewCenter)
    TextView textViewCenter;
    @ViewById(R.id.textViewLeft)
    TextView textViewLeft;
    @ViewById(R.id.textViewRight)
    TextView textViewRight;
    @ViewById(R.id.moreText)
    TextView moreText;
    @ViewById(R.id.topLine)
    TextView topLine;
    @ViewById(R.id.bottomLine)
    TextView bottomLine;
    @ViewById(R.id.cardBG)
    LinearLayout cardBG;

    Context mContext;

    /**
     * Cleared only when showAnimation actually runs. If any view is still null at bind time it
     * stays true, so a later bind can start the animation.
     */
    boolean isFirst = true;


    public ProductCountCard(Context context) {
        super(context);
        mContext = context;
    }

    @AfterViews
    public void onAfteriews(){
        setBackground();
    }

    @Override
    public void bind(ProductCountCardData item) {
        super.bind(item);

        showAnimation(isFirst);
    }

    /**
     * Counts from 0 up to countValue over 1.5 s after a 0.5 s delay, writing each intermediate int
     * as text. For 120 the view shows rising values and ends on "120". A negative value counts
     * down from 0.
     */
    public void animateTextViewCount(int countValue, final TextView textview) {

        ValueAnimator countAnimator = ValueAnimator.ofInt(0, countValue);
        countAnimator.setDuration(1500);
        countAnimator.setStartDelay(500);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textview.setText(animation.getAnimatedValue().toString());
            }
        });
        countAnimator.start();

    }

    /**
     * Fades in over 1 s starting at 2.2 s. These views therefore appear after the count ends (2.0
     * s) and as the lines finish (2.0–2.3 s).
     */
    public void animateSide(View v) {
        AlphaAnimation aa = new AlphaAnimation( 0.0f , 1.0f);

        aa.setDuration(1000);
        aa.setStartOffset(2200);
        // Keeps the final alpha of 1 applied after the animation ends.
        aa.setFillAfter(true);

        v.startAnimation(aa);
    }

    /**
     * Starts at once and lasts 0.5 s, so the center text is visible before the count starts at 0.5
     * s.
     */
    public void animateCenter(View v) {
        AlphaAnimation aa = new AlphaAnimation( 0.0f , 1.0f);

        aa.setDuration(500);
        aa.setStartOffset(0);
        aa.setFillAfter(true);

        v.startAnimation(aa);
    }

    /**
     * Starts at 2.0 s, when the count animation finishes, and lasts 0.3 s.
     */
    public void animateLine(View v) {
        AlphaAnimation aa = new AlphaAnimation( 0.0f , 1.0f);

        aa.setDuration(300);
        aa.setStartOffset(2000);
        aa.setFillAfter(true);

        v.startAnimation(aa);
    }

    /**
     * The filter only sets the sort order to update time. The list's top message is just the "all"
     * string.
     */
    @Click(R.id.cardBG)
    public void cardBGClick() {
        GA.event(GAEventCategory.TotalCard, GAEventAction.ProductListView, null);

        FilterParams params = new FilterParams();
        params.setSortType(FilterParams.SortType.UpdateTime);
        ProductListFragment frag = ProductListFragment_.builder()
                .params(params)
                .topMsg(String.format("%s", getContext().getString(R.string.all)))
                .build();
        frag.setScreenName(ProductListFragment.ScreenName.ProductList);
        activity.push(frag);
    }

    public void showAnimation(boolean started) {
        // bind can run before the views are injected. All seven views are checked, so the sequence
        // either runs in full or not at all.
        if (started == true && this.textViewCount != null
                    && this.textViewCenter != null
                    && this.textViewLeft != null
                    && this.textViewRight != null
                    && this.moreText != null
                    && this.topLine != null
                    && this.bottomLine != null) {

            animateTextViewCount(item.getCount(), textViewCount);
            animateCenter(textViewCenter);
            animateLine(topLine);
            animateLine(bottomLine);

            animateSide(textViewLeft);
            animateSide(textViewRight);
            animateSide(moreText);

            isFirst = false;
        }
    }

    /**
     * nextInt(8) yields 0–7, picking one of eight drawables named total_count_card_bg0 to
     * total_count_card_bg7. The drawable is cast to BitmapDrawable, so each of them must be a
     * bitmap resource.
     */
    public void setBackground(){
        Random random = new Random();
        int randomNumber = random.nextInt(8);
        int resID = this.getResources().getIdentifier("total_count_card_bg" + randomNumber, "drawable", TossApp.packageName);

        BitmapDrawable d = (BitmapDrawable) this.getResources().getDrawable(resID);

        Bitmap b = d.getBitmap();
        Bitmap retBitmap = getRoundedCornerBitmap(b);

        Drawable retDrawable = new BitmapDrawable(this.getResources(), retBitmap);

        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            cardBG.setBackground(retDrawable);
        }else{
            cardBG.setBackgroundDrawable(retDrawable);
        }
    }

    /**
     * Draws an opaque rounded rectangle the size of the source into a new ARGB_8888 bitmap. It
     * then draws the source with SRC_IN, which keeps source pixels only where that shape was
     * drawn, so the four corners become transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Under SRC_IN only the destination alpha matters, so this colour counts only for its
        // opaque 0xff alpha.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 8.0f;

        paint.setAntiAlias(true);
        // Clears to fully transparent, so pixels outside the rounded shape keep alpha 0 after the
        // SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
