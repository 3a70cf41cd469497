/*
 * Contract between the host activity and a screen. The host asks for the screen's analytics name,
 * offers it back presses, and forwards commands and chosen services to it.
 */
package fragments;

import androidx.annotation.NonNull;

import com.galbero.natbase.data.entity.ServiceItem;

import base.BaseItem;

/**
 * A screen the host activity can hand commands to: what sign-in, a purchase or an error dialog
 * hands back lands here.
 */
public interface CommandFragment {
    /**
     * The name the host reports to analytics while this screen is shown.
     */
    @NonNull
    String getScreenName();

    /**
     * False when the screen consumed the back press itself.
     */
    boolean handleBackPressed();

    void handleCommand(@NonNull BaseItem command);

    void selectService(@NonNull ServiceItem service);
}
