package kr.co.galdario.toss.base;

/**
 * The @EApplication subclass, in the shape AndroidAnnotations 3.3 gives it: pref is injected
 * before TossApp.onCreate runs.
 */
public final class TossApp_
    extends TossApp
{

    private static TossApp INSTANCE_;

    public static TossApp getInstance() {
        return INSTANCE_;
    }

    private void init_() {
        pref = new TossPref_(this);
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

}
