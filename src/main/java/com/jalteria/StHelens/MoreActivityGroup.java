/*
 * Hosts the More tab's screens as a stack of child activities inside one tab. push starts a child
 * through LocalActivityManager, records its id and shows its window. pop destroys the top child,
 * then restarts the one below it with its saved intent.
 */
package com.jalteria.StHelens;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Stack;

public class MoreActivityGroup extends ActivityGroup {
    private Stack<String> stack;

    protected void onCreate(Bundle state) {
        super.onCreate(state);

        if (stack == null) {
            stack = new Stack<String>();
        }
        push("MoreActivity", new Intent(this, MoreActivity.class));
    }

    /**
     * Routes a child's finish through pop, so the group shows the previous screen instead of
     * closing.
     */
    public void finishFromChild (Activity child) {
        pop();
    }

    public void onBackPressed() {
        pop();
    }

    public Integer getStackSize() {
        return stack.size();
    }

    public void push (String id, Intent intent) {
        Window w = getLocalActivityManager().startActivity(id,
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // The id is recorded only when a window was returned, keeping the stack in step with what
        // is shown.
        if (w != null) {
            stack.push(id);
            setContentView(w.getDecorView());
        }
    }

    public void pop() {
        if (stack.size() == 1)
            finish();

        LocalActivityManager mgr = getLocalActivityManager();
        mgr.destroyActivity(stack.pop(), true);
        if (stack.size() > 0) {
            Intent lastIntent = mgr.getActivity(
                    stack.peek()).getIntent();
            Window newWindow = mgr.startActivity(stack.peek(),
                    lastIntent);
            setContentView(newWindow.getDecorView());
        }
    }
}
