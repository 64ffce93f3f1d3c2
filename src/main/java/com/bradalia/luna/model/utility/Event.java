package com.bradalia.luna.model.utility;

import com.bradalia.luna.Injector;
import com.bradalia.luna.utils.AugustDateFormat;

/**
 * An entry of a house's activity feed. Its times are shown through the date format that the
 * foreground graph injects.
 */
public class Event {
    public AugustDateFormat augustDateFormat;

    public Event() {
        Injector.get().inject(this);
    }
}
