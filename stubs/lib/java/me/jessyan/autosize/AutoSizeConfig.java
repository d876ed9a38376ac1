// Stand-in for AndroidAutoSize's AutoSizeConfig: the app-wide screen-fitting settings.
package me.jessyan.autosize;

public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private boolean excludeFontScale;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Whether fragments that implement CustomAdapt are fitted by their own design size. The
     * stand-in fits nothing by itself (screens call AutoSizeCompat), so it only accepts the call.
     */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }

    /** True makes text ignore the system font scale. */
    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isExcludeFontScale() {
        return excludeFontScale;
    }
}
