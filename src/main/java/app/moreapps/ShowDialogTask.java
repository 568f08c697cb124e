/*
 * Delayed runnable that shows the more-apps dialog once the handler's delay has elapsed.
 */
package app.moreapps;

public final class ShowDialogTask implements Runnable {
    public final MoreAppsDialog dialog;

    public ShowDialogTask(MoreAppsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.show();
    }
}
