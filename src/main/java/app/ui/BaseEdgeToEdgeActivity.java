/*
 * Base activity that draws the window edge to edge and hands the system-bar space back as padding.
 * onCreate sets the cutout mode, enables edge-to-edge, inflates the subclass layout, looks up the
 * optional top and bottom views, then registers an insets listener on the content root. Each time
 * insets are delivered, the root takes the side insets, the top view takes the status-bar inset
 * and the bottom view takes the navigation inset. Subclasses are told the bottom value through
 * onBottomInsetChanged.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class BaseEdgeToEdgeActivity extends AppCompatActivity {
    /**
     * Looked up once in onCreate; null when the subclass returns no id or the id is not found in
     * the layout.
     */
    private View topView;
    private View bottomView;

    private final void applyCutoutMode() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.P) {
            // Android R and later use ALWAYS, P and Q use SHORT_EDGES, and older versions are left
            // unchanged because they lack the cutout setting.
            WindowCutoutHelper.setCutoutMode(getWindow().getAttributes(), sdk >= Build.VERSION_CODES.R ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
    }

    private final void setupInsetsListener() {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            ViewCompat.setOnApplyWindowInsetsListener(content, (view, windowInsets) -> applyWindowInsets(this, view, windowInsets));
        }
    }

    private static final WindowInsetsCompat applyWindowInsets(BaseEdgeToEdgeActivity activity, View view, WindowInsetsCompat windowInsets) {
        Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // Falls back to the first inset type's bottom when the second one reports none
        int bottomInset = navigationInsets.bottom > 0 ? navigationInsets.bottom : systemInsets.bottom;
        
        // The root gets only left and right padding; top and bottom space goes to the chosen views
        // so it is not applied twice.
        view.setPadding(systemInsets.left, 0, systemInsets.right, 0);
        
        View top = activity.topView;
        if (top != null) {
            top.setPadding(0, systemInsets.top, 0, 0);
        }
        
        View bottom = activity.bottomView;
        if (bottom != null) {
            bottom.setPadding(0, 0, 0, bottomInset);
        }
        
        activity.onBottomInsetChanged(bottomInset);
        // The insets are returned without being consumed, so child views still receive them.
        return windowInsets;
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract Integer getTopViewId();

    protected abstract Integer getBottomViewId();

    protected void onBottomInsetChanged(int paddingBottom) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Registers the listener again after a configuration change, which replaces the earlier
        // one on the same view.
        setupInsetsListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyCutoutMode();
        EdgeToEdge.enable(this);
        setContentView(getLayoutResId());

        Integer topId = getTopViewId();
        // Must run after setContentView, because findViewById can only find views once the layout
        // is inflated.
        this.topView = topId != null ? findViewById(topId) : null;
        
        Integer bottomId = getBottomViewId();
        this.bottomView = bottomId != null ? findViewById(bottomId) : null;

        initViews();
        // Runs after initViews, so subclass setup is in place before the first insets pass pads
        // the views.
        setupInsetsListener();
    }
}
