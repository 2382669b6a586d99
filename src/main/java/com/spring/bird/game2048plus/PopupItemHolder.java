package com.spring.bird.game2048plus;

import android.widget.TextView;

/**
 * Caches the label view of one popup row.
 */
final class PopupItemHolder {
    TextView label;
    final PopupMenuAdapter adapter;

    private PopupItemHolder(PopupMenuAdapter popupmenuadapter) {
        adapter = popupmenuadapter;
    }

    /**
     * The byte argument is unused; it only selects this package-visible constructor.
     */
    PopupItemHolder(PopupMenuAdapter popupmenuadapter, byte marker) {
        this(popupmenuadapter);
    }
}
