package app.base;

import app.ui.BaseEdgeToEdgeActivity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A screen with one list whose data comes from the database. runAction does the database work of
 * an action in performAction and then shows its result in refreshData, both on the main thread.
 */
public abstract class BaseCartActivity extends BaseEdgeToEdgeActivity {

    protected abstract RecyclerView getRecyclerView();

    protected abstract RecyclerView.Adapter<?> getAdapter();

    /**
     * Returns 0; subclasses report failures through their own error code.
     */
    protected abstract int performAction(int action);

    protected abstract void refreshData(int action);

    protected void runAction(int action) {
        performAction(action);
        refreshData(action);
    }

    /**
     * The list gets its layout manager and adapter after initViews, which may already have run
     * the first action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = getRecyclerView();
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(getAdapter());
        }
    }
}
